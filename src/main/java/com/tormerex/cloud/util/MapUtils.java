/*
 * Copies a HashMap's values into a new ArrayList, in the map's iteration order.
 */
package com.tormerex.cloud.util;

import java.util.ArrayList;
import java.util.HashMap;

public class MapUtils {
	public static <K,V> ArrayList<V> toList(HashMap<K,V> map,ArrayList<V> list){
		return new ArrayList<V>(map.values());
	}
}
