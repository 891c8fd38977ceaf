/*
 * Shows the signed-in user's account details as a fixed list and lets the user replace the profile
 * picture. The rows are built once from the stored user info when the fragment is constructed and
 * are never fetched remotely: getRemoteObjectList hands back the same list and loadData does
 * nothing. Tapping the head view opens a chooser, and the picked or captured image goes through a
 * crop activity whose bitmap is uploaded by UploadTask. onActivityResult links the steps by
 * request code: 1 for a gallery pick, 2 for a camera capture and 3 for the crop. Tapping the name,
 * email or password row opens the matching edit handler.
 */
package com.teltera.activity.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.teltera.activity.AppContext;
import com.teltera.activity.ListBaseAdapter;
import com.teltera.activity.MyMainActivity2;
import com.teltera.activity.R;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.base2.BaseListFragment2;
import com.teltera.core.BaseObjectList;
import com.teltera.core.ListCondition;
import com.teltera.core.UserInfo;
import com.teltera.core.article.ArticleListCondition;
import com.teltera.core.source.Source;
import com.teltera.core.source.SourceList;
import com.teltera.dao.DAOFactory;
import com.teltera.util.KiteUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class UserInfoListFragment extends BaseListFragment2 {

    /**
     * Created in the private constructor and given to the base class as its adapter; createAdapter
     * returns this same instance.
     */
    private UserInfoListAdapter userInfoListAdapter;

    /**
     * Progress dialog for the upload, created in UploadTask.onPreExecute and dismissed in its
     * onPostExecute.
     */
    private ProgressDialog dialog;


    /**
     * Bound in initView1 and read again by UploadTask after a successful upload to show the new
     * picture.
     */
    private ImageView profileImg = null;


    /**
     * Sets no fields; newInstance goes through the private constructor, which sets the activity,
     * condition, list and adapter.
     */
    public UserInfoListFragment() {
    }

    private UserInfoListFragment(BaseActionbarActivity activity) {
        this.activity = activity;
        // The condition is marked offline because the rows come from locally stored user info, not
        // from a request.
        this.condition = new ArticleListCondition();
        this.condition.setOffline(true);
        // The list reflects the user info as stored at construction time; reloadData only redraws
        // it and does not rebuild it.
        super.setObjectList(buildSourceList());
        userInfoListAdapter = new UserInfoListAdapter(activity, getObjectList(), R.layout.user_info_list_item);
        super.setAdapter(userInfoListAdapter);

    }

    /**
     * Redraws the rows from the existing list; any exception is logged and swallowed.
     */
    public void reloadData() {
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            KiteUtils.error("", e);
        }
    }

    @Override
    protected void initView1() {
        profileImg = (ImageView) rootView.findViewById(R.id.user_proimg);
        KiteUtils.loadProfileImage(profileImg);

        // The click handler is attached only when the layout contains the head view.
        View proView = rootView.findViewById(R.id.my_head);
        if (proView != null) {
            proView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPickDialog();
                }
            });
        }

    }


    /**
     * The negative button opens the gallery picker with request code 1, and the positive button
     * starts the camera with request code 2.
     */
    private void showPickDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("设置头像")
                .setNegativeButton("相册",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(Intent.ACTION_PICK, null);
                                intent.setDataAndType(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "image/.*?jpeg|jpg|png");
                                startActivityForResult(intent, 1);
                            }
                        })
                .setPositiveButton("拍照", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        Intent intent = new Intent(
                                "android.media.action.IMAGE_CAPTURE");
                        // The camera is told to write superspace.jpg in the external storage root;
                        // onActivityResult reads that same path for request code 2.
                        intent.putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(Environment
                                        .getExternalStorageDirectory(),
                                        "superspace.jpg")));
                        startActivityForResult(intent, 2);
                    }
                }).show();

    }

    /**
     * Passes each result to the next step: a picked image URI (1) or the captured file (2) goes to
     * startPhotoZoom, and the crop result (3) goes to setPicToView. Other request codes match no
     * case and only reach super.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        KiteUtils.info("requestCode=" + requestCode + ",resultCode=" + resultCode);
        // A result with no Intent is dropped, and super.onActivityResult is not called for it,
        // except a taken photo: the camera writes it to the file it was given and may return none.
        if (data != null || requestCode == 2 && resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // data is non-null here, because the guard lets a null Intent through only for
                    // request code 2.
                    startPhotoZoom(data.getData());
                    break;
                case 2:
                    File temp = new File(Environment
                            .getExternalStorageDirectory() + "/superspace.jpg");
                    startPhotoZoom(Uri.fromFile(temp));
                    break;
                case 3:
                    if (data != null) {
                        setPicToView(data);
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 裁剪图片方法实现
     */
    public void startPhotoZoom(Uri uri) {
        // Requests a square 120 by 120 crop; its result arrives under request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 120);
        intent.putExtra("outputY", 120);
        // Makes the crop return the bitmap inside the result extras under "data", which is the key
        // setPicToView reads.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }


    /**
     * Nothing is uploaded if the crop result has no extras or no bitmap in them.
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");

            if (photo != null) {
                // The bitmap is compressed to bytes in the task's constructor, on the calling
                // thread, before the upload runs on the shared executor.
                UploadTask task = new UploadTask(photo);
                task.executeOnExecutor(KiteUtils.getTaskExecutor());
            }
        }
    }


    /**
     * Rows are added in a fixed order: the name row first, then one row for each linked weibo, QQ
     * and weixin account, then the email and password rows, so the list holds 3 to 6 entries.
     */
    private SourceList buildSourceList() {

        SourceList sourceList = new SourceList();


        UserInfo userInfo = DAOFactory.getUserInfoDao().getUserInfo();
        sourceList.add(new Source("name", "用户名", DAOFactory.getUserName(), false));

        if (userInfo.hasWeiboName()) {
            sourceList.add(new Source("weibo", "微博", userInfo.getWeiboName(), false));
        }
        if (userInfo.hasQqName()) {
            sourceList.add(new Source("qq", "QQ", userInfo.getQqName(), false));
        }
        if (userInfo.hasWeixinName()) {
            sourceList.add(new Source("weixin", "微信", userInfo.getWeixinName(), false));
        }
        KiteUtils.info("info:" + userInfo);
        // With a valid email the two rows show the address and a change prompt; otherwise both
        // show placeholder text, and clickDetailItem refuses the password edit.
        if (userInfo.isValidEmail()) {

            sourceList.add(new Source("email", "登录邮箱", userInfo.getEmail(), false));

            sourceList.add(new Source("password", "密码", "点击修改", false));
        } else {
            sourceList.add(new Source("email", "登录邮箱", "点击设置", false));
            sourceList.add(new Source("password", "密码", "未设置", false));
        }

        // Marks the list as complete, with no next page.
        sourceList.setHasNext(false);
        return sourceList;
    }


    /**
     * The path that sets the activity and builds the rows; the arguments bundle is left empty.
     */
    public static UserInfoListFragment newInstance(BaseActionbarActivity activity) {
        UserInfoListFragment fragment = new UserInfoListFragment(activity);
        Bundle bundle = new Bundle();

        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public ListCondition createListCondition() {
        return condition;
    }

    @Override
    public int getLayout() {
        return R.layout.user_info;
    }

    /**
     * Nothing to load, because the rows were built in the constructor.
     */
    @Override
    public void loadData() {
    }


    /**
     * Position 0 is skipped, and position p maps to list entry p - 1. For example, with only a
     * weibo account linked the entries are name, weibo, email and password, so position 3 gives
     * entry 2, the email row. Rows other than name, email and password do nothing. The host
     * activity is cast to UserInfoActivity for every handler.
     */
    @Override
    public void clickDetailItem(ListView listView, View v, int position, long id) {
        KiteUtils.info("clickDetailItem pos=" + position);
        if (position >= 1) {
            Source source = (Source) getObject(position - 1);
            if (source.getId().equals("email")) {
                EditUserEmailHandler handler = new EditUserEmailHandler((UserInfoActivity) activity, source);
                handler.show();

            } else if (source.getId().equals("password")) {
                // Re-reads the stored user info instead of the row text, so an email set after the
                // list was built is seen here.
                if (DAOFactory.getUserInfoDao().getUserInfo().isValidEmail()) {
                    EditUserPasswordHandler handler = new EditUserPasswordHandler((UserInfoActivity) activity);
                    handler.show();
                } else {
                    KiteUtils.showToast(activity.getApplicationContext(), "请设置登录邮箱后修改密码");
                }
            } else if (source.getId().equals("name")) {
                EditUserNameHandler handler = new EditUserNameHandler((UserInfoActivity) activity, source);
                handler.show();
            }


        }
    }

    /**
     * Returns the list built in the constructor; the condition and context are not used.
     */
    @Override
    public BaseObjectList getRemoteObjectList(ListCondition condition, AppContext appContext) {
        return objectList;
    }


    @Override
    public ListBaseAdapter createAdapter() {
        return userInfoListAdapter;
    }


    /**
     * Uploads the cropped picture; on success it updates the shown image, the stored profile and
     * the change flags for the other screens.
     */
    public class UploadTask extends
            AsyncTask<String, Void, UserInfo> {
        private byte[] data;
        private Drawable drawable;


        public UploadTask(Bitmap photo) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect; encoding here leaves only
            // the sending to the background step.
            photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] data = stream.toByteArray();
            // Kept so the new image can be shown as soon as the upload succeeds.
            drawable = new BitmapDrawable(photo);
            this.data = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = KiteUtils.buildProgressDialog(activity, "上传图片中...");
        }

        @Override
        protected UserInfo doInBackground(String... params) {
            // Sent under the file name profile.png; a successful upload is followed by a 1500 ms
            // pause before the result is returned.
            UserInfo userInfo = DAOFactory.getUserInfoDao().uploadProfile(data, "profile.png");
            if (userInfo.isSuccess()) {
                KiteUtils.sleep(1500);
            }
            return userInfo;
        }

        @Override
        protected void onPostExecute(UserInfo result) {
            super.onPostExecute(result);
            try {
                if (result.isSuccess()) {
                    KiteUtils.showToast(activity.getApplicationContext(), "完成更改头像");
                    profileImg.setImageDrawable(drawable);
                    //更新 userinfo
                    DAOFactory.getUserInfoDao().getUserInfo().setProfile(result.getProfilePic());
                    // The profile value from the result was just written into the cached user
                    // info, and that same cached object is saved here.
                    DAOFactory.getUserInfoDao().saveUserInfo(DAOFactory.getUserInfoDao().getUserInfo());

                    // Then loads the remote profile into the same view, replacing the local
                    // drawable set above.
                    KiteUtils.loadRemoteProfile(profileImg);
                    // Flags that tell the home screens the user info and the profile picture
                    // changed.
                    NewHomeActivity.setChangedUserInfo(true);
                    MyMainActivity2.setChangedProfile(true);
                } else {
                    KiteUtils.showToast(activity.getApplicationContext(), result.getErrorTip());
                }
            } catch (Exception e) {
                KiteUtils.error("", e);
            } finally {
                // Runs whether or not the steps above threw, and any error from the dismissal is
                // ignored.
                try {
                    dialog.dismiss();
                } catch (Throwable t) {
                }
            }

        }
    }
}
