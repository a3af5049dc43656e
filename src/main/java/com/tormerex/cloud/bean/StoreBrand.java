/*
 * Brand with its stores that can be cloned.
 */
package com.tormerex.cloud.bean;

import java.util.ArrayList;
import java.util.List;

public class StoreBrand implements Cloneable {
	public String BrandId;
	public String BrandName;
	public List<Store> Stores;
	
	@Override
	public StoreBrand clone(){
		try {
			StoreBrand s = (StoreBrand) super.clone();
			// The clone gets its own list, so adding or removing stores leaves the original
			// intact, but the Store objects are shared.
			s.Stores = new ArrayList<Store>(this.Stores);
			return s;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
