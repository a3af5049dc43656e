// A stand-in for the app's business server: notices sent to chosen colleagues.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Notice/GetNotices and Notice/DeleteNotice. Notices are rows of the table "notice": {Id, Title, Content,
 * CreatorId, SendTime, NoticeType, ReceiverIds, ReadBy (ids of who read it), Replies}.
 */
public final class NoticeApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("Notice/GetNotices", this::notices);
        routes.user("Notice/DeleteNotice", this::delete);
    }

    /**
     * The notices the asking user sent or received, newest first (a list of NoticeDetail): with
     * "dataTime" the "rows" sent before it, else the page "page" asks for.
     */
    private Object notices(Call c) {
        String me = c.user.getString("Id");
        String before = c.p("dataTime");
        List<JSONObject> notices = new ArrayList<>();
        for (JSONObject notice : c.state.table("notice")) {
            boolean mine = State.sameValue(notice.getString("CreatorId"), me);
            if (!mine && !notice.getJSONArray("ReceiverIds").contains(me)
                    || !before.isEmpty() && notice.getString("SendTime").compareTo(before) >= 0) {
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
            detail.put("IsHaveCloudDiskFile", false);
            detail.put("Pics", new JSONArray());
            notices.add(detail);
        }
        notices.sort((a, b) -> b.getString("SendTime").compareTo(a.getString("SendTime")));
        if (before.isEmpty()) {
            return c.page(notices);
        }
        return notices.subList(0, Math.min(notices.size(), c.i("rows", notices.size())));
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
}
