// A stand-in for the app's business server: exams.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * mExam/PermissionValidation and mExam/GetExaminationList. Exams are rows of the table "exams" (the
 * ExamManListBean's fields; MainExaminer and ExecutorIds lists of {userId, userName}).
 */
public final class ExamApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("mExam/PermissionValidation", this::permission);
        routes.user("mExam/GetExaminationList", this::list);
    }

    private static boolean among(JSONObject exam, String list, String userId) {
        JSONArray users = exam.getJSONArray(list);
        for (int i = 0; users != null && i < users.size(); i++) {
            if (userId.equals(users.getJSONObject(i).getString("userId"))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the asking user may organise exams (a role that manages templates) and marks any (ExamPermissionBean). */
    private Object permission(Call c) {
        boolean examiner = false;
        for (JSONObject exam : c.state.table("exams")) {
            examiner |= among(exam, "MainExaminer", c.user.getString("Id"));
        }
        JSONObject permission = new JSONObject();
        permission.put("IsCanCreate", c.state.role(c.user).getJSONArray("Permissions").contains("ManageTemplate"));
        permission.put("IsExaminer", examiner);
        return permission;
    }

    /** A page of the exams the asking user takes, marks or created, newest start first (ExamManListBean). */
    private Object list(Call c) {
        String me = c.user.getString("Id");
        List<JSONObject> exams = new ArrayList<>();
        for (JSONObject exam : c.state.table("exams")) {
            boolean executor = among(exam, "ExecutorIds", me);
            boolean examiner = among(exam, "MainExaminer", me);
            boolean creator = me.equals(exam.getString("CreatorId"));
            if (executor || examiner || creator) {
                JSONObject item = (JSONObject) exam.clone();
                item.put("isExecutor", executor);
                item.put("isExaminer", examiner);
                item.put("isCreator", creator);
                item.put("ExamNum", exam.getJSONArray("ExecutorIds").size());
                exams.add(item);
            }
        }
        exams.sort((a, b) -> b.getString("StartTime").compareTo(a.getString("StartTime")));
        return c.page(exams);
    }
}
