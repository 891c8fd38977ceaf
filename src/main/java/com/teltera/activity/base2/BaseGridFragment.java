package com.teltera.activity.base2;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AdapterView;
import android.widget.GridView;

import com.teltera.core.BaseObjectList;

/**
 * Uses BaseFragment's objectList, progressEmptyResultLayout and activity, so inherited methods such
 * as size, getCurrentObject, initFragment and onAttach see what this class sets.
 */
@SuppressWarnings("unchecked")
public abstract class BaseGridFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener {
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected GridView gridView;

    @Override
    protected void setObjectList(BaseObjectList objectList){
        if(objectList.isSuccess()){
            this.objectList = objectList;
        }
    }

    @Override
    public Object getObject(int position) {
        // No null or range check: the list must be set and position must be valid.
        return objectList.get(position);
    }

    @Override
    public BaseObjectList getObjectList() {
        return objectList;
    }

    @Override
    protected void removeObjectList(){
        objectList = null;
    }
}
