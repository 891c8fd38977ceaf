package com.teltera.activity.site;

import android.content.Context;

import com.teltera.activity.source.MySourceListAdapter;
import com.teltera.core.source.Source;
import com.teltera.core.source.SourceList;
import com.teltera.dao.DAOFactory;

public class MySiteListAdapter extends MySourceListAdapter{

    public MySiteListAdapter(Context context, SourceList objectList, int layoutID) {
        super(context, objectList, layoutID);
    }

    @Override
    protected int getUnreadNum(Source source){
        return DAOFactory.getSiteDAO().getUnreadNum(source.getId());
    }
}
