/*
 * Per-folder mail counters: inbox, drafts, deleted and outbox totals, plus the number of unread
 * inbox messages.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public class EmailCount {

    public int inboxCount;

    public int draftsCount;

    public int deletedCount;

    public int outboxCount;

    public int inboxUnreadCount;

    public EmailCount() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
