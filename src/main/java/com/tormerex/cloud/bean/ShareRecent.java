/*
 * Recent share target (name, account, NIM session type) whose equality and hash depend only on
 * account.
 */
package com.tormerex.cloud.bean;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

public class ShareRecent implements Serializable {
	
	public String name;
	public String account;
	public SessionTypeEnum sessionType;
	
	public ShareRecent(String name, String account, SessionTypeEnum sessionType) {
		this.name = name;
		this.account = account;
		this.sessionType = sessionType;
	}

	@Override
	public boolean equals(Object obj) {
		boolean isEquals = false;
		
		if (obj != null & obj instanceof ShareRecent) {
			ShareRecent other = (ShareRecent) obj;
			// Two targets with the same account are equal even when their names or session types
			// differ.
			isEquals = TextUtils.equals(other.account, account);
		}
			
		return isEquals;
	}

	@Override
	public int hashCode() {
		return account.hashCode();
	}
}
