/*
 * Builds and refreshes one row view of the offline download list from a DownloadItem. Items of
 * type 0 get a source row with a title, status text and a check image whose click toggles the
 * item. Any other type gets a section header that shows only text. updateData rebinds the holder
 * to a new item and registers it with that item's DownloadState. The check image's tag ("1" or
 * "0") is kept in step with the state's spinner index, so the tick shown and isNeedDownload agree.
 */
package com.teltera.activity.article.download;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltera.activity.R;
import com.teltera.util.KiteUtils;

public class DownloadItemViewHolder {
    private DownloadItem downloadItem;
    private TextView name;
    private TextView state;
    private ImageView checked;
    private View layout;

    public DownloadItem getDownloadItem() {
        return downloadItem;
    }


    public DownloadState getDownloadState() {
        return downloadItem.state;
    }

    public DownloadItemViewHolder(OfflineDownLoadActivity activity, DownloadItem item) {
        super();
        downloadItem = item;
        // Only type 0 rows get the state and checked views and the click handler; section rows
        // leave both null, so methods that touch them must only run for type 0 items.
        if (item.type == 0) {
            LayoutInflater winflater = LayoutInflater.from(activity);
            layout = winflater.inflate(R.layout.article_offline_source_list_item, activity.getListView(), false);
            TextView name = (TextView) layout.findViewById(R.id.title);
            TextView state = (TextView) layout.findViewById(R.id.download_state);
            ImageView checked = (ImageView) layout.findViewById(R.id.checked);
            setName(name);
            setChecked(checked);
            setState(state);
            setOnclick();
            // Stores this holder as the view's tag, so getTag on the row view returns it.
            layout.setTag(this);
        }
        else {
            LayoutInflater infalter = LayoutInflater.from(activity);
            layout = infalter.inflate(R.layout.article_offline_source_list_item_section, activity.getListView(), false);
            TextView textView = (TextView) layout.findViewById(android.R.id.text1);
            setName(textView);
        }
    }

    public void updateData(DownloadItem item) {
        this.downloadItem = item;
        if (this.downloadItem.type == 0) {
            if (downloadItem.state != null) {
                updateDownloadState();
                // Registering the holder lets DownloadState.updateCheckedState1 reach this row,
                // and the state's isOld then returns true.
                downloadItem.state.setViewHolder(this);
            }
        }
        else {
            if (name != null) {
                name.setText(downloadItem.text);
            }
            else {
                KiteUtils.error("name null");
            }
        }
    }


    public View getLayout() {
        return layout;
    }

    public void setLayout(View v) {
        this.layout = v;
    }

    public TextView getName() {
        return name;
    }

    public void setName(TextView name) {
        this.name = name;
    }

    public TextView getState() {
        return state;
    }

    public void setState(TextView state) {
        this.state = state;
    }

    public ImageView getChecked() {
        return checked;
    }

    public void setChecked(ImageView checked) {
        this.checked = checked;
    }

    private void setOnclick() {
        checked.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ImageView v = (ImageView) view;
                // tag "0" means unchecked, so a click toggles it to checked
                boolean flag = false;
                if (v.getTag().equals("0")) {
                    flag = true;
                }
                updateCheckedImage(flag);
            }
        });
    }


    public void setChecked(boolean b) {
        updateCheckedImage(b);
    }

    /**
     * The tag and the spinner index move together: true sets tag "1" and INDEX_DEFAULT (1), and
     * false sets tag "0" and INDEX_NO (0). For example, a click on a ticked row reads tag "1" and
     * passes false, so the state's isNeedDownload turns false.
     */
    private void updateCheckedImage(boolean b) {
        KiteUtils.info("updateCheckedImage=" + b);
        if (b) {
            checked.setTag("1");
            checked.setImageResource(R.drawable.offline_added);
            if (getDownloadState() != null)
                getDownloadState().setSpinnerIndex(DownloadState.INDEX_DEFAULT);
        }
        else {
            checked.setTag("0");
            checked.setImageResource(R.drawable.offline_add);
            if (getDownloadState() != null)
                getDownloadState().setSpinnerIndex(DownloadState.INDEX_NO);
        }
    }

    /**
     * Reads the spinner index and writes the same value back through updateCheckedImage, so the
     * image follows the state. It needs a type 0 row whose state is not null.
     */
    public void updateDownloadState() {
        getState().setText(getDownloadState().getMessage());
        getName().setText(getDownloadState().getSource().getName());
        updateCheckedImage(getDownloadState().getSpinnerIndex() == DownloadState.INDEX_DEFAULT);
    }

}
