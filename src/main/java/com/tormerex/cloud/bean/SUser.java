/*
 * Lightweight user (id, name, head image) that maps to an xUtils table and also serves the NIM SDK
 * as its UserInfo; identity rests on Id alone.
 */
package com.tormerex.cloud.bean;

import android.text.TextUtils;

import com.tormerex.cloud.cache.UserCache;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.io.Serializable;

// 简单的User User类，用于网络返回，userId -> userName
public class SUser implements UserInfo, Serializable {
	@Id
	public String Id;
	@Column
	public String Name;
	@Column
	public String Head;
	
	protected SUser(){
		
	}
	
	public SUser(String id, String name, String head) {
		Id = id;
		Name = name;
		Head = head;
	}

	@Override
	public boolean equals(Object obj) {
		boolean isEquals = false;

		if (obj != null && obj instanceof SUser) {
			SUser other = (SUser) obj;
			// A null Id never equals another user, even one whose Id is also null.
			isEquals = (Id != null && Id.equals(other.Id));
		}

		return isEquals;
	}
	
	@Override
	public int hashCode() {
		if (!TextUtils.isEmpty(Id)) {
			return Id.hashCode();
		} else {
			return 0;
		}
	}

	@Override
	public String getAccount() {
		// NIM receives the Id passed through UserCache.normalizeId, not the raw Id.
		return UserCache.normalizeId(Id);
	}

	@Override
	public String getAvatar() {
		return Head;
	}

	@Override
	public String getName() {
		return Name;
	}
}
