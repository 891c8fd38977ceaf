/*
 * Immutable serializable value for a channel whose identity is only its id. equals and hashCode
 * ignore name, order, selected and type, so sets and list lookups treat a renamed or reordered
 * item as the same channel.
 */
package com.teltera.activity.channel;

import java.io.Serializable;

/**
 * 首页的一个频道（一个Tab）: a category id (ListCondition.CAT_*), its name and its place in the
 * user's order. Two items with the same id are the same channel.
 */
public class ChannelItem implements Serializable {

	private static final long serialVersionUID = -4542725185658766404L;

	private int id;
	private String name;
	private int orderId;
	private int selected;
	private int type;

	public ChannelItem(int id, String name, int orderId, int selected) {
		// The four-argument form sets type to 0.
		this(id, name, orderId, selected, 0);
	}

	public ChannelItem(int id, String name, int orderId, int selected, int type) {
		this.id = id;
		this.name = name;
		this.orderId = orderId;
		this.selected = selected;
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getOrderId() {
		return orderId;
	}

	public int getType() {
		return type;
	}

	@Override
	public int hashCode() {
		// The id itself is the hash, which stays consistent with equals comparing only ids.
		return id;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ChannelItem))
			return false;
		return id == ((ChannelItem) obj).id;
	}

	@Override
	public String toString() {
		return "ChannelItem [id=" + id + ", name=" + name + ", orderId=" + orderId
				+ ", selected=" + selected + ", type=" + type + "]";
	}

}
