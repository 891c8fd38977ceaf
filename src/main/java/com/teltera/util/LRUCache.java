/*
 * Wraps an access-ordered LinkedHashMap as a size-bounded cache that discards the least recently
 * used entry and counts lookups, hits, inserts and evictions; each operation locks on the map.
 */
package com.teltera.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LRUCache<K, V> {

	private Map<K, V> map;

	private long evictions;
	private long hits;
	private long inserts;
	private long lookups;
	
	
	public LRUCache(int initSize,final int limitSize){
	
		// The true flag orders entries by access, so get moves a key to the end; with limit 2, put
		// a, put b, get a, put c evicts b.
		this.map = new LinkedHashMap<K, V>(initSize, .75F, true) {
			@Override
			protected boolean removeEldestEntry(java.util.Map.Entry eldest) {
				if (size() > limitSize) {
					evictions++;
					return true;
				}
				return false;
			}
		};
	}

	public int size() {
		synchronized (map) {
			return map.size();
		}
	}

	public V put(K key, V value) {
		synchronized (map) {
			inserts++;
			return map.put(key, value);
		}
	}

	public V get(K key) {
		synchronized (map) {
			V val = map.get(key);
			lookups++;
			if (val != null) {
				hits++;
			}
			return val;
		}
	}

	public void remove(K key) {
		synchronized (map) {
			map.remove(key);
		}
	}

	public void clear() {
		synchronized (map) {
			map.clear();
		}
	}

	public void gets(Map<K, V> m) {
		synchronized (map) {
			m.putAll(map);
		}
	}

	@Override
	public String toString() {
		return "LRUCache [lookups=" + lookups + ", hits=" + hits + ", inserts="
				+ inserts + ", evictions=" + evictions + "]";
	}
	
}
