/*
 * An id/name filter option; the two-argument constructor takes id first, then name.
 */
package com.tormerex.cloud.bean.personnel;

import java.io.Serializable;

public class SalaryFilterItem implements Serializable {

	public String Name;
	public String Id;

	public SalaryFilterItem() {
	}

	public SalaryFilterItem(String id, String name) {
		Id = id;
		Name = name;
	}

}
