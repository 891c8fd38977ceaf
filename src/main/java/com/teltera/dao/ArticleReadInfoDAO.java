package com.teltera.dao;

import java.util.Collection;

/**
 * 
 * @Description:	已经浏览过的文章的数据管理
 */
public interface ArticleReadInfoDAO {
	
	/**
	 * 
	 * @Description:	保存某条文章的浏览记录
	 * @param id			文章id
	 */
	void save(String id);
	
	/**
	 * 
	 * @Description:	检测某条文章是否已经浏览记录
	 * @param id	文章id
	 */
	boolean contains(String id);
	
	/**
	 * 
	 * @Description:	当前已经有记录的记录数目
	 */
	int count();
	
	/**
	 * 
	 * @Description:	获取已经浏览过的id列表
	 */
	Collection<String> readIdList();

}
