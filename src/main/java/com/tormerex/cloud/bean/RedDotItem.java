package com.tormerex.cloud.bean;

import java.util.List;

/**
 * One content id, its read state and its child ids.
 */
public class RedDotItem {

	public String id;// 内容id
	public boolean read;// 是否已读
	public List<String> childIds;// 内容子id集合

	public RedDotItem() {}

	public RedDotItem(String id, boolean read, List<String> childIds) {
		this.id = id;
		this.read = read;
		this.childIds = childIds;
	}

}
