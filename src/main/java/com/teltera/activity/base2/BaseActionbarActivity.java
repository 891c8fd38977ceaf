/*
 * Serves as the base activity for the app's screens. onCreate applies a theme, inflates the
 * subclass layout, then sets up the toolbar, the status bar, gesture detection and the
 * progress/empty layout, and reads a BaseObject from the launching intent. Subclasses supply the
 * layout and override hooks such as needSlideBack, getIntentResult, handleFlingRight and
 * createEmptyLayoutOnClickListener. The back key, menu items with ids above 100 and a left fling
 * all end in finish0. The activity holds either one object or a list plus a position, and
 * getCurrentObject chooses between them.
 */
package com.teltera.activity.base2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.meizu.flyme.reflect.StatusBarProxy;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.teltera.activity.R;
import com.teltera.activity.util.ProgressEmptyResultLayout;
import com.teltera.core.BaseObject;
import com.teltera.core.BaseObjectList;
import com.teltera.dao.DAOFactory;
import com.teltera.util.AppManager;
import com.teltera.util.ConfigUtils;
import com.teltera.util.Constants;
import com.teltera.util.KiteUtils;
import com.teltera.util.SharedPreferenceManager;
import com.teltera.util.ThemeUtils;
import com.umeng.analytics.MobclickAgent;

@SuppressWarnings("unchecked")
public abstract  class BaseActionbarActivity extends ActionBarActivity implements GestureDetector.OnGestureListener{
    protected GestureDetector gestureDetector;
    protected ProgressEmptyResultLayout progressEmptyResultLayout;
    /**
     * Stays null until setObjectList gets a successful list; while it is null, getCurrentObject
     * returns the single intent object instead.
     */
    protected BaseObjectList objectList;
    private BaseObject object;
    /**
     * Index into objectList that setPosition does not check; the getters return null when it is at
     * or past the list size.
     */
    private int position;
    protected boolean isFinishLoad;
    protected Toolbar toolbar;
    /**
     * Defaults to true and gates both fling handling and the slide-back setup in onCreate.
     */
    protected boolean hasFlipFlag = true;

    public boolean isFinishLoad() {
        return isFinishLoad;
    }

    /**
     * Only a true value triggers invalidateOptionsMenu, so the menu is rebuilt once loading ends;
     * false leaves the current menu as it is.
     */
    public void setFinishLoad(boolean finishLoad) {
        isFinishLoad = finishLoad;
        if (isFinishLoad) {
            invalidateOptionsMenu();
        }
    }

    protected boolean hasFlip() {
        return hasFlipFlag;
    }

    public void setHasFlip(boolean hasFlipFlag) {
        this.hasFlipFlag = hasFlipFlag;
    }

    /**
     * Hook run by the toolbar click listener set in initToolbar; that listener ignores the
     * returned value.
     */
    protected boolean onClickToolbar(View v){
        KiteUtils.info("onClickToolbar");
        return true;
    };
    
