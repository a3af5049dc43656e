// A stand-in for the app's business server: the general manager's mailbox (suggestions and complaints).
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * mMailsBox/* and the mailbox's MobileBase/ClearUnRead. Letters are rows of the table "mailbox": {Id, Type
 * (1 suggestion, 2 complaint), CreatorId, Anonymous, Content, CreateTime, ReadBy (ids of who read it), Replys},
 * and where set Files (pictures, as Picture {PicUrl, minPicUrl} at their stored paths), MailType and TaskId (what the
 * letter is about, e.g. a training).
 */
public final class MailboxApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("mMailsBox/GetMails", this::mails);
        routes.user("mMailsBox/CreateMailRelase", this::create);
        routes.user("mMailsBox/GetTrainMailDetail", this::detail);
        routes.user("mMailsBox/ViewMailbox", this::view);
        routes.user("mMailsBox/HandleMail", this::handle);
        routes.user("MobileBase/ClearUnRead", this::clearUnRead);
    }

    /** Whether the letter is one the user sees: every letter of the company with isAll, else the own ones. */
    private static boolean seen(Call c, JSONObject letter, boolean all) {
        JSONObject company = c.state.companyOf(c.state.user(letter.getString("CreatorId")));
        return all ? company != null && State.sameValue(company.getString("Id"), c.company().getString("Id"))
                : c.user.getString("Id").equals(letter.getString("CreatorId"));
    }

    /** A letter as the bean Mailbox reads it. */
    private static JSONObject mail(Call c, JSONObject letter) {
        JSONObject creator = c.state.user(letter.getString("CreatorId"));
        JSONObject mail = StartApi.copy(letter, "Id", "CreateTime", "Content", "CreatorId", "Replys");
        boolean anonymous = letter.getBooleanValue("Anonymous");
        mail.put("CreatorName", anonymous ? "匿名" : creator.getString("UserName"));
        mail.put("CreatorIcon", anonymous ? "" : creator.getString("HeadIco"));
        JSONArray files = new JSONArray();
        for (Object picture : letter.containsKey("Files") ? letter.getJSONArray("Files") : new JSONArray()) {
            files.add(FeedApi.addressed(c, (JSONObject) picture));
        }
        mail.put("Files", files);
        mail.put("isRead", letter.getJSONArray("ReadBy").contains(c.user.getString("Id")));
        return mail;
    }

    private static JSONObject letter(Call c, String key) {
        JSONObject letter = c.state.find("mailbox", "Id", c.required(key));
        if (letter == null) {
            throw Call.fail("数据已经不存在");
        }
        return letter;
    }

    /** A new letter of "type", anonymous when isRealName is "2". */
    private Object create(Call c) {
        c.once();
        JSONObject letter = new JSONObject();
        letter.put("Type", c.intParam("type", 1));
        letter.put("CreatorId", c.user.getString("Id"));
        letter.put("Anonymous", "2".equals(c.param("isRealName")));
        letter.put("Content", c.required("content"));
        letter.put("CreateTime", State.now());
        letter.put("ReadBy", new JSONArray(new ArrayList<>(List.of(c.user.getString("Id")))));
        letter.put("Replys", new JSONArray());
        JSONArray files = new JSONArray();
        for (Object image : c.param("Attachments").isEmpty() ? new JSONArray() : JSONArray.parseArray(c.param("Attachments"))) {
            files.add(FeedApi.picture("mailbox", (JSONObject) image));
        }
        letter.put("Files", files);
        letter.put("MailType", c.param("MailType"));
        letter.put("TaskId", c.param("TaskId"));
        c.state.insert("mailbox", letter);
        return "发送成功";
    }

    private Object detail(Call c) {
        return mail(c, letter(c, "MailId"));
    }

    /** Marks the letter read by the asking user. */
    private Object view(Call c) {
        JSONObject letter = letter(c, "mailId");
        if (!letter.getJSONArray("ReadBy").contains(c.user.getString("Id"))) {
            letter.getJSONArray("ReadBy").add(c.user.getString("Id"));
        }
        return "";
    }

    /** An answer to the letter; with isRealName "2" it is signed 总经理 (the creator's own: 匿名 by the app). */
    private Object handle(Call c) {
        JSONObject letter = letter(c, "mailId");
        JSONObject reply = new JSONObject();
        reply.put("CreateTime", State.now());
        reply.put("Content", c.required("content"));
        reply.put("ReplyUserId", c.user.getString("Id"));
        boolean realName = !"2".equals(c.param("isRealName"));
        reply.put("ReplyerName", realName ? c.user.getString("UserName") : "总经理");
        reply.put("HeadIcon", realName ? c.user.getString("HeadIco") : "");
        letter.getJSONArray("Replys").add(reply);
        if (!State.sameValue(letter.get("CreatorId"), c.user.get("Id"))) {
            letter.getJSONArray("ReadBy").remove(letter.getString("CreatorId")); // the writer has an answer to read
        }
        return "回复成功";
    }

    /**
     * IsExistUnRead's type 2 (the menu's red dot): a letter the user sees not read by him; the company's admin
     * (IsAdmin 3) sees every letter, a writer his own, unread again when answered.
     */
    static boolean unread(Call c) {
        boolean all = c.state.role(c.user).getIntValue("IsAdmin") == 3;
        return c.state.table("mailbox").stream()
                .anyMatch(letter -> seen(c, letter, all) && !letter.getJSONArray("ReadBy").contains(c.user.getString("Id")));
    }

    /** Type "21" marks every suggestion the user sees read, "22" every complaint. */
    private Object clearUnRead(Call c) {
        String type = c.required("type");
        for (JSONObject letter : c.state.table("mailbox")) {
            if (type.equals("2" + letter.getIntValue("Type")) && seen(c, letter, true)
                    && !letter.getJSONArray("ReadBy").contains(c.user.getString("Id"))) {
                letter.getJSONArray("ReadBy").add(c.user.getString("Id"));
            }
        }
        return "";
    }

    /**
     * A page of the letters of "type", newest first (MailboxResult): with isAll "1" every letter of the
     * company, else the asking user's own; with the counts of suggestions and complaints in that scope.
     */
    private Object mails(Call c) {
        boolean all = "1".equals(c.param("isAll"));
        int advices = 0, complaints = 0;
        List<JSONObject> letters = new ArrayList<>();
        for (JSONObject letter : c.state.table("mailbox")) {
            if (!seen(c, letter, all)) {
                continue;
            }
            int type = letter.getIntValue("Type");
            advices += type == 1 ? 1 : 0;
            complaints += type == 2 ? 1 : 0;
            if (String.valueOf(type).equals(c.param("type"))) {
                letters.add(mail(c, letter));
            }
        }
        letters.sort((a, b) -> b.getString("CreateTime").compareTo(a.getString("CreateTime")));
        JSONObject result = new JSONObject();
        result.put("adviceCount", advices);
        result.put("complaintCount", complaints);
        result.put("Data", c.page(letters));
        return result;
    }
}
