package com.teltera.activity.site;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.teltera.activity.base2.BaseSourceArticleListActivity;
import com.teltera.activity.menu.RightMenuBase;
import com.teltera.activity.share.ShareSiteHandler;
import com.teltera.core.ListCondition;
import com.teltera.core.site.SiteArticleListCondition;
import com.teltera.core.source.Source;
import com.teltera.core.source.SourceArticleList;
import com.teltera.dao.DAOFactory;
import com.teltera.dao.SourceDAO;
import com.teltera.util.ThemeUtils;

public class SiteArticleListActivity extends BaseSourceArticleListActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public ListCondition createListCondition() {
        return new SiteArticleListCondition();
    }

    @Override
    protected int getSourceType() {
        return ListCondition.TYPE_SITE ;
    }

    @Override
    protected SourceDAO getSourceDAO() {
        return DAOFactory.getSiteDAO();
    }

    @Override
    protected void postHandleArticleList(SourceArticleList list){
        if(!list.isCached()&&!condition.isOffline()){
            Source source = list.getSource();
            if(source!=null){
                source.setType(Source.TYPE_SITE);
                DAOFactory.getOfflineReadStatDAO().inc(source);
            }
        }
    }

    @SuppressWarnings("deprecation")
    public boolean onCreateOptionsMenu(Menu menu) {
        if(!condition.isOffline()){
            SubMenu subMenu = menu.addSubMenu("");
            if (source.isFollowed()) {
                subMenu.addSubMenu(Menu.FIRST, RightMenuBase.ID_SOURCE_FOLLOW, Menu.FIRST + 1, "取消订阅");
            } else {
                subMenu.addSubMenu(Menu.FIRST, RightMenuBase.ID_SOURCE_FOLLOW, Menu.FIRST + 1, "订阅站点");
            }
            subMenu.addSubMenu(Menu.FIRST, RightMenuBase.ID_SOURCE_SHARE, Menu.FIRST + 2, "分享站点");
            MenuItem item = subMenu.getItem();
            item.setIcon(ThemeUtils.getActionbarMore());
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT|MenuItem.SHOW_AS_ACTION_ALWAYS);
            return super.onCreateOptionsMenu(menu);
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item){
        if(!isBackFinished(item)){
            if (item.getItemId() == RightMenuBase.ID_SOURCE_FOLLOW) {
                updateFollowState();
            }
            if (item.getItemId() == RightMenuBase.ID_SOURCE_SHARE) {
                SiteArticleListCondition condition = (SiteArticleListCondition) this.condition;
                condition.setSource(source);
                ShareSiteHandler handler = new ShareSiteHandler(this, condition);
                handler.showAppShareDialog();
            }
        }
        return true;
    }

}
