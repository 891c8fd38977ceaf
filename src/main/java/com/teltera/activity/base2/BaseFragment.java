/*
 * Provides a base fragment that keeps a list, a position and a progress/empty layout, mirroring
 * the accessors of BaseActionbarActivity. Subclasses implement loadData and the empty-layout click
 * listener, and must call initFragment with their root view before progressEmptyResultLayout is
 * used.
 */
package com.teltera.activity.base2;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.teltera.activity.util.ProgressEmptyResultLayout;
import com.teltera.activity.util.holder.ObjectListHolder;
import com.teltera.core.BaseObjectList;
import com.teltera.dao.DAOFactory;

public abstract class BaseFragment  extends Fragment {
    private int listType;
    protected BaseObjectList objectList;
    private int position;
    protected ProgressEmptyResultLayout progressEmptyResultLayout;
    protected Activity activity;

    /**
     * Called by BaseFragmentActionbarActivity when its toolbar is clicked.
     */
    public boolean onClickToolbar(View v){
        return true;
    };

    protected void initDAO(Context context){
        DAOFactory.initDAOInfo(context);
    }

    /**
     * Builds the progress/empty layout from the fragment's root view, using the subclass click
     * listener.
     */
    protected  void initFragment(View result){
        progressEmptyResultLayout = buildProgressEmptyResultLayout(result);
    }

    protected ProgressEmptyResultLayout buildProgressEmptyResultLayout(View result){
        return new ProgressEmptyResultLayout(result, createEmptyLayoutOnClickListener());
    }

    protected abstract  View.OnClickListener createEmptyLayoutOnClickListener();

    @SuppressWarnings("unchecked")
    protected ObjectListHolder createObjectListHolder(){
        return null;
    }

    public  ProgressEmptyResultLayout getProgressEmptyResultLayout() {
        return progressEmptyResultLayout;
    }

    public  void setProgressEmptyResultLayout(ProgressEmptyResultLayout progressEmptyResultLayout) {
        this.progressEmptyResultLayout = progressEmptyResultLayout;
    }


    public int getListType() {
        return listType;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public abstract void loadData(boolean forceLoading);

    public Object getObject(int position) {
        return objectList == null || position>= objectList.size()?null:objectList.get(position);
    }

    /**
     * Returns null when there is no list or the position is at or past its size.
     */
    public Object getCurrentObject() {
        return objectList == null || getPosition()>= objectList.size()?null:objectList.get(getPosition());
    }

    public int size(){
        return objectList == null?0:objectList.size();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * An unsuccessful list is ignored, so the previous list stays in place.
     */
    protected  void setObjectList(BaseObjectList objectList){
        if(objectList.isSuccess()){
            this.objectList = objectList;
        }
    }

    public BaseObjectList getObjectList() {
        return objectList;
    }

    protected void removeObjectList(){
        objectList = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only the first activity attached is kept; a later attach does not replace it.
        if (this.activity == null) {
            this.activity = activity;
        }
    }
}
