// A stand-in for the app's business server: the general manager's mailbox (suggestions and complaints).
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * mMailsBox/GetMails. Letters are rows of the table "mailbox": {Id, Type (1 suggestion, 2 complaint),
 * CreatorId, Anonymous, Content, CreateTime, ReadBy (ids of who read it), Replys}.
 */
public final class MailboxApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("mMailsBox/GetMails", this::mails);
    }

    /**
     * A page of the letters of "type", newest first (MailboxResult): with isAll "1" every letter of the
     * company, else the asking user's own; with the counts of suggestions and complaints in that scope.
     */
    private Object mails(Call c) {
        String me = c.user.getString("Id");
        boolean all = "1".equals(c.p("isAll"));
        int advices = 0, complaints = 0;
        List<JSONObject> letters = new ArrayList<>();
        for (JSONObject letter : c.state.table("mailbox")) {
            JSONObject creator = c.state.user(letter.getString("CreatorId"));
            JSONObject company = c.state.companyOf(creator);
            boolean ofCompany = company != null && State.sameValue(company.getString("Id"), c.company().getString("Id"));
            if (!(all ? ofCompany : me.equals(letter.getString("CreatorId")))) {
                continue;
            }
            int type = letter.getIntValue("Type");
            advices += type == 1 ? 1 : 0;
            complaints += type == 2 ? 1 : 0;
            if (String.valueOf(type).equals(c.p("type"))) {
                JSONObject mail = StartApi.copy(letter, "Id", "CreateTime", "Content", "CreatorId", "Replys");
                boolean anonymous = letter.getBooleanValue("Anonymous");
                mail.put("CreatorName", anonymous ? "匿名" : creator.getString("UserName"));
                mail.put("CreatorIcon", anonymous ? "" : creator.getString("HeadIco"));
                mail.put("Files", new JSONArray());
                mail.put("isRead", letter.getJSONArray("ReadBy").contains(me));
                letters.add(mail);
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
