/*
 * Creates a new tuikan from a dialog form and hands the returned list to the host screen. show
 * inflates the form and wires its buttons, and submit reads the name, description and private flag
 * straight from that inflated view. After the length checks, CreateTuikanTask calls the DAO off
 * the UI thread. On failure it shows the error message and keeps the dialog open; on success it
 * delivers the list and closes the dialog.
 */
package com.teltera.activity.kan;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.teltera.activity.R;
import com.teltera.activity.article.details.ArticleCangKanActivity;
import com.teltera.core.kan.Tuikan;
import com.teltera.core.kan.TuikanList;
import com.teltera.dao.DAOFactory;
import com.teltera.util.KiteUtils;
import com.teltera.util.widget.CustomDialog;

/**
 * Dialog for creating a tuikan. It accepts any Activity; an ArticleCangKanActivity or a
 * MyKanListActivity receives the new list.
 */
public class NewTuikanHandler {

    private Activity activity;
    private CustomDialog dialog;
    private View view;

    public NewTuikanHandler(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        LayoutInflater factory = LayoutInflater.from(activity);
        view = factory.inflate(R.layout.article_cang_new, null);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        Button submit = (Button) view.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
        });

        dialog = new CustomDialog(activity, view);
        dialog.show();
    }

    private void hide() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    private void submit() {
        // Nothing happens before show has run, since the form fields live in the inflated view.
        if (view != null) {
            EditText nameEditText = (EditText) view.findViewById(R.id.name);
            EditText descEditText = (EditText) view.findViewById(R.id.desc);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.type);
            String name = nameEditText.getText().toString().trim();
            String desc = descEditText.getText().toString().trim();

            // The limits match the edit dialog: a trimmed name of 1 to 20 characters and a
            // description of at most 60, so a 61-character description is refused even when the
            // name is valid.
            if (name.length() < 1 || name.length() > 20) {
                KiteUtils.showToast(activity.getApplicationContext(), "标题长度不符");
            } else if (desc.length() > 60) {
                KiteUtils.showToast(activity.getApplicationContext(), "描述长度不符");
            } else {
                // No id is set here, unlike the edit dialog, which copies the existing id.
                Tuikan tuikan = new Tuikan();
                tuikan.setName(name);
                tuikan.setDesc(desc);
                tuikan.setPrivate(checkBox.isChecked());

                new CreateTuikanTask(tuikan).executeOnExecutor(KiteUtils.getTaskExecutor());
            }
        }
    }

    private class CreateTuikanTask extends
            AsyncTask<String, Void, TuikanList> {

        private Tuikan tuikan = null;
        public CreateTuikanTask(Tuikan tuikan) {
            this.tuikan = tuikan;
        }

        /**
         * Shows no progress indicator while the request runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected TuikanList doInBackground(String... params) {
            return DAOFactory.getTuikanDAO().create(
                    activity.getApplicationContext(), tuikan);
        }

        @Override
        protected void onPostExecute(TuikanList tuikanList) {
            super.onPostExecute(tuikanList);
            if (!tuikanList.isSuccess()) {
                KiteUtils.showToast(activity.getApplicationContext(), tuikanList.getErrorMsg());
            } else {
                // The host that shows the kans gets the new list.
                if (activity instanceof ArticleCangKanActivity) {
                    ((ArticleCangKanActivity) activity).updateNewTuikanList(tuikanList);
                } else if (activity instanceof MyKanListActivity) {
                    // The list is stored first, so if dataChanged finds no adapter yet it stays
                    // pending until onResume; for any other host activity the list is not passed
                    // on, and the dialog still closes.
                    MyKanListActivity.setChangedTuikanList(tuikanList);
                    ((MyKanListActivity) activity).dataChanged();
                }
                hide();
            }


        }
    }


}
