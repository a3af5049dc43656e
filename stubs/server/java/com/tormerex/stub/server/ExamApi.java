// A stand-in for the app's business server: exams and exam results.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * mExam/*. Exams are rows of the table "exams" (the ExamManListBean's fields; MainExaminer and ExecutorIds lists of
 * {userId, userName}). One user's sitting of an exam is a row of "examResults": {ExaminationId, PapersId, UserId, PassLine,
 * ExactLength, SuggestionExactLength, Questions: [{Id, Stem, PapersQuestionType, FullScore, Answer, AnswerContent}], Committed}.
 * An exam's own "Questions" (its paper, options in PapersQuestionOptionList) are copied into a sitting when the user starts.
 * Choice questions (type 1, 2) are scored against Answer; subjective ones (type 3) keep the marker's MarkScore and
 * the examiners' comments (questionCommentList). The bank's questions are rows of "questions" (by ClassId of
 * "questionClasses"); a paper of "papers" {PapersId, PapersName, TypeId, TypeName, QuestionIds} names bank questions,
 * copied into an exam organized from it.
 */
public final class ExamApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("mExam/GetExamResultByExamAndUser", this::result);
        routes.user("mExam/GetExamErrorByExamAndUser", this::questions);
        routes.user("mExam/PermissionValidation", this::permission);
        routes.user("mExam/GetExaminationList", this::list);
        routes.user("mExam/StartExamination", this::start);
        routes.user("mExam/CommitExamination", this::commit);
        routes.user("mExam/DeleteExaminationNew", this::deleteRecord);
        routes.user("mExam/DeleteExamination", this::delete);
        routes.user("mExam/GetExamResultSortByExam", this::ranking);
        routes.user("mExam/GetExamQuestionBankClass", this::classes);
        routes.user("mExam/GetExaminationStatuByPager", this::statuses);
        routes.user("mExam/GetWaitScoreExamQuestionByExamAndUser", this::toMark);
        routes.user("mExam/TakeScoreByExamAndUser", this::takeScore);
        routes.user("mExam/GetExamReportByExam", this::report);
        routes.user("mExam/GetAnalyseByHqTenant", this::analyses);
        routes.user("mExam/StartRandomPractice", this::randomPractice);
        routes.user("mExam/StartSpecialPractice", this::specialPractice);
        routes.user("mExam/StartWrongPractice", this::wrongPractice);
        routes.user("mExam/CommitPracticeNew", this::commitPractice);
        routes.user("mExam/GetPapersListByAllTypes", this::papers);
        routes.user("mExam/GetRandomQuestion", this::randomQuestions);
        routes.user("mExam/CreateExamination", this::create);
        routes.user("mExam/UpExamination", this::update);
        routes.user("mExam/GetExamQuestionResultByExam", this::questionResults);
        routes.user("mExam/GetDetailResultByExamQuestion", this::questionDetail);
        routes.user("mExam/GetAnalyseByTenant", c -> analysesOf(c, c.required("targetTenantId")));
        routes.user("mExam/GetAnalyseDetailByTenant", this::tenantDetail);
        routes.user("mExam/CommentByExamAndUser", this::comment);
        routes.user("mExam/DeleteCommentByExamAndUser", this::deleteComment);
    }

    private static JSONObject sitting(Call c, String examId) {
        JSONObject row = sittingOf(c.state, examId, c.param("targetUserId"));
        if (row == null) {
            throw Call.fail("该考生未参加本次考试");
        }
        return row;
    }

    static JSONObject sittingOf(State state, String examId, String userId) {
        for (JSONObject row : state.where("examResults", "ExaminationId", examId)) {
            if (State.sameValue(row.getString("UserId"), userId)) {
                return row;
            }
        }
        return null;
    }

    private static JSONObject exam(Call c, String id) {
        JSONObject exam = c.state.find("exams", "Id", id);
        if (exam == null) {
            throw Call.fail("该考试已不存在");
        }
        return exam;
    }

    /** 1 answered right, 2 answered wrong, 0 not answered; a multiple choice in any order. */
    private static int mark(JSONObject question) {
        String given = question.getString("AnswerContent");
        if (given == null || given.isEmpty()) {
            return 0;
        }
        if (question.getIntValue("PapersQuestionType") == 3) {
            return question.getIntValue("MarkScore") > 0 ? 1 : 2;
        }
        return choices(given).equals(choices(question.getString("Answer"))) ? 1 : 2;
    }

    private static TreeSet<String> choices(String answer) {
        return new TreeSet<>(Arrays.asList(String.valueOf(answer).split(",")));
    }

    private static TreeSet<Integer> letters(String answer) {
        TreeSet<Integer> letters = new TreeSet<>();
        String.valueOf(answer).replace(",", "").chars().forEach(letters::add);
        return letters;
    }

    private static int scoreOf(JSONObject question) {
        if (question.getIntValue("PapersQuestionType") == 3) {
            return question.getIntValue("MarkScore");
        }
        return mark(question) == 1 ? question.getIntValue("FullScore") : 0;
    }

    static int score(JSONObject sitting) {
        int score = 0;
        for (Object q : sitting.getJSONArray("Questions")) {
            score += scoreOf((JSONObject) q);
        }
        return score;
    }

    /** The time a sitting took (ExactLength, in seconds) in whole minutes, a minute begun counted, as the screens show it. */
    static int minutes(JSONObject sitting) {
        return (sitting.getIntValue("ExactLength") + 59) / 60;
    }

    /** Whether a handed-in sitting still has a subjective answer that no marker scored. */
    static boolean waitsForMarking(JSONObject sitting) {
        for (Object q : sitting.getJSONArray("Questions")) {
            JSONObject question = (JSONObject) q;
            if (question.getIntValue("PapersQuestionType") == 3 && !question.containsKey("MarkScore")
                    && mark(question) != 0) {
                return true;
            }
        }
        return false;
    }

    /** The result of the sitting, scored from its answers, as ExamResultBean. */
    private Object result(Call c) {
        return resultOf(sitting(c, c.required("ExaminationId")));
    }

    private static JSONObject resultOf(JSONObject row) {
        JSONObject result = StartApi.copy(row, "ExaminationId", "PassLine", "ExactLength", "SuggestionExactLength");
        int[] counts = new int[3];
        int score = score(row);
        JSONArray questions = row.getJSONArray("Questions");
        for (Object q : questions) {
            counts[mark((JSONObject) q)]++;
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
            question.put("Score", scoreOf(question));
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

    /**
     * A page of the exams the asking user takes, marks or created whose name holds keyWord, newest start first (ExamManListBean);
     * with relationType 1 only those of the training task relationId on the paper PapersId (with apprenticeId only those that apprentice takes).
     */
    private Object list(Call c) {
        String me = c.user.getString("Id");
        String apprentice = c.param("apprenticeId");
        List<JSONObject> exams = new ArrayList<>();
        for (JSONObject exam : c.state.table("exams")) {
            boolean executor = among(exam, "ExecutorIds", me);
            boolean examiner = among(exam, "MainExaminer", me);
            boolean creator = me.equals(exam.getString("CreatorId"));
            JSONArray deleted = exam.getJSONArray("DeletedBy");
            boolean ended = State.now().compareTo(exam.getString("EndTime")) >= 0;
            // QueryType 1: the exams I take; 2: those I took, ended; 3: those I organise or mark; 4: those I marked, ended
            String query = c.param("QueryType");
            boolean wanted = query.equals("1") ? executor : query.equals("2") ? executor && ended
                    : query.equals("3") ? creator || examiner : query.equals("4") ? examiner && ended : executor || examiner || creator;
            boolean related = c.intParam("relationType", -1) != 1 || exam.getIntValue("RelationType") == 1 && State.sameValue(exam.getString("RelationId"), c.param("relationId"))
                    && State.sameValue(exam.getString("PapersId"), c.param("PapersId")) && (apprentice.isEmpty() || among(exam, "ExecutorIds", apprentice));
            if (wanted && related && (deleted == null || !deleted.contains(me)) && exam.getString("ExamName").contains(c.param("keyWord").trim())) {
                exams.add(item(c.state, exam, me, executor, examiner, creator));
            }
        }
        exams.sort((a, b) -> b.getString("StartTime").compareTo(a.getString("StartTime")));
        return c.page(exams);
    }

    /** An exam as the list shows it to this user: its status by the time, the user's sitting and the counts. */
    private static JSONObject item(State state, JSONObject exam, String me, boolean executor, boolean examiner, boolean creator) {
        JSONObject item = (JSONObject) exam.clone();
        item.remove("Questions");
        item.put("isExecutor", executor);
        item.put("isExaminer", examiner);
        item.put("isCreator", creator);
        String now = State.now();
        int status = now.compareTo(exam.getString("StartTime")) < 0 ? 0 : now.compareTo(exam.getString("EndTime")) < 0 ? 1 : 2;
        int handedIn = 0, waiting = 0, passed = 0, subjective = 0, radio = 0, checkbox = 0;
        for (JSONObject sitting : state.where("examResults", "ExaminationId", exam.getString("Id"))) {
            if (sitting.getBooleanValue("Committed")) {
                handedIn++;
                waiting += waitsForMarking(sitting) ? 1 : 0;
                passed += score(sitting) >= sitting.getFloatValue("PassLine") ? 1 : 0;
            }
        }
        JSONObject mine = sittingOf(state, exam.getString("Id"), me);
        item.put("IsTakeExam", mine != null && mine.getBooleanValue("Committed"));
        if (executor && item.getBooleanValue("IsTakeExam")) {
            status = waitsForMarking(mine) ? 4 : 3;
            item.put("CurrentScore", score(mine));
            item.put("ExactLength", mine.getIntValue("ExactLength"));
        }
        JSONArray questions = exam.getJSONArray("Questions");
        for (int i = 0; questions != null && i < questions.size(); i++) {
            int type = questions.getJSONObject(i).getIntValue("PapersQuestionType");
            radio += type == 1 ? 1 : 0;
            checkbox += type == 2 ? 1 : 0;
            subjective += type == 3 ? 1 : 0;
        }
        item.put("Status", status);
        item.put("ExamNum", handedIn);
        item.put("NoExamNum", exam.getJSONArray("ExecutorIds").size() - handedIn);
        item.put("WaitScoreNum", waiting);
        item.put("PassRate", handedIn == 0 ? "0" : String.valueOf(passed * 100 / handedIn));
        item.put("IsAnswer", subjective > 0 ? 1 : 2);
        item.put("RadioCount", radio);
        item.put("CheckboxCount", checkbox);
        item.put("QuestionCount", subjective);
        return item;
    }

    /** Starts (or resumes) the caller's sitting of an exam under way: its questions without their answers (ExaminationInfo). */
    private Object start(Call c) {
        JSONObject exam = exam(c, c.required("ExaminationId"));
        String me = c.user.getString("Id");
        if (!among(exam, "ExecutorIds", me)) {
            throw Call.fail("您不是本次考试的考试人");
        }
        String now = State.now();
        if (now.compareTo(exam.getString("StartTime")) < 0 || now.compareTo(exam.getString("EndTime")) >= 0) {
            throw Call.fail("不在考试时间内");
        }
        JSONObject sitting = sittingOf(c.state, exam.getString("Id"), me);
        if (sitting != null && sitting.getBooleanValue("Committed")) {
            throw Call.fail("您已交卷");
        }
        if (sitting == null) {
            sitting = StartApi.copy(exam, "PapersId", "PassLine");
            sitting.put("ExaminationId", exam.getString("Id"));
            sitting.put("UserId", me);
            sitting.put("SuggestionExactLength", exam.getIntValue("ExactLength"));
            sitting.put("Questions", exam.getJSONArray("Questions").clone());
            sitting.put("Committed", false);
            c.state.insert("examResults", sitting);
        }
        JSONArray questions = new JSONArray();
        for (Object q : exam.getJSONArray("Questions")) {
            JSONObject question = (JSONObject) ((JSONObject) q).clone();
            question.remove("Answer");
            questions.add(question);
        }
        JSONObject info = StartApi.copy(exam, "StartTime", "EndTime");
        info.put("PapersQuestionList", questions);
        info.put("PapersQuestionAllCount", questions.size());
        info.put("ExaminationExecuteState", 1);
        return info;
    }

    /** Hands in the caller's answers; the answer is the scored result (ExamResultBean). */
    private Object commit(Call c) {
        JSONObject exam = exam(c, c.required("ExaminationId"));
        JSONObject sitting = sittingOf(c.state, exam.getString("Id"), c.user.getString("Id"));
        if (sitting == null) {
            throw Call.fail("您还没有开始本次考试");
        }
        if (sitting.getBooleanValue("Committed")) {
            throw Call.fail("您已交卷");
        }
        JSONArray answers = JSONArray.parseArray(c.required("PapersQuestionAnswerList"));
        JSONArray questions = new JSONArray();
        for (Object q : sitting.getJSONArray("Questions")) {
            JSONObject question = (JSONObject) ((JSONObject) q).clone();
            for (int i = 0; i < answers.size(); i++) {
                if (question.getString("Id").equals(answers.getJSONObject(i).getString("PapersQuestionId"))) {
                    question.put("AnswerContent", answers.getJSONObject(i).getString("AnswerContent"));
                }
            }
            questions.add(question);
        }
        sitting.put("Questions", questions);
        sitting.put("ExactLength", c.intParam("ExactLength", 0));
        sitting.put("Committed", true);
        sitting.put("CommitTime", State.now());
        JSONObject result = resultOf(sitting);
        result.put("IsShowAns", exam.getIntValue("IsShowAns"));
        result.put("IsAnalysis", exam.getIntValue("IsAnalysis"));
        return result;
    }

    /** Takes an exam out of the caller's own list (the record stays for the others). */
    private Object deleteRecord(Call c) {
        JSONObject exam = exam(c, c.required("ExamId"));
        JSONArray deleted = exam.getJSONArray("DeletedBy");
        if (deleted == null) {
            exam.put("DeletedBy", deleted = new JSONArray());
        }
        deleted.add(c.user.getString("Id"));
        return "删除成功";
    }

    /** Deletes the creator's exams that have not started (Id: a JSON array of ids). */
    private Object delete(Call c) {
        for (Object id : JSONArray.parseArray(c.required("Id"))) {
            JSONObject exam = exam(c, String.valueOf(id));
            if (!c.user.getString("Id").equals(exam.getString("CreatorId"))) {
                throw Call.fail("只有创建者可以删除考试");
            }
            c.state.table("exams").remove(exam);
        }
        return "删除成功";
    }

    /** The handed-in sittings of an exam, best score first, then the shorter time (ExamSort). */
    private Object ranking(Call c) {
        List<JSONObject> sorts = new ArrayList<>();
        for (JSONObject sitting : c.state.where("examResults", "ExaminationId", c.required("ExaminationId"))) {
            if (!sitting.getBooleanValue("Committed") && sitting.containsKey("Committed")) {
                continue;
            }
            JSONObject user = c.state.user(sitting.getString("UserId"));
            JSONObject sort = new JSONObject();
            sort.put("UserId", sitting.getString("UserId"));
            sort.put("ExecutorId", sitting.getString("UserId"));
            sort.put("UserName", user == null ? "" : user.getString("UserName"));
            sort.put("Score", String.valueOf(score(sitting)));
            sort.put("Seconds", sitting.getIntValue("ExactLength"));
            sort.put("ExactLength", String.valueOf(minutes(sitting)));
            sorts.add(sort);
        }
        sorts.sort((a, b) -> a.getIntValue("Score") != b.getIntValue("Score") ? b.getIntValue("Score") - a.getIntValue("Score")
                : a.getIntValue("Seconds") - b.getIntValue("Seconds"));
        return sorts;
    }

    /** The question bank's classes with their question counts by type (ExamType). */
    private Object classes(Call c) {
        List<JSONObject> classes = new ArrayList<>();
        String[] names = {"单选题", "多选题", "问答题"};
        for (JSONObject row : c.state.table("questionClasses")) {
            List<JSONObject> questions = c.state.where("questions", "ClassId", row.getString("ClassId"));
            JSONObject type = StartApi.copy(row, "ClassId", "ClassName");
            type.put("QuestionCount", questions.size());
            JSONArray byType = new JSONArray();
            for (int t = 1; t <= 3; t++) {
                int n = 0;
                for (JSONObject q : questions) {
                    n += q.getIntValue("PapersQuestionType") == t ? 1 : 0;
                }
                JSONObject count = new JSONObject();
                count.put("TypeNum", t);
                count.put("TypeName", names[t - 1]);
                count.put("QuestionCount", n);
                byType.add(count);
            }
            type.put("QuestionType", byType);
            classes.add(type);
        }
        return c.page(classes);
    }

    /** Practice questions, answers included (the app checks them at once), as ExaminationInfo. */
    private static JSONObject practice(List<JSONObject> questions, int total) {
        JSONObject info = new JSONObject();
        info.put("PapersQuestionList", questions);
        info.put("PapersQuestionAllCount", total);
        return info;
    }

    private Object randomPractice(Call c) {
        List<JSONObject> questions = new ArrayList<>(c.state.table("questions"));
        java.util.Collections.shuffle(questions);
        questions = questions.subList(0, Math.min(10, questions.size()));
        return practice(questions, questions.size());
    }

    /** The questions of the chosen classes (ClassIds: a JSON array), a page at a time. */
    private Object specialPractice(Call c) {
        JSONArray classIds = JSONArray.parseArray(c.required("ClassIds"));
        List<JSONObject> questions = new ArrayList<>();
        for (JSONObject q : c.state.table("questions")) {
            if (classIds.contains(q.getString("ClassId"))) {
                questions.add(q);
            }
        }
        return practice(c.page(questions), questions.size());
    }

    /** The questions whose last practice answer by the user was wrong. */
    private Object wrongPractice(Call c) {
        String userId = c.param("targetUserId").isEmpty() ? c.user.getString("Id") : c.param("targetUserId");
        java.util.Map<String, Boolean> last = new java.util.LinkedHashMap<>();
        for (JSONObject answer : c.state.where("practiceAnswers", "UserId", userId)) {
            last.put(answer.getString("PapersQuestionId"), answer.getBooleanValue("Right"));
        }
        List<JSONObject> questions = new ArrayList<>();
        for (java.util.Map.Entry<String, Boolean> e : last.entrySet()) {
            JSONObject q = c.state.find("questions", "Id", e.getKey());
            if (!e.getValue() && q != null) {
                questions.add(q);
            }
        }
        return practice(questions, questions.size());
    }

    /** Keeps a practice answer, marked right or wrong against the bank's answer. */
    private Object commitPractice(Call c) {
        for (Object a : JSONArray.parseArray(c.required("PapersQuestionAnswerList"))) {
            JSONObject given = (JSONObject) a;
            JSONObject q = c.state.find("questions", "Id", given.getString("PapersQuestionId"));
            if (q == null) {
                throw Call.fail("该题目已不存在");
            }
            JSONObject answer = StartApi.copy(given, "PapersQuestionId", "AnswerContent");
            answer.put("UserId", c.user.getString("Id"));
            answer.put("PapersId", c.param("PapersId"));
            // a multiple choice comes as its letters run together ("AC")
            answer.put("Right", letters(given.getString("AnswerContent")).equals(letters(q.getString("Answer"))));
            answer.put("Time", State.now());
            c.state.insert("practiceAnswers", answer);
        }
        return "提交成功";
    }

    /** The takers of an exam by state (ExamStatisticsBean): not started, answering, handed in (scored or waiting for marking). */
    private Object statuses(Call c) {
        JSONObject exam = exam(c, c.required("ExamId"));
        JSONArray notStarted = new JSONArray(), answering = new JSONArray(), handedIn = new JSONArray(), scored = new JSONArray(), waiting = new JSONArray();
        boolean subjective = false;
        for (Object q : exam.getJSONArray("Questions")) {
            subjective |= ((JSONObject) q).getIntValue("PapersQuestionType") == 3;
        }
        for (Object e : exam.getJSONArray("ExecutorIds")) {
            JSONObject taker = (JSONObject) ((JSONObject) e).clone();
            JSONObject user = c.state.user(taker.getString("userId"));
            taker.put("OrgName", user == null ? "" : c.state.nameOf("orgs", user.getString("OrgId")));
            JSONObject sitting = sittingOf(c.state, exam.getString("Id"), taker.getString("userId"));
            if (sitting == null) {
                notStarted.add(taker);
            } else if (!sitting.getBooleanValue("Committed")) {
                answering.add(taker);
            } else {
                taker.put("Score", score(sitting));
                taker.put("TakeTime", minutes(sitting));
                handedIn.add(taker);
                (waitsForMarking(sitting) ? waiting : scored).add(taker);
            }
        }
        JSONObject statuses = new JSONObject();
        statuses.put("IsAnswer", subjective ? 1 : 2);
        statuses.put("NotExamUser", notStarted);
        statuses.put("InExamUser", answering);
        statuses.put("Handing", handedIn);
        JSONObject over = new JSONObject();
        over.put("Over", scored);
        over.put("Wait", waiting);
        statuses.put("OverExamUser", over);
        return statuses;
    }

    private static JSONObject markedSitting(Call c, String examId) {
        JSONObject exam = exam(c, examId);
        if (!among(exam, "MainExaminer", c.user.getString("Id"))) {
            throw Call.fail("只有主考官可以阅卷");
        }
        JSONObject sitting = sittingOf(c.state, examId, c.required("targetUserId"));
        if (sitting == null || !sitting.getBooleanValue("Committed")) {
            throw Call.fail("该考生还没有交卷");
        }
        return sitting;
    }

    /** A taker's answers to the subjective questions, each scored ("2") or not ("1") (ExamMarkBean). */
    private Object toMark(Call c) {
        JSONObject sitting = markedSitting(c, c.required("examinationId"));
        JSONArray papers = new JSONArray();
        for (Object q : sitting.getJSONArray("Questions")) {
            JSONObject question = (JSONObject) q;
            if (question.getIntValue("PapersQuestionType") == 3) {
                JSONObject paper = StartApi.copy(question, "Id", "Stem", "PapersQuestionType", "SerialNumber", "Keyword");
                paper.put("questionCommentList", question.containsKey("questionCommentList") ? question.get("questionCommentList") : new JSONArray());
                paper.put("ExaminationExecuteQuestionsId", question.getString("Id"));
                paper.put("Score", question.getIntValue("FullScore"));
                paper.put("Answer", question.getString("AnswerContent"));
                paper.put("IsTakeScore", question.containsKey("MarkScore") ? "2" : "1");
                paper.put("myScore", question.getString("MarkScore"));
                paper.put("readName", question.getString("MarkerName"));
                papers.add(paper);
            }
        }
        JSONObject bean = new JSONObject();
        bean.put("PapersQuestionList", papers);
        return bean;
    }

    /** Scores one subjective answer of a taker, at most the question's full score. */
    private Object takeScore(Call c) {
        JSONObject sitting = markedSitting(c, c.required("ExaminationId"));
        int score = c.intParam("score", -1);
        for (Object q : sitting.getJSONArray("Questions")) {
            JSONObject question = (JSONObject) q;
            if (question.getString("Id").equals(c.required("PapersQuestionId"))) {
                if (score < 0 || score > question.getIntValue("FullScore")) {
                    throw Call.fail("分数应在0到" + question.getIntValue("FullScore") + "之间");
                }
                question.put("MarkScore", score);
                question.put("MarkerName", c.user.getString("UserName"));
                return "打分成功";
            }
        }
        throw Call.fail("该题目已不存在");
    }

    /** The exam's report (ExaminationAnalysesDetail): takers passed, not passed and not taken, the pass rate over those who took it. */
    private Object report(Call c) {
        JSONObject exam = exam(c, c.required("ExaminationId"));
        JSONArray passed = new JSONArray(), failed = new JSONArray(), absent = new JSONArray();
        for (Object e : exam.getJSONArray("ExecutorIds")) {
            JSONObject taker = (JSONObject) e;
            JSONObject user = new JSONObject();
            user.put("UserId", taker.getString("userId"));
            user.put("UserName", taker.getString("userName"));
            JSONObject row = c.state.user(taker.getString("userId"));
            if (row != null) {
                user.put("UserIco", row.getString("HeadIco"));
                user.put("OrgName", c.state.nameOf("orgs", row.getString("OrgId")));
                user.put("PositionName", c.state.nameOf("positions", row.getString("PositionId")));
            }
            JSONObject sitting = sittingOf(c.state, exam.getString("Id"), taker.getString("userId"));
            if (sitting == null || !sitting.getBooleanValue("Committed")) {
                absent.add(user);
            } else {
                user.put("Score", String.valueOf(score(sitting)));
                user.put("UserTime", String.valueOf(minutes(sitting)));
                (score(sitting) >= exam.getFloatValue("PassLine") ? passed : failed).add(user);
            }
        }
        int taken = passed.size() + failed.size();
        JSONObject report = StartApi.copy(exam, "PapersId", "RelationType", "RelationId");
        report.put("ExaminationId", exam.getString("Id"));
        report.put("PapersName", exam.getString("ExamName"));
        report.put("PassUsers", passed);
        report.put("UnPassUsers", failed);
        report.put("UnExamUsers", absent);
        report.put("UserCount", exam.getJSONArray("ExecutorIds").size());
        report.put("ExamUserCount", taken);
        report.put("PassRate", String.valueOf(taken == 0 ? 0 : passed.size() * 100 / taken));
        report.put("Score", exam.getIntValue("FullScore"));
        report.put("PassScore", exam.getIntValue("PassLine"));
        return report;
    }

    /** Per exam, each store (tenant) of its takers: how many took it and the pass rate there; State 2 where no one took it. */
    private Object analyses(Call c) {
        return analysesOf(c, null);
    }

    /** The analyses rows of every exam, of one store only unless tenantId is null. */
    private static List<JSONObject> analysesOf(Call c, String tenantId) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject exam : c.state.table("exams")) {
            java.util.Map<String, int[]> byTenant = new java.util.LinkedHashMap<>();  // taken, passed
            for (Object e : exam.getJSONArray("ExecutorIds")) {
                String userId = ((JSONObject) e).getString("userId");
                JSONObject user = c.state.user(userId);
                int[] counts = byTenant.computeIfAbsent(user == null ? "" : user.getString("TenantId"), k -> new int[2]);
                JSONObject sitting = sittingOf(c.state, exam.getString("Id"), userId);
                if (sitting != null && sitting.getBooleanValue("Committed")) {
                    counts[0]++;
                    counts[1] += score(sitting) >= exam.getFloatValue("PassLine") ? 1 : 0;
                }
            }
            for (java.util.Map.Entry<String, int[]> tenant : byTenant.entrySet()) {
                if (tenantId != null && !State.sameValue(tenantId, tenant.getKey())) {
                    continue;
                }
                JSONObject row = new JSONObject();
                row.put("ExaminationId", exam.getString("Id"));
                row.put("PapersId", exam.getString("Id"));
                row.put("PapersName", exam.getString("ExamName"));
                row.put("TenantId", tenant.getKey());
                JSONObject t = c.state.tenant(tenant.getKey());
                row.put("TenantName", t == null ? "" : t.getString("Name"));
                int[] counts = tenant.getValue();
                row.put("ExamUserCount", counts[0]);
                row.put("PassRate", String.valueOf(counts[0] == 0 ? 0 : counts[1] * 100 / counts[0]));
                row.put("State", counts[0] == 0 ? 2 : 1);
                rows.add(row);
            }
        }
        return rows;
    }

    static List<JSONObject> bankQuestions(Call c, JSONArray ids) {
        List<JSONObject> questions = new ArrayList<>();
        for (Object id : ids) {
            JSONObject q = c.state.find("questions", "Id", String.valueOf(id));
            if (q == null) {
                throw Call.fail("该题目已不存在");
            }
            questions.add(q);
        }
        return questions;
    }

    /** The papers by type (Exam4PaperList), each with its question counts and full score from the bank's questions. */
    private Object papers(Call c) {
        java.util.Map<String, JSONObject> types = new java.util.LinkedHashMap<>();
        for (JSONObject paper : c.state.table("papers")) {
            JSONObject type = types.computeIfAbsent(paper.getString("TypeId"), id -> {
                JSONObject t = new JSONObject();
                t.put("Id", id);
                t.put("Name", paper.getString("TypeName"));
                t.put("PapersList", new JSONArray());
                return t;
            });
            JSONObject item = StartApi.copy(paper, "PapersId", "PapersName", "CreatorName", "CreateTime", "Note", "SuggestionExactLength", "PassLine");
            int[] byType = new int[4];
            int score = 0;
            for (JSONObject q : bankQuestions(c, paper.getJSONArray("QuestionIds"))) {
                byType[q.getIntValue("PapersQuestionType")]++;
                score += q.getIntValue("FullScore");
            }
            item.put("RadioQuestionNum", byType[1]);
            item.put("MultiselectQuestionNum", byType[2]);
            item.put("QANum", byType[3]);
            item.put("Score", score);
            type.getJSONArray("PapersList").add(item);
            type.put("Num", type.getJSONArray("PapersList").size());
        }
        return c.page(new ArrayList<>(types.values()));
    }

    /** For each chosen class and type (QuestionBank: ExamChoose4Library rows), that many of its questions at random (Exam4Random). */
    private Object randomQuestions(Call c) {
        List<JSONObject> picked = new ArrayList<>();
        for (Object o : JSONArray.parseArray(c.required("QuestionBank"))) {
            JSONObject choice = (JSONObject) o;
            List<JSONObject> questions = new ArrayList<>();
            for (JSONObject q : c.state.where("questions", "ClassId", choice.getString("ClassId"))) {
                if (q.getIntValue("PapersQuestionType") == choice.getIntValue("QuestionType")) {
                    questions.add(q);
                }
            }
            java.util.Collections.shuffle(questions);
            for (JSONObject q : questions.subList(0, Math.min(choice.getIntValue("QuestionCount"), questions.size()))) {
                JSONObject random = StartApi.copy(q, "Id", "Stem", "PapersQuestionType");
                random.put("Score", q.getIntValue("FullScore"));
                picked.add(random);
            }
        }
        picked.sort(java.util.Comparator.comparingInt(q -> q.getIntValue("PapersQuestionType")));
        return picked;
    }

    /** Creates an exam from the bank's questions (PapersModel 1: QuestionIds) or a paper's (2: PapersId) for the chosen takers. */
    private Object create(Call c) {
        c.once();
        JSONObject exam = new JSONObject();
        List<JSONObject> questions;
        if (c.intParam("PapersModel", 2) == 1) {
            questions = bankQuestions(c, JSONArray.parseArray(c.required("QuestionIds")));
            exam.put("PapersId", "");
        } else {
            JSONObject paper = c.state.find("papers", "PapersId", c.required("PapersId"));
            if (paper == null) {
                throw Call.fail("该试卷已不存在");
            }
            questions = bankQuestions(c, paper.getJSONArray("QuestionIds"));
            exam.put("PapersId", paper.getString("PapersId"));
        }
        JSONArray copies = new JSONArray();
        int fullScore = 0;
        for (JSONObject q : questions) {
            copies.add(StartApi.copy(q, "Id", "Stem", "PapersQuestionType", "FullScore", "Answer", "PapersQuestionOptionList"));
            fullScore += q.getIntValue("FullScore");
        }
        exam.put("Questions", copies);
        exam.put("FullScore", fullScore);
        exam.put("RelationType", c.intParam("relationType", 0));
        exam.put("RelationId", c.param("relationId"));
        fill(c, exam);
        exam.put("Id", State.newId());
        exam.put("CreatorId", c.user.getString("Id"));
        exam.put("CreateTime", State.now());
        c.state.insert("exams", exam);
        return "创建成功";
    }

    /** Changes an exam its creator made that has not started (Id); its questions stay. */
    private Object update(Call c) {
        JSONObject exam = exam(c, c.required("Id"));
        if (!c.user.getString("Id").equals(exam.getString("CreatorId"))) {
            throw Call.fail("只有创建者可以修改考试");
        }
        if (State.now().compareTo(exam.getString("StartTime")) >= 0) {
            throw Call.fail("考试已开始，不能修改");
        }
        fill(c, exam);
        return "修改成功";
    }

    /** Checks the form as the app's does, then sets the exam's name, times, pass line, examiners and takers from it (a training task's exam: the task's apprentices). */
    private static void fill(Call c, JSONObject exam) {
        java.time.format.DateTimeFormatter format = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        java.time.LocalDateTime start = java.time.LocalDateTime.parse(c.required("StartTime").substring(0, 16), format);
        java.time.LocalDateTime end = java.time.LocalDateTime.parse(c.required("EndTime").substring(0, 16), format);
        if (!end.isAfter(start)) {
            throw Call.fail("结束时间不能早于开始时间");
        }
        int passLine = c.intParam("PassLine", 0);
        if (passLine <= 0 || passLine > exam.getIntValue("FullScore")) {
            throw Call.fail("考试合格分数需要大于零且不超过满分");
        }
        JSONArray examiners = named(c, JSONArray.parseArray(c.required("MainExaminer")));
        JSONArray apprentices = new JSONArray();
        c.state.where("trainingTranscripts", "TaskId", exam.getString("RelationId")).forEach(row -> apprentices.add(row.getString("UserId")));
        JSONArray takers = named(c, exam.getIntValue("RelationType") == 1 ? apprentices : (JSONArray) new ContactsApi().usersBySelection(c));
        if (examiners.isEmpty()) {
            throw Call.fail("请选择主考官");
        }
        if (takers.isEmpty()) {
            throw Call.fail("请选择考试人");
        }
        exam.put("ExamName", c.required("Name"));
        exam.put("StartTime", start.format(format) + ":00");
        exam.put("EndTime", end.format(format) + ":00");
        exam.put("ExactLength", java.time.Duration.between(start, end).toMinutes());
        exam.put("PassLine", passLine);
        exam.put("IsShowAns", c.intParam("IsShowAns", 1));
        exam.put("IsAnalysis", c.intParam("IsAnalysis", 1));
        exam.put("MainExaminer", examiners);
        exam.put("ExecutorIds", takers);
        exam.put("ExecutorMainExaminer", names(examiners));
        exam.put("ExecutorDescription", names(takers));
    }

    /** {userId, userName} of each user id. */
    private static JSONArray named(Call c, JSONArray ids) {
        JSONArray users = new JSONArray();
        for (Object id : ids) {
            JSONObject user = c.state.user(String.valueOf(id));
            if (user != null) {
                JSONObject named = new JSONObject();
                named.put("userId", user.getString("Id"));
                named.put("userName", user.getString("UserName"));
                users.add(named);
            }
        }
        return users;
    }

    private static String names(JSONArray users) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < users.size(); i++) {
            names.add(users.getJSONObject(i).getString("userName"));
        }
        return String.join("、", names);
    }

    private static List<JSONObject> handedIn(State state, JSONObject exam) {
        List<JSONObject> sittings = new ArrayList<>();
        for (JSONObject sitting : state.where("examResults", "ExaminationId", exam.getString("Id"))) {
            if (sitting.getBooleanValue("Committed")) {
                sittings.add(sitting);
            }
        }
        return sittings;
    }

    private static JSONObject answerOf(JSONObject sitting, String questionId) {
        for (Object q : sitting.getJSONArray("Questions")) {
            if (questionId.equals(((JSONObject) q).getString("Id"))) {
                return (JSONObject) q;
            }
        }
        throw Call.fail("该题目已不存在");
    }

    /** The exam's questions that takers who handed in did not answer right, with how many (ExamQuestionExaminer). */
    private Object questionResults(Call c) {
        JSONObject exam = exam(c, c.required("examinationId"));
        JSONArray questions = new JSONArray();
        for (Object q : exam.getJSONArray("Questions")) {
            JSONObject question = (JSONObject) q;
            int wrong = 0;
            for (JSONObject sitting : handedIn(c.state, exam)) {
                wrong += mark(answerOf(sitting, question.getString("Id"))) == 1 ? 0 : 1;
            }
            if (wrong > 0) {
                JSONObject row = StartApi.copy(question, "Id", "PapersQuestionType", "Stem");
                row.put("ErrorUserCount", String.valueOf(wrong));
                questions.add(row);
            }
        }
        JSONObject result = StartApi.copy(exam, "PapersId");
        result.put("ExaminationId", exam.getString("Id"));
        result.put("Questions", questions);
        return result;
    }

    /** One question with the takers' answers: the wrong ones grouped by the answer given, and each with its score and comments (ExaminationWrongDetailBean). */
    private Object questionDetail(Call c) {
        JSONObject exam = exam(c, c.required("ExaminationId"));
        String questionId = c.required("PapersQuestionId");
        JSONObject question = null;
        for (Object q : exam.getJSONArray("Questions")) {
            question = questionId.equals(((JSONObject) q).getString("Id")) ? (JSONObject) q : question;
        }
        if (question == null) {
            throw Call.fail("该题目已不存在");
        }
        JSONObject detail = StartApi.copy(question, "Id", "Stem", "PapersQuestionType", "Answer", "PapersQuestionOptionList");
        detail.put("Score", question.getString("FullScore"));
        detail.put("ExaminationId", exam.getString("Id"));
        detail.put("PapersId", exam.getString("PapersId"));
        java.util.Map<String, JSONObject> byAnswer = new java.util.LinkedHashMap<>();
        JSONArray answerUsers = new JSONArray();
        for (JSONObject sitting : handedIn(c.state, exam)) {
            JSONObject answered = answerOf(sitting, questionId);
            JSONObject user = c.state.user(sitting.getString("UserId"));
            String given = String.valueOf(answered.getOrDefault("AnswerContent", ""));
            JSONObject taker = new JSONObject();
            taker.put("Id", sitting.getString("UserId"));
            taker.put("Name", user == null ? "" : user.getString("UserName"));
            taker.put("HeadIcon", user == null ? "" : user.getString("HeadIco"));
            if (mark(answered) != 1) {
                JSONObject group = byAnswer.computeIfAbsent(given, a -> {
                    JSONObject g = new JSONObject();
                    g.put("Answer", a);
                    g.put("Users", new JSONArray());
                    return g;
                });
                group.getJSONArray("Users").add(taker);
                group.put("UserCount", group.getJSONArray("Users").size());
            }
            JSONObject answerUser = new JSONObject();
            answerUser.put("UserId", taker.getString("Id"));
            answerUser.put("UserName", taker.getString("Name"));
            answerUser.put("UserIco", taker.getString("HeadIcon"));
            answerUser.put("Answer", given);
            answerUser.put("Score", String.valueOf(scoreOf(answered)));
            answerUser.put("QuestionCommentList", answered.getJSONArray("questionCommentList"));
            answerUsers.add(answerUser);
        }
        detail.put("UserAnswers", new ArrayList<>(byAnswer.values()));
        detail.put("AnswerUsers", answerUsers);
        return detail;
    }

    /** The takers of one store (targetTenantId) in the exam papersId: passed, not passed, not taken (ExaminationAnalysesDetail). */
    private Object tenantDetail(Call c) {
        JSONObject exam = exam(c, c.required("papersId"));
        String tenantId = c.required("targetTenantId");
        JSONArray passed = new JSONArray(), failed = new JSONArray(), absent = new JSONArray();
        for (Object e : exam.getJSONArray("ExecutorIds")) {
            JSONObject user = c.state.user(((JSONObject) e).getString("userId"));
            if (user == null || !State.sameValue(tenantId, user.getString("TenantId"))) {
                continue;
            }
            JSONObject taker = StartApi.copy(user, "UserName");
            taker.put("UserId", user.getString("Id"));
            taker.put("UserIco", user.getString("HeadIco"));
            taker.put("OrgName", c.state.nameOf("orgs", user.getString("OrgId")));
            taker.put("PositionName", c.state.nameOf("positions", user.getString("PositionId")));
            JSONObject sitting = sittingOf(c.state, exam.getString("Id"), user.getString("Id"));
            if (sitting == null || !sitting.getBooleanValue("Committed")) {
                absent.add(taker);
            } else {
                taker.put("Score", String.valueOf(score(sitting)));
                taker.put("UserTime", String.valueOf(minutes(sitting)));
                (score(sitting) >= exam.getFloatValue("PassLine") ? passed : failed).add(taker);
            }
        }
        int taken = passed.size() + failed.size();
        JSONObject detail = new JSONObject();
        detail.put("ExaminationId", exam.getString("Id"));
        detail.put("PapersId", exam.getString("Id"));
        detail.put("PapersName", exam.getString("ExamName"));
        detail.put("TenantId", tenantId);
        JSONObject tenant = c.state.tenant(tenantId);
        detail.put("TenantName", tenant == null ? "" : tenant.getString("Name"));
        detail.put("PassUsers", passed);
        detail.put("UnPassUsers", failed);
        detail.put("UnExamUsers", absent);
        detail.put("UserCount", taken + absent.size());
        detail.put("ExamUserCount", taken);
        detail.put("PassRate", String.valueOf(taken == 0 ? 0 : passed.size() * 100 / taken));
        detail.put("Score", exam.getIntValue("FullScore"));
        detail.put("PassScore", exam.getIntValue("PassLine"));
        detail.put("State", taken == 0 ? 2 : 1);
        return detail;
    }

    /** The examiner's comment on a taker's answer (CommentUser), kept with the answer. */
    private Object comment(Call c) {
        JSONObject answered = answerOf(markedSitting(c, c.required("ExamId")), c.required("PapersQuestionId"));
        JSONObject comment = new JSONObject();
        comment.put("CommentId", State.newId());
        comment.put("UserId", c.user.getString("Id"));
        comment.put("UserName", c.user.getString("UserName"));
        comment.put("UserIco", c.user.getString("HeadIco"));
        comment.put("OrgName", c.state.nameOf("orgs", c.user.getString("OrgId")));
        comment.put("PositionName", c.state.nameOf("positions", c.user.getString("PositionId")));
        comment.put("Content", c.required("Content"));
        comment.put("CreateTime", State.now());
        comment.put("UserTime", State.now());
        JSONArray comments = answered.getJSONArray("questionCommentList");
        if (comments == null) {
            answered.put("questionCommentList", comments = new JSONArray());
        }
        comments.add(comment);
        return comment;
    }

    private Object deleteComment(Call c) {
        JSONObject answered = answerOf(markedSitting(c, c.required("ExaminationId")), c.required("PapersQuestionId"));
        JSONArray comments = answered.getJSONArray("questionCommentList");
        if (comments == null || !comments.removeIf(o -> c.param("CommentId").equals(((JSONObject) o).getString("CommentId")))) {
            throw Call.fail("该评语已不存在");
        }
        return "删除成功";
    }
}
