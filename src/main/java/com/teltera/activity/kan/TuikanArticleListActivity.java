/*
 * Shows the articles of one tuikan and adds an overflow menu for editing it or, while it has no
 * articles, deleting it. The inherited source field is cast to Tuikan and read when the menu is
 * built, written by updateInfo after an edit, and passed to the delete task. Deletion runs in
 * order: confirmation dialog, then doDelete, then TuikanTask, whose background call removes the
 * tuikan. On success the task publishes the returned list to MyKanListActivity and closes the
 * screen. The dialog field links onPreExecute, which opens a progress dialog, to onPostExecute,
 * which closes it.
 */
package com.teltera.activity.kan;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.afollestad.materialdialogs.MaterialDialog;
import com.teltera.activity.base2.BaseSourceArticleListActivity;
import com.teltera.activity.menu.RightMenuBase;
import com.teltera.core.ListCondition;
import com.teltera.core.kan.Tuikan;
import com.teltera.core.kan.TuikanArticleListCondition;
import com.teltera.core.kan.TuikanList;
import com.teltera.dao.DAOFactory;
import com.teltera.dao.SourceDAO;
import com.teltera.util.KiteUtils;
import com.teltera.util.ThemeUtils;

public class TuikanArticleListActivity extends BaseSourceArticleListActivity {

	private DialogInterface dialog;

	@Override
	protected int getSourceType() {
		return ListCondition.TYPE_TUIKAN;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SubMenu subMenu = menu.addSubMenu("");
		subMenu.addSubMenu(1, RightMenuBase.ID_TUIKAN_EDIT, 2, "编辑信息");
		Tuikan tuikan = (Tuikan) source;
		// Delete is offered only when the article count is exactly zero; otherwise the submenu
		// holds just the edit entry.
		if (tuikan.getActicleCount() == 0) {
			subMenu.addSubMenu(1, RightMenuBase.ID_TUIKAN_DELETE, 3, "删除推刊");
		}

		// getItem returns the submenu's own anchor item, which gets the more icon and is always
		// shown, so the two entries stay reachable.
		MenuItem item = subMenu.getItem();
		item.setIcon(ThemeUtils.getActionbarMore());
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Nothing is dispatched when isBackFinished returns true; every item is reported as
		// handled because the method returns true on all paths.
		if (!this.isBackFinished(item)) {
			if (item.getItemId() == RightMenuBase.ID_TUIKAN_EDIT) {
				// 编辑信息
				EditTuikanHandler handler = new EditTuikanHandler(this,
						(Tuikan) source);
				handler.show();
			} else if (item.getItemId() == RightMenuBase.ID_TUIKAN_DELETE) {
				// 删除推刊
				this.handleDelete();
			}
		}

		return true;
	}

	/**
	 * Copies name, description and private flag from the edited tuikan into the shown source and
	 * title, then hands the list to MyKanListActivity.
	 */
	public void updateInfo(Tuikan tuikan, TuikanList list) {
		this.setTopTitle(tuikan.getName());
		source.setName(tuikan.getName());
		source.setDesc(tuikan.getDesc());
		((Tuikan) source).setPrivate(tuikan.isPrivate());
		MyKanListActivity.setChangedTuikanList(list);
	}

	private void handleDelete() {
		KiteUtils.buildAlertDialog(
				this,
				"提示",
				"确定要删除该推刊吗?",
				new MaterialDialog.ButtonCallback() {

					@Override
					public void onPositive(MaterialDialog dialog) {
						// Only the positive button starts the deletion; the confirmation dialog is
						// dismissed afterwards.
						TuikanArticleListActivity.this.doDelete();
						dialog.dismiss();
					}
				});
	}

	@Override
	protected SourceDAO getSourceDAO() {
		return null;
	}

	private void doDelete() {
		new TuikanTask((Tuikan) source)
				.executeOnExecutor(KiteUtils.getTaskExecutor());
	}

	private class TuikanTask extends AsyncTask<String, Void, TuikanList> {

		private Tuikan tuikan = null;

		public TuikanTask(Tuikan tuikan) {
			this.tuikan = tuikan;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in the outer field so onPostExecute can close the same dialog.
			dialog = KiteUtils.buildProgressDialog(
					TuikanArticleListActivity.this, "正在处理中...");
		}

		@Override
		protected TuikanList doInBackground(String... params) {
			// Removes by the tuikan's id using the application context, off the UI thread; the
			// result carries success and an error message.
			return DAOFactory.getTuikanDAO().remove(
					TuikanArticleListActivity.this.getApplicationContext(),
					tuikan.getId(), null);
		}

		@Override
		protected void onPostExecute(TuikanList tuikanList) {
			super.onPostExecute(tuikanList);
			try {
				// On failure the message is logged and toasted and the screen stays open; the
				// return still passes through finally, so the progress dialog closes.
				if (!tuikanList.isSuccess()) {
					KiteUtils.info("tuikanList.getErrorMsg():"
							+ tuikanList.getErrorMsg());
					KiteUtils.showToast(
							TuikanArticleListActivity.this
									.getApplicationContext(),
							tuikanList.getErrorMsg());
					return;
				}
				// The list is published before finishing so MyKanListActivity can read the updated
				// list.
				MyKanListActivity.setChangedTuikanList(tuikanList);
				KiteUtils.finishActivity(TuikanArticleListActivity.this);
			} catch (Exception ex) {
				KiteUtils.error("", ex);
			} finally {
				try {
					// Any Throwable from dismiss is swallowed, so cleanup never throws out of
					// onPostExecute.
					dialog.dismiss();
				} catch (Throwable ex2) {
				}
			}
		}
	};

	@Override
	protected ListCondition createListCondition() {
		return new TuikanArticleListCondition();
	}
}
