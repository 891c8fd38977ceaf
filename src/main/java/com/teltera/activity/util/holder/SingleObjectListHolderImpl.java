/*
 * Holds at most one object list and caches the ids of its items for membership checks; every
 * method ignores refId, so all reference ids share the same slot.
 */
package com.teltera.activity.util.holder;

import com.teltera.core.BaseObject;
import com.teltera.core.BaseObjectList;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * this implement just support single objectList
 */
public class SingleObjectListHolderImpl implements ObjectListHolder{
    private BaseObjectList objectList;
    private final Set<String> ids = new HashSet<String>();
    
    @Override
    public BaseObjectList getObjectList(int refId) {
        return objectList;
    }
    
    @Override
    public void putObjectList(int refId, BaseObjectList objectList) {
        this.objectList = objectList;
        // Ids from the previous list are dropped first, so hasObject answers only for the list
        // just stored.
        ids.clear();
        // The list must not be null because its items are read at once, and each item is cast to
        // BaseObject to get its id.
        List items = objectList.gets();
        for (Object object : items) {
            BaseObject obj = (BaseObject) object;
            ids.add(obj.getId());
        }
    }
    
    @Override
    public boolean hasObject(int refId, String id) {
        return ids.contains(id);
    }
    
    @Override
    public void remove(int refId) {
        // Any refId empties the holder, since it keeps only one list.
        clear();
    }
    
    @Override
    public void clear() {
        this.objectList = null;
        ids.clear();
    }
}
