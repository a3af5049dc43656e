// A stand-in for the app's business server: the company mailbox (enterprise email).
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * mEmail/*. Mails are rows of the table "emails": {Id, SenderId, ReceiverIds, CcIds, Title, Content, Date,
 * Draft, ReadBy, DeletedBy} (the last two: ids of the users who read it, who deleted it), and where set
 * PurgedBy (who deleted it for good), RepliedBy, CoreId (the mail it replies to or forwards), EmailType,
 * Attachments (the cloud files' ids) and Images.
 */
public final class EmailApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("mEmail/GetEmailIndexInfo", this::indexInfo);
        routes.user("mEmail/GetEmailList", this::list);
        routes.user("mEmail/GetEmailDetails", this::details);
        routes.user("mEmail/UpdateEmailStatus", this::updateStatus);
        routes.user("mEmail/DeleteEmail", this::delete);
        routes.user("mEmail/CreateEmail", this::create);
    }

    private static JSONArray ids(JSONObject mail, String key) {
        if (mail.getJSONArray(key) == null) {
            mail.put(key, new JSONArray());
        }
        return mail.getJSONArray(key);
    }

    /** Whether the mail is in the user's folder: 0 drafts, 1 inbox, 2 sent, 3 deleted. */
    private static boolean in(JSONObject mail, String me, int folder) {
        if (ids(mail, "PurgedBy").contains(me)) {
            return false;
        }
        if (ids(mail, "DeletedBy").contains(me)) {
            return folder == 3;
        }
        boolean mine = me.equals(mail.getString("SenderId"));
        if (mail.getBooleanValue("Draft")) {
            return folder == 0 && mine;
        }
        return folder == 2 && mine
                || folder == 1 && (ids(mail, "ReceiverIds").contains(me) || ids(mail, "CcIds").contains(me));
    }

    private static List<JSONObject> folder(Call c, int folder) {
        List<JSONObject> mails = new ArrayList<>();
        for (JSONObject mail : c.state.table("emails")) {
            if (in(mail, c.user.getString("Id"), folder)) {
                mails.add(mail);
            }
        }
        mails.sort((a, b) -> b.getString("Date").compareTo(a.getString("Date")));
        return mails;
    }

    /** The asking user's folders with their counts (EmailCount). */
    private Object indexInfo(Call c) {
        String me = c.user.getString("Id");
        int unread = 0;
        for (JSONObject mail : folder(c, 1)) {
            unread += ids(mail, "ReadBy").contains(me) ? 0 : 1;
        }
        JSONObject count = new JSONObject();
        count.put("inboxCount", folder(c, 1).size());
        count.put("inboxUnreadCount", unread);
        count.put("outboxCount", folder(c, 2).size());
        count.put("draftsCount", folder(c, 0).size());
        count.put("deletedCount", folder(c, 3).size());
        return count;
    }

    private static JSONObject user(Call c, String id) {
        JSONObject row = c.state.user(id);
        JSONObject user = new JSONObject();
        user.put("id", id);
        user.put("name", row == null ? "" : row.getString("UserName"));
        user.put("head", row == null ? "" : row.getString("HeadIco"));
        user.put("post", row == null ? "" : c.state.nameOf("positions", row.getString("PositionId")));
        return user;
    }

    private static JSONArray users(Call c, JSONArray ids) {
        JSONArray users = new JSONArray();
        for (Object id : ids) {
            users.add(user(c, String.valueOf(id)));
        }
        return users;
    }

    /** A mail as the bean Email reads it; with its attachments and images when deep. */
    private static JSONObject email(Call c, JSONObject mail, boolean deep) {
        String me = c.user.getString("Id");
        JSONObject email = new JSONObject();
        email.put("id", mail.getString("Id"));
        email.put("title", mail.getString("Title"));
        email.put("content", mail.getString("Content"));
        email.put("date", mail.getString("Date"));
        email.put("flagRead", me.equals(mail.getString("SenderId")) || ids(mail, "ReadBy").contains(me));
        email.put("flagReply", ids(mail, "RepliedBy").contains(me));
        email.put("flagAttachment", !ids(mail, "Attachments").isEmpty());
        email.put("emailType", mail.getIntValue("EmailType"));
        email.put("sender", user(c, mail.getString("SenderId")));
        email.put("addressees", users(c, ids(mail, "ReceiverIds")));
        email.put("ccs", users(c, ids(mail, "CcIds")));
        if (deep) {
            email.put("attachments", CloudDiskApi.files(c, ids(mail, "Attachments")));
            JSONArray images = new JSONArray();
            for (Object o : ids(mail, "Images")) {
                JSONObject image = (JSONObject) ((JSONObject) o).clone();
                image.put("Url", c.url(FeedApi.stored("attachmentEmail", image.getString("Url"))));
                image.put("MinUrl", c.url(FeedApi.stored("attachmentEmail", image.getString("MinUrl"))));
                images.add(image);
            }
            email.put("images", images);
        }
        return email;
    }

    /** A mail's text: its content without the markup the app wraps it in. */
    private static String text(JSONObject mail) {
        return mail.getString("Content") == null ? null : mail.getString("Content").replaceAll("<[^>]*>", "");
    }

    /** A page of the folder "type", newest first: its mails whose subject, text or sender holds "keywords". */
    private Object list(Call c) {
        List<JSONObject> emails = new ArrayList<>();
        List<JSONObject> mails = folder(c, c.intParam("type", 1));
        mails.removeIf(mail -> Stream.of(mail.getString("Title"), text(mail), user(c, mail.getString("SenderId")).getString("name"))
                .noneMatch(text -> text != null && text.contains(c.param("keywords"))));
        for (JSONObject mail : c.page(mails)) {
            emails.add(email(c, mail, false));
        }
        return emails;
    }

    /** A mail with its thread (children), each earlier mail with its attachments and images; reading it marks it read for the asking user. */
    private Object details(Call c) {
        JSONObject mail = c.state.find("emails", "Id", c.required("id"));
        String me = c.user.getString("Id");
        if (mail == null || ids(mail, "PurgedBy").contains(me)) {
            throw Call.fail("该邮件已被删除");
        }
        if (!ids(mail, "ReadBy").contains(me)) {
            ids(mail, "ReadBy").add(me);
        }
        JSONObject email = email(c, mail, true);
        JSONArray children = new JSONArray();
        for (JSONObject core = c.state.find("emails", "Id", mail.getString("CoreId")); core != null;
                core = c.state.find("emails", "Id", core.getString("CoreId"))) {
            children.add(email(c, core, true));
        }
        email.put("children", children);
        return email;
    }

    /** The mails "ids" names (a JSON list) in the folder "type"; all of the folder without ids or with none. */
    private static List<JSONObject> chosen(Call c) {
        List<String> wanted = c.param("ids").isEmpty() ? new ArrayList<>() : JSON.parseArray(c.param("ids"), String.class);
        List<JSONObject> mails = folder(c, c.intParam("type", 1));
        mails.removeIf(mail -> !wanted.isEmpty() && !wanted.contains(mail.getString("Id")));
        return mails;
    }

    /** operate 4 marks the mails read, 5 unread. */
    private Object updateStatus(Call c) {
        String me = c.user.getString("Id");
        for (JSONObject mail : chosen(c)) {
            ids(mail, "ReadBy").remove(me);
            if ("4".equals(c.param("operate"))) {
                ids(mail, "ReadBy").add(me);
            }
        }
        return "操作成功";
    }

    /** operate 2 moves the mails to the deleted folder, 3 deletes them for good. */
    private Object delete(Call c) {
        String me = c.user.getString("Id");
        String into = "3".equals(c.param("operate")) ? "PurgedBy" : "DeletedBy";
        for (JSONObject mail : chosen(c)) {
            ids(mail, into).add(me);
        }
        return "删除成功";
    }

    private static JSONArray list(Call c, String key) {
        return c.param(key).isEmpty() ? new JSONArray() : JSON.parseArray(c.param(key));
    }

    /**
     * Saves a draft (operate 0) or sends (1) the mail: "id" names the draft it replaces, "coreId" the mail
     * it answers (emailType 1, a reply, marks that one replied), the recipients are targetUserIds and ctargetUserIds.
     */
    private Object create(Call c) {
        c.once();
        String me = c.user.getString("Id");
        boolean send = "1".equals(c.param("operate"));
        JSONArray to = list(c, "targetUserIds");
        if (send && to.isEmpty()) {
            throw Call.fail("请选择收件人");
        }
        JSONObject draft = c.param("id").isEmpty() ? null : c.state.find("emails", "Id", c.param("id"));
        if (draft != null && me.equals(draft.getString("SenderId"))) {
            c.state.table("emails").remove(draft);
        }
        JSONObject mail = new JSONObject();
        mail.put("SenderId", me);
        mail.put("ReceiverIds", to);
        mail.put("CcIds", list(c, "ctargetUserIds"));
        mail.put("Title", c.param("title"));
        mail.put("Content", URLDecoder.decode(c.param("content"), StandardCharsets.UTF_8));
        mail.put("Date", State.now());
        mail.put("Draft", !send);
        mail.put("CoreId", c.param("coreId"));
        mail.put("EmailType", c.intParam("emailType", 0));
        mail.put("Attachments", list(c, "attachmentFileIds"));
        mail.put("Images", list(c, "imageAttachmentFiles"));
        JSONObject core = c.state.find("emails", "Id", c.param("coreId"));
        if (send && core != null && "1".equals(c.param("emailType")) && !ids(core, "RepliedBy").contains(me)) {
            ids(core, "RepliedBy").add(me);
        }
        c.state.insert("emails", mail);
        return send ? "发送成功" : "保存成功";
    }
}
