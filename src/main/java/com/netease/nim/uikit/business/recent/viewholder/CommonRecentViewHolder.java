/*
 * Shows a recent-contact row whose preview text is SessionContentProvider's content for the bound
 * contact.
 */
package com.netease.nim.uikit.business.recent.viewholder;

import com.netease.nim.uikit.business.recent.SessionContentProvider;

/**
 * 最近联系人消息的一般ViewHolder
 */
public class CommonRecentViewHolder extends RecentViewHolder {

    @Override
    protected String getContent() {
        return SessionContentProvider.getContent(recent);
    }
}
