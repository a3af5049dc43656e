/*
 * App user record that also serves the NIM UserInfoProvider as user info, giving the mobile number
 * as account, the head image as avatar and the user name as name.
 */
package com.tormerex.cloud.bean;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

import java.io.Serializable;

public class User implements UserInfoProvider.UserInfo, Serializable, Cloneable {
	public String Id;
	public String UserName;
	public String Mobile;
	public String Gender;
	public int IsFreeze;
	public int HonorCount;
	public String HeadImgAddress;
	public String Organization;
	public String OrganizationId;
	public String Position;
	public String PositionId;
	public String Birthday;

	public String TenantId;
	public String LoginName;
	public int UserType;
	public String TenantName;

	public String BrandName;
	public String BrandId;

	/**
	 * Shallow copy through Object.clone; all fields are Strings or ints, so the copy stands alone.
	 */
	@Override
	public User clone() {
		try {
			return (User) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getAccount() {
		return Mobile;
	}

	@Override
	public String getAvatar() {
		return HeadImgAddress;
	}

	@Override
	public String getName() {
		return UserName;
	}

	/**
	 * Users are equal only when this Id is non-null and matches the other's; a user with a null Id
	 * equals nothing, not even itself.
	 */
	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;
		if (o != null && o instanceof User) {
			User another = (User) o;
			if (Id != null && Id.equals(another.Id)) {
				isEquals = true;
			}
		}
		return isEquals;
	}

	public User() {
	}

	/**
	 * Sets only id, name and head image; every other field keeps null or 0.
	 */
	public User(String id, String userName, String headImgAddress) {
		super();
		Id = id;
		UserName = userName;
		HeadImgAddress = headImgAddress;
	}

}
