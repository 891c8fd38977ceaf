/*
 * Runs one offline download at a time for the configured categories on a worker thread, reporting
 * progress to OfflineDownLoadActivity and to status bar notifications. changeState toggles the
 * manager: it either starts a run, which saves the config and fetches rec, hot, late, sites and
 * topics in that order, or cancels by clearing isRunning. Progress reaches the UI through
 * notificationHandler, created on the thread that calls changeState: what=1 redraws one item and
 * any other value resets the activity's button. workerThread marks the current run, and a new run
 * waits for the previous worker to end before fetching. setActivity must be called before
 * changeState, since the singleton is built without an activity.
 */
package com.teltera.activity.article.download;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.teltera.activity.AppContext;
import com.teltera.activity.MyMainActivity2;
import com.teltera.activity.R;
import com.teltera.activity.article.download.fetch.HotArticleDownloadStateFetcher;
import com.teltera.activity.article.download.fetch.LateArticleDownloadStateFetcher;
import com.teltera.activity.article.download.fetch.RecArticleDownloadStateFetcher;
import com.teltera.activity.article.download.fetch.SiteDownloadStateFetcher;
import com.teltera.activity.article.download.fetch.TopicDownloadStateFetcher;
import com.teltera.dao.DAOFactory;
import com.teltera.util.Constants;
import com.teltera.util.KiteUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OfflineDownLoadManager
{

    /**
     * Taken from the shared config when the manager is built; setOfflineDownloadConfig replaces it
     * for later runs.
     */
    private OfflineDownloadConfig offlineDownloadConfig = OfflineDownloadConfig.getOfflineDownloadConfig();

    private Notification m_Notification;

    private NotificationManager m_NotificationManager;

    private Intent m_Intent;

    private PendingIntent m_PendingIntent;

    /**
     * After destroy, the next getOfflineDownLoadManager call builds a fresh instance with no
     * activity, handler or notifications.
     */
    private static OfflineDownLoadManager offlineDownLoadManager = null;

    private OfflineDownLoadActivity activity;

    /**
     * Set to true at the start of every run and never cleared in this class.
     */
    private boolean hasDownloaded;
    
    private Handler notificationHandler;
    
    private volatile boolean isRunning; 
    
    /**
     * The worker of the current run. A worker that a newer run has replaced stops at its next
     * check and leaves the flag and the notifications to the new run.
     */
    private volatile Thread workerThread;

    /**
     * The class-level lock ensures concurrent first calls create only one instance.
     */
    public synchronized static OfflineDownLoadManager getOfflineDownLoadManager()
    {
        if (offlineDownLoadManager == null)
        {
            offlineDownLoadManager = new OfflineDownLoadManager();
        }
        return offlineDownLoadManager;
    }

    public static void destroy()
    {
        offlineDownLoadManager = null;
    }
    
    public OfflineDownLoadManager()
    {
    }

    public OfflineDownLoadManager(OfflineDownLoadActivity activity)
    {
        this.activity = activity;
    }

    public boolean isHasDownloaded()
    {
        return hasDownloaded;
    }

    public void setHasDownloaded(boolean hasDownloaded)
    {
        this.hasDownloaded = hasDownloaded;
    }
   
    public boolean isRunning()
    {
        return isRunning;
    }

    public void setRunning(boolean isRunning)
    {
        this.isRunning = isRunning;
    }

    /**
     * True on a worker whose run was cancelled or replaced by a newer run.
     */
    private boolean isStopped()
    {
        return !isRunning || workerThread != Thread.currentThread();
    }

    public Activity getActivity()
    {
        return activity;
    }

    public void setActivity(OfflineDownLoadActivity activity)
    {
        this.activity = activity;
    }

    public OfflineDownloadConfig getOfflineDownloadConfig()
    {
        return offlineDownloadConfig;
    }

    public void setOfflineDownloadConfig(OfflineDownloadConfig offlineDownloadConfig)
    {
        this.offlineDownloadConfig = offlineDownloadConfig;
    }

    /**
     * Runs on the handler's thread; a state with no bound view holder is skipped.
     */
    public void draw(DownloadState downloadState)
    {
    	DownloadItemViewHolder viewHolder = downloadState.getViewHolder();
        if (viewHolder != null)
        {
            viewHolder.updateDownloadState();
        }
    }

    /**
     * Order matters: the handler and the progress notification must exist before the worker
     * starts, because the worker sends messages and updates notification 0 through them.
     */
    private void startDownload()
    {
    	KiteUtils.info("startDownload");
    	activity.loadListView();
    	initNotificationHandler();
    	showStatusBar();
    	// The previous worker is read before the field is overwritten so the new worker can join
    	// it; an interrupted join just proceeds to download.
    	final Thread lastThread = workerThread;
    	workerThread = new Thread(new Runnable(){
			@Override
			public void run() {
				// A cancelled run may still be in a fetch: this one starts once it has stopped.
				try {
					if (lastThread != null) {
						lastThread.join();
					}
				} catch (InterruptedException e) {
				}
				download();
			}
    	});
    	workerThread.start();
    }
    
    private void download(){
    	// The config is saved and lastConfig cleared before any fetch, so an aborted run still
    	// keeps the user's choices.
    	OfflineDownloadConfigLoader.save((AppContext) activity.getApplicationContext(),
                offlineDownLoadManager.getOfflineDownloadConfig());
        OfflineDownloadConfig.setLastConfig(null);
        offlineDownLoadManager.setHasDownloaded(true);
        boolean isSuccess = true;
        try
        {
            // Categories run in this fixed order. A category that is skipped returns true, so the
            // run counts as a success when no loader returns false, including when all are
            // skipped. Any exception reports failure.
            if (!loadRecArticleList())
            {
                isSuccess = false;
            }
            if (!loadHotArticleList())
            {
                isSuccess = false;
            }
            if (!loadLateArticleList()){
            	isSuccess = false;
            }
            if (!loadSites())
            {
                isSuccess = false;
            }
            if (!loadTopics())
            {
                isSuccess = false;
            }
        }
        catch (Exception e)
        {
            KiteUtils.error("", e);
            isSuccess = false;
        }
        finally
        {
            // Unless a newer run has replaced this one (changeState holds the same lock, so a
            // restart can't come in between): the progress notification is removed, a finished
            // notification is posted unless the run was cancelled (cancelDownload posts that
            // one), isRunning is cleared, and what=0 tells the activity to reset its button.
            synchronized (this) {
                if (workerThread == Thread.currentThread()) {
                    cancleStatusBar();
                    if (isRunning) {
                        if (isSuccess) {
                            showFinishedStatus("下载完成！", true);
                        } else {
                            showFinishedStatus("下载失败！", false);
                        }
                    }
                    isRunning = false;
                    // The handler ignores obj for what=0 and reads the now-false isRunning to set
                    // the button.
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = false;
                    notificationHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Called per progress step: it queues a redraw, then rewrites notification 0 with the item
     * name and message. It reuses the notification built by showStatusBar, which must have run
     * first, so its icon and FLAG_NO_CLEAR carry over.
     */
    public void notifyDownloadState(DownloadState downloadState,String name)
    {
        Message msg = new Message();
        String message = downloadState.getMessage();
        msg.obj = downloadState;
        msg.what = 1;
        notificationHandler.sendMessage(msg);
        m_Notification.setLatestEventInfo(activity, "推酷", "下载" + name + message, m_PendingIntent);
        m_NotificationManager.notify(0, m_Notification);
    }
    
    private boolean loadRecArticleList()
    {
    	boolean isSuccess = true;
        // Skipped, returning true, when cancelled or replaced, not configured, or not logged in.
        if (isStopped() || !offlineDownloadConfig.needDownloadRec() || !DAOFactory.isLogin())
        {
        	KiteUtils.info("loadRecArticleList return");
            return isSuccess;
        }
        DownloadState downloadState = offlineDownloadConfig.getRecDownloadState();
        RecArticleDownloadStateFetcher recArticleDownloadStateFetcher = new RecArticleDownloadStateFetcher(
                activity);
        isSuccess = recArticleDownloadStateFetcher.download(downloadState);
        return isSuccess;
    }
    
    private boolean loadLateArticleList()
    {
    	boolean isSuccess = true;
        // Same skip rule as the rec loader, but without the login check.
        if (isStopped() || !offlineDownloadConfig.needDownloadLate())
        {
        	KiteUtils.info("loadLateArticleList return");
            return isSuccess;
        }
        DownloadState downloadState = offlineDownloadConfig.getLateDownloadState();
        LateArticleDownloadStateFetcher articleDownloadStateFetcher = new LateArticleDownloadStateFetcher(
                activity);
        isSuccess = articleDownloadStateFetcher.download(downloadState);
        return isSuccess;
    }

    private boolean loadHotArticleList()
    {
    	boolean isSuccess = true;
        // Skipped, returning true, when cancelled or replaced, or when hot is not configured.
        if (isStopped() || !offlineDownloadConfig.needDownloadHot())
        {
        	KiteUtils.info("loadHotArticleList return");
            return isSuccess;
        }
        HotArticleDownloadStateFetcher hotArticleDownloadStateFetcher = new HotArticleDownloadStateFetcher(
                activity);
        isSuccess = hotArticleDownloadStateFetcher.download(offlineDownloadConfig
                .getHotDownloadState());
        return isSuccess;
    }

    /**
     * Topics are sorted in place in the config's own list, and only those marked as needing
     * download are fetched with one shared fetcher. The first failure stops the loop: with A
     * failing and B next, B is never fetched and false is returned.
     */
    private boolean loadTopics()
    {
    	boolean isSuccess = true;
        if (isStopped())
        {
            return isSuccess;
        }
        List<DownloadState> list = offlineDownloadConfig.getTopicDownloadStates();
        if (list == null)
        {
            return isSuccess;
        }
        
        Collections.sort(list, new Comparator<DownloadState>()
        {
            @Override
            public int compare(DownloadState lhs, DownloadState rhs)
            {
                return OfflineDownloadConfig.compareDownloadState(lhs, rhs);
            }
        });

        TopicDownloadStateFetcher fetcher = new TopicDownloadStateFetcher(activity);
        for (DownloadState downloadState : list)
        {
            if (downloadState.isNeedDownload())
            {
                if (!fetcher.download(downloadState))
                {
                	isSuccess = false;
                    break;
                }
            }
        }
        return isSuccess;
    }

    /**
     * Sites follow the same rules as topics: a null list is skipped, the config's list is sorted
     * in place, and the first failure stops the rest.
     */
    private boolean loadSites()
    {
    	boolean isSuccess = true;
        if (isStopped())
        {
            return isSuccess;
        }
        List<DownloadState> list = offlineDownloadConfig.getSiteDownloadStates();
        if (list == null)
        {
            return isSuccess;
        }

        Collections.sort(list, new Comparator<DownloadState>()
        {
            @Override
            public int compare(DownloadState lhs, DownloadState rhs)
            {
                return OfflineDownloadConfig.compareDownloadState(lhs, rhs);
            }
        });

        SiteDownloadStateFetcher fetcher = new SiteDownloadStateFetcher(activity);
        for (DownloadState downloadState : list)
        {
            if (downloadState.isNeedDownload())
            {
                if (!fetcher.download(downloadState))
                {
                	isSuccess = false;
                    break;
                }
            }
        }
        return isSuccess;
    }

    /**
     * Called per finished item. It returns false when cancellation was requested or a newer run
     * has replaced this one, and marks the item cancelled. The local isRunning shadows the field.
     * The 1 s sleep blocks the calling thread after every item.
     */
    public boolean doneDownloadState(DownloadState downloadState)
    {
    	boolean isRunning = true;
        downloadState.done();
        
        Message msg = new Message();
        msg.what = 1;
        msg.obj = downloadState;
        // A stopped run marks this item cancelled, but the message is still sent, so the UI draws
        // the cancelled status.
        if (isStopped()){
        	downloadState.setStatus(DownloadState.STATUS_CANCEL);
        	isRunning = false;
        }
        notificationHandler.sendMessage(msg);
        try {
        	Thread.sleep(1000);
        } catch(Exception e){
        	
        }
        return isRunning;
    }
    
    /**
     * The flag is cleared first, then the caller waits 1.5 s before replacing the notifications.
     * The worker's own finally posts no finished notification for a cancelled run, so the cancel
     * notice stays.
     */
    public void cancelDownload(){
    	isRunning = false;
    	try {
        	Thread.sleep(1500);
        } catch(Exception e){
        	
        }
    	cancleStatusBar();
	    showFinishedStatus("已取消下载！", false);
	    Message msg = new Message();
        msg.what = 0;
        msg.obj = false;
        notificationHandler.sendMessage(msg);
    }
    
    /**
     * Shares the lock with the worker's finally block, so a toggle and the end of a run never
     * interleave.
     */
    public synchronized void changeState(){
    	if (isRunning) {
    		// 取消
    		cancelDownload();
    	} else {
    		// 下载
    		isRunning = true;
    		startDownload();
    	}
    }
    
    private void initNotificationHandler(){
    	// A Handler built without a Looper binds to the current thread's looper, so changeState
    	// must be called on a looper thread, and messages are handled there. A new handler is made
    	// for each run.
    	notificationHandler = new Handler()
        {
            public void handleMessage(android.os.Message msg)
            {
                if (msg.what == 1)
                {
                    DownloadState downloadState = (DownloadState) msg.obj;
                    draw(downloadState);
                } else {
                	activity.changeDownloadButton(isRunning);
                }
            }
        };
    }
    
    /**
     * Posts notification 0, which the user cannot swipe away because of FLAG_NO_CLEAR; tapping it
     * opens OfflineDownLoadActivity.
     */
    private void showStatusBar()
    {
        // NotificationManager定制一个通知
        m_NotificationManager = (NotificationManager) activity
                .getSystemService(activity.NOTIFICATION_SERVICE);
        // Intent用于点开状态条中的通知后续的动作。
        m_Intent = new Intent(activity, OfflineDownLoadActivity.class);
        // 含有Intent 的 PendingIntent
        m_PendingIntent = PendingIntent.getActivity(activity, 0, m_Intent, 0);
        // 创建一个通知
        m_Notification = new Notification();

        m_Notification.icon = R.drawable.notification_icon;
        m_Notification.tickerText = "开始离线下载";
        m_Notification.flags = Notification.FLAG_NO_CLEAR;
        m_Notification.setLatestEventInfo(activity, "推酷", "正在离线下载中", m_PendingIntent);
        m_NotificationManager.notify(0, m_Notification);
    }

    private void cancleStatusBar()
    {
        // Removes only notification 0; the finished notice uses id 1 and stays.
        // m_NotificationManager is set in showStatusBar, which must have run first.
        m_NotificationManager.cancel(0);
    }

    /**
     * Posts notification 1, which closes when tapped. A success opens the app class when the main
     * activity is missing or paused, or else the main activity with INTENT_NAME set to offline.
     * Failure and cancel reopen OfflineDownLoadActivity.
     */
    private void showFinishedStatus(String message,boolean isHome)
    {
        NotificationManager m_NotificationManager_temp = (NotificationManager) activity
                .getSystemService(activity.NOTIFICATION_SERVICE);
        // Intent用于点开状态条中的通知后续的动作。
        Intent m_Intent_temp = null;
        if (isHome) {
        	if(MyMainActivity2.getMainActivity2() == null || MyMainActivity2.getMainActivity2().isOnPause()) {
        		m_Intent_temp = new Intent(activity, KiteUtils.getAppClass());
        	} else {
        		m_Intent_temp = new Intent(activity, KiteUtils.getMainActivityClass());
                m_Intent_temp.putExtra(Constants.INTENT_NAME, "offline");
        	}
        } else {
        	m_Intent_temp = new Intent(activity, OfflineDownLoadActivity.class);
        }
        // 含有Intent 的 PendingIntent
        PendingIntent m_PendingIntent_temp = PendingIntent.getActivity(activity, 0, m_Intent_temp, 0);
        // 创建一个通知
        Notification m_Notification_temp = new Notification();

        m_Notification_temp.icon = R.drawable.notification_icon;
        m_Notification_temp.tickerText = message;
        m_Notification_temp.flags |= Notification.FLAG_AUTO_CANCEL;
        m_Notification_temp.setLatestEventInfo(activity, "推酷", message, m_PendingIntent_temp);
        m_NotificationManager_temp.notify(1, m_Notification_temp);
    }
}
