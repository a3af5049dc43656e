/*
 * Serializable news category holding an id, a name and a type code.
 */
package com.tormerex.cloud.bean.news;

import java.io.Serializable;

/**
 * 都都资讯分类
 *
 */
public class DuduNewsClass implements Serializable{
	public String Id;
	public String Name;// 类名
	public int Type;// 0－新闻 1－图片

	/**
	 * Equal only when this Id is non-null and matches the other's Id; with a null Id the result is
	 * false for every argument, itself included.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || o instanceof DuduNewsClass == false) return false;
		if (this.Id != null) return this.Id.equals(((DuduNewsClass)o).Id);
		return false;
	}
}