    /**
     * Needs the content view to be set, so onCreate calls it after setContentView. If the layout
     * has no R.id.toolbar, toolbar stays null, which also turns off the status bar tint and
     * setActionBarIcon.
     */
    protected void initToolbar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            View contentLayout = findViewById(R.id.content1_layout);
            if (contentLayout != null) {
                // Without a smart bar, fitsSystemWindows keeps the content clear of the status
                // bar; with one, the toolbar's top margin is set to the status bar height instead.
                if (!KiteUtils.hasSmartBar()) {
                    contentLayout.setFitsSystemWindows(true);
                } else {
                    // push the toolbar below the status bar
                    int height = StatusBarProxy.getStatusBarHeight(this);
                    // Only LinearLayout and RelativeLayout params are adjusted. The top margin is
                    // replaced rather than added to, and the left, right and bottom margins are
                    // kept.
                    ViewGroup.LayoutParams params = toolbar.getLayoutParams();
                    if(params instanceof LinearLayout.LayoutParams){
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)params;
                        layoutParams.setMargins(layoutParams.leftMargin,height,layoutParams.rightMargin,layoutParams.bottomMargin);
                        toolbar.setLayoutParams(layoutParams);
                    }else if(params instanceof RelativeLayout.LayoutParams){
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)params;
                        layoutParams.setMargins(layoutParams.leftMargin, height, layoutParams.rightMargin, layoutParams.bottomMargin);
                        toolbar.setLayoutParams(layoutParams);
                    }
                    KiteUtils.info("initToolbar LayoutParams:"+params.getClass());
                }
            }

            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickToolbar(view);
                }
            });
        }
    }

    /**
     * When this returns true and hasFlip is true, onCreate runs the back-effect preference check,
     * and getCurrentTheme picks a Slide theme.
     */
    protected boolean needSlideBack(){
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the inflated views
        // pick it up.
        ThemeUtils.setTheme(this,getCurrentTheme());
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutResource();
        // A layout id of 0 or less skips setContentView; initToolbar then finds no toolbar.
        if(layoutId>0){
            setContentView(layoutId);
        }

        if(needSlideBack() && hasFlip()){
            SharedPreferenceManager.isBackReturnEffect(this);
        }
        initDAO(getApplicationContext());
        initToolbar();
        // The activity is its own gesture listener, so touches fed in from dispatchTouchEvent
        // reach onFling.
        gestureDetector = new GestureDetector(this);
        progressEmptyResultLayout = new ProgressEmptyResultLayout(this, createEmptyLayoutOnClickListener());
        // The object is null when the intent has no such extra; a Serializable of another type
        // makes this cast throw.
        object = (BaseObject) getIntent().getSerializableExtra(Constants.INTENT_SOURCE);//主列表数据向下传递
        // Runs after initToolbar because the tint depends on whether a toolbar was found.
        setupStatusbar();
        AppManager.getAppManager().addActivity(this);
        MobclickAgent.onError(this);
    }

    /**
     * On KitKat and above the status bar becomes translucent, and the navigation bar does too on
     * smart-bar devices when needMeizuTranslucentNavigation allows it. A tint in the theme's
     * status bar colour is laid behind the status bar only when a toolbar exists.
     */
    protected void setupStatusbar(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            if(KiteUtils.hasSmartBar() && needMeizuTranslucentNavigation()){
                setTranslucentNavigation(true);
            }
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);

        if(toolbar != null){
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(getResources().getColor(ThemeUtils.getStatusBarColor()));
        }

    }

    protected boolean needMeizuTranslucentNavigation() {
        return true;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
        protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentNavigation(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    protected View.OnClickListener createEmptyLayoutOnClickListener() {
        return null;
    }

    protected void setActionBarIcon(int iconRes) {
        if(toolbar != null){
            toolbar.setNavigationIcon(iconRes);
        }
    }

    public void setTopTitle(String name){
        if(getSupportActionBar()!=null){
            getSupportActionBar().setTitle(name);
        }
    }

    /**
     * A result of 0 or less means no content view is set in onCreate.
     */
    protected abstract int getLayoutResource();

    public BaseObject getObject() {
        return object;
    }

    public void setObject(BaseObject object) {
        this.object = object;
    }

    protected void initDAO(Context context){
        DAOFactory.initDAOInfo(context);
    }

    protected boolean isHideActionBar(){
        return false;
    }

    public  ProgressEmptyResultLayout getProgressEmptyResultLayout() {
        return progressEmptyResultLayout;
    }

    public  void setProgressEmptyResultLayout(ProgressEmptyResultLayout progressEmptyResultLayout) {
        this.progressEmptyResultLayout = progressEmptyResultLayout;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The event is consumed, so the default back handling does not run; finish0 sets any
        // result and closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//这里重写返回键
            finish0();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return isBackFinished(item);
    }

    /**
     * Any id above 100 closes the activity. For example android.R.id.home, the Up arrow, is far
     * above 100 and finishes, while an id of 100 returns false.
     */
    protected boolean isBackFinished(MenuItem item) {
        boolean result = false;
        if(item.getItemId()>100){
            finish0();
            result = true;
        }
        return result;
    }

    /**
     * A result is set only when getIntentResult returns an intent; with the default null, the
     * result is left untouched. Errors are logged, not rethrown, so the activity may stay open.
     */
    public void finish0(){
        try{
            Intent intent = getIntentResult();
            if(intent!=null){
                setResult(getResultCode(),intent);
            }
            KiteUtils.finishActivity(this);
        }catch(Exception e){
            KiteUtils.error("",e);
        }
    }

    protected int getResultCode(){
        return Constants.ACTIVITY_RESULT_CODE;
    }

    protected Intent getIntentResult(){
        return null;
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate to remove this activity from AppManager.
		AppManager.getAppManager().finishActivity(this);
	}

    public Object getCurrentObject() {
        return objectList == null?object:getCurrentObject0();
    }

    /**
     * Returns null for a missing list or an out-of-range index; for example, with a size of 3,
     * position 3 gives null.
     */
    public Object getObject(int position) {
        return objectList == null || position>= objectList.size()?null:objectList.get(position);
    }

    public Object getCurrentObject0() {
        return objectList == null || getPosition()>= objectList.size()?null:objectList.get(getPosition());
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The argument must not be null, since isSuccess is called on it. An unsuccessful list is
     * ignored and the previous list is kept.
     */
    protected void setObjectList(BaseObjectList objectList){
        if(objectList.isSuccess()){
            this.objectList = objectList;
        }
    }

    public BaseObjectList getObjectList() {
        return objectList;
    }

    /**
     * Afterwards size returns 0 and getCurrentObject falls back to the single intent object.
     */
    protected void removeObjectList(){
        objectList = null;
    }

    public int size(){
        return objectList==null?0:objectList.size();
    }

    protected  boolean isRightFlip(MotionEvent e1,MotionEvent e2,float velocityX,float velocityY){
        return KiteUtils.isRightFlip(e1, e2, velocityX, velocityY);
    }

    protected  boolean isLeftFlip(MotionEvent e1,MotionEvent e2,float velocityX,float velocityY){
        return KiteUtils.isLeftFlip(e1, e2, velocityX, velocityY);
    }

    /**
     * A right flip runs handleFlingRight, which does nothing by default; a left flip sets a
     * slide-out animation and finishes. Returning false leaves the gesture unconsumed.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if(hasFlip()){
            if(isRightFlip(e1, e2, velocityX, velocityY)){
                handleFlingRight();
            }else if(isLeftFlip(e1, e2, velocityX, velocityY)){
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                finish0();
            }
        }
        return false;
    }

    protected void handleFlingRight(){


    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the gesture detector before normal dispatch, so a fling is seen even
        // when a child view consumes it. On an exception the event is logged and reported as
        // handled.
        try{
            if (gestureDetector != null) {
                gestureDetector.onTouchEvent(ev);
            }
            return super.dispatchTouchEvent(ev);
        }catch(Exception e){
            KiteUtils.error("",e);
        }
        return true;
    }

    /**
     * This and the other listener callbacks below do nothing and return false, so only onFling
     * acts on gestures.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Recreates the detector if it is missing, since dispatchTouchEvent skips a null one.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(this);
        }
    }


    @Override
    public void onResume() {
        KiteUtils.info("base onresume");
        super.onResume();
        MobclickAgent.onResume(this);
        // Analytics resume is always reported, while the push SDK resume runs only when the debug
        // configuration flag is set; onPause mirrors this.
        if(ConfigUtils.isDebugged()){
            JPushInterface.onResume(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if(ConfigUtils.isDebugged()){
            JPushInterface.onPause(this);
        }
    }

    /**传主题到theme里修改theme*/
    protected int getCurrentTheme(){
        // With slide-back enabled, night mode picks the night Slide style and otherwise the light
        // one; without slide-back, the theme comes from ThemeUtils.getCurrentThemeWithMeizu.
        return needSlideBack()?(ThemeUtils.isNightMode()?R.style.KiteTheme_Night_Slide:R.style.KiteTheme_Light_Slide):ThemeUtils.getCurrentThemeWithMeizu();
    }

}
