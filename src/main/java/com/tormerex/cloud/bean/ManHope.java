/*
 * Plain holder of an id and a name, read and written through getters and setters.
 */
package com.tormerex.cloud.bean;

public class ManHope {
	private String Id;
	private String Name;

	public ManHope() {
	}

	public String getId() {
		return Id;
	}

	public void setId( String id ) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName( String name ) {
		Name = name;
	}
}
