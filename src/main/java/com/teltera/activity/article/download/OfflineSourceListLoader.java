/*
 * Loads the user's subscribed sites and topics and their unread counts for the offline download
 * screen. It does this as a chain of four asynchronous requests: sites, then topics, then site
 * counts, then topic counts. Each request step stores what it fetched in the OfflineDownloadConfig
 * held by the activity's download manager. Each callback starts the next step on success, or ends
 * the chain with an error message. Later steps read the lists that earlier steps stored, so the
 * order must stay as it is, and the last step shows the list and marks loading as finished.
 */
package com.teltera.activity.article.download;

import android.util.Pair;

import com.teltera.activity.AppContext;
import com.teltera.common.AsyncCallBack;
import com.teltera.common.AsyncRequestHandler;
import com.teltera.core.BaseObject;
import com.teltera.core.source.Source;
import com.teltera.core.source.SourceCountList;
import com.teltera.core.source.SourceList;
import com.teltera.dao.DAOFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅数据加载器
 */
public class OfflineSourceListLoader {

    /**
     * Owner of the shared OfflineDownloadConfig that every step writes into, and of the progress,
     * error and list views the callbacks update.
     */
    private final OfflineDownLoadActivity activity;

    public OfflineSourceListLoader(OfflineDownLoadActivity activity) {
        this.activity = activity;
    }

    /**
     * The topic count list is set only by the final step on success, so a non-null value means a
     * full load already happened and the list is just redrawn from stored data; otherwise the
     * chain starts from loadSites.
     */
    public void loadData() {
        if (activity.getOfflineDownLoadManager().getOfflineDownloadConfig().getTopicCountList() == null) {
            loadSites();
        } else {
            activity.loadListView();
            if (!activity.isFinishLoad()) {
                activity.setFinishLoad(true);
            }
        }

    }

    /**
     * Reads the saved download config and keeps it as the last config when one exists. For the rec
     * state (only when logged in), the hot state and the late state, the spinner index is set to
     * the default when there is no saved config or saved state, or when the saved state needs
     * downloading. In any other case the current index is left as it is.
     */
    private void buildRecDownloadStates() {
        OfflineDownloadConfig config = OfflineDownloadConfigLoader.load((AppContext) activity.getApplicationContext());
        if (config != null) {
            OfflineDownloadConfig.setLastConfig(config);
        }
        if (DAOFactory.isLogin()) {
            final DownloadState recDownloadState = activity.getOfflineDownLoadManager().getOfflineDownloadConfig().getRecDownloadState();
            if (config == null || config.getRecDownloadState() == null) {
                recDownloadState.setSpinnerIndex(DownloadState.INDEX_DEFAULT);
            } else if (config.getRecDownloadState().isNeedDownload()) {
                recDownloadState.setSpinnerIndex(DownloadState.INDEX_DEFAULT);
            }
        }

        final DownloadState hotDownloadState = activity.getOfflineDownLoadManager().getOfflineDownloadConfig().getHotDownloadState();
        if (config == null || config.getHotDownloadState() == null) {
            hotDownloadState.setSpinnerIndex(DownloadState.INDEX_DEFAULT);
        } else if (config.getHotDownloadState().isNeedDownload()) {
            hotDownloadState.setSpinnerIndex(DownloadState.INDEX_DEFAULT);
        }
        final DownloadState lateDownloadState = activity.getOfflineDownLoadManager().getOfflineDownloadConfig().getLateDownloadState();
        if (config == null || config.getLateDownloadState() == null) {
            lateDownloadState.setSpinnerIndex(DownloadState.INDEX_DEFAULT);
        } else if (config.getLateDownloadState().isNeedDownload()) {
            lateDownloadState.setSpinnerIndex(DownloadState.INDEX_DEFAULT);
        }
    }

    /**
     * First step of the chain. On success it sets the site states, the site list and the rec, hot
     * and late spinner indexes before the callback moves on to loadTopics.
     */
    private void loadSites() {
        AsyncCallBack asyncCallBack = new AsyncCallBack() {
            @Override
            public Object request() {
                SourceList sourceList = DAOFactory.getSiteDAO().getMySourceList(false,
                        (AppContext) activity.getApplicationContext());
                if (sourceList.isSuccess()) {
                    List<DownloadState> siteStates = convert(sourceList, Source.TYPE_SITE);
                    // Runs only after the site list succeeded, so a failed site request leaves the
                    // spinner indexes untouched.
                    buildRecDownloadStates();
                    activity.getOfflineDownLoadManager().getOfflineDownloadConfig().setSiteDownloadStates(siteStates);
                    activity.getOfflineDownLoadManager().getOfflineDownloadConfig().setSiteList(sourceList);
                }
                return sourceList;
            }

            @Override
            public void callback(Object result) {
                // Receives the value request returned; a failure stops the chain here and no topic
                // data is requested.
                SourceList sourceList = (SourceList) result;
                if (sourceList.isSuccess()) {
                    loadTopics();
                } else {
                    showErrorResult(sourceList);
                }
            }
        };
        // Progress is shown only here. It is closed either by showErrorResult or by
        // loadTopicsCount.
        activity.showProgress();
        AsyncRequestHandler handler = new AsyncRequestHandler(activity.getApplicationContext(), asyncCallBack);
        handler.handle();
    }

