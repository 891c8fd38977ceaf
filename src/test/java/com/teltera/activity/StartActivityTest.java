/*
 * Checks app start-up under Robolectric. A normal start reaches the main screen with articles from
 * the test server's store. The pad entry activity turns pad mode on and registers itself as the
 * app class. The pad test restores both static settings afterwards, so they cannot leak into later
 * tests.
 */
package com.teltera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.widget.ListView;

import com.teltera.core.article.Article;
import com.teltera.util.ConfigUtils;
import com.teltera.util.KiteUtils;

public class StartActivityTest extends AppTestBase {


	@Test
	public void startLeadsToTheMainScreenWithTheServersArticles() throws Exception {
		final MyMainActivity2 main = startApp();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return articleList(main.getWindow().getDecorView()) != null;
			}
		});
		ListView list = articleList(main.getWindow().getDecorView());
		boolean seeded = false;
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Rows that are not Article objects, or articles the store doesn't hold, don't count;
			// one seeded article is enough to pass.
			if (item instanceof Article && server.getStore().articles.containsKey(((Article) item).getId())) {
				seeded = true;
			}
		}
		assertTrue(seeded);
	}

	@Test
	public void padEntryStartsTheMainScreenInPadMode() throws Exception {
		try {
			Robolectric.buildActivity(Start0Activity.class).setup();
			assertTrue(ConfigUtils.isPad());
			assertEquals(Start0Activity.class, KiteUtils.getAppClass());
		} finally {
			ConfigUtils.setPad(false);
			KiteUtils.setAppClass(StartActivity.class);
		}
	}
}
