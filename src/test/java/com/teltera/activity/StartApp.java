/*
 * Starts the app and waits for the main screen's article list. It then prints the screen class,
 * the action bar title, every tab title with the current one marked, and the title of each article
 * row. The tab pager is found by walking the decor view's tree.
 */
package com.teltera.activity;

import java.util.concurrent.Callable;

import org.junit.Test;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.teltera.core.article.Article;

/**
 * The README's start command: launches the app under Robolectric against the API server from
 * stubs/ and prints what the main screen shows. It asserts nothing.
 */
public class StartApp extends AppTestBase {

	/**
	 * Depth-first search of the view tree. Returns the view itself if it is a ViewPager, else the
	 * first pager found among its children in order, or null when the subtree holds none.
	 */
	static ViewPager pager(View view) {
		if (view instanceof ViewPager) {
			return (ViewPager) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ViewPager found = pager(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void start() throws Exception {
		final MyMainActivity2 main = startApp();
		// The list is filled after start-up, so it is looked up only once the wait has seen it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return articleList(main.getWindow().getDecorView()) != null;
			}
		});
		System.out.println("screen: " + main.getClass().getSimpleName());
		System.out.println("title: " + main.getSupportActionBar().getTitle());
		ViewPager tabs = pager(main.getWindow().getDecorView());
		for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
			System.out.println("tab: " + tabs.getAdapter().getPageTitle(i) + (i == tabs.getCurrentItem() ? " (shown)" : ""));
		}
		ListView list = articleList(main.getWindow().getDecorView());
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Header and footer rows hold other objects and are skipped.
			if (item instanceof Article) {
				System.out.println("row: " + ((Article) item).getTitle());
			}
		}
	}
}
