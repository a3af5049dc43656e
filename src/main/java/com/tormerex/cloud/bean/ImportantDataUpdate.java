/*
 * Pairs an important-data id with a value; outside code must pass both to the constructor.
 */
package com.tormerex.cloud.bean;


public class ImportantDataUpdate {

	public String Id;
	public String value;

	private ImportantDataUpdate() {
	}

	public ImportantDataUpdate(String id, String value) {
		Id = id;
		this.value = value;
	}

}
