/*
 * Screen for writing a comment or a reply and posting it. It gets a Comment from the intent: with
 * a username it pre-fills a reply prefix, and with an id the post copies that id and type. The
 * save action in the action bar checks the trimmed text length and runs SubmitTask on the shared
 * executor. A successful post is kept in newComment, and getIntentResult returns it to the caller
 * under INTENT_SOURCE.
 */
package com.teltera.activity.comment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.teltera.activity.R;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.menu.RightMenuBase;
import com.teltera.core.comment.Comment;
import com.teltera.dao.DAOFactory;
import com.teltera.util.Constants;
import com.teltera.util.KiteUtils;
import com.teltera.util.ThemeUtils;

public class NewCommentActivity extends BaseActionbarActivity {

	private Comment comment;	
	private String content;
	/**
	 * Progress dialog shown while posting; it is created in onPreExecute and dismissed once the
	 * post completes.
	 */
	private DialogInterface dialog;
	/**
	 * Set only after a successful post; until then the result intent carries no comment.
	 */
	private Comment newComment;
	
	private InputMethodManager imm;

	@Override
	protected int getLayoutResource() {
		return R.layout.article_comment_new;
	}
	
	@Override
	protected boolean needSlideBack() {
		return true;
	}

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopTitle("发表评论");
        
        // The "comment" extra must be present, since its fields are read below and again during
        // submission.
        comment = (Comment)getIntent().getSerializableExtra("comment");
        
    	final EditText textView = (EditText)findViewById(R.id.editContent);
    	imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    	
        if (comment.getUsername() != null) {
        	// Replies start with the prefix plus the username and a colon, with the cursor placed
        	// after it so typing continues the reply.
        	String text = "回复@" + comment.getUsername() + ":";
        	textView.setText(text);
        	textView.setSelection(text.length());
		}
        
        // Showing the keyboard on focus and hiding it on focus loss keeps the soft input in step
        // with the edit field.
        textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        	public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imm.showSoftInput(v, 0);  
				} else {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
				}
			}
        });
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (isBackFinished(item)) {
			return true;
		}
		
        int itemId = item.getItemId();                
        // The menu id added in onCreateOptionsMenu acts here as the submit action.
        if (itemId == RightMenuBase.ID_ARTICLE_FILTER) {
        	handleSubmit();
        }
        return true;
    }
    
	@Override
	protected Intent getIntentResult() {
		Intent intent = new Intent();
		if (newComment != null) {
			intent.putExtra(Constants.INTENT_SOURCE, newComment);
		}
		
		return intent;
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem subMenu1Item = menu.add(1, RightMenuBase.ID_ARTICLE_FILTER, 1, "");
        subMenu1Item.setIcon(ThemeUtils.getActionbarSave());
        subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS );
        
        return super.onCreateOptionsMenu(menu);
    }

    private void handleSubmit() {
    	final EditText textView = (EditText)findViewById(R.id.editContent);
    	content = textView.getText().toString().trim();
    	// Length is counted in Java chars after trimming; for example 300 chars is rejected with a
    	// message saying 44 too many, and 1 char is rejected as too short.
    	int limit = 256;
    	
		if (content.length() < 2) {	
			KiteUtils.showShortToast(getApplicationContext(), "评论内容太不正经啦！");
		} else if (content.length() > limit) {
			KiteUtils.showShortToast(getApplicationContext(), "评论内容最多256个字符，你已超出"
					+ (content.length() - limit) + "个字符!");
		} else {
        	new SubmitTask().executeOnExecutor(KiteUtils.getTaskExecutor());
        }
	}
	

    public class SubmitTask extends AsyncTask<String, Void, Comment> {
    	
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		
    		dialog = KiteUtils.buildProgressDialog(NewCommentActivity.this, "正在提交...");    		
    	}
    	
		@Override
		protected Comment doInBackground(String... params) {
			// A fresh Comment is sent so that only content, article id and, for replies, the
			// target id and type are posted.
			Comment comment2 = new Comment();
    		comment2.setContent(content);
    		comment2.setArticleId(comment.getArticleId());
    		
    		if (comment.getId() != null) {
    			comment2.setId(comment.getId());
    			comment2.setType(comment.getType());
			}
    		
    		return DAOFactory.getCommentDAO().postComment(comment2);
		}
		
		@Override
		protected void onPostExecute(Comment result) {
			super.onPostExecute(result);
			
			try {
				// On success the result is stored before finishing so getIntentResult can hand it
				// back; on failure the server's error tip is shown and the screen stays open.
				if (result.isSuccess()) {
					newComment = result;
					finish0();       		
				} else {
					KiteUtils.showToast(getApplicationContext(), result.getErrorTip());
				}
			} catch (Exception e) {
			} finally{
				// The dialog is dismissed whatever the outcome, and any error from dismissing is
				// ignored.
				try {
					dialog.dismiss();
				} catch (Throwable e) {					
				}
			}
		}
	}
}
