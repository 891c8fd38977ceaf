/*
 * Generic immutable pair: key and value are set once in the constructor, and there are only
 * getters.
 */
package com.teltera.core;

import java.io.Serializable;

/**
 * A key and its value, e.g. one recommendation option: its name and ratio.
 */
public class KVItem<K, V> implements Serializable {

	private static final long serialVersionUID = -1409338213623860934L;

	/**
	 * Serializing works only when K and V are themselves serializable.
	 */
	private K key;
	private V value;

	public KVItem(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}

	@Override
	public String toString() {
		return "KVItem [key=" + key + ", value=" + value + "]";
	}

}
