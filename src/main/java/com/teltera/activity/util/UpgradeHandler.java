/*
 * Checks for a newer release of this app and, if one exists, offers to open it in an installed app
 * store. updateBackground and UpgradeTask fetch an UpgradeInfo for this package through
 * DAOFactory. update and UpgradeTask.onPostExecute pass a successful result to checkUpdate, which
 * compares versions, skips versions the user has muted, collects the installed stores that the
 * UpgradeInfo accepts, picks one and shows a dialog whose confirm button opens that store. A
 * failed fetch, or no usable store, falls back to KiteUtils.checkUpdateFromUmeng. The static
 * fields dialog, popupView and lastUpgradeInfo are shared by every call.
 */
package com.teltera.activity.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teltera.activity.MyMainActivity2;
import com.teltera.activity.R;
import com.teltera.core.UpgradeInfo;
import com.teltera.dao.DAOFactory;
import com.teltera.util.ConfigUtils;
import com.teltera.util.KiteUtils;
import com.teltera.util.SharedPreferenceManager;
import com.teltera.util.widget.CustomDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpgradeHandler {

    /**
     * Dialog of the most recent prompt; each showUpdatePop call replaces it.
     */
    private static CustomDialog dialog;
    /**
     * Layout of the most recent prompt; its tag holds that prompt's dialog.
     */
    private static View popupView;

    /**
     * Written only by updateBackground and only on a successful fetch, so a failed fetch keeps the
     * previous successful result.
     */
    public static UpgradeInfo lastUpgradeInfo;

    public static String MARKET_NAME_XIAOMI = "com.xiaomi.market"; //小米
    public static String MARKET_NAME_GOOGLE = "com.android.vending"; //谷歌
    public static String MARKET_NAME_WANDOUJIA = "com.wandoujia.phoenix2"; //豌豆荚
    public static String MARKET_NAME_360 = "com.qihoo.appstore";   //360
    public static String MARKET_NAME_QQ = "com.tencent.android.qqdownloader"; //QQ
    public static String MARKET_NAME_ANZHI = "com.anzhi"; //安智
    public static String MARKET_NAME_HUAWEI = "com.huawei.appmarket"; //华为
    public static String MARKET_NAME_HIAPK = "com.hiapk.marketpho"; //安卓市场
    public static String MARKET_NAME_LENOVO = "com.lenovo.leos.appstore"; //联想
    public static String MARKET_NAME_APPCHINA = "com.yingyonghui.market";//应用汇
    public static String MARKET_NAME_MEIZU = "com.meizu.mstore";//魅族商店
    public static String MARKET_NAME_BAIDU = "com.baidu.appsearch";// 百度助手

    /**
     * Channel names for the same stores, compared with ConfigUtils.getChannelName() and passed to
     * UpgradeInfo.hasMarket; MARKET_XIAOMI_PAD has no package of its own and shares the package
     * used for MARKET_XIAOMI.
     */
    public static String MARKET_XIAOMI = "xiaomi"; //小米
    public static String MARKET_XIAOMI_PAD = "xiaomi_pad"; //小米pad
    public static String MARKET_GOOGLE = "google"; //谷歌
    public static String MARKET_WANDOUJIA = "wandoujia"; //豌豆荚
    public static String MARKET_360 = "360";   //360
    public static String MARKET_QQ = "qq"; //QQ
    public static String MARKET_ANZHI = "anzhi"; //安智
    public static String MARKET_HUAWEI = "huawei"; //华为
    public static String MARKET_HIAPK = "hiapk"; //安卓市场
    public static String MARKET_LENOVO = "lenovo"; //联想
    public static String MARKET_APPCHINA = "appchina";//应用汇
    public static String MARKET_BAIDU = "baidu";// 百度助手
    public static String MARKET_MEIZU = "meizu";// 魅族商店


    /**
     * Fetches on a new thread and hands the result, successful or not, to the main activity's
     * sendUpdateAppMessage, but only if that activity exists at that moment; it shows no dialog
     * itself.
     */
    public static void updateBackground(final Context context) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                UpgradeInfo upgradeInfo = DAOFactory.getArticleDAO().getUpgradeInfo(context.getPackageName());
                KiteUtils.info("UpgradeInfo:" + upgradeInfo);
                if (upgradeInfo.isSuccess()) {
                    lastUpgradeInfo = upgradeInfo;
                }
                if (MyMainActivity2.getMainActivity2() != null) {
                    MyMainActivity2.getMainActivity2().sendUpdateAppMessage(upgradeInfo);
                }
            }
        });
        thread.start();
    }

    /**
     * Entry point for a result that has already been fetched. Any exception, including one raised
     * while building or showing the dialog, is logged and swallowed, so the caller never sees a
     * failure.
     */
    public static void update(final Context context, UpgradeInfo upgradeInfo) {
        try {
            if (upgradeInfo.isSuccess()) {
                checkUpdate(upgradeInfo, context);
            } else {
                KiteUtils.error(upgradeInfo.getErrorMsg());
                KiteUtils.checkUpdateFromUmeng(context, false);
            }
        } catch (Exception e) {
            KiteUtils.error("", e);
        }
    }


    /**
     * Maps a store package to its channel name, or returns null for a null or unlisted package.
     * The package shared by both xiaomi channels always yields MARKET_XIAOMI, never
     * MARKET_XIAOMI_PAD.
     */
    private static String getChannelNameByPackage(String packageName) {
        String name = null;
        if (packageName != null) {
            if (packageName.equals(MARKET_NAME_XIAOMI)) {
                name = MARKET_XIAOMI;
            } else if (packageName.equals(MARKET_NAME_WANDOUJIA)) {
                name = MARKET_WANDOUJIA;
            } else if (packageName.equals(MARKET_NAME_QQ)) {
                name = MARKET_QQ;
            } else if (packageName.equals(MARKET_NAME_360)) {
                name = MARKET_360;
            } else if (packageName.equals(MARKET_NAME_GOOGLE)) {
                name = MARKET_GOOGLE;
            } else if (packageName.equals(MARKET_NAME_ANZHI)) {
                name = MARKET_ANZHI;
            } else if (packageName.equals(MARKET_NAME_HUAWEI)) {
                name = MARKET_HUAWEI;
            } else if (packageName.equals(MARKET_NAME_HIAPK)) {
                name = MARKET_HIAPK;
            } else if (packageName.equals(MARKET_NAME_LENOVO)) {
                name = MARKET_LENOVO;
            } else if (packageName.equals(MARKET_NAME_APPCHINA)) {
                name = MARKET_APPCHINA;
            } else if (packageName.equals(MARKET_NAME_MEIZU)) {
                name = MARKET_MEIZU;
            } else if (packageName.equals(MARKET_NAME_BAIDU)) {
                name = MARKET_BAIDU;
            }
        }
        return name;
    }

    /**
     * Maps a channel name to its store package; a null, empty or unlisted channel gives null, and
     * "xiaomi_pad" gives the same package as "xiaomi".
     */
    private static String getChannelPackageName(String channel) {
        String name = null;
        if (channel != null && channel.length() >= 1) {
            if (channel.equals(MARKET_XIAOMI)) {
                name = MARKET_NAME_XIAOMI;
            } else if (channel.equals(MARKET_XIAOMI_PAD)) {
                name = MARKET_NAME_XIAOMI;
            } else if (channel.equals(MARKET_GOOGLE)) {
                name = MARKET_NAME_GOOGLE;
            } else if (channel.equals(MARKET_WANDOUJIA)) {
                name = MARKET_NAME_WANDOUJIA;
            } else if (channel.equals(MARKET_QQ)) {
                name = MARKET_NAME_QQ;
            } else if (channel.equals(MARKET_360)) {
                name = MARKET_NAME_360;
            } else if (channel.equals(MARKET_ANZHI)) {
                name = MARKET_NAME_ANZHI;
            } else if (channel.equals(MARKET_HUAWEI)) {
                name = MARKET_NAME_HUAWEI;
            } else if (channel.equals(MARKET_HIAPK)) {
                name = MARKET_NAME_HIAPK;
            } else if (channel.equals(MARKET_LENOVO)) {
                name = MARKET_NAME_LENOVO;
            } else if (channel.equals(MARKET_APPCHINA)) {
                name = MARKET_NAME_APPCHINA;
            } else if (channel.equals(MARKET_MEIZU)) {
                name = MARKET_NAME_MEIZU;
            } else if (channel.equals(MARKET_BAIDU)) {
                name = MARKET_NAME_BAIDU;
            }
        }
        return name;
    }


    private static Map<String, ResolveInfo> getValidResolveInfos(Context context, UpgradeInfo upgradeInfo) {
        Map<String, ResolveInfo> resolveInfoMap = new HashMap<String, ResolveInfo>();

        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (!infos.isEmpty()) {
            for (ResolveInfo resolveInfo : infos) {
                KiteUtils.info("ResolveInfo:" + resolveInfo.activityInfo.packageName);
                String marketName = getChannelNameByPackage(resolveInfo.activityInfo.packageName);
                if (upgradeInfo.hasMarket(marketName)) {
                    resolveInfoMap.put(resolveInfo.activityInfo.packageName, resolveInfo);
                }
            }
            return resolveInfoMap;
        }
        return resolveInfoMap;
    }


    /**
     * Picks the store to open, or returns null. With the meizu channel on a device where
     * KiteUtils.hasSmartBar() is false, it gives up at once. Otherwise it prefers the store
     * matching the configured channel, and failing that walks the fixed order below. Example:
     * channel "qq" with a map holding only the 360 and lenovo stores; the qq package is missing,
     * the channel is neither xiaomi_pad nor google, the wandoujia and xiaomi lookups miss, and the
     * 360 entry is returned.
     */
    private static ResolveInfo getGoodResolveInfo(Map<String, ResolveInfo> resolveInfoMap) {
        ResolveInfo resolveInfo = null;
        String channelName = ConfigUtils.getChannelName();
        //判断此版本是不是魅族直接过滤
        if (channelName != null && channelName.equals(MARKET_MEIZU) && !KiteUtils.hasSmartBar()) {
            return null;
        }
        //如果是配置的是什么市场就得到哪个市场
        String targetPackageName = getChannelPackageName(channelName);
        if (targetPackageName != null) {
            resolveInfo = resolveInfoMap.get(targetPackageName);
            if (resolveInfo != null) {
                return resolveInfo;
            }
        }
        // These two channels get no substitute store, so without their own store the caller takes
        // the checkUpdateFromUmeng path.
        if (channelName != null && (channelName.equals(MARKET_XIAOMI_PAD) || channelName.equals(MARKET_GOOGLE))) {
            return null;
        }

        // Fall back to the domestic markets in order of preference
        resolveInfo = resolveInfoMap.get(MARKET_NAME_WANDOUJIA);
        if (resolveInfo == null) {
            resolveInfo = resolveInfoMap.get(MARKET_NAME_XIAOMI);
        }
        if (resolveInfo == null) {
            resolveInfo = resolveInfoMap.get(MARKET_NAME_360);
        }
        if (resolveInfo == null) {
            resolveInfo = resolveInfoMap.get(MARKET_NAME_QQ);
        }
        if (resolveInfo == null) {
            resolveInfo = resolveInfoMap.get(MARKET_NAME_ANZHI);
        }
        if (resolveInfo == null) {
            resolveInfo = resolveInfoMap.get(MARKET_NAME_HUAWEI);
        }
        if (resolveInfo == null) {
            resolveInfo = resolveInfoMap.get(MARKET_NAME_HIAPK);
        }
        if (resolveInfo == null) {
            resolveInfo = resolveInfoMap.get(MARKET_NAME_LENOVO);
        }
        if (resolveInfo == null) {
            resolveInfo = resolveInfoMap.get(MARKET_NAME_APPCHINA);
        }

        // Baidu is the last fallback; the google and meizu stores are never chosen by this
        // fallback chain.
        if (resolveInfo == null) {
            resolveInfo = resolveInfoMap.get(MARKET_NAME_BAIDU);
        }
        return resolveInfo;
    }

    /**
     * Steps run in order and stop at the first that fails. If the offered version is not above the
     * installed one, or is muted, it returns without any fallback; for example, version 12 against
     * an installed 12 just logs. Only a missing store leads to checkUpdateFromUmeng.
     */
    private static void checkUpdate(UpgradeInfo upgradeInfo, final Context context) {
        int version = upgradeInfo.getVersion();
        if (version <= KiteUtils.getAppVersion(context)) {
            KiteUtils.info("no new upgrade for " + version + " with " + KiteUtils.getAppVersion(context));
            return;
        }

        // The mute is set from the dialog's cancel button and matches one version number, so a
        // later, higher version prompts again.
        if (SharedPreferenceManager.isForbidVersionUpdate(version, context)) {
            KiteUtils.info("forbid version " + version);
            return;
        }

        Map<String, ResolveInfo> resolveInfoMap = getValidResolveInfos(context, upgradeInfo);
        if (resolveInfoMap.isEmpty()) {
            KiteUtils.info("no good resolveInfos");
            KiteUtils.checkUpdateFromUmeng(context, false);
            return;
        }
        ResolveInfo resolveInfo = getGoodResolveInfo(resolveInfoMap);
        if (resolveInfo == null) {
            KiteUtils.checkUpdateFromUmeng(context, false);
            return;
        }


        showUpdatePop(resolveInfo, context, upgradeInfo);

    }

    /**
     * Builds the same market URI as the query but pins it to the chosen activity with setPackage
     * and setClassName, so that store opens directly instead of a chooser.
     */
    private static void redirectToMarket(ResolveInfo resolveInfo, Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        String packageName = resolveInfo.activityInfo.packageName;
        Intent marketIntent = new android.content.Intent(android.content.Intent.ACTION_VIEW, uri);
        marketIntent.setPackage(packageName);
        marketIntent.setClassName(packageName, resolveInfo.activityInfo.name);
        context.startActivity(marketIntent);
    }

    /**
     * Builds the prompt from R.layout.app_update, fills its title and release log and wires both
     * buttons. The dialog is stored as the layout's tag before show(), so by the time a button can
     * be clicked, its view.getTag() cast finds a dialog.
     */
    private static void showUpdatePop(final ResolveInfo resolveInfo, final Context context, final UpgradeInfo upgradeInfo) {
        LayoutInflater factory = LayoutInflater.from(context);
        popupView = factory.inflate(R.layout.app_update, null);
        // Each prompt's buttons answer for their own layout and dialog, which the layout's tag
        // holds, even when a newer prompt has replaced the static references.
        final View view = popupView;


        TextView title = (TextView) popupView.findViewById(R.id.name);
        title.setText(upgradeInfo.getName() + "版本升级提示");
        TextView tv = (TextView) popupView.findViewById(R.id.log);
        tv.setText(upgradeInfo.getLog());
        // Lets a long release log scroll inside its TextView.
        tv.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Confirm closes this prompt's dialog first, then opens the chosen store.
        View okInfo = popupView.findViewById(R.id.sayyes);
        okInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CustomDialog) view.getTag()).dismiss();
                redirectToMarket(resolveInfo, context);
            }
        });
        View cancelInfo = popupView.findViewById(R.id.sayno);
        cancelInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is read from this prompt's own layout at click time, and only a
                // ticked box mutes the offered version before the dialog closes.
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.forbid_tip);
                if (checkBox.isChecked()) {
                    SharedPreferenceManager.setForbidVersionUpdate(upgradeInfo.getVersion(), context);
                }
                ((CustomDialog) view.getTag()).dismiss();
            }
        });

        dialog = new CustomDialog(context, popupView, true);
        popupView.setTag(dialog);
        dialog.show();

    }


    /**
     * Runs the same fetch as updateBackground as an AsyncTask and hands the result to the same
     * decision logic as update from onPostExecute, which Android runs on the main thread. Unlike
     * updateBackground, it neither sets lastUpgradeInfo nor notifies the main activity.
     */
    public static class UpgradeTask extends AsyncTask<String, Void, UpgradeInfo> {

        private final Context context;

        public UpgradeTask(Context context) {
            this.context = context;
        }

        /**
         * No setup happens here beyond the superclass call.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected UpgradeInfo doInBackground(String... params) {
            // The execute() arguments are ignored; the package name comes from the stored context.
            return DAOFactory.getArticleDAO().getUpgradeInfo(context.getPackageName());
        }

        @Override
        protected void onPostExecute(UpgradeInfo upgradeInfo) {
            super.onPostExecute(upgradeInfo);
            try {
                if (upgradeInfo.isSuccess()) {
                    checkUpdate(upgradeInfo, context);
                } else {
                    KiteUtils.error(upgradeInfo.getErrorMsg());
                    KiteUtils.checkUpdateFromUmeng(context, false);
                }
            } catch (Exception e) {
                KiteUtils.error("", e);
            }
        }
    }

}
