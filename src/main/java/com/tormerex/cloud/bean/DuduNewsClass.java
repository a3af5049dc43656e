/*
 * A Serializable news category record whose equality rests only on Id.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;

public class DuduNewsClass implements Serializable{
	public String Id;
	public String Name;
	public String ParentId;
	public String SubClassName;

	public DuduNewsClass() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Override
	public boolean equals(Object o) {
		// A null argument or another type is unequal. Otherwise the Ids are compared, and an
		// instance with a null Id is unequal to everything, itself included.
		if(o==null||!(o instanceof DuduNewsClass)){
			return false;
		}
		if(Id!=null){
			return Id.equals(((DuduNewsClass)o).Id);
		}
		return false;
	}
}
