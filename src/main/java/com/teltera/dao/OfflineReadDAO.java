/*
 * Contract to list stored Source entries as a SourceList and to save one.
 */
package com.teltera.dao;

import com.teltera.core.source.Source;
import com.teltera.core.source.SourceList;

public interface OfflineReadDAO {

	SourceList gets();

	void save(Source source);
}
