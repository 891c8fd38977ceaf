/*
 * Keeps one object list per integer reference id, plus the id set of each list, so that hasObject
 * can check membership without walking the list. Every method is synchronized on the holder, and
 * put, remove and clear change both maps together so they always cover the same reference ids.
 */
package com.teltera.activity.util.holder;

import com.teltera.core.BaseObjectList;
import com.teltera.util.KiteUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MapObjectListHolderImpl implements ObjectListHolder {
    private final Map<Integer, BaseObjectList> objectListMap = new HashMap<Integer, BaseObjectList>();
    private final Map<Integer, Set<String>> itemSet = new HashMap<Integer, Set<String>>();

    public synchronized BaseObjectList getObjectList(int refId) {
        BaseObjectList objectList = objectListMap.get(refId);
        if (objectList != null) {
            // Callers receive the result of KiteUtils.cloneTo rather than the stored instance; an
            // unknown refId returns null.
            objectList = (BaseObjectList) KiteUtils.cloneTo(objectList);
        }
        return objectList;
    }

    public synchronized void remove(int refId) {
        objectListMap.remove(refId);
        itemSet.remove(refId);
    }

    public synchronized void putObjectList(int refId, BaseObjectList objectList) {
        // A null list works as a removal, so neither map ever holds a null value.
        if (objectList == null) {
            objectListMap.remove(refId);
            itemSet.remove(refId);
        } else {
            objectListMap.put(refId, objectList);
            itemSet.put(refId, objectList.getIdSet());
        }
    }

    public synchronized boolean hasObject(int refId, String id) {
        Set<String> set = itemSet.get(refId);
        // An unknown refId answers false instead of throwing.
        return set == null ? false: set.contains(id);
    }

    public synchronized void clear() {
        objectListMap.clear();
        itemSet.clear();
    }
}
