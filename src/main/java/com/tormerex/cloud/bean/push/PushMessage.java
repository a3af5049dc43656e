/*
 * Generic push envelope whose data list holds typed payloads.
 */
package com.tormerex.cloud.bean.push;

import java.io.Serializable;
import java.util.List;

public class PushMessage<T> implements Serializable {

	/**
	 * 手机端根据type和cls跳转不同的界面
	 */

	public int type;
	public String cls;
	public String itemId;
	public List<T> data;

	public String id;
	public String message;
	public String date;

	/**
	 * Returns the first element of data, or null when data is null or empty.
	 */
	public T getOneModel() {
		if (this.data != null && !data.isEmpty()) {
			return data.get(0);
		}
		return null;
	}

}
