/*
 * Declares saving a ChannelItem list and reading back the my and other item lists.
 */
package com.teltera.dao;

import com.teltera.activity.channel.ChannelItem;

import java.util.List;

public interface ChannelItemDAO {
	void save(List<ChannelItem> list);
	List<ChannelItem> getMyItems();
	List<ChannelItem> getOtherItems();
}
