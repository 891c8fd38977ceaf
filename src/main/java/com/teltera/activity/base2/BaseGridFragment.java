package com.teltera.activity.base2;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AdapterView;
import android.widget.GridView;

import com.teltera.activity.util.ProgressEmptyResultLayout;
import com.teltera.core.BaseObjectList;

/**
 * Redeclares objectList, progressEmptyResultLayout and activity, hiding BaseFragment's fields.
 * Inherited methods that are not overridden here, such as size, getCurrentObject, initFragment and
 * onAttach, use the parent's fields.
 */
@SuppressWarnings("unchecked")
public abstract class BaseGridFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener {
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected GridView gridView;
    protected BaseObjectList objectList;
    protected ProgressEmptyResultLayout progressEmptyResultLayout;
    protected Activity activity;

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
