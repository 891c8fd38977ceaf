#!/bin/sh
# Unpacks the AARs and the apklib that Maven copied to target/aar-files, puts their classes on the
# class path, and runs Debian's aapt over the app's resources and theirs: R.java for the app and for
# each library package, and target/resources.ap_ (resources, assets, manifest) for Robolectric.
set -e
T=${1:-target}
mkdir -p $T/generated-sources/r $T/classes/com/android/tools $T/aar $T/apklib $T/assets
RES="-S src/main/res"
PKGS=""
for f in $T/aar-files/*.aar; do
  n=$(basename $f .aar)
  rm -rf $T/aar/$n
  unzip -q -o $f -d $T/aar/$n
  [ -f $T/aar/$n/classes.jar ] && unzip -q -o $T/aar/$n/classes.jar -d $T/classes
  if [ -d $T/aar/$n/res ] && [ -n "$(ls -A $T/aar/$n/res)" ]; then
    RES="$RES -S $T/aar/$n/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/$n/AndroidManifest.xml | head -1)"
  fi
done
for f in $T/aar-files/*.apklib; do
  n=$(basename $f .apklib)
  rm -rf $T/apklib/$n
  unzip -q -o $f -d $T/apklib/$n
  # IcsLinearLayout declares private a method that is protected in android-all's LinearLayout;
  # only LinePageIndicator is used
  rm -f $T/apklib/$n/src/com/viewpagerindicator/IcsLinearLayout.java \
    $T/apklib/$n/src/com/viewpagerindicator/IconPageIndicator.java $T/apklib/$n/src/com/viewpagerindicator/TabPageIndicator.java
  RES="$RES -S $T/apklib/$n/res"
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/apklib/$n/AndroidManifest.xml | head -1)"
done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
cp $(find $T/webjars -name highlight.min.js | head -1) $T/assets/highlight.pack.js
cp $(find $T/webjars -name github.min.css | head -1) $T/assets/github.css
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -A $T/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "${PKGS#:}" -F $T/resources.ap_
printf 'android_resource_apk=%s/resources.ap_\nandroid_merged_manifest=%s/src/main/AndroidManifest.xml\nandroid_custom_package=com.teltera.activity\n' \
  "$T" "$PWD" > $T/classes/com/android/tools/test_config.properties
# the paperstyle attrs that com/annimon/paperstyle/R.java hard-codes must keep their ids
for a in $(sed -n 's/.*int \(pw_[A-Za-z]*\)=\(0x[0-9a-f]*\);/\1=\2/p' src/main/java/com/annimon/paperstyle/R.java); do
  grep -q "int ${a%%=*}=${a#*=};" $T/generated-sources/r/com/teltera/activity/R.java || { echo "attr ${a%%=*} is not ${a#*=}"; exit 1; }
done