    /**
     * Ends any of the steps after a failure: turns off progress and shows the error tip carried by
     * the failed result. The destroyed check keeps a callback that arrives after the screen closed
     * from touching its views.
     */
    private void showErrorResult(BaseObject list) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        activity.getProgressEmptyResultLayout().showLoadedState();
        activity.finishProgress();
        activity.getProgressEmptyResultLayout().showErrorResult(activity, list.getErrorTip());

    }

    /**
     * Second step: fetches the topic list, stores the topic states and the list in the config,
     * then starts loadSitesCount on success.
     */
    private void loadTopics() {
        AsyncCallBack asyncCallBack = new AsyncCallBack() {
            @Override
            public Object request() {
                SourceList sourceList = DAOFactory.getTopicDAO().getMySourceList(false,
                        (AppContext) activity.getApplicationContext());
                if (sourceList.isSuccess()) {
                    List<DownloadState> topicStates = convert(sourceList, Source.TYPE_TOPIC);
                    activity.getOfflineDownLoadManager().getOfflineDownloadConfig().setTopicDownloadStates(topicStates);
                    activity.getOfflineDownLoadManager().getOfflineDownloadConfig().setTopicList(sourceList);
                }
                return sourceList;
            }

            @Override
            public void callback(Object result) {
                SourceList sourceList = (SourceList) result;
                if (sourceList.isSuccess()) {
                    loadSitesCount();
                } else {
                    showErrorResult(sourceList);
                }
            }
        };
        AsyncRequestHandler handler = new AsyncRequestHandler(activity.getApplicationContext(), asyncCallBack);
        handler.handle();
    }


    private void loadSitesCount() {
        // Site list stored by loadSites; this step is reached only after both list requests
        // succeeded, so the list is set.
        final SourceList sourceList = activity.getOfflineDownLoadManager().getOfflineDownloadConfig().getSiteList();
        // An empty site list has no counts to ask for, so the chain goes on with the topic counts.
        if (sourceList.size() < 1) {
            loadTopicsCount();
            return;
        }
        AsyncCallBack asyncCallBack = new AsyncCallBack() {
            @Override
            public Object request() {
                // One request covers every site in the list; the counts are stored only on
                // success, and the callback then moves on to the topic counts.
                SourceCountList sourceCountList = DAOFactory.getSiteDAO().checkUnreadNum(sourceList);
                if (sourceCountList.isSuccess()) {
                    activity.getOfflineDownLoadManager().getOfflineDownloadConfig().setSiteCountList(sourceCountList);
                }
                return sourceCountList;
            }

            @Override
            public void callback(Object result) {
                SourceCountList sourceCountList = (SourceCountList) result;
                if (sourceCountList.isSuccess()) {
                    loadTopicsCount();
                } else {
                    showErrorResult(sourceCountList);
                }
            }
        };
        AsyncRequestHandler handler = new AsyncRequestHandler(activity.getApplicationContext(), asyncCallBack);
        handler.handle();
    }

    /**
     * Last step: fetches the topic unread counts, builds the sectioned download list and hands it
     * to the activity.
     */
    private void loadTopicsCount() {
        final SourceList sourceList = activity.getOfflineDownLoadManager().getOfflineDownloadConfig().getTopicList();
        // An empty topic list has no counts to ask for, so the list is shown at once. The topic
        // count list stays null and loadData fetches again next time.
        if (sourceList.size() < 1) {
            activity.getProgressEmptyResultLayout().showLoadedState();
            activity.finishProgress();
            activity.loadListView();
            activity.setFinishLoad(true);
            return;
        }
        AsyncCallBack asyncCallBack = new AsyncCallBack() {
            // Carries the list built in request over to callback; it is set only when the counts
            // succeed, which is also the only case in which callback reads it.
            private DownloadItemList downloadItemList;

            @Override
            public Object request() {
                SourceCountList sourceCountList = DAOFactory.getTopicDAO().checkUnreadNum(sourceList);
                if (sourceCountList.isSuccess()) {
                    activity.getOfflineDownLoadManager().getOfflineDownloadConfig().setTopicCountList(sourceCountList);
                    // Built from the config's sections after setTopicCountList has run.
                    List<Pair<String, List<DownloadState>>> items = activity.getOfflineDownLoadManager().getOfflineDownloadConfig().getSectionDownloadItems();
                    downloadItemList = OfflineDownloadSectionAdapter.buildDownloadItemList(items);
                }
                return sourceCountList;
            }

            @Override
            public void callback(Object result) {
                SourceCountList sourceCountList = (SourceCountList) result;
                if (sourceCountList.isSuccess()) {
                    activity.getProgressEmptyResultLayout().showLoadedState();
                    activity.finishProgress();
                    // Unlike loadData and the empty-topic case, which call loadListView with no
                    // argument, this path passes the list built in request.
                    activity.loadListView(downloadItemList);
                    if (!activity.isFinishLoad()) {
                        activity.setFinishLoad(true);
                    }
                } else {
                    showErrorResult(sourceCountList);
                }
            }
        };
        AsyncRequestHandler handler = new AsyncRequestHandler(activity.getApplicationContext(), asyncCallBack);
        handler.handle();
    }

    /**
     * Wraps each Source in a DownloadState, in list order, after setting its type in place, so the
     * Source objects inside the stored SourceList carry the type too. For example, two sites with
     * TYPE_SITE give two states whose sources both have type TYPE_SITE; an empty list gives an
     * empty result.
     */
    private List<DownloadState> convert(SourceList sourceList, int type) {
        List<DownloadState> states = new ArrayList<DownloadState>(sourceList.size());
        if (sourceList.size() > 0) {
            List<Source> items = sourceList.gets();
            for (Source source : items) {
                source.setType(type);
                states.add(new DownloadState(source));
            }
        }
        return states;
    }
}
