// A stand-in for the app's business server: the company mailbox (enterprise email).
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONObject;

/**
 * mEmail/*. Mails are rows of the table "emails": {Id, SenderId, ReceiverIds, CcIds, Title, Content, Date,
 * Draft, ReadBy, DeletedBy} (the last two: ids of the users who read it, who deleted it).
 */
public final class EmailApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("mEmail/GetEmailIndexInfo", this::indexInfo);
    }

    /** The asking user's folders with their counts (EmailCount). */
    private Object indexInfo(Call c) {
        String me = c.user.getString("Id");
        int inbox = 0, unread = 0, outbox = 0, drafts = 0, deleted = 0;
        for (JSONObject mail : c.state.table("emails")) {
            if (mail.getJSONArray("DeletedBy").contains(me)) {
                deleted++;
            } else if (mail.getBooleanValue("Draft")) {
                drafts += me.equals(mail.getString("SenderId")) ? 1 : 0;
            } else {
                if (me.equals(mail.getString("SenderId"))) {
                    outbox++;
                }
                if (mail.getJSONArray("ReceiverIds").contains(me) || mail.getJSONArray("CcIds").contains(me)) {
                    inbox++;
                    unread += mail.getJSONArray("ReadBy").contains(me) ? 0 : 1;
                }
            }
        }
        JSONObject count = new JSONObject();
        count.put("inboxCount", inbox);
        count.put("inboxUnreadCount", unread);
        count.put("outboxCount", outbox);
        count.put("draftsCount", drafts);
        count.put("deletedCount", deleted);
        return count;
    }
}
