/*
 * Decides whether to post a notification about a new weekly. check runs on the calling thread and
 * returns early unless the user is logged in, weekly push or in-notification display is enabled,
 * and enough time has passed. It then starts a WeeklyTask that fetches the weekly list in the
 * background. When the fetch finishes, the task records the newest weekly time and calls
 * notifyWeekly only for a weekly that is recent and comes well after the previous one.
 */
package com.teltera.activity.weekly;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.teltera.activity.AppContext;
import com.teltera.core.source.Source;
import com.teltera.core.source.SourceList;
import com.teltera.dao.DAOFactory;
import com.teltera.util.Constants;
import com.teltera.util.KiteUtils;
import com.teltera.util.NotificationUtils;
import com.teltera.util.SharedPreferenceManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class WeeklyNotificationChecker {
    
    public static void check(Activity activity) {
        if (DAOFactory.isLogin()) {
            if (SharedPreferenceManager.isWeeklyPush(activity) || SharedPreferenceManager.isWeeklyInNotification(activity)) {
                AppContext appContext = (AppContext) activity.getApplicationContext();
                long lastTime = SharedPreferenceManager.getWeeklyLastTime(appContext);
                // A stored time of 0 or less means no weekly has been recorded yet. That case
                // skips the Wi-Fi check and waits five days from the first use instead.
                if (lastTime > 0) {
                    if (!KiteUtils.isWifiEnabled(appContext)) {
                        return;
                    }
                    // at least 5 days since the last weekly
                    long diff = System.currentTimeMillis() - lastTime;
                    // 432000000 ms is 5 × 86,400,000, so with a last weekly at day 0 the check
                    // goes on only from day 5.
                    if (diff < 432000000L) {
                        return;
                    }
                } else {
                    //第一次使用，不用考虑网络环境，时间延后5天
                    long firstTime = SharedPreferenceManager.getFirstTime(appContext);
                    // The age is measured from the stored first-use time; the non-positive
                    // lastTime is still passed to the task afterwards.
                    long diff = System.currentTimeMillis() - firstTime;
                    if (diff < 432000000L) {
                        KiteUtils.info("use time not well");
                        return;
                    }
                }
                
                // When lastTime is 0 or less, the task's three-day gap test passes for any weekly
                // time of 259,200,000 ms or more.
                new WeeklyTask(activity, lastTime).executeOnExecutor(KiteUtils.getTaskExecutor(), new String[0]);
            }
        }
    }
    
    private static class WeeklyTask extends AsyncTask<String, Void, SourceList> {
        /**
         * Kept until the task finishes so that its application context can be used there.
         */
        private Activity activity;
        private long lastTime;
        
        public WeeklyTask(Activity activity, long lastTime) {
            this.activity =  activity;
            this.lastTime = lastTime;
        }

        @Override
        protected SourceList doInBackground(String... params) {
            return DAOFactory.getWeeklyDAO().getWeeklyList(true, (AppContext) activity.getApplicationContext());
        }
        
        @Override
        protected void onPostExecute(SourceList result) {
            super.onPostExecute(result);
            // Any exception, including one raised by a null result, is swallowed, so a failed
            // fetch posts nothing.
            try {
                if (!result.isEmpty()) {
                    Source weekly = result.get(0);
                    long diff = System.currentTimeMillis() - weekly.getTime();
                    // The stored time moves forward before the age checks, so even a weekly too
                    // old to notify about still updates it.
                    if (lastTime < weekly.getTime()) {
                        Context context = activity.getApplicationContext();
                        SharedPreferenceManager.setWeeklyLastTime(weekly.getTime(), context);
                    }
                    // older than 2 days
                    if (diff > 172800000L) {
                        KiteUtils.info("too small weekly time=" + diff / 86400000L);
                        return;
                    }
                    // less than 3 days after the last one
                    if (weekly.getTime() - lastTime < 259200000L) {
                        KiteUtils.info("dup last time weekly");
                        return;
                    }
                    
                    WeeklyNotificationChecker.notifyWeekly(weekly, activity);
                }
            } catch (Exception e) {
                //ignore
            }
        }
    }
    
    /**
     * Builds the weekly's name, passes the Source under INTENT_SOURCE, and posts a notification
     * that opens WeeklyArticleListActivity, titled 一周拾遗 followed by the name in brackets.
     */
    public static void notifyWeekly(Source source, Context activity) {
        KiteUtils.info("notifyWeekly:" + source);
        source.buildWeeklyName();
        Map<String, Serializable> params = new HashMap<String, Serializable>();
        params.put(Constants.INTENT_SOURCE, source);
        NotificationUtils.sendNotification(activity, WeeklyArticleListActivity.class, "一周拾遗(" + source.getName() + ")", params);
    }
    
}
