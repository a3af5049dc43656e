// A stand-in for the app's business server: instructions (tasks one user assigns to others).
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * mInstruction/GetInstructions. Instructions are rows of the table "instructions": {Id, CreatorId,
 * ExecutorId, HelperIds, CCUserIds, Content, CreateTime, FinishTime, Finished (0/1), RatingStatus
 * (0 none, 5 satisfied, 6 fair, 7 unsatisfied), RelationType}.
 */
public final class InstructionApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("mInstruction/GetInstructions", this::instructions);
    }

    /**
     * The asking user's instructions of list "type", newest first: 8 all pending, 9 all done; pending
     * 11 created, 12 executed, 13 helped, 14 copied to; done 2 created, 1 executed, 3 helped, 10 copied
     * to, 5/6/7 by rating; 100 those whose content holds "kword". A page of them with the total
     * (Instruction6), or the bare page for interface version 5.
     */
    private Object instructions(Call c) {
        String me = c.user.getString("Id");
        int type = c.i("type", -1);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : c.state.table("instructions")) {
            int role = me.equals(row.getString("ExecutorId")) ? 1 : me.equals(row.getString("CreatorId")) ? 2
                    : row.getJSONArray("HelperIds").contains(me) ? 3 : row.getJSONArray("CCUserIds").contains(me) ? 4 : 0;
            boolean done = row.getIntValue("Finished") == 1;
            boolean shown;
            switch (type) {
                case 8: shown = !done; break;
                case 9: shown = done; break;
                case 11: case 12: case 13: case 14: shown = !done && role == (type == 11 ? 2 : type == 12 ? 1 : type == 13 ? 3 : 4); break;
                case 1: case 2: case 3: case 10: shown = done && role == (type == 10 ? 4 : type); break;
                case 5: case 6: case 7: shown = done && row.getIntValue("RatingStatus") == type; break;
                case 100: shown = row.getString("Content").contains(c.p("kword")); break;
                default: shown = true;
            }
            if (role == 0 || !shown) {
                continue;
            }
            JSONObject item = StartApi.copy(row, "Id", "Content", "CreateTime", "FinishTime", "Finished", "RatingStatus", "RelationType");
            item.put("Type", role);
            item.put("Statu", done ? 1 : 0);
            item.put("Creator", person(c, row.getString("CreatorId")));
            item.put("Executor", person(c, row.getString("ExecutorId")));
            JSONArray helpers = new JSONArray();
            for (Object id : row.getJSONArray("HelperIds")) {
                helpers.add(person(c, (String) id));
            }
            item.put("Helpers", helpers);
            JSONArray copied = new JSONArray();
            for (Object id : row.getJSONArray("CCUserIds")) {
                copied.add(person(c, (String) id));
            }
            item.put("CCUsers", copied);
            found.add(item);
        }
        found.sort((a, b) -> b.getString("CreateTime").compareTo(a.getString("CreateTime")));
        if ("5".equals(c.p("iv"))) {
            return c.page(found);
        }
        JSONObject result = new JSONObject();
        result.put("TotalRowCount", found.size());
        result.put("Data", c.page(found));
        return result;
    }

    /** An InstructionUser: Id, Name, HeadIcon. */
    private static JSONObject person(Call c, String id) {
        JSONObject user = c.state.user(id);
        JSONObject person = new JSONObject();
        person.put("Id", id);
        person.put("Name", user == null ? "" : user.getString("UserName"));
        person.put("HeadIcon", user == null ? "" : c.url(user.getString("HeadIco")));
        return person;
    }
}
