package com.tormerex.cloud.medalTask;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.email.PartSupport;

/** What the medal task tests share: a list's row by its text, a user's record of a task on a day. */
final class MedalTaskSupport {

    /** The row of the list that shows text, built by its adapter. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (PartSupport.texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    /** Each test starts from days without records: the tests share one stand-in. */
    static void clearRecords() throws Exception {
        PartSupport.state().table("taskRecords").clear();
        PartSupport.state().table("taskComments").clear();
    }

    /** A record of the user's task on a day, in this state. */
    static JSONObject insertRecord(int taskId, String userId, String day, int state) throws Exception {
        JSONObject record = new JSONObject();
        record.put("TaskId", taskId);
        record.put("UserId", userId);
        record.put("Day", day);
        record.put("State", state);
        return PartSupport.state().insert("taskRecords", record);
    }

    static JSONObject record(String taskId, String userId, String day) throws Exception {
        for (JSONObject record : PartSupport.state().where("taskRecords", "TaskId", taskId)) {
            if (record.getString("UserId").equals(userId) && record.getString("Day").equals(day)) {
                return record;
            }
        }
        return null;
    }
}
