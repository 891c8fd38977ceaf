package com.teltera.activity.site;

import android.support.v4.app.Fragment;

import com.teltera.activity.source.SourceManageActivity;

public class MySiteManageActivity extends SourceManageActivity{

    @Override
    protected String getTopTitle() {
        return "站点管理";
    }

    @Override
    protected Fragment createFragment() {
        return SiteManageFragment.newInstance(this);
    }

}
