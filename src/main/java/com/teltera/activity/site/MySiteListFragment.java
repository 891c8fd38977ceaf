package com.teltera.activity.site;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.annimon.paperstyle.PaperButton;
import com.teltera.activity.AppContext;
import com.teltera.activity.ListBaseAdapter;
import com.teltera.activity.R;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.source.BaseSourceListFragment;
import com.teltera.activity.source.SubscribeEmptyResultLayout;
import com.teltera.activity.util.ProgressEmptyResultLayout;
import com.teltera.common.AsyncCallBack;
import com.teltera.common.AsyncRequestHandler;
import com.teltera.core.BaseObjectList;
import com.teltera.core.ListCondition;
import com.teltera.core.source.Source;
import com.teltera.core.source.SourceCountList;
import com.teltera.core.source.SourceList;
import com.teltera.core.topic.TopicArticleListCondition;
import com.teltera.dao.DAOFactory;
import com.teltera.util.Constants;
import com.teltera.util.DataUpdateNotifyHandler;
import com.teltera.util.KiteUtils;

public class MySiteListFragment extends BaseSourceListFragment{

    public MySiteListFragment() {
        super();
    }

    private MySiteListFragment(BaseActionbarActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected ProgressEmptyResultLayout buildProgressEmptyResultLayout(View contentView) {
        return new SubscribeEmptyResultLayout(contentView, createEmptyLayoutOnClickListener());
    }

    @Override
    public ListCondition createListCondition() {
        TopicArticleListCondition condition = new TopicArticleListCondition();
        condition.setType(ListCondition.TYPE_SITE);
        return condition;
    }

    public static MySiteListFragment newInstance(BaseActionbarActivity activity) {
        MySiteListFragment f = new MySiteListFragment(activity);
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }

    @Override
    public int getLayout() {
        return R.layout.list_defaut;
    }

    @Override
    protected void initView0() {
        super.initView0();
        PaperButton moreView = (PaperButton) LayoutInflater.from(activity).inflate(R.layout.source_more, null);
        moreView.setText("+ 发现更多站点");
        listView.addFooterView(moreView);
        moreView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,HotSiteActivity.class);
                KiteUtils.startActivity(intent, activity);
            }
        });
    }

    @Override
    public void clickDetailItem(ListView l, View v, int position, long id) {
        int myPos = position -1;
        if (myPos <= getObjectListSize() - 1 && myPos >=0 && !isDoubleClick(myPos)) {
            Intent intent = new Intent();
            Source source = (Source) getObject(myPos);
            if(source==null){
                intent.setClass(activity, HotSiteActivity.class);
            }else{
                intent.setClass(activity, SiteArticleListActivity.class);
                intent.putExtra(Constants.INTENT_SOURCE, source);
                intent.putExtra(Constants.INTENT_TYPE, ListCondition.TYPE_SITE);
            }
            KiteUtils.startActivity(intent, activity);
        }
    }

    @Override
    public BaseObjectList getRemoteObjectList(ListCondition condition, AppContext appContext) {
        if(!condition.isRefreshed() && DataUpdateNotifyHandler.isUpdateMySites()) {
            condition.setRefreshed(true);
            DataUpdateNotifyHandler.setUpdateMySites(false);
        }
        return DAOFactory.getSiteDAO().getMySourceList(condition.isRefreshed(), (AppContext) activity.getApplication());
    }

    @Override
    protected void handlePostExecute(final BaseObjectList result) {
        if(!result.isEmpty()&&KiteUtils.hasNetwork()){
            AsyncRequestHandler handler = new AsyncRequestHandler(activity, new AsyncCallBack() {

                @Override
                public Object request() {
                    return DAOFactory.getSiteDAO().checkUnreadNum((SourceList) result);
                }

                @Override
                public void callback(Object object) {
                    SourceCountList list = (SourceCountList) object;
                    if(!list.isEmpty()&&getAdapter()!=null){
                        getAdapter().notifyDataSetChanged();
                    }
                }
            });
            handler.handle();
        }
    }

    @Override
    public ListBaseAdapter createAdapter() {
        return new MySiteListAdapter(activity, (SourceList) getObjectList(), R.layout.my_source_list_item);
    }

    @Override
    public void onResume() {
        super.onResume();
        KiteUtils.info("mysitelistfragment onresume");
        if(DataUpdateNotifyHandler.isUpdateMySites()){
            isOnresumeLoad = true;
            loadData(true);
            DataUpdateNotifyHandler.setUpdateMySites(false);
        }else if(DataUpdateNotifyHandler.isUpdateMySiteReadNum()){
            loadData(false);
            DataUpdateNotifyHandler.setUpdateMySiteReadNum(false);
        }else if(DataUpdateNotifyHandler.isChangeSortType()){
            loadData(true);
            DataUpdateNotifyHandler.setChangeSortType(false);
        }
    }
}
