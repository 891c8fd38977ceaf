/*
 * Edits an existing tuikan in a dialog and sends the change to the server. show inflates the form,
 * fills it from the given tuikan and binds the fields that submit reads, so it has to run first.
 * submit checks the lengths, builds a new Tuikan holding the original id and the edited values,
 * and starts UpdateTuikanTask. On success the task passes the edited tuikan and the returned list
 * to the activity and closes the dialog; on failure it shows the error and leaves the dialog open
 * for another try.
 */
package com.teltera.activity.kan;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.teltera.activity.R;
import com.teltera.core.kan.Tuikan;
import com.teltera.core.kan.TuikanList;
import com.teltera.dao.DAOFactory;
import com.teltera.util.KiteUtils;
import com.teltera.util.widget.CustomDialog;

public class EditTuikanHandler {

    private TuikanArticleListActivity activity;
    private CustomDialog dialog;
    private View view;

    private EditText nameEditText;
    private EditText descEditText;
    private CheckBox checkBox;
    private Tuikan tuikan;
    private ProgressDialog progressDialog;

    public EditTuikanHandler(TuikanArticleListActivity activity, Tuikan tuikan) {
        this.activity = activity;
        this.tuikan = tuikan;
    }

    public void show() {
        LayoutInflater factory = LayoutInflater.from(activity);
        view = factory.inflate(R.layout.article_kan_edit, null);
        nameEditText = (EditText) view.findViewById(R.id.name);
        nameEditText.setText(tuikan.getName());

        descEditText = (EditText) view.findViewById(R.id.desc);
        // A null description leaves the field as it was inflated.
        if (tuikan.getDesc() != null) {
            descEditText.setText(tuikan.getDesc());
        }

        checkBox = (CheckBox) view.findViewById(R.id.type);
        checkBox.setChecked(tuikan.isPrivate());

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
        if (view != null) {
            String name = nameEditText.getText().toString().trim();
            String desc = descEditText.getText().toString().trim();

            // The trimmed name must be 1 to 20 characters and the description at most 60; for
            // example, a name of only spaces trims to length 0 and is refused.
            if (name.length() < 1 || name.length() > 20) {
                KiteUtils.showToast(activity.getApplicationContext(), "标题长度不符");
            } else if (desc.length() > 60) {
                KiteUtils.showToast(activity.getApplicationContext(), "描述长度不符");
            } else {
                // The edit goes into a separate object, so the tuikan given to this handler is not
                // modified here.
                Tuikan updatedTuikan = new Tuikan();
                updatedTuikan.setId(tuikan.getId());
                updatedTuikan.setName(name);
                updatedTuikan.setDesc(desc);
                updatedTuikan.setPrivate(checkBox.isChecked());

                new UpdateTuikanTask(updatedTuikan).executeOnExecutor(KiteUtils.getTaskExecutor());
            }
        }
    }

    /**
     * Runs the update off the UI thread behind a progress dialog.
     */
    private class UpdateTuikanTask extends
            AsyncTask<String, Void, TuikanList> {

        private Tuikan tuikan = null;

        public UpdateTuikanTask(Tuikan tuikan) {
            this.tuikan = tuikan;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = KiteUtils.buildProgressDialog(activity, "提交中...");
        }

        @Override
        protected TuikanList doInBackground(String... params) {
            return DAOFactory.getTuikanDAO().update(
                    activity.getApplicationContext(), tuikan);
        }

        @Override
        protected void onPostExecute(TuikanList tuikanList) {
            super.onPostExecute(tuikanList);
            try {
                // The progress dialog is closed before the result is checked, and an error while
                // closing it is ignored.
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            if (!tuikanList.isSuccess()) {
                KiteUtils.showToast(activity.getApplicationContext(),
                        tuikanList.getErrorMsg());
            } else {
                activity.updateInfo(tuikan, tuikanList);
                hide();
                KiteUtils.showShortToast(activity, "编辑完成");
            }


        }
    }

}
