// A stand-in for the app's business server: notices sent to chosen colleagues.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Notice/*. Notices are rows of the table "notice": {Id, Title, Content,
 * CreatorId, SendTime, NoticeType, ReceiverIds, ReadBy (ids of who read it), Replies ({Id, UserId, Content,
 * CreateTime}), CloudDiskIds (the cloud disk files attached), Pics (the pictures sent as "image": Image rows)}.
 */
public final class NoticeApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("Notice/GetNotices", this::notices);
        routes.user("Notice/DeleteNotice", this::delete);
        routes.user("Notice/CreateNotice", this::create);
        routes.user("Notice/UpdateNotice", this::update);
        routes.user("Notice/GetRecieveUsers", this::receivers);
        routes.user("Notice/GetNoticeDetail", this::detail);
        routes.user("Notice/ReplyNotice", this::reply);
    }

    private static JSONArray list(Call c, String key) {
        return c.param(key).isEmpty() ? new JSONArray() : JSONArray.parseArray(c.param(key));
    }

    /** Title, content, type and the chosen receivers (targetUserIds) of the form, into the notice. */
    private static void fill(Call c, JSONObject notice) {
        notice.put("Title", c.required("title"));
        notice.put("Content", c.required("content"));
        if (!c.param("noticeType").isEmpty()) {
            notice.put("NoticeType", c.intParam("noticeType", 1));
        }
        JSONArray to = list(c, "targetUserIds");
        if (!to.isEmpty()) {
            notice.put("ReceiverIds", to);
        }
        notice.put("CloudDiskIds", list(c, "cloudDiskId"));
        notice.put("Pics", list(c, "image"));
    }

    /** A new notice from the asking user, answered as the NoticeDetail the list shows. */
    private Object create(Call c) {
        c.once();
        if (list(c, "targetUserIds").isEmpty()) {
            throw Call.fail("请选择发布范围");
        }
        JSONObject notice = new JSONObject();
        notice.put("CreatorId", c.user.getString("Id"));
        notice.put("SendTime", State.now());
        notice.put("ReadBy", new JSONArray());
        notice.put("Replies", new JSONArray());
        fill(c, notice);
        c.state.insert("notice", notice);
        Notices.push(c.state, notice.getJSONArray("ReceiverIds").stream().filter(id -> !State.sameValue(id, notice.get("CreatorId"))).toList(),
                "P100020000", 1, notice.getString("Id"), notice.getString("Title"));
        JSONObject detail = StartApi.copy(notice, "Id", "Title", "Content", "SendTime", "NoticeType");
        detail.put("CreatorName", c.user.getString("UserName"));
        detail.put("AimedUserId", c.user.getString("Id"));
        detail.put("DataTime", notice.getString("SendTime"));
        detail.put("IsDelete", true);
        return detail;
    }

    private static JSONObject own(Call c) {
        JSONObject notice = c.state.find("notice", "Id", c.required("noticeId"));
        if (notice == null) {
            throw Call.fail("通知不存在");
        }
        return notice;
    }

    /** Changes the sender's own notice. */
    private Object update(Call c) {
        c.once();
        JSONObject notice = own(c);
        if (!State.sameValue(notice.getString("CreatorId"), c.user.getString("Id"))) {
            throw Call.fail("只有发布人可以修改该通知");
        }
        fill(c, notice);
        return "修改成功";
    }

    /** The receivers of the notice (NoticeUser); with "readStatus" 1 those who read it, with 0 the others. */
    private Object receivers(Call c) {
        JSONArray users = new JSONArray();
        JSONObject notice = own(c);
        for (Object id : notice.getJSONArray("ReceiverIds")) {
            if (!c.param("readStatus").isEmpty() && notice.getJSONArray("ReadBy").contains(id) != (c.intParam("readStatus", 0) == 1)) {
                continue;
            }
            JSONObject row = c.state.user(String.valueOf(id));
            JSONObject user = new JSONObject();
            user.put("Id", id);
            user.put("Name", row == null ? "" : row.getString("UserName"));
            user.put("HeadIcon", row == null ? "" : row.getString("HeadIco"));
            users.add(user);
        }
        return users;
    }

    /**
     * The notices the asking user sent or received, newest first (a list of NoticeDetail), with
     * "KeyWord" those whose title or content holds it: with
     * "dataTime" the "rows" sent before it, else the page "page" asks for.
     */
    private Object notices(Call c) {
        String me = c.user.getString("Id");
        String before = c.param("dataTime");
        String keyWord = c.param("KeyWord");
        List<JSONObject> notices = new ArrayList<>();
        for (JSONObject notice : c.state.table("notice")) {
            boolean mine = State.sameValue(notice.getString("CreatorId"), me);
            if (!mine && !notice.getJSONArray("ReceiverIds").contains(me)
                    || !before.isEmpty() && notice.getString("SendTime").compareTo(before) >= 0) {
                continue;
            }
            if (!keyWord.isEmpty() && !notice.getString("Title").contains(keyWord) && !notice.getString("Content").contains(keyWord)) {
                continue;
            }
            JSONObject detail = StartApi.copy(notice, "Id", "Title", "Content", "SendTime", "NoticeType");
            JSONObject creator = c.state.user(notice.getString("CreatorId"));
            detail.put("CreatorName", creator == null ? "" : creator.getString("UserName"));
            detail.put("AimedUserId", notice.getString("CreatorId"));
            detail.put("DataTime", notice.getString("SendTime"));
            detail.put("IsReaded", mine || notice.getJSONArray("ReadBy").contains(me) ? "1" : "0");
            detail.put("IsDelete", mine);
            detail.put("ReplyCount", notice.getJSONArray("Replies").size());
            detail.put("ReadNum", notice.getJSONArray("ReadBy").size());
            detail.put("UnReadNum", notice.getJSONArray("ReceiverIds").size() - notice.getJSONArray("ReadBy").size());
            detail.put("IsHaveCloudDiskFile", !CloudDiskApi.files(c, notice.getJSONArray("CloudDiskIds")).isEmpty());
            JSONArray pics = new JSONArray();
            for (Object pic : notice.getJSONArray("Pics") == null ? new JSONArray() : notice.getJSONArray("Pics")) {
                JSONObject image = (JSONObject) ((JSONObject) pic).clone();
                image.put("Url", c.url(FeedApi.stored("notice", image.getString("Url"))));
                image.put("MinUrl", c.url(FeedApi.stored("notice", image.getString("MinUrl"))));
                pics.add(image);
            }
            detail.put("Pics", pics);
            notices.add(detail);
        }
        notices.sort((a, b) -> b.getString("SendTime").compareTo(a.getString("SendTime")));
        if (before.isEmpty()) {
            return c.page(notices);
        }
        return notices.subList(0, Math.min(notices.size(), c.intParam("rows", notices.size())));
    }

    /** Deletes the notice "noticeId"; only its sender may. */
    private Object delete(Call c) {
        JSONObject notice = c.state.find("notice", "Id", c.required("noticeId"));
        if (notice == null) {
            throw Call.fail("通知不存在");
        }
        if (!State.sameValue(notice.getString("CreatorId"), c.user.getString("Id"))) {
            throw Call.fail("只有发布人可以删除该通知");
        }
        c.state.table("notice").remove(notice);
        return "删除成功";
    }

    /**
     * The notice "noticeId" as NoticeDetail, with its replies, attachments, receivers' names and read
     * counts; a receiver who asks has read it. A deleted notice answers the empty Id.
     */
    private Object detail(Call c) {
        String me = c.user.getString("Id");
        JSONObject notice = c.state.find("notice", "Id", c.required("noticeId"));
        JSONObject detail = new JSONObject();
        if (notice == null) {
            detail.put("Id", "00000000-0000-0000-0000-000000000000");
            return detail;
        }
        JSONArray readBy = notice.getJSONArray("ReadBy");
        if (notice.getJSONArray("ReceiverIds").contains(me) && !readBy.contains(me)) {
            readBy.add(me);
        }
        detail = StartApi.copy(notice, "Id", "Title", "Content", "SendTime", "NoticeType");
        JSONObject creator = c.state.user(notice.getString("CreatorId"));
        detail.put("CreatorName", creator == null ? "" : creator.getString("UserName"));
        detail.put("IsDelete", State.sameValue(notice.getString("CreatorId"), me));
        detail.put("ReadNum", readBy.size());
        detail.put("UnReadNum", notice.getJSONArray("ReceiverIds").size() - readBy.size());
        List<String> names = new ArrayList<>();
        for (Object id : notice.getJSONArray("ReceiverIds")) {
            JSONObject user = c.state.user(String.valueOf(id));
            names.add(user == null ? "" : user.getString("UserName"));
        }
        detail.put("SendRange", String.join("，", names));
        JSONArray replies = new JSONArray();
        for (Object o : notice.getJSONArray("Replies")) {
            JSONObject reply = StartApi.copy((JSONObject) o, "Id", "UserId", "Content", "CreateTime");
            JSONObject user = c.state.user(reply.getString("UserId"));
            if (user != null) {
                reply.put("UserName", user.getString("UserName"));
                reply.put("HeadImg", user.getString("HeadIco"));
                reply.put("PositionName", c.state.nameOf("positions", user.getString("PositionId")));
                reply.put("TenantName", c.state.nameOf("tenants", user.getString("TenantId")));
            }
            replies.add(reply);
        }
        detail.put("Replies", replies);
        detail.put("CloudDisk", CloudDiskApi.files(c, notice.getJSONArray("CloudDiskIds")));
        return detail;
    }

    /** A reply ("content") to the notice "noticeId" from its sender or one of its receivers. */
    private Object reply(Call c) {
        JSONObject notice = own(c);
        String me = c.user.getString("Id");
        if (!State.sameValue(notice.getString("CreatorId"), me) && !notice.getJSONArray("ReceiverIds").contains(me)) {
            throw Call.fail("您不在该通知的发布范围内");
        }
        JSONObject reply = new JSONObject();
        reply.put("Id", State.newId());
        reply.put("UserId", me);
        reply.put("Content", c.required("content"));
        reply.put("CreateTime", State.now());
        notice.getJSONArray("Replies").add(reply);
        return "回复成功";
    }
}
