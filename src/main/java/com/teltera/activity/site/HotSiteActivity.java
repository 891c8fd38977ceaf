package com.teltera.activity.site;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltera.activity.R;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.menu.RightMenuBase;
import com.teltera.activity.search.SearchWrapperActivity;
import com.teltera.activity.source.SourceListAdapter;
import com.teltera.activity.util.NextPageLayout;
import com.teltera.common.AsyncCallBack;
import com.teltera.common.AsyncRequestHandler;
import com.teltera.core.ListCondition;
import com.teltera.core.site.SiteListCondition;
import com.teltera.core.source.Source;
import com.teltera.core.source.SourceList;
import com.teltera.dao.DAOFactory;
import com.teltera.util.Constants;
import com.teltera.util.KiteUtils;
import com.teltera.util.ThemeUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HotSiteActivity extends BaseActionbarActivity{

    private ListView leftListView;
    private ListView rightListView;

    private SourceList catList;
    private SourceList siteList;
    private SourceList enSiteList;

    private Map<Integer, SourceList> catHotSitesMap = new ConcurrentHashMap<Integer, SourceList>();
    private ListCondition condition;
    private HotSiteCatListAdapter leftAdapter;
    private SourceListAdapter rightAdapter;
    private int lang = -1;//0表示全部站点,2表示英文站点
    private NextPageLayout leftNextPageLayout = null;
    private NextPageLayout rightNextPageLayout = null;

    protected int getLayoutResource() {
        return R.layout.site_hot2;
    }

    protected boolean needSlideBack() {
        return true;
    }

    @Override
    protected View.OnClickListener createEmptyLayoutOnClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateRight(0);
            }
        };
    }

    private SourceList getCurrentSiteList(){
        return lang==ListCondition.LANG_EN?enSiteList:siteList;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopTitle("订阅站点");
        leftListView = (ListView) findViewById(R.id.left_menu);
        leftListView.setVisibility(View.GONE);
        rightListView = (ListView) findViewById(R.id.content);
        rightListView.setVisibility(View.GONE);
        condition = new SiteListCondition();
        updateRight(0);
    }

    public boolean onOptionsItemSelected(MenuItem item){
        if (!isBackFinished(item)) {
            if(item.getItemId()==RightMenuBase.ID_HOT_ARTICLE_LANG_ALL){
                ajustListView(ListCondition.LANG_ALL);
            }else{
                if(item.getItemId()==RightMenuBase.ID_HOT_ARTICLE_LANG_EN){
                    ajustListView(ListCondition.LANG_EN);
                }
                if (item.getItemId() == RightMenuBase.ID_SEARCH) {
                    Intent intent = new Intent(this, SearchWrapperActivity.class);
                    intent.putExtra(Constants.INTENT_POSITION, 2);
                    startActivity(intent);
                }
            }
        }
        return true;
    }

    private void ajustListView(int lang){
        if(rightAdapter!=null&&!rightAdapter.isEmpty()){
            if(lang==ListCondition.LANG_EN){
                if(enSiteList!=null&&enSiteList.size()>0){
                    rightAdapter.setObjectList(enSiteList);
                    rightAdapter.notifyDataSetChanged();
                    this.lang = lang;
                    rightListView.setSelection(0);
                }else{
                    KiteUtils.showShortToast(this, "没有数据");
                }
            }else if(siteList!=null){
                rightAdapter.setObjectList(siteList);
                rightAdapter.notifyDataSetChanged();
                this.lang = lang;
                rightListView.setSelection(0);
            }
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.FIRST,  RightMenuBase.ID_SEARCH, Menu.FIRST, "").setIcon(ThemeUtils.getActionbarSearch()).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        SubMenu subMenu = menu.addSubMenu(Menu.FIRST, RightMenuBase.ID_ARTICLE_FILTER, Menu.FIRST + 1, "");
        subMenu.addSubMenu(Menu.FIRST,  RightMenuBase.ID_HOT_ARTICLE_LANG_ALL, Menu.FIRST + 1, "全部站点");
        subMenu.addSubMenu(Menu.FIRST,  RightMenuBase.ID_HOT_ARTICLE_LANG_EN, Menu.FIRST + 2, "英文站点");
        MenuItem subMenuItem = subMenu.getItem();
        subMenuItem.setIcon(ThemeUtils.getActionbarMore());
        subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    protected Object requestList() {
        return DAOFactory.getSiteDAO().getHotSiteLayout2();
    }

    private void onClickLeft() {
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (catList != null && position < catList.size()) {
                    catList.updateSelected(position);
                    leftAdapter.notifyDataSetChanged();
                    Source source = catList.get(position);
                    updateRight(Integer.parseInt(source.getId()));
                }
            }

        });
    }

    private void onClickRight() {
        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < getCurrentSiteList().size()) {
                    Intent intent = new Intent();
                    intent.setClass(HotSiteActivity.this, SiteArticleListActivity.class);
                    Source source = getCurrentSiteList().get(position);
                    intent.putExtra(Constants.INTENT_POSITION, position);
                    intent.putExtra(Constants.INTENT_SOURCE, source);
                    KiteUtils.startActivityForResult(intent, HotSiteActivity.this, Constants.ACTIVITY_RESULT_CODE);
                }
            }

        });
    }

    private void updateRightFooter(){
        if (KiteUtils.hasSmartBar()) {
            if(rightNextPageLayout==null){
                rightNextPageLayout = new NextPageLayout(this);
            }
            if(rightNextPageLayout.getLayout()!=null){
                rightListView.removeFooterView(rightNextPageLayout.getLayout());
            }
            rightNextPageLayout.showBlankMore(false);
            rightListView.addFooterView(rightNextPageLayout.getLayout());
        }
    }

    private void updateRight(final int id) {
        AsyncCallBack callback = new AsyncCallBack() {

            @Override
            public Object request() {
                SourceList list = catHotSitesMap.get(id);
                if (list == null) {
                    condition.setCid(id);
                    list = DAOFactory.getSiteDAO().getHotSiteList((SiteListCondition) condition);
                }
                return list;
            }

            @Override
            public void callback(Object object) {
                SourceList list = (SourceList) object;
                if (list.isSuccess()) {
                    if (leftAdapter == null) {
                        catList = list.getNavSourceList();
                        catList.updateSelected(0);
                        leftAdapter = new HotSiteCatListAdapter(HotSiteActivity.this, catList, R.layout.site_hot_cat_item);
                        leftListView.setAdapter(leftAdapter);
                        leftListView.setVisibility(View.VISIBLE);
                        findViewById(R.id.sep).setVisibility(View.VISIBLE);

                        if (KiteUtils.hasSmartBar()) {
                            if(leftNextPageLayout==null){
                                leftNextPageLayout = new NextPageLayout(HotSiteActivity.this);
                            }
                            if(leftNextPageLayout.getLayout()!=null){
                                leftListView.removeFooterView(leftNextPageLayout.getLayout());
                            }
                            leftNextPageLayout.showBlankMore(true);
                            leftListView.addFooterView(leftNextPageLayout.getLayout());
                        }

                        onClickLeft();
                    }
                    catHotSitesMap.put(Integer.parseInt(list.getId()), list);
                    siteList = list;
                    enSiteList = new SourceList();
                    List<Source> sources = list.gets();
                    for (Source source : sources) {
                        if(source.isLangEn()){
                            enSiteList.add(source);
                        }
                    }
                    if (rightAdapter == null) {
                        rightAdapter = new SourceListAdapter(DAOFactory.getSiteDAO(), HotSiteActivity.this, getCurrentSiteList(), R.layout.list_item, true, false,
                                R.drawable.topic_middle);
                        rightListView.setAdapter(rightAdapter);
                        rightListView.setVisibility(View.VISIBLE);
                        onClickRight();
                    } else {
                        rightAdapter.setObjectList(getCurrentSiteList());
                        rightAdapter.notifyDataSetChanged();
                    }
                    updateRightFooter();
                } else {
                    if (catList == null) {
                        progressEmptyResultLayout.showEmptyResult(HotSiteActivity.this, list.getErrorTip());
                    } else {
                        KiteUtils.showShortToast(HotSiteActivity.this, list.getErrorTip());
                    }
                }
            }
        };

        if(rightAdapter!=null){
            rightAdapter.setObjectList(new SourceList());
            rightAdapter.notifyDataSetChanged();
        }

        AsyncRequestHandler handler = new AsyncRequestHandler(getApplicationContext(), callback, progressEmptyResultLayout);
        if (KiteUtils.hasSmartBar()&&rightNextPageLayout!=null) {
            if(rightNextPageLayout.getLayout()!=null){
                rightListView.removeFooterView(rightNextPageLayout.getLayout());
            }
        }

        handler.handle();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data.hasExtra(Constants.INTENT_POSITION)){
            KiteUtils.info("onActivityResult data:"+data+"resultCode="+resultCode+" requestCode="+requestCode);
            int pos = data.getIntExtra(Constants.INTENT_POSITION, -1);
            Source source = (Source) data.getSerializableExtra(Constants.INTENT_SOURCE);
            if(pos>=0&&source!=null&&getCurrentSiteList()!=null){
                Source oldSource = getCurrentSiteList().get(pos);
                if(oldSource!=null&&oldSource.isFollowed()!=source.isFollowed()){
                    oldSource.setFollowed(source.isFollowed());
                    rightAdapter.notifyDataSetChanged();
                }
            }
        }
    }

}
