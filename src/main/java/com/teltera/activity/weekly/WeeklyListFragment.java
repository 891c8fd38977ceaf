/*
 * Lists the weeklies. loadData runs a ListLoadTaskImpl on the shared task executor,
 * getRemoteObjectList fetches the list from the weekly DAO, and createAdapter binds the helper's
 * object list with WeeklyListAdapter. Tapping a row opens WeeklyArticleListActivity for that
 * weekly. After each load the newest weekly's time is stored as the weekly last time, the same
 * value that WeeklyNotificationChecker compares against.
 */
package com.teltera.activity.weekly;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.teltera.activity.AppContext;
import com.teltera.activity.ListBaseAdapter;
import com.teltera.activity.R;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.base2.BaseListFragment2;
import com.teltera.activity.base2.ListLoadTask;
import com.teltera.activity.util.ProgressEmptyResultLayout;
import com.teltera.core.BaseObjectList;
import com.teltera.core.ListCondition;
import com.teltera.core.article.ArticleListCondition;
import com.teltera.core.source.Source;
import com.teltera.core.source.SourceList;
import com.teltera.dao.DAOFactory;
import com.teltera.util.Constants;
import com.teltera.util.KiteUtils;
import com.teltera.util.SharedPreferenceManager;

public class WeeklyListFragment extends BaseListFragment2 {

    /**
     * Android recreates fragments through a public no-argument constructor; this path leaves
     * activity to be set elsewhere.
     */
    public WeeklyListFragment() {
    }
    
    /**
     * Reached only through newInstance, which stores the host activity directly in the field.
     */
    private WeeklyListFragment(BaseActionbarActivity activity) {
        this.activity = activity;
    }
    
    public static WeeklyListFragment newInstance(BaseActionbarActivity activity) {
        WeeklyListFragment f = new WeeklyListFragment(activity);
        // An empty arguments bundle is attached.
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }
    
    @Override
    protected ProgressEmptyResultLayout createProgressEmptyResultLayout() {
        return new WeeklyEmptyResultLayout(rootView, createEmptyLayoutOnClickListener());
    }

    @Override
    protected boolean needLoadData() {
        return true;
    }

    @Override
    protected boolean needFistRefreshLoad() {
        return true;
    }


    @Override
    public int getLayout() {
        return R.layout.list;
    }

    @Override
    public void loadData() {
        ListLoadTask listLoadTask = new ListLoadTaskImpl(); 
        listLoadTask.executeOnExecutor(KiteUtils.getTaskExecutor(), new String[0]);
    }

    @Override
    public ListCondition createListCondition() {
       return new ArticleListCondition();
    }

    @Override
    public void clickDetailItem(ListView l, View v, int position, long id) {
        // Shifts the clicked position down by one, so list row 1 maps to object 0.
        position = position - 1;
        KiteUtils.info("clickDetailItem pos=" + position);
        Intent intent = new Intent();
        Source weekly = (Source) getObject(position);
        // The weekly name is built before the Source goes into the intent, the same step
        // notifyWeekly takes.
        weekly.buildWeeklyName();
        intent.setClass(activity, WeeklyArticleListActivity.class);
        intent.putExtra(Constants.INTENT_SOURCE, weekly);
        
        KiteUtils.startActivity(intent, activity);
    }

    @Override
    public BaseObjectList getRemoteObjectList(ListCondition lc,
            AppContext appContext) {
        // The lc and appContext parameters are ignored; the activity's application context is cast
        // to AppContext and used instead.
        return DAOFactory.getWeeklyDAO().getWeeklyList(true, (AppContext) activity.getApplicationContext());
    }

    @Override
    public ListBaseAdapter createAdapter() {
        return new WeeklyListAdapter(activity, activityHelper.getObjectList(), R.layout.weekly_item);
    }
    
    private class ListLoadTaskImpl extends ListLoadTask {

        public ListLoadTaskImpl() {
            super(WeeklyListFragment.this, WeeklyListFragment.this.getActivityHelper());
        }
        
        @Override
        protected void handlePostExecute(BaseObjectList result) {
            // The base handling runs first, then the weekly time is recorded.
            super.handlePostExecute(result);
            
            // The result is expected to be a non-null SourceList.
            SourceList weeklyList = (SourceList) result;
            if (!weeklyList.isEmpty()) {
                Source weekly = weeklyList.get(0);
                long lastTime = SharedPreferenceManager.getWeeklyLastTime(WeeklyListFragment.this.activity);
                // Only the first entry is compared, and the stored time only moves forward: a
                // fetched time of 100 against a stored 200 leaves 200.
                if (weekly.getTime() > lastTime) {
                    SharedPreferenceManager.setWeeklyLastTime(weekly.getTime(), WeeklyListFragment.this.activity);
                }
            }
            
        }
    }
}
