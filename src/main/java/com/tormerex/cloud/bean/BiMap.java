/*
 * Keeps a forward key-to-value map and a reverse value-to-key map in step, so lookups work in both
 * directions.
 */
package com.tormerex.cloud.bean;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

// 双向Map，即建立key-value和value-key的一对一的映射关系
public class BiMap<K, V> {
	Map<K, V> map1 = new HashMap<K, V>();
	Map<V, K> map2 = new HashMap<V, K>();

	public void clear() {
		map1.clear();
		map2.clear();
	}

	public Set<Map.Entry<K, V>> entrySet() {
		return map1.entrySet();
	}

	public K getKeyByValue(V value) {
		return map2.get(value);
	}

	public V getValueByKey(K key) {
		return map1.get(key);
	}

	/**
	 * Evicts any earlier pairing of either side first, so both maps stay one-to-one. Example:
	 * holding a→1 and b→2, put(a,2) removes 1 from the reverse map and b from the forward map,
	 * leaving only a→2.
	 */
	public void put(K key, V value) {
		if (map1.containsKey(key))
			map2.remove(map1.get(key));
		if (map2.containsKey(value))
			map1.remove(map2.get(value));

		map1.put(key, value);
		map2.put(value, key);
	}

	/**
	 * Clears the reverse entry before the forward one, because the forward entry is what locates
	 * the value.
	 */
	public void remove(K key) {
		if (map1.containsKey(key))
			map2.remove(map1.get(key));
		map1.remove(key);
	}

	public int size() {
		return map1.size();
	}

}
