/*
 * A callback that receives the list of NIM RecentContact records once they have been loaded.
 */
package com.tormerex.cloud.login.callback;

import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface RecentContactsListener {
	public void onRecentContactsLoaded(List<RecentContact> recentContacts);
}
