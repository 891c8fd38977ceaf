/*
 * Lets the user report an article by picking one of seven reasons with radio buttons and tapping
 * the action-bar save item. SubmitTask sends the article id and the reason number in the
 * background while a progress dialog is shown. On success it records the id with
 * DataUpdateNotifyHandler and closes; otherwise it shows the result's error tip.
 */
package com.teltera.activity.article.details;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

import com.teltera.activity.R;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.menu.RightMenuBase;
import com.teltera.core.BaseObject;
import com.teltera.dao.DAOFactory;
import com.teltera.util.DataUpdateNotifyHandler;
import com.teltera.util.KiteUtils;
import com.teltera.util.ThemeUtils;

/**
 * 文章纠错
 *
 */
public class ArticleCorrectActivity extends BaseActionbarActivity {
	
	private String articleId;
	private RadioButton type1;
	private RadioButton type2;
	private RadioButton type3;
	private RadioButton type4;
	private RadioButton type5;
	private RadioButton type6;
	private RadioButton type7;
	
	/**
	 * Set in SubmitTask.onPreExecute and dismissed in its onPostExecute.
	 */
	private DialogInterface dialog;

	@Override
	protected View.OnClickListener createEmptyLayoutOnClickListener() {
		return null;
	}

	@Override
	protected boolean isHideActionBar() {
		return false;
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.article_correct;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitle("文章纠错");
		initview();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The event is reported as handled for every item, whether or not it is the submit item.
        if(!isBackFinished(item)) {
        	if(item.getItemId() == RightMenuBase.ID_ARTICLE_FILTER){
        		handleSubmit();
        	}
        }
        return true;
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item reuses the ID_ARTICLE_FILTER id, and onOptionsItemSelected checks this id to
        // call handleSubmit.
        MenuItem subMenu1Item = menu.add(1, RightMenuBase.ID_ARTICLE_FILTER, 1, "");
        subMenu1Item.setIcon(ThemeUtils.getActionbarSave());
        subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }
	
	private void initview(){
		// The id comes from the "article_id" intent extra.
		articleId = getIntent().getStringExtra("article_id");
		type1 = (RadioButton)findViewById(R.id.type1);
		type2 = (RadioButton)findViewById(R.id.type2);
		type3 = (RadioButton)findViewById(R.id.type3);
		type4 = (RadioButton)findViewById(R.id.type4);
		type5 = (RadioButton)findViewById(R.id.type5);
		type6 = (RadioButton)findViewById(R.id.type6);
		type7 = (RadioButton)findViewById(R.id.type7);
	}
	
	private int getSubmitType(){
		// The buttons are checked in order from 1 to 7 and the first checked one wins. If type3 is
		// checked this returns 3; if none is checked it returns 0.
		return type1.isChecked() ? 1 : 
			type2.isChecked() ? 2 : 
			type3.isChecked() ? 3 : 
			type4.isChecked() ? 4 : 
			type5.isChecked() ? 5 : 
			type6.isChecked() ? 6 : 
			type7.isChecked() ? 7 : 0;
	}
	
	private void handleSubmit(){
		int type = getSubmitType();
		// Zero means no reason was chosen, so a toast is shown and no request is sent.
		if(type == 0){
			KiteUtils.showToast(this,"请选择一个纠错原因");
		}else{
			new SubmitTask(type).executeOnExecutor(KiteUtils.getTaskExecutor(),new String[]{});
		}
	}
	
	public class SubmitTask extends AsyncTask<String, Void, BaseObject> {
		
		private int type = 0;
	
		public SubmitTask(int type) {
			this.type = type;
		}
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = KiteUtils.buildProgressDialog(ArticleCorrectActivity.this,"正在提交...");
		}
	
		@Override
		protected BaseObject doInBackground(String... params) {
			return DAOFactory.getHomeDAO().doArticleCorrect(articleId, type);
		}
	
		@Override
		protected void onPostExecute(BaseObject result) {
			super.onPostExecute(result);
			// An exception while reading the result is ignored. The finally block still dismisses
			// the dialog, and any Throwable from dismiss is ignored as well.
			try {
				if(result.isSuccess()){
					DataUpdateNotifyHandler.setCorrectArticleId(articleId);
					finish0();
				}else{
					KiteUtils.showToast(getApplicationContext(),result.getErrorTip());
				}
			}catch (Exception e) {
			} finally{
				try {
					dialog.dismiss();
				} catch (Throwable e) {
				}
			}
		}
	}

}
