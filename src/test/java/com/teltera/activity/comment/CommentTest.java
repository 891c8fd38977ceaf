/*
 * Drives an article's comment screens through Robolectric. Each test opens an article detail
 * screen, taps its comment button and builds the comment list from the intent that tap queued,
 * because Robolectric records started activities instead of launching them. Tests set up comments
 * by editing the fake server's store directly, and read back from it what the app posted.
 * New-comment screens are built the same way from the list's recorded start-for-result intent, and
 * their result is handed back by hand once they finish. Helpers read what the list shows by
 * walking its adapter items and the view tree.
 */
package com.teltera.activity.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.teltera.activity.AppTestBase;
import com.teltera.activity.R;
import com.teltera.activity.article.details.ArticleMeizuDetailActivity;
import com.teltera.activity.article.post.ArticlePostTest;
import com.teltera.activity.menu.RightMenuBase;
import com.teltera.core.comment.Comment;
import com.teltera.stub.Store;

/**
 * The comments of an article: the list page by page, its empty state, writing and replying.
 */
public class CommentTest extends AppTestBase {

	@Before
	public void resetCaches() throws Exception {
		ArticlePostTest.clearStatics();
	}

	/** Taps the comment button of the detail screen. */
	private static CommentListActivity openComments(ArticleMeizuDetailActivity detail) {
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.btn_article_comment));
		// getNextStartedActivity pops the oldest recorded start, so each call takes the intent
		// this tap queued. setup then runs create, start and resume on the list.
		Intent intent = shadowOf(detail).getNextStartedActivity();
		return Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
	}

	/**
	 * Collects the Comment items in adapter order and skips the header, the paging footer and any
	 * other non-Comment rows. Before the list has an adapter it returns an empty list instead of
	 * failing, so waitFor can poll it while the list loads.
	 */
	private static List<Comment> shown(Activity activity) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		List<Comment> comments = new ArrayList<Comment>();
		for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof Comment) {
				comments.add((Comment) list.getItemAtPosition(i));
			}
		}
		return comments;
	}

	/**
	 * Searches the view tree depth-first for a TextView whose text matches exactly. isShown also
	 * needs every ancestor to be visible, so hidden empty-state text does not count.
	 */
	private static boolean showsText(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (showsText(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes each of the article's stored comments through the iterator, because removing from
	 * the list inside a for-each loop would throw ConcurrentModificationException.
	 */
	private void dropComments(String articleId) {
		for (Iterator<Store.Comment> it = server.getStore().comments.iterator(); it.hasNext();) {
			if (it.next().articleId.equals(articleId)) {
				it.remove();
			}
		}
	}

	@Test
	public void commentsListPageByPageWithAnEmptyState() throws Exception {
		ArticleMeizuDetailActivity detail = ArticlePostTest.openDetail(true);
		String id = detail.getArticleId();
		// Clearing the article's comments first leaves its list empty, so the empty-state text has
		// to appear.
		dropComments(id);
		final CommentListActivity empty = openComments(detail);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return showsText(empty.getWindow().getDecorView(), "抢个沙发吧！");
			}
		});

		// Adds 35 comments a minute apart: c0 at now is the newest and c34 the oldest, so a
		// newest-first list shows them in index order. The first page holds 30, which leaves 5 for
		// the second page.
		long now = System.currentTimeMillis();
		for (int i = 0; i < 35; i++) {
			Store.Comment c = new Store.Comment();
			c.id = "c" + i;
			c.articleId = id;
			c.userId = 1002;
			c.content = "第" + i + "条评论";
			c.time = now - i * 60000L;
			server.getStore().comments.add(c);
		}
		final CommentListActivity comments = openComments(detail);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(comments).size() == 30;
			}
		});
		assertEquals("第0条评论", shown(comments).get(0).getContent());
		ListView list = (ListView) comments.findViewById(android.R.id.list);
		// The footer is the last row. Building its view and clicking it asks for the next page,
		// and the 5 remaining comments are then appended after the first 30, giving 35 in order.
		int footer = list.getCount() - 1;
		list.performItemClick(list.getAdapter().getView(footer, null, list), footer, list.getItemIdAtPosition(footer));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(comments).size() == 35;
			}
		});
		for (int i = 0; i < 35; i++) {
			assertEquals("第" + i + "条评论", shown(comments).get(i).getContent());
		}
	}

	@Test
	public void writingIsRefusedLoggedOut() throws Exception {
		CommentListActivity comments = openComments(ArticlePostTest.openDetail(false));
		// While logged out, the write button only shows a toast and starts no activity.
		comments.findViewById(R.id.fab).performClick();
		assertEquals("请登录后发表评论！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(comments).getNextStartedActivity());
	}

	/** Types into the new-comment screen and taps its send button. */
	private static void send(NewCommentActivity write, String text) {
		((EditText) write.findViewById(R.id.editContent)).setText(text);
		write.onOptionsItemSelected(new RoboMenuItem(RightMenuBase.ID_ARTICLE_FILTER));
	}

	/** The new-comment screen that the list opened. */
	private static NewCommentActivity write(CommentListActivity comments) {
		// Popping the list's start-for-result makes the class check fail if the tap opened
		// anything else. The new screen is built from that same intent so that handBack can later
		// match the result to the request.
		ShadowActivity.IntentForResult started = shadowOf(comments).getNextStartedActivityForResult();
		assertEquals(NewCommentActivity.class.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(NewCommentActivity.class, started.intent).setup().get();
	}

	/** Once the new-comment screen closes, the list gets its result. */
	private static void handBack(CommentListActivity comments, final NewCommentActivity write) throws Exception {
		// Robolectric delivers no results on its own, so this waits for the write screen to finish
		// and then passes its result code and intent to the list. write.getIntent() is the intent
		// the list started for result, and receiveResult uses it to find the request.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return write.isFinishing();
			}
		});
		shadowOf(comments).receiveResult(write.getIntent(), shadowOf(write).getResultCode(),
				shadowOf(write).getResultIntent());
	}

	@Test
	public void aReaderWritesAndRepliesWithinTheLengthRules() throws Exception {
		final ArticleMeizuDetailActivity detail = ArticlePostTest.openDetail(true);
		final String id = detail.getArticleId();
		dropComments(id);
		final CommentListActivity comments = openComments(detail);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return showsText(comments.getWindow().getDecorView(), "抢个沙发吧！");
			}
		});
		comments.findViewById(R.id.fab).performClick();
		NewCommentActivity write = write(comments);
		// A single character padded with spaces is refused with a toast, and the screen stays open
		// for the next attempt.
		send(write, " 好 ");
		assertEquals("评论内容太不正经啦！", ShadowToast.getTextOfLatestToast());
		// 300 characters against a limit of 256, so the toast reports 300 - 256 = 44 characters
		// over.
		StringBuilder tooLong = new StringBuilder();
		for (int i = 0; i < 300; i++) {
			tooLong.append('长');
		}
		send(write, tooLong.toString());
		assertEquals("评论内容最多256个字符，你已超出44个字符!", ShadowToast.getTextOfLatestToast());
		// Neither refused text reached the server: dropComments removed this article's comments,
		// so the store is either empty or ends with another article's comment.
		assertTrue(server.getStore().comments.isEmpty() || !server.getStore().comments.get(server.getStore().comments.size() - 1).articleId.equals(id));
		send(write, "写得很清楚，谢谢分享");
		handBack(comments, write);
		// The posted comment is the store's last entry. The list, refreshed from the handed-back
		// result, shows it first and no longer shows the empty state.
		Store.Comment posted = server.getStore().comments.get(server.getStore().comments.size() - 1);
		assertEquals(id, posted.articleId);
		assertEquals("写得很清楚，谢谢分享", posted.content);
		assertEquals("写得很清楚，谢谢分享", shown(comments).get(0).getContent());
		assertTrue(!showsText(comments.getWindow().getDecorView(), "抢个沙发吧！"));

		// tapping a comment replies to it
		ListView list = (ListView) comments.findViewById(android.R.id.list);
		// The first comment row follows the header views, and here it is the comment just posted.
		// Tapping it opens a new-comment screen prefilled with the reply prefix.
		int row = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
		write = write(comments);
		EditText text = (EditText) write.findViewById(R.id.editContent);
		assertEquals("回复@测试读者:", text.getText().toString());
		send(write, text.getText() + "同意");
		handBack(comments, write);
		// The reply is stored with replyId pointing at the tapped comment, and it shows at the top
		// of the list.
		Store.Comment reply = server.getStore().comments.get(server.getStore().comments.size() - 1);
		assertEquals("回复@测试读者:同意", reply.content);
		assertEquals(posted.id, reply.replyId);
		assertEquals("回复@测试读者:同意", shown(comments).get(0).getContent());

		// back on the detail screen the count follows
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		// A pause and resume makes the detail screen reread the article, whose count now includes
		// both the comment and the reply, giving 2.
		instrumentation.callActivityOnPause(detail);
		instrumentation.callActivityOnResume(detail);
		assertEquals(2, detail.getArticle().getCommentNum());

		// the next article keeps its own count
		((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(
				((ViewPager) detail.findViewById(R.id.pager)).getCurrentItem() + 1);
		// Waits until the pager has moved to another article and its count has loaded. A pause and
		// resume must then keep that article's own count rather than the 2 of the previous
		// article.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !id.equals(detail.getArticleId()) && detail.getArticle().getCommentNum() >= 0;
			}
		});
		int count = detail.getArticle().getCommentNum();
		instrumentation.callActivityOnPause(detail);
		instrumentation.callActivityOnResume(detail);
		assertEquals(count, detail.getArticle().getCommentNum());
		assertTrue(count != 2);
	}
}
