/*
 * Wraps another ArticleReadInfoDAO with a collection loaded once, on first use. After that, reads
 * and membership checks are answered from memory. save writes through to the wrapped DAO only for
 * ids not yet in the collection, so each id is stored at most once through this wrapper.
 */
package com.teltera.dao.db;

import com.teltera.dao.ArticleReadInfoDAO;

import java.util.Collection;

/**
 * 利用内存来提高访问速度
 *
 */
public class CachedArticleReadInfoDAOImpl implements ArticleReadInfoDAO {
	private final ArticleReadInfoDAO dao;
	private Collection<String> set;

	public CachedArticleReadInfoDAOImpl(ArticleReadInfoDAO dao) {
		this.dao = dao;
	}

	@Override
	public synchronized Collection<String> readIdList() {
		if (set == null) {
			set = dao.readIdList();
		}
		return set;
	}

	@Override
	public int count() {
		return readIdList().size();
	}

	@Override
	public synchronized void save(String id) {
		if (!readIdList().contains(id)) {
			// Adds straight into the collection returned by the wrapped DAO, so this relies on
			// that collection accepting add.
			readIdList().add(id);
			dao.save(id);
		}
	}

	@Override
	public synchronized boolean contains(String id) {
		return readIdList().contains(id);
	}

}
