/*
 * Exercises the reader's kan screens against the fake server's store. Kans are seeded or removed
 * directly on the reader's server record, under the store's lock, and screens are built with
 * Robolectric from the intents recorded by taps. The grid shows one cell per kan followed by a
 * plus cell that opens the create dialog, so a reader with only the default kan shows two cells.
 * Dialogs are filled and submitted through the latest shown dialog. Results are checked in the
 * grid text, the list rows, the toasts and the store.
 */
package com.teltera.activity.kan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.teltera.activity.AppTestBase;
import com.teltera.activity.R;
import com.teltera.activity.article.details.ArticleCangKanActivity;
import com.teltera.activity.home.NewHomeActivity;
import com.teltera.activity.menu.RightMenuBase;
import com.teltera.core.article.Article;
import com.teltera.core.kan.Tuikan;
import com.teltera.core.kan.TuikanList;
import com.teltera.stub.Store;
import com.teltera.util.Constants;

/**
 * The reader's kans: the grid, creating, a kan's articles, editing, deleting, and the logged-out
 * entry.
 */
public class KanTest extends AppTestBase {

	/** Clicks the user home's kans entry and starts what it opens. */
	static Activity openKans(Class<? extends Activity> expected) throws Exception {
		// A fresh home is built on each call, and its kans entry picks the screen from the login
		// state. The assertion fails if it opened the other screen.
		NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		home.findViewById(R.id.my_kan).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	static GridView grid(Activity kans) throws Exception {
		final GridView grid = (GridView) kans.findViewById(R.id.gridview);
		// Waits until the adapter holds more than one cell, that is, at least one kan besides the
		// plus cell.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
		return grid;
	}

	static String cell(GridView grid, int position) {
		// Builds a fresh view for the position and reads it as name/count; the default kan with
		// one article reads 默认看单/1.
		View cell = grid.getAdapter().getView(position, null, grid);
		return ((TextView) cell.findViewById(R.id.name)).getText() + "/" + ((TextView) cell.findViewById(R.id.count)).getText();
	}

	/**
	 * Fills the most recent dialog, so it must be called right after the dialog opens. secret sets
	 * the type checkbox, and the store records a checked box as type 0 and an unchecked one as
	 * type 1.
	 */
	static Dialog fillDialog(String name, String desc, boolean secret) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.name)).setText(name);
		((EditText) dialog.findViewById(R.id.desc)).setText(desc);
		((CheckBox) dialog.findViewById(R.id.type)).setChecked(secret);
		dialog.findViewById(R.id.submit).performClick();
		return dialog;
	}

	Store.User reader() {
		return server.getStore().findUser("reader@reader.example");
	}

	/** Adds an empty kan to the reader's on the server. */
	void addKan(String id, String name) {
		Store.Kan kan = new Store.Kan();
		kan.id = id;
		kan.name = name;
		kan.desc = "";
		synchronized (server.getStore()) {
			reader().kans.add(kan);
		}
	}

	/** Taps a kan in the grid and starts the article list it opens. */
	static TuikanArticleListActivity openKan(MyKanListActivity kans, GridView grid, int position) throws Exception {
		// Clicks without a row view, so the position alone selects the kan.
		grid.performItemClick(null, position, position);
		Intent next = shadowOf(kans).getNextStartedActivity();
		return Robolectric.buildActivity(TuikanArticleListActivity.class, next).setup().get();
	}

	static Menu menu(Activity activity) {
		return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
	}

	@Test
	public void loggedOutTheKansEntryOpensTheNotLoggedInScreen() throws Exception {
		Activity kans = openKans(NotLoginKanListActivity.class);
		assertEquals("我的推刊", ((Toolbar) kans.findViewById(R.id.toolbar)).getTitle().toString());
	}

	@Test
	public void myKansShowTheServersKansAndRefreshOnPull() throws Exception {
		loginReader();
		MyKanListActivity kans = (MyKanListActivity) openKans(MyKanListActivity.class);
		GridView grid = grid(kans);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("默认看单/1", cell(grid, 0));
		addKan("k99", "周末读");
		kans.onRefresh();
		waitFor(() -> grid.getAdapter().getCount() == 3);
		assertEquals("周末读/0", cell(grid, 1));
	}

	@Test
	public void thePlusCellCreatesAKanShownInTheGridAndTheSaveScreen() throws Exception {
		loginReader();
		MyKanListActivity kans = (MyKanListActivity) openKans(MyKanListActivity.class);
		GridView grid = grid(kans);
		// Position 1 is the plus cell after the single default kan. The created kan takes position
		// 1 and pushes the plus cell to 2, so the store's second kan and the grid's second cell
		// are the new one.
		grid.performItemClick(null, 1, 1);
		fillDialog("读书笔记", "慢慢读", true);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		assertEquals("读书笔记/0", cell(grid, 1));
		Store.Kan kan = reader().kans.get(1);
		assertEquals("读书笔记", kan.name);
		assertEquals("慢慢读", kan.desc);
		assertEquals(0, kan.type);

		// The save-to-kan screen loads its own kan list, and that list must include the kan just
		// created.
		final ArticleCangKanActivity save = openSave("a1001");
		waitFor(() -> rows(save).contains("读书笔记"));
	}

	static String rows(Activity activity) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		StringBuilder text = new StringBuilder();
		// Writes each item's toString on its own line, and returns an empty string when the
		// activity has no list.
		for (int i = 0; list != null && i < list.getCount(); i++) {
			text.append(list.getItemAtPosition(i)).append('\n');
		}
		return text.toString();
	}

	/** Opens the screen that saves the article into a kan. */
	static ArticleCangKanActivity openSave(String articleId) {
		Article article = new Article();
		article.setId(articleId);
		// The article goes in as the INTENT_SOURCE extra with only its id set.
		return Robolectric.buildActivity(ArticleCangKanActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ArticleCangKanActivity.class).putExtra(Constants.INTENT_SOURCE, article)).setup().get();
	}

	@Test
	public void aNewKanListThatArrivesBeforeTheSaveScreensOwnIsShown() throws Exception {
		loginReader();
		Tuikan made = new Tuikan();
		made.setId("k99");
		made.setName("周末读");
		// the server holds the screen's own load while the list with the new kan comes in
		synchronized (server.getStore()) {
			// The screen is built while the lock is held, so its own load cannot complete and the
			// list passed here arrives first. Idling the main looper runs the update that call
			// posted.
			ArticleCangKanActivity save = openSave("a1001");
			save.updateNewTuikanList(new TuikanList(made));
			ShadowLooper.idleMainLooper();
			assertTrue(rows(save).contains("周末读"));
		}
	}

	@Test
	public void onlyTheLastPickedKanStaysPickedWhenItsRowWasScrolledAway() throws Exception {
		loginReader();
		// Adds 20 kans with ids k100 to k119, so 看单19 has id k119, the category expected in the
		// saved favourite.
		for (int i = 0; i < 20; i++) {
			addKan("k" + (100 + i), "看单" + i);
		}
		final ArticleCangKanActivity save = openSave("a1001");
		waitFor(() -> rows(save).contains("看单19"));
		ListView list = (ListView) save.findViewById(android.R.id.list);
		// Advances the main looper by 100 ms so that work posted after loading runs before the
		// first tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		labelledRow(list, R.id.text, "看单0").performClick();
		// scrolled as a finger does, so the rows that leave the screen are reused for those below
		for (int i = 0; i < 3; i++) {
			list.scrollListBy(list.getHeight());
		}
		// After both taps only 看单19 may be marked followed. Picking a kan must clear the earlier
		// pick even though that earlier row view has been reused for another item.
		labelledRow(list, R.id.text, "看单19").performClick();
		StringBuilder picked = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof Tuikan && ((Tuikan) list.getItemAtPosition(i)).isFollowed()) {
				picked.append(((Tuikan) list.getItemAtPosition(i)).getName());
			}
		}
		assertEquals("看单19", picked.toString());
		// This menu item saves the article into the picked kan, and the store's favourite for
		// a1001 must then name k119.
		save.onOptionsItemSelected(new RoboMenuItem(RightMenuBase.ID_ARTICLE_FILTER));
		waitFor(() -> reader().favs.containsKey("a1001"));
		assertEquals("k119", reader().favs.get("a1001").cat);
	}

	@Test
	public void aKansArticlesAndEditingItsInfo() throws Exception {
		loginReader();
		ActivityController<MyKanListActivity> controller = Robolectric.buildActivity(MyKanListActivity.class).setup();
		GridView grid = grid(controller.get());
		final TuikanArticleListActivity kan = openKan(controller.get(), grid, 0);
		waitFor(() -> rows(kan).contains("a1002"));
		// The default kan offers no delete item, only edit.
		assertNull(menu(kan).findItem(RightMenuBase.ID_TUIKAN_DELETE));

		// The edit dialog opens prefilled with the kan's name and a checked type box. Saving with
		// the box unchecked stores type 1 with the new name and description, and it retitles the
		// toolbar.
		kan.onOptionsItemSelected(menu(kan).findItem(RightMenuBase.ID_TUIKAN_EDIT));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("默认看单", ((EditText) dialog.findViewById(R.id.name)).getText().toString());
		assertTrue(((CheckBox) dialog.findViewById(R.id.type)).isChecked());
		fillDialog("精选", "反复读", false);
		waitFor(() -> "精选".equals(reader().kans.get(0).name));
		waitFor(() -> !dialog.isShowing());
		assertEquals(1, reader().kans.get(0).type);
		assertEquals("反复读", reader().kans.get(0).desc);
		assertEquals("精选", ((Toolbar) kan.findViewById(R.id.toolbar)).getTitle().toString());
		// After a resume the grid rereads the kans and shows the new name with its one article.
		controller.pause().resume();
		assertEquals("精选/1", cell(grid, 0));
	}

	@Test
	public void anEmptyKanIsDeletedAfterTheConfirmation() throws Exception {
		loginReader();
		addKan("k99", "周末读");
		ActivityController<MyKanListActivity> controller = Robolectric.buildActivity(MyKanListActivity.class).setup();
		GridView grid = grid(controller.get());
		final TuikanArticleListActivity kan = openKan(controller.get(), grid, 1);
		// The first confirmation is dismissed with its negative button and nothing is deleted. The
		// second is accepted: the kan screen finishes, and the reader keeps only the default kan,
		// shown with the plus cell as two cells.
		kan.onOptionsItemSelected(menu(kan).findItem(RightMenuBase.ID_TUIKAN_DELETE));
		MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
		confirm.getActionButton(DialogAction.NEGATIVE).performClick();
		assertEquals(2, reader().kans.size());
		kan.onOptionsItemSelected(menu(kan).findItem(RightMenuBase.ID_TUIKAN_DELETE));
		confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
		confirm.getActionButton(DialogAction.POSITIVE).performClick();
		waitFor(() -> kan.isFinishing());
		assertEquals(1, reader().kans.size());
		controller.pause().resume();
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void lengthChecksAndServerRefusalsKeepTheDialogOpen() throws Exception {
		loginReader();
		ActivityController<MyKanListActivity> controller = Robolectric.buildActivity(MyKanListActivity.class).setup();
		GridView grid = grid(controller.get());
		grid.performItemClick(null, 1, 1);
		// twenty has 20 characters and sixty has 60, and both are accepted. A blank name, a
		// 21-character name or a 61-character description is refused with a toast, and the dialog
		// stays open.
		String twenty = "一二三四五六七八九十一二三四五六七八九十";
		String sixty = twenty + twenty + twenty;
		for (String[] bad : new String[][] { { "  ", "", "标题长度不符" }, { twenty + "多", "", "标题长度不符" },
				{ twenty, sixty + "多", "描述长度不符" } }) {
			Dialog dialog = fillDialog(bad[0], bad[1], false);
			assertEquals(bad[2], ShadowToast.getTextOfLatestToast());
			assertTrue(dialog.isShowing());
		}
		fillDialog(twenty, sixty, false);
		waitFor(() -> reader().kans.size() == 2);
		assertEquals(twenty, reader().kans.get(1).name);

		// the edit dialog keeps the same limits; a kan gone from the server is refused with its message
		final TuikanArticleListActivity kan = openKan(controller.get(), grid(controller.get()), 1);
		kan.onOptionsItemSelected(menu(kan).findItem(RightMenuBase.ID_TUIKAN_EDIT));
		Dialog dialog = fillDialog("", "", false);
		assertEquals("标题长度不符", ShadowToast.getTextOfLatestToast());
		// The kan is removed from the store after the edit dialog opened, so the server refuses
		// the rename. The dialog stays open and the server's message shows as a toast.
		synchronized (server.getStore()) {
			reader().kans.remove(1);
		}
		fillDialog("改名", "", false);
		waitFor(() -> "看单不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dialog.isShowing());
	}
}
