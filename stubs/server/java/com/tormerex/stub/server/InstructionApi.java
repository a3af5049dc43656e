// A stand-in for the app's business server: instructions (tasks one user assigns to others).
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSON;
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
        routes.user("mInstruction/DeleteInstruction", this::delete);
        routes.user("mInstruction/CreateInstructionRelase", this::create);
        routes.user("mInstruction/getInstructionDetail", this::detail);
        routes.user("mInstruction/ViewInstructionDetail", this::messages);
        routes.user("mInstruction/SendTalkMessageRelase", this::talk);
        routes.user("mInstruction/SetTimeInstruction", this::setTime);
        routes.user("mInstruction/ApplyComplete", this::applyComplete);
        routes.user("mInstruction/ProcessApply", this::processApply);
        routes.user("mInstruction/CreateRating", this::rate);
        routes.user("mInstruction/GetCoOrganizer", this::coOrganizers);
        routes.user("mInstruction/CreateCoOrganizer", this::addCoOrganizers);
    }

    private static JSONObject find(Call c, String key) {
        JSONObject row = c.state.find("instructions", "Id", c.required(key));
        if (row == null) {
            throw Call.fail("指令不存在");
        }
        return row;
    }

    /**
     * One instruction with the caller's role in it (its executor opening it marks it looked at); its executor may apply for completion while it is open and no
     * application waits.
     */
    private Object detail(Call c) {
        JSONObject row = find(c, "instructionId");
        String me = c.user.getString("Id");
        if (me.equals(row.getString("ExecutorId"))) {
            row.put("Looked", true);
        }
        JSONObject item = item(c, row);
        item.put("Type", me.equals(row.getString("ExecutorId")) ? 1 : me.equals(row.getString("CreatorId")) ? 2 : 3);
        boolean waiting = false;
        for (JSONObject message : c.state.where("instructionMessages", "InstructionId", row.getString("Id"))) {
            waiting |= message.getBooleanValue("IsReport") && message.getIntValue("ApplyStatus") == 0;
        }
        item.put("HasApplyBtn", me.equals(row.getString("ExecutorId")) && row.getIntValue("Finished") == 0 && !waiting);
        return item;
    }

    /** A page of the instruction's discussion, newest first (InstructionChatMessage). */
    private Object messages(Call c) {
        List<JSONObject> found = c.state.where("instructionMessages", "InstructionId", find(c, "instructionId").getString("Id"));
        found.sort((a, b) -> b.getString("SendTime").compareTo(a.getString("SendTime")));
        return c.page(found);
    }

    /** Adds a message from the caller to the instruction's discussion: a text, or a picture or voice file. */
    private static JSONObject say(Call c, JSONObject row, String text, String file) {
        JSONObject message = new JSONObject();
        message.put("InstructionId", row.getString("Id"));
        message.put("UserId", c.user.getString("Id"));
        message.put("Name", c.user.getString("UserName"));
        message.put("HeadIco", c.url(c.user.getString("HeadIco")));
        message.put("Message", text);
        message.put("File", c.url(file));
        message.put("FileSize", c.intParam("FileSize", 0));
        message.put("SendTime", State.now());
        return c.state.insert("instructionMessages", message);
    }

    /**
     * Adds a message from the caller to the instruction's discussion: a text (message), or the uploaded picture (Attachments)
     * or voice (Sounds, its length as FileSize).
     */
    private Object talk(Call c) {
        JSONArray pictures = c.param("Attachments").isEmpty() ? new JSONArray() : JSON.parseArray(c.param("Attachments"));
        JSONArray voices = c.param("Sounds").isEmpty() ? new JSONArray() : JSON.parseArray(c.param("Sounds"));
        String file = !pictures.isEmpty() ? FeedApi.stored("communicateMessage", pictures.getJSONObject(0).getString("Url"))
                : voices.isEmpty() ? "" : FeedApi.voice("communicateMessage", voices.getJSONObject(0).getString("Url"));
        JSONObject message = say(c, find(c, "instructionId"), c.param("message"), file);
        message.put("FileSize", voices.isEmpty() ? 0 : voices.getJSONObject(0).getLongValue("Size"));
        return message.getString("Id");
    }

    /** The executor sets the deadline the creator left open. */
    private Object setTime(Call c) {
        JSONObject row = find(c, "instructionId");
        String date = c.required("date");
        row.put("FinishTime", date.length() == 16 ? date + ":00" : date);
        return "完成时间已设置";
    }

    /**
     * The executor's completion report (key: the instruction) with its uploaded pictures (pics) and voice (voice: [Sound]),
     * waiting for the creator (ApplyStatus 0).
     */
    private Object applyComplete(Call c) {
        JSONObject row = find(c, "key");
        if (!State.sameValue(row.getString("ExecutorId"), c.user.getString("Id")) || row.getIntValue("Finished") == 1) {
            throw Call.fail("不能申请完成");
        }
        JSONObject report = say(c, row, c.param("report"), "");
        report.put("IsReport", true);
        report.put("ApplyStatus", 0);
        JSONArray pictures = new JSONArray();
        for (Object image : c.param("pics").isEmpty() ? new JSONArray() : JSON.parseArray(c.param("pics"))) {
            pictures.add(FeedApi.addressed(c, FeedApi.picture("communicateMessage", (JSONObject) image)));
        }
        report.put("ReportPics", pictures);
        JSONArray voices = c.param("voice").isEmpty() ? new JSONArray() : JSON.parseArray(c.param("voice"));
        JSONObject voice = voices.isEmpty() ? null : voices.getJSONObject(0);
        report.put("ReportSound", voice == null ? "" : c.url(FeedApi.voice("communicateMessage", voice.getString("Url"))));
        report.put("FileSize", voice == null ? 0 : voice.getLongValue("Size"));
        return "";
    }

    /** The creator adopts (1: the instruction is finished) or rejects (2, with a reason said in the discussion) a report (key). */
    private Object processApply(Call c) {
        JSONObject report = c.state.find("instructionMessages", "Id", c.required("key"));
        JSONObject row = report == null ? null : c.state.find("instructions", "Id", report.getString("InstructionId"));
        if (row == null || !State.sameValue(row.getString("CreatorId"), c.user.getString("Id")) || report.getIntValue("ApplyStatus") != 0) {
            throw Call.fail("不能处理该申请");
        }
        boolean adopt = c.boolParam("isAdopt");
        report.put("ApplyStatus", adopt ? 1 : 2);
        if (adopt) {
            row.put("Finished", 1);
        } else {
            say(c, row, "驳回完成申请：" + c.param("msg"), "");
        }
        return "";
    }

    /**
     * The creator ends the instruction and rates it (RatingType 5 satisfied, 6 fair, 7 unsatisfied); a satisfied rating
     * awards the executor medal 1, told in the discussion (SendTipMedal).
     */
    private Object rate(Call c) {
        JSONObject row = find(c, "instructionId");
        int rating = c.intParam("RatingType", 0);
        if (!State.sameValue(row.getString("CreatorId"), c.user.getString("Id")) || row.getIntValue("RatingStatus") != 0 || rating < 5 || rating > 7) {
            throw Call.fail("不能评价");
        }
        row.put("Finished", 1);
        row.put("RatingStatus", rating);
        if (rating == 5) {
            JSONObject medal = new JSONObject();
            medal.put("code", "1");
            medal.put("msg", c.user.getString("UserName") + "给" + c.state.user(row.getString("ExecutorId")).getString("UserName") + "颁发了勋章");
            say(c, row, medal.toJSONString(), "");
        }
        return "";
    }

    /** The instruction's helpers and copied users (InstructionMember). */
    private Object coOrganizers(Call c) {
        JSONObject item = item(c, find(c, "instructionId"));
        JSONObject member = new JSONObject();
        member.put("Helpers", item.get("Helpers"));
        member.put("CCUsers", item.get("CCUsers"));
        return member;
    }

    /** More helpers (helperIds) or copied users (ccUserIds), comma-separated; those already in stay once. */
    private Object addCoOrganizers(Call c) {
        JSONObject row = find(c, "instructionId");
        for (String[] list : new String[][] {{"HelperIds", "helperIds"}, {"CCUserIds", "ccUserIds"}}) {
            for (Object id : ids(c.param(list[1]))) {
                if (!row.getJSONArray(list[0]).contains(id)) {
                    row.getJSONArray(list[0]).add(id);
                }
            }
        }
        return "";
    }

    /** Its creator deletes an instruction: it leaves every list. */
    private Object delete(Call c) {
        JSONObject row = c.state.find("instructions", "Id", c.required("instructionId"));
        if (row == null || !State.sameValue(row.getString("CreatorId"), c.user.getString("Id"))) {
            throw Call.fail("只有发起人可以删除指令");
        }
        c.state.table("instructions").remove(row);
        return "";
    }

    /**
     * The asking user's instructions of list "type", newest first: 8 all pending, 9 all done; pending
     * 11 created, 12 executed, 13 helped, 14 copied to; done 2 created, 1 executed, 3 helped, 10 copied
     * to, 5/6/7 by rating; 100 those whose content holds "kword"; with "bType" those sent from that kind of item
     * (RelationType: 1 a review, 2 an inspection...) made between "startDate" and "endDate" (days, both included). A page
     * of them with the total (Instruction6), or the bare page for interface version 5.
     */
    private Object instructions(Call c) {
        List<JSONObject> found = listed(c, c.intParam("type", -1), c.intParam("bType", -1));
        if ("5".equals(c.param("iv"))) {
            return c.page(found);
        }
        JSONObject result = new JSONObject();
        result.put("TotalRowCount", found.size());
        result.put("Data", c.page(found));
        return result;
    }

    /** The caller's instructions of list type and business type bType (-1: any), newest first (see instructions). */
    static List<JSONObject> listed(Call c, int type, int bType) {
        String me = c.user.getString("Id");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : c.state.table("instructions")) {
            String time = row.getString("CreateTime");
            if (bType >= 0 && (row.getIntValue("RelationType") != bType || time.compareTo(c.param("startDate")) < 0
                    || !c.param("endDate").isEmpty() && time.substring(0, 10).compareTo(c.param("endDate")) > 0)) {
                continue;
            }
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
                case 100: shown = row.getString("Content").contains(c.param("kword")); break;
                default: shown = true;
            }
            if (role == 0 || !shown) {
                continue;
            }
            JSONObject item = item(c, row);
            item.put("Type", role);
            found.add(item);
        }
        found.sort((a, b) -> b.getString("CreateTime").compareTo(a.getString("CreateTime")));
        return found;
    }

    /** An instruction as the Instruction bean reads it: its people, pictures, sounds and state. */
    static JSONObject item(Call c, JSONObject row) {
        JSONObject item = StartApi.copy(row, "Id", "Content", "CreateTime", "FinishTime", "Finished", "RatingStatus", "RelationType", "RelationId", "ShareTitle", "files", "sounds", "yunpanattrs");
        item.put("Statu", row.getIntValue("Finished") == 1 ? 1 : 0);
        item.put("Creator", person(c, row.getString("CreatorId")));
        JSONObject executor = person(c, row.getString("ExecutorId"));
        executor.put("IsLook", row.getBooleanValue("Looked"));
        item.put("Executor", executor);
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
        return item;
    }

    /**
     * Stores an instruction from the create screen: executor "excutor", comma-separated helperIds and ccUserIds,
     * content, deadline "date" (empty: the executor sets it), the uploaded Attachments and SoundFile, the cloud disk file
     * (InstructionFileId: [its Id]), and the review it was forwarded from (bType 1, bId, bDesc). Answers the instruction as
     * its creator sees it.
     */
    private Object create(Call c) {
        c.once();
        JSONObject row = new JSONObject();
        row.put("CreatorId", c.user.getString("Id"));
        row.put("ExecutorId", c.required("excutor"));
        row.put("HelperIds", ids(c.param("helperIds")));
        row.put("CCUserIds", ids(c.param("ccUserIds")));
        row.put("Content", c.param("content"));
        row.put("CreateTime", State.now());
        String date = c.param("date");
        row.put("FinishTime", date.length() == 16 ? date + ":00" : date);
        row.put("Finished", 0);
        row.put("RatingStatus", 0);
        row.put("RelationType", c.intParam("bType", 0));
        row.put("RelationId", c.param("bId"));
        row.put("ShareTitle", c.param("bDesc"));
        JSONArray files = new JSONArray();
        for (Object picture : c.param("Attachments").isEmpty() ? new JSONArray() : JSON.parseArray(c.param("Attachments"))) {
            files.add(FeedApi.addressed(c, FeedApi.picture("communicate", (JSONObject) picture)));
        }
        row.put("files", files);
        JSONArray sounds = c.param("SoundFile").isEmpty() ? new JSONArray() : JSON.parseArray(c.param("SoundFile"));
        for (Object sound : sounds) {
            ((JSONObject) sound).put("Url", c.url(FeedApi.voice("communicate", ((JSONObject) sound).getString("Url"))));
        }
        row.put("sounds", sounds);
        JSONArray disk = new JSONArray();
        for (Object id : c.param("InstructionFileId").isEmpty() ? new JSONArray() : JSON.parseArray(c.param("InstructionFileId"))) {
            JSONObject file = c.state.find("cloudFiles", "Id", id);
            if (file != null) {
                disk.add(ImApi.cloudFile(c, file));
            }
        }
        row.put("yunpanattrs", disk);
        c.state.insert("instructions", row);
        List<Object> doers = new ArrayList<>(row.getJSONArray("HelperIds"));
        doers.add(0, row.getString("ExecutorId"));
        Notices.push(c.state, doers, "P100010000", 1, row.getString("Id"), row.getString("Content"));
        JSONObject item = item(c, row);
        item.put("Type", 2);
        return item;
    }

    private static JSONArray ids(String list) {
        JSONArray ids = new JSONArray();
        for (String id : list.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    /** An InstructionUser: Id, Name, HeadIcon, TelNum (the phone the user signs in with). */
    private static JSONObject person(Call c, String id) {
        JSONObject user = c.state.user(id);
        JSONObject person = new JSONObject();
        person.put("Id", id);
        person.put("Name", user == null ? "" : user.getString("UserName"));
        person.put("HeadIcon", user == null ? "" : c.url(user.getString("HeadIco")));
        person.put("TelNum", user == null ? "" : user.getString("LoginName"));
        return person;
    }
}
