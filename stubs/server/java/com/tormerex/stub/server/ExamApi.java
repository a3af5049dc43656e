// A stand-in for the app's business server: exams and exam results.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * mExam/*. Exams are rows of the table "exams" (the ExamManListBean's fields; MainExaminer and ExecutorIds lists of
 * {userId, userName}). One user's sitting of an exam is a row of "examResults": {ExaminationId, PapersId, UserId, PassLine,
 * ExactLength, SuggestionExactLength, Questions: [{Id, Stem, PapersQuestionType, FullScore, Answer, AnswerContent}]}.
 */
public final class ExamApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("mExam/GetExamResultByExamAndUser", this::result);
        routes.user("mExam/GetExamErrorByExamAndUser", this::questions);
        routes.user("mExam/PermissionValidation", this::permission);
        routes.user("mExam/GetExaminationList", this::list);
    }

    private static JSONObject sitting(Call c, String examId) {
        for (JSONObject row : c.state.where("examResults", "ExaminationId", examId)) {
            if (State.sameValue(row.getString("UserId"), c.p("targetUserId"))) {
                return row;
            }
        }
        throw Call.fail("该考生未参加本次考试");
    }

    /** 1 answered right, 2 answered wrong, 0 not answered. */
    private static int mark(JSONObject question) {
        String given = question.getString("AnswerContent");
        if (given == null || given.isEmpty()) {
            return 0;
        }
        return given.equals(question.getString("Answer")) ? 1 : 2;
    }

    /** The result of the sitting, scored from its answers, as ExamResultBean. */
    private Object result(Call c) {
        JSONObject row = sitting(c, c.required("ExaminationId"));
        JSONObject result = StartApi.copy(row, "ExaminationId", "PassLine", "ExactLength", "SuggestionExactLength");
        int[] counts = new int[3];
        int score = 0;
        JSONArray questions = row.getJSONArray("Questions");
        for (Object q : questions) {
            int mark = mark((JSONObject) q);
            counts[mark]++;
            score += mark == 1 ? ((JSONObject) q).getIntValue("FullScore") : 0;
        }
        result.put("Score", score);
        result.put("RightNum", counts[1]);
        result.put("ErrorNum", counts[2]);
        result.put("NoAnswerNum", counts[0]);
        result.put("CorrectRate", questions.isEmpty() ? 0 : counts[1] * 100 / questions.size());
        result.put("IsPass", score > 0 && score >= row.getFloatValue("PassLine") ? 1 : 0);
        return result;
    }

    /** The questions of the sitting, each marked right or wrong, as ExaminationQuestion. */
    private Object questions(Call c) {
        JSONObject row = sitting(c, c.required("ExamId"));
        JSONArray result = new JSONArray();
        for (Object q : row.getJSONArray("Questions")) {
            JSONObject question = (JSONObject) ((JSONObject) q).clone();
            question.put("PapersId", row.getString("PapersId"));
            question.put("PapersQuestionId", question.getString("Id"));
            question.put("IsRightAndWrong", mark(question));
            question.put("Score", mark(question) == 1 ? question.getIntValue("FullScore") : 0);
            result.add(question);
        }
        return c.page(result);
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
