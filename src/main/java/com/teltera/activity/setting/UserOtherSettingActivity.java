/*
 * Builds the extra-settings screen: onCreate looks up each switch or spinner in the layout, shows
 * the value read from SharedPreferenceManager, and attaches a listener that writes every user
 * change straight back to the same preference. The favourites row and the weekly-push row are
 * hidden for logged-out users, and the left-right flip row is hidden on low-memory devices. The
 * voice-paging switch also edits the flip setting and the flip switch, so the flip binding must
 * run before it in onCreate. sendUpdateAppShowMessage passes an app-show value through a handler,
 * which stores it.
 */
package com.teltera.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.teltera.activity.R;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.util.PushUtils;
import com.teltera.activity.util.UserTipHelper;
import com.teltera.dao.DAOFactory;
import com.teltera.util.KiteUtils;
import com.teltera.util.SharedPreferenceManager;

public class UserOtherSettingActivity extends BaseActionbarActivity {

    private SwitchCompat backReturn;

    private SwitchCompat articleUrl;

    private SwitchCompat flip;

    private SwitchCompat articleFav;

    private SwitchCompat summaryImageLoad;

    private SwitchCompat comment;

    private SwitchCompat autoLoadRec;

    private SwitchCompat articleDetailVoice;

    private Spinner fontSpinner;

    private Spinner weeklySpinner;

    /**
     * Stores the app-show answer: what = 1 keeps the entry, 0 closes it.
     */
    private Handler appShowHandler = new Handler() {
        // The handler is built with no looper argument while the activity is constructed, so this
        // runs on that thread's looper (the main thread), whatever thread sent the message.
        @Override
        public void handleMessage(Message msg) {
            SharedPreferenceManager.setAppShow(msg.what == 1, UserOtherSettingActivity.this);
        }
    };

    /**
     * Set once the spinner's first automatic callback, which only reports the restored stored
     * value, has been skipped, so restoring the saved choice is not written back as a user change.
     */
    private boolean fontInited;

    /**
     * Same role as fontInited, for the weekly-push spinner.
     */
    private boolean weeklyInited;

    @Override
    protected View.OnClickListener createEmptyLayoutOnClickListener() {
        return null;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.user_setting_more;
    }



    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setTopTitle("更多设置");

        loadSummaryImage();

        smartDownload();

        articleComment();

        articleFav();

        fontSize();

        weeklySize();

        // Must run before articleDetailVoice, whose listener reads the flip field that this call
        // assigns.
        articleFlipOn();

        articleArticleUrlOn();

