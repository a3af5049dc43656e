/*
 * Describes one person in a user search or picker: id, name, avatar, note, a code, and a sort key
 * for alphabetical grouping.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;

/**
 * 搜索用户
 *
 */
public class ChoosePeople implements Serializable {

	public String Id;
	public String UserName;//名字
	public String PhotoAddress;//头像地址
	public String Note;
	/**
	 * Separate from Id; the note says this is the id of the person to act on.
	 */
	public String Code; //要处理的人的id
	/**
	 * Defaults to "#", so a person whose key is never set falls in the "#" group until setSortKey
	 * is called.
	 */
	private String sortKey = "#";// 排序

	public ChoosePeople() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getPhotoAddress() {
		return PhotoAddress;
	}

	public void setPhotoAddress(String photoAddress) {
		PhotoAddress = photoAddress;
	}

	public String getNote() {
		return Note;
	}

	public void setNote(String note) {
		Note = note;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}
	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}


}
