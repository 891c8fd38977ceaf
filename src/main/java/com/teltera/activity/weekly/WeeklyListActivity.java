/*
 * Hosts the weekly list fragment below the action bar and sets the screen title to 一周拾遗.
 */
package com.teltera.activity.weekly;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.teltera.activity.base2.BaseFragmentActionbarActivity;

public class WeeklyListActivity extends BaseFragmentActionbarActivity {
    
    @Override
    protected Fragment createFragment() {
        // The fragment receives this activity directly, through newInstance.
        return WeeklyListFragment.newInstance(this);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopTitle("一周拾遗");
    }
    
}