        articleDetailVoice();

    }

    @Override
    protected boolean needSlideBack() {
        return true;
    }

    /**
     * Stored font sizes start at 1 while spinner positions start at 0, so a stored 3 selects
     * position 2 and picking position 0 stores 1.
     */
    private void fontSize(){

        int font = SharedPreferenceManager.getFontSize(this);

        fontSpinner = (Spinner)findViewById(R.id.font_size);


        fontSpinner.setSelection(font - 1);


        fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner reports its initial selection through this callback after layout;
                // with stored size 3, the first call with i = 2 only sets fontInited and saves
                // nothing.
                if(!fontInited && i == font - 1){
                    fontInited = true;
                    return;
                }

                SharedPreferenceManager.setFontSize(i+1,UserOtherSettingActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    private void weeklySize(){

        // Logged-out users get no weekly row, and weeklySpinner stays null.
        if(!DAOFactory.isLogin()){
            findViewById(R.id.weekly_layout).setVisibility(View.GONE);
            return ;
        }


        final int value = SharedPreferenceManager.getWeeklyPush(this);

        weeklySpinner = (Spinner)findViewById(R.id.weekly);


        // The stored weekly value is used directly as the spinner position, with no offset.
        weeklySpinner.setSelection(value);


        weeklySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(!weeklyInited && i == value){
                    weeklyInited = true;
                    return;
                }

                SharedPreferenceManager.setWeeklyPush(i,UserOtherSettingActivity.this);

                // After the new value is saved, position 0 turns weekly push on and every other
                // position cancels it.
                if(i == 0)
                    PushUtils.openWeekly(UserOtherSettingActivity.this);
                else
                    PushUtils.cancelWeekly(UserOtherSettingActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    private void loadSummaryImage(){

        boolean flag = SharedPreferenceManager.isOnlyWifiLoadImage(this);

        summaryImageLoad =  (SwitchCompat)findViewById(R.id.summary_image_load);

        summaryImageLoad.setChecked(flag);

        summaryImageLoad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferenceManager.setOnlyWifiLoadImage(b, UserOtherSettingActivity.this);
            }
        });
    }

    private void smartDownload(){

        boolean flag = SharedPreferenceManager.isSmartLoad(this);

        autoLoadRec =  (SwitchCompat)findViewById(R.id.auto_load_rec);

        autoLoadRec.setChecked(flag);


        autoLoadRec.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferenceManager.setSmartLoad(b, UserOtherSettingActivity.this);
            }
        });
    }

    private void articleComment(){

        boolean flag = SharedPreferenceManager.isArticleCommentOn(this);

        comment =   (SwitchCompat)findViewById(R.id.comment);

        comment.setChecked(flag);

        comment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferenceManager.setArticleComment(b, UserOtherSettingActivity.this);
            }
        });
    }

    /**
     * Binds the back-return-effect switch to its preference in the same read, show and write-back
     * pattern as the other switches.
     */
    private void backReturn1(){

        boolean flag = SharedPreferenceManager.isBackReturnEffect(this);

        backReturn =   (SwitchCompat)findViewById(R.id.back_return_effect);

        backReturn.setChecked(flag);

        backReturn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferenceManager.setBackReturnEffect(b, UserOtherSettingActivity.this);
            }
        });
    }



    private void articleArticleUrlOn(){

        boolean flag = SharedPreferenceManager.isArticleUrlExtBrowser(this);

        articleUrl =  (SwitchCompat)findViewById(R.id.article_url);

        articleUrl.setChecked(flag);

        articleUrl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferenceManager.setArticleUrlExtBrowser(b,UserOtherSettingActivity.this);
            }
        });
    }

    //低内存机型不显示左右翻页设置
    private void articleFlipOn(){

        // Only the row's visibility changes; the switch below is still bound, and its flag can
        // still be turned on through the voice switch.
        if(KiteUtils.isLowMemory()){

            findViewById(R.id.flip_layout).setVisibility(View.GONE);

        }


        boolean flag = SharedPreferenceManager.isArticleFlipOn(this);

        flip =  (SwitchCompat)findViewById(R.id.flip);

        flip.setChecked(flag);

        flip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferenceManager.setArticleFlipOn(b,UserOtherSettingActivity.this);
            }
        });
    }

    private void articleFav(){

        View layout = findViewById(R.id.fav_layout);

        // Favourites syncing only applies to logged-in users; otherwise the row is hidden and
        // articleFav stays null.
        if(DAOFactory.isLogin()){
            layout.setVisibility(View.VISIBLE);
        }else{
            layout.setVisibility(View.GONE);
            return ;
        }

        boolean flag = SharedPreferenceManager.isArticleFavOn(this);

        articleFav =   (SwitchCompat)findViewById(R.id.fav);

        articleFav.setChecked(flag);

        articleFav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The tip shows only when the option is turned on; turning it off just saves
                // false.
                if(b){
                    UserTipHelper.showArticleFavChangeTip(UserOtherSettingActivity.this);
                }

                SharedPreferenceManager.setArticleFavOn(b, UserOtherSettingActivity.this);
            }
        });
    }

    private void articleDetailVoice(){

        View layout = findViewById(R.id.detail_voice_layout);

        // Layouts without the voice row stop here, leaving articleDetailVoice null.
        if(layout == null)
            return;


        boolean flag = SharedPreferenceManager.isArticleVoiceOn(this);

        articleDetailVoice =   (SwitchCompat)findViewById(R.id.detail_voice);

        articleDetailVoice.setChecked(flag);

        articleDetailVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Voice paging needs flip on: enabling voice while flip is off saves flip as true,
                // shows an explanatory tip and ticks the flip switch, whose own listener then
                // stores true again.
                if(b && !SharedPreferenceManager.isArticleFlipOn(UserOtherSettingActivity.this) ){
                    SharedPreferenceManager.setArticleFlipOn(true, UserOtherSettingActivity.this);
                    UserTipHelper.showTip2(UserOtherSettingActivity.this, "使用提示", "使用音量键翻页同时会打开左右翻页功能");

                    flip.setChecked(true);
                }

                SharedPreferenceManager.setArticleVoiceOn(b, UserOtherSettingActivity.this);
            }
        });
    }

    /**
     * Maps the flag to what = 1 or 0 and posts it, so the preference write happens on
     * appShowHandler's thread rather than the caller's.
     */
    public void sendUpdateAppShowMessage(boolean flag){
        Message msg = new Message();

        if(flag){
            msg.what = 1;
        }else{
            msg.what = 0;
        }

        appShowHandler.sendMessage(msg);
    }

}
