/*
 * Lists the user's tuikans, opens a chosen one, and starts creating a new one from a position past
 * the list. The rows come from requestList. Another screen can store a replacement list through
 * setChangedTuikanList. dataChanged then swaps it into the activity and the adapter and clears it,
 * and onResume calls dataChanged so the change shows when the screen returns.
 */
package com.teltera.activity.kan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.teltera.activity.ListBaseAdapter;
import com.teltera.activity.R;
import com.teltera.activity.base2.BaseSourceActivity;
import com.teltera.core.BaseObjectList;
import com.teltera.core.kan.Tuikan;
import com.teltera.core.kan.TuikanList;
import com.teltera.dao.DAOFactory;
import com.teltera.util.Constants;
import com.teltera.util.KiteUtils;

public class MyKanListActivity extends BaseSourceActivity {
    /**
     * Static, so it is shared by every instance and stays set until dataChanged uses it; null
     * means no change is pending.
     */
    private static TuikanList changedTuikanList;

    public static TuikanList getChangedTuikanList() {
        return changedTuikanList;
    }

    public static void setChangedTuikanList(TuikanList changedTuikanList) {
        MyKanListActivity.changedTuikanList = changedTuikanList;
    }

    private NewTuikanHandler newTuikanHandler;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopTitle("我的推刊");
    }


    @Override
    protected boolean needSlideBack() {
        return true;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.my_tuikan;
    }

    @Override
    protected ListBaseAdapter buildSourceListAdapter(
            BaseObjectList objectList) {
        return new TuikanListAdapter(this,
                (TuikanList) objectList);
    }

    @Override
    protected Object requestList(boolean refreshed) {
        return  DAOFactory.getTuikanDAO().getMyTuikanList(
                getApplicationContext(), true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        try {
            KiteUtils.info("onItemClick pos=" + pos + " size=" + getObjectList().size());
            // With 4 tuikans, positions 0 to 3 open a tuikan and any position from 4 on opens the
            // creation dialog.
            if (pos < getObjectList().size()) {
                Tuikan tuikan = (Tuikan) getObject(pos);
                Intent intent = new Intent(this, TuikanArticleListActivity.class);
                intent.putExtra(Constants.INTENT_SOURCE, tuikan);
                KiteUtils.startActivity(intent, this);
            } else {
                newTuikanHandler = new NewTuikanHandler(this);
                newTuikanHandler.show();
            }

        } catch (Throwable t) {
            // Any error while handling the click is only logged as a warning.
            KiteUtils.warn("onlistitemClick " + t);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        dataChanged();
    }

    public void dataChanged() {
        // Does nothing until the adapter exists, so the pending list stays stored for a later
        // call.
        if (adapter != null && changedTuikanList != null) {
            super.setObjectList(changedTuikanList);
            adapter.setObjectList(changedTuikanList);
            adapter.notifyDataSetChanged();
            changedTuikanList = null;
        }
    }

}
