package com.teltera.dao;

import android.content.Context;

import com.teltera.core.ListCondition;
import com.teltera.core.kan.Tuikan;
import com.teltera.core.kan.TuikanArticleList;
import com.teltera.core.kan.TuikanList;

/**
 * Manages the user's Tuikan collections; each change returns a TuikanList.
 */
public interface TuikanDAO {

	TuikanList getMyTuikanList(Context viewContext, boolean b);

	TuikanArticleList getTuikanArticleList(Context viewContext, ListCondition c);

	TuikanList create(Context viewContext, Tuikan one);

	TuikanList remove(Context context, String name, String id);

	TuikanList update(Context viewContext, Tuikan kan);
}
