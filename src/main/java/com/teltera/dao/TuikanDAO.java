/*
 * Contract for a user's Tuikan collection: listing it with an optional refresh and paging one
 * Tuikan's articles by a ListCondition. It also covers creating, updating or removing a Tuikan by
 * id with a newId, and each change returns the resulting TuikanList.
 */
package com.teltera.dao;

import android.content.Context;

import com.teltera.core.ListCondition;
import com.teltera.core.kan.Tuikan;
import com.teltera.core.kan.TuikanArticleList;
import com.teltera.core.kan.TuikanList;

public interface TuikanDAO {

	TuikanList getMyTuikanList(Context viewContext, boolean refresh);

	TuikanArticleList getTuikanArticleList(Context viewContext, ListCondition c);

	TuikanList create(Context viewContext, Tuikan tuikan);

	TuikanList remove(Context context, String id, String newId);

	TuikanList update(Context viewContext, Tuikan kan);
}
