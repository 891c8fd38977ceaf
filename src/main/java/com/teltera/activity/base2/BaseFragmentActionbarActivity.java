/*
 * Hosts one fragment, built by createFragment, in the content_frame of the fragment_body layout.
 * It forwards toolbar clicks to that fragment when it is a BaseFragment.
 */
package com.teltera.activity.base2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.teltera.activity.R;
import com.teltera.util.KiteUtils;

public abstract class BaseFragmentActionbarActivity extends BaseActionbarActivity{
    protected Fragment fragment;

    protected int getLayoutResource(){
        return R.layout.fragment_body;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = createFragment();
        // Runs after super.onCreate has set the layout, so the container view exists for the
        // replace.
        getSupportFragmentManager().beginTransaction().replace(getContentFrameId(), fragment).commit();
    }

    protected int getContentFrameId(){
        return R.id.content_frame;
    }

    abstract protected Fragment createFragment();

    @Override
    protected boolean onClickToolbar(View v){
        KiteUtils.info("onClickToolbar");
        // Returns false when there is no fragment or it is not a BaseFragment.
        return fragment == null || !(fragment instanceof BaseFragment)?false:((BaseFragment) fragment).onClickToolbar(v);
    }

    @Override
    public void onResume() {
        KiteUtils.info("onresume");
        super.onResume();
        try{
            if(fragment!=null && !fragment.isAdded()){
                // Calls the fragment's onResume directly only when the framework does not (it is
                // not added). Errors from it are logged.
                fragment.onResume();
            }
        }catch (Exception e){
            KiteUtils.error("",e);
        }
    };
}
