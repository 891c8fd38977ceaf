/*
 * List fragment that loads the comments of one article through the comment DAO and shows them with
 * CommentListAdapter. The condition passed to newInstance supplies the article id both for loading
 * and for new comments. A floating button and row taps open NewCommentActivity for logged-in
 * users, either blank for a new comment or with an existing comment for a reply. When that screen
 * returns a posted comment, onActivityResult puts it at the top of the list and updates the shared
 * comment count.
 */
package com.teltera.activity.comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ScrollDirectionListener;
import com.teltera.activity.AppContext;
import com.teltera.activity.ListBaseAdapter;
import com.teltera.activity.R;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.base2.BaseListFragment2;
import com.teltera.activity.base2.ListLoadTask;
import com.teltera.activity.util.ProgressEmptyResultLayout;
import com.teltera.core.BaseObjectList;
import com.teltera.core.ListCondition;
import com.teltera.core.comment.Comment;
import com.teltera.core.comment.CommentList;
import com.teltera.core.comment.CommentListCondition;
import com.teltera.dao.DAOFactory;
import com.teltera.util.Constants;
import com.teltera.util.DataUpdateNotifyHandler;
import com.teltera.util.KiteUtils;

public class CommentListFragment extends BaseListFragment2{
	
	/**
	 * Stores the host activity and the condition and starts with an empty CommentList that the
	 * load task fills.
	 */
	private CommentListFragment(BaseActionbarActivity activity, ListCondition condition) {
		this.activity = activity;
		this.condition = condition;
		
		setObjectList(new CommentList());
	}
	
	public CommentListFragment(){
		
	}
	
	/**
	 * Attaches an empty argument bundle; all real state travels through the private constructor's
	 * fields.
	 */
	public static CommentListFragment newInstance(BaseActionbarActivity activity, ListCondition condition){
		CommentListFragment f = new CommentListFragment(activity, condition);
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }

	@Override
	protected ProgressEmptyResultLayout createProgressEmptyResultLayout() {
		return new CommentEmptyResultLayout(rootView , null);
	}

	@Override
	protected boolean needLoadData() {
		return true;
	}

	@Override
	protected boolean needFistRefreshLoad() {
		return true;
	}

	/**
	 * The floating button is tied to the list so it reacts to scrolling, and the helper's scroll
	 * listener is passed along so that listener still gets scroll events.
	 */
	@Override
	protected void initView1() {
        KiteUtils.info("called CommentListFragment");
        
        FloatingActionButton fab = (FloatingActionButton)rootView.findViewById(R.id.fab);
        fab.attachToListView(listView, new ScrollDirectionListener() {

        	@Override
            public void onScrollDown() {
        		KiteUtils.info("onScrollDown()");        		
            }

            @Override
            public void onScrollUp() {
            	KiteUtils.info("onScrollUp()");
            }
        }, activityHelper.getListViewOnScrollListener());
        
        fab.setOnClickListener(new NewCommentOnClickListener());
	}

	/**
	 * Only the article id is set on the new Comment, so NewCommentActivity sees no username and no
	 * id and posts a top-level comment.
	 */
	class NewCommentOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			if (DAOFactory.isLogin()) {
				Comment comment = new Comment();
				comment.setArticleId(condition.getId());
				showNewCommentActivity(comment);
			} else {
				KiteUtils.showShortToast(activity.getApplicationContext(), "请登录后发表评论！");
			}
		}
    }
	
	public void showNewCommentActivity(Comment comment) {
		Intent intent = new Intent();
		intent.putExtra("comment", comment);
		intent.setClass(activity, NewCommentActivity.class);
		KiteUtils.startActivityForResult(intent, activity, Constants.ACTIVITY_RESULT_CODE);
	}

	@Override
	public int getLayout() {
		return R.layout.article_comment_list;
	}

	@Override
	public void loadData() {
		new ListLoadTask(this, activityHelper, false).executeOnExecutor(KiteUtils.getTaskExecutor());
	}

	@Override
	public ListCondition createListCondition() {
		return condition;
	}

	@Override
	public void clickDetailItem(ListView l, View v, int position, long id) {
		KiteUtils.info("clickDetailItem pos="+position);
		
		// Users who are not logged in get no reaction at all, neither load-more nor reply.
		if (DAOFactory.isLogin() == false) {
			return;
		}
		
		// Positions are offset by one from object indexes, so a position beyond the adapter count
		// is the row after the last comment and triggers load-more only if more pages exist.
		if (position > getAdapter().getCount()){
			if (hasNext()){
				activityHelper.clickLoadMore();
			}
		}else{			
			// Example: position 1 maps to comment index 0, while position 0 gives -1 and is
			// ignored.
			int i = position - 1;
			if (i < 0){
				return;
			}else{
				Comment comment = (Comment)getObject(i);
				if (comment != null) {
					// The article id is set on the tapped comment because the posting screen takes
					// it from the passed comment.
					comment.setArticleId(condition.getId());
					showNewCommentActivity(comment);
				}
			}
		}
	}

	@Override
	public BaseObjectList getRemoteObjectList(ListCondition condition,
			AppContext appContext) {
		return DAOFactory.getCommentDAO().getCommentList((CommentListCondition)condition);
	}

	@Override
	public ListBaseAdapter createAdapter() {
		return new CommentListAdapter(activity, activityHelper.getObjectList(), R.layout.article_comment_list_item);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a result that carries a posted comment under INTENT_SOURCE changes the list;
		// results without that extra are ignored.
		if (data!=null && data.hasExtra(Constants.INTENT_SOURCE)){
			Comment comment = (Comment)data.getSerializableExtra(Constants.INTENT_SOURCE);
			if (comment != null){
				// With an empty list the empty-result layout is showing, so it is hidden before
				// the first comment is added.
				if (getObjectList().size() < 1) {
					getProgressEmptyResultLayout().hideEmptyLayout();
				}
				
				// The new comment goes to the head so it appears first, and the stored comment
				// count is updated to the new list size.
				getObjectList().addHead(comment);
				DataUpdateNotifyHandler.setCommentNum(getObjectListSize());
				getAdapter().notifyDataSetChanged();
			}
		}
	}
	
}
