/*
 * Tests the search screen, a pager of result tabs fed by one search field, against the fake
 * server. Each test starts the screen from an explicit intent that may carry the starting tab.
 * Results are read from each tab fragment's list through the activity's adapter; tab 0 lists
 * articles and tab 1 sources. Intents passed between screens are parcelled and read back, so the
 * receiving screen gets copies.
 */
package com.teltera.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import android.content.Intent;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.teltera.activity.AppTestBase;
import com.teltera.activity.R;
import com.teltera.activity.menu.RightMenuBase;
import com.teltera.activity.topic.TopicArticleListActivity;
import com.teltera.core.article.ArticleList;
import com.teltera.core.source.Source;
import com.teltera.util.Constants;

/**
 * Search: the tabs, the query on the current tab, the language buttons and the follow toggles.
 */
public class SearchTest extends AppTestBase {

	/**
	 * Searches depth-first and returns the first SearchView in the tree, or null when there is
	 * none.
	 */
	static SearchView searchView(View view) {
		if (view instanceof SearchView) {
			return (SearchView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			SearchView found = searchView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Starts the search screen with the intent that its callers build. */
	static SearchWrapperActivity open(Integer position) {
		return controller(position).get();
	}

	static ActivityController<SearchWrapperActivity> controller(Integer position) {
		// The component is set by package and class name. Without a position the extra is left
		// out, and the tests below then find results on tab 0.
		Intent intent = new Intent().setClassName("com.teltera.activity", SearchWrapperActivity.class.getName());
		if (position != null) {
			intent.putExtra(Constants.INTENT_POSITION, position);
		}
		return Robolectric.buildActivity(SearchWrapperActivity.class, intent).setup();
	}

	static ListView list(SearchWrapperActivity search, int tab) {
		return (ListView) search.adapter.getFragment(tab).getView().findViewById(android.R.id.list);
	}

	static String rows(SearchWrapperActivity search, int tab) {
		ListView list = list(search, tab);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			text.append(list.getItemAtPosition(i)).append('\n');
		}
		return text.toString();
	}

	/** The way a real device hands an intent on: written out and read back. */
	static Intent parcelled(Intent intent) {
		// writeToParcel and createFromParcel produce a new Intent whose extras are unmarshalled
		// copies, so the receiver shares no objects with the sender. setDataPosition(0) rewinds
		// the parcel so reading starts at the written data, and recycle returns the parcel to the
		// pool.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	@Test
	public void opensOnTheCallersTabAndRerunsTheQueryOnTheTabSwitchedTo() throws Exception {
		final SearchWrapperActivity search = open(2);
		ViewPager pager = (ViewPager) search.findViewById(R.id.pager);
		SearchView field = searchView(search.getWindow().getDecorView());
		// The screen opens on the requested tab with the field expanded and showing that tab's
		// hint.
		assertEquals(2, pager.getCurrentItem());
		assertFalse(field.isIconified());
		assertEquals("请输入站点名称或者URL片段", field.getQueryHint().toString());

		// Submitting narrows tab 2 to matching entries only. Switching to tab 0 changes the hint
		// and reruns the same query there.
		field.setQuery("设计", true);
		waitFor(() -> rows(search, 2).contains("灵感设计"));
		assertFalse(rows(search, 2).contains("数码前线"));

		pager.setCurrentItem(0);
		assertEquals("请输入文章标题片段", field.getQueryHint().toString());
		waitFor(() -> rows(search, 0).contains("a1002"));
	}

	@Test
	public void aSearchAfterTheSystemRecreatesTheScreenShowsItsResults() throws Exception {
		ActivityController<SearchWrapperActivity> controller = controller(2);
		// recreate destroys the activity and builds a new instance. The query is submitted to that
		// new instance, and its tabs must still show results.
		controller.recreate();
		final SearchWrapperActivity search = controller.get();
		search.onQueryTextSubmit("设计");
		waitFor(() -> rows(search, 2).contains("灵感设计"));
	}

	@Test
	public void aBlankQueryIsNotSearched() throws Exception {
		SearchWrapperActivity search = open(1);
		SearchView field = searchView(search.getWindow().getDecorView());
		// Whitespace-only and empty queries are not run: no current query is kept and the tab's
		// list stays empty.
		field.setQuery("   ", true);
		field.setQuery("", true);
		waitFor(() -> true);
		assertEquals(null, search.currentQuery);
		assertEquals("", rows(search, 1).trim());
	}

	@Test
	public void languageButtonsRerunTheArticleSearchAndATapOpensTheArticle() throws Exception {
		final SearchWrapperActivity search = open(null);
		searchView(search.getWindow().getDecorView()).setQuery("jvm", true);
		// the Chinese button is on at first, and the only match is in English
		final View empty = search.adapter.getFragment(0).getView().findViewById(R.id.empty_result_text);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertFalse(rows(search, 0).contains("a1003"));
		// The English, Chinese and all buttons each rerun the same query, so a1003 appears,
		// disappears and appears again.
		search.findViewById(R.id.search_lang_en).performClick();
		waitFor(() -> rows(search, 0).contains("a1003"));
		search.findViewById(R.id.search_lang_zh).performClick();
		waitFor(() -> !rows(search, 0).contains("a1003"));
		search.findViewById(R.id.search_lang_all).performClick();
		waitFor(() -> rows(search, 0).contains("a1003"));

		// Position 1 is the a1003 row. The detail intent carries the whole shown list and the
		// index of the tapped article within it.
		list(search, 0).performItemClick(null, 1, 1);
		Intent detail = shadowOf(search).getNextStartedActivity();
		ArticleList shown = (ArticleList) detail.getSerializableExtra(Constants.INTENT_OBJECT_LIST);
		assertEquals("a1003", shown.get(detail.getIntExtra(Constants.INTENT_POSITION, -1)).getId());
	}

	@Test
	public void followTogglesInSourceResultsAndTheFollowStateComesBackFromTheSource() throws Exception {
		loginReader();
		final SearchWrapperActivity search = open(1);
		searchView(search.getWindow().getDecorView()).setQuery("android", true);
		waitFor(() -> rows(search, 1).contains("Android"));
		ListView list = list(search, 1);
		// The Android source at position 1 starts out followed. Its follow button removes topic
		// 1001 from the reader's topics on the server, and a freshly built row then shows the
		// follow drawable.
		Source android = (Source) list.getItemAtPosition(1);
		assertTrue(android.isFollowed());
		list.getAdapter().getView(1, null, list).findViewById(R.id.follow).performClick();
		waitFor(() -> !server.getStore().findUser("reader@reader.example").topics.containsKey("1001"));
		ImageView follow = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.follow);
		assertEquals(R.drawable.topic_follow, shadowOf(follow.getDrawable()).getCreatedFromResId());

		// Tapping the row opens the source's article list, where following again and finishing
		// hands back a result. That result is parcelled before delivery, and the search row then
		// shows the source followed again.
		list.performItemClick(null, 1, 1);
		Intent started = shadowOf(search).getNextStartedActivity();
		final TopicArticleListActivity topic = Robolectric
				.buildActivity(TopicArticleListActivity.class, parcelled(started)).setup().get();
		topic.onOptionsItemSelected(new RoboMenuItem(RightMenuBase.ID_SOURCE_FOLLOW));
		waitFor(() -> server.getStore().findUser("reader@reader.example").topics.containsKey("1001"));
		topic.finish0();
		shadowOf(search).receiveResult(started, shadowOf(topic).getResultCode(), parcelled(shadowOf(topic).getResultIntent()));
		assertTrue(((Source) list.getItemAtPosition(1)).isFollowed());
	}
}
