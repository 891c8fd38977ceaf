/*
 * Base activity for source-manage screens. It sets the title from the subclass and adds an
 * always-shown save item. Tapping save calls submit on the fragment, which must be a
 * BaseSourceManageFragment.
 */
package com.teltera.activity.source;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.teltera.activity.base2.BaseFragmentActionbarActivity;
import com.teltera.activity.menu.RightMenuBase;
import com.teltera.util.ThemeUtils;

public abstract class SourceManageActivity extends BaseFragmentActionbarActivity{
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitle(getTopTitle());
	}
	
	
	 
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save item reuses the article-filter id and takes its icon from the current theme.
        MenuItem menuitem = menu.add(Menu.FIRST, RightMenuBase.ID_ARTICLE_FILTER, 1, "");
        menuitem.setIcon(ThemeUtils.getActionbarSave());
        menuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }
   

	@Override
	protected boolean needSlideBack(){
		return true;
	}

    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The back or home action is handled first.
    	if(isBackFinished(item)){
    		return true;
    	}
    	int id = item.getItemId();
		if (id == RightMenuBase.ID_ARTICLE_FILTER) {
			 // Casts the fragment, so it must be a BaseSourceManageFragment.
			 if(fragment != null){
				 ((BaseSourceManageFragment)fragment).submit();
			 }
		} 
		
    	
    	// Every item is reported as handled, including ones this method does not act on.
    	return true;
    }
    
    
    
    protected abstract String getTopTitle();

}
