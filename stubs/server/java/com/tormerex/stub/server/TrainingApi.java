// A stand-in for the app's business server: training tasks.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * TrainingTask/*. A trainee's transcript of a task is a row of "trainingTranscripts": {TaskId, UserId, MasterId,
 * TrainingName, EndTime, PassScore, Signature, Finished, Stages: [{Id, Name, Medal, Score}]}; it is abnormal while its
 * apprentice, not yet through, has left or is frozen. A task is a
 * row of "trainingTasks": {Id, Name, TrainingName, StartTime, EndTime, MasterId, PassScore, Finished, Stages: [{Id,
 * Name, Files, TheoryExams, PracticalExamSubjects}]}; its apprentices are the transcripts naming it. A theory exam {PapersId,
 * PapersName, IsKey} is answered from the exams of the task on that paper ("exams" of RelationType 1) and the apprentice's
 * sittings of them (to the master: the share of the apprentices who passed and how many have not sat), before any exam
 * from the paper's full score and pass line. An advice is a
 * row of "trainingAdvices": {UserId, Type, TaskId, Content, CreateTime}. A transcript's "Practicals" holds the scores of
 * the stages' practical subjects: {subjectId: {Score, RevisorName}}. A practical's attachment is a row of
 * "trainingAttachments": {StageItemId, UserId, Name, Path, Size, CreateTime}. The master's evaluation of an apprentice's
 * task (or of one stage) is a row of "trainingEvaluations": {TaskId, StageId, TargetUserId, UserId, Content, CreateTime,
 * Replys: [{UserId, Content, Date}]}.
 */
public final class TrainingApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("TrainingTask/GetTranscript", this::transcript);
        routes.user("TrainingTask/GetApprenticeStatistics", this::apprenticeStatistics);
        routes.user("TrainingTask/GetTrainingTasks", this::tasks);
        routes.user("TrainingTask/GetTrainingTaskById", this::task);
        routes.user("TrainingTask/CreateAdvice", this::createAdvice);
        routes.user("TrainingTask/GetMyAdvice", this::myAdvice);
        routes.user("TrainingTask/GetMasterStatistic", this::masterStatistics);
        routes.user("TrainingTask/GetApprentices", this::apprentices);
        routes.user("TrainingTask/GetPracticalUnscoredList", this::apprentices);
        routes.user("TrainingTask/ScoreApprenticePractical", this::scorePractical);
        routes.user("TrainingTask/UploadOperAttachment", this::uploadAttachments);
        routes.user("TrainingTask/GetGrowthTrack", this::growth);
        routes.user("TrainingTask/GetApprenticeOrder", this::apprenticeOrder);
        routes.user("TrainingTask/GetTaskWithFiles", this::tasksWithFiles);
        routes.user("TrainingTask/GetManagerStatistics", this::managerStatistics);
        routes.user("TrainingTask/GetManagerTreeStatistics", this::managerTree);
        routes.user("FoundationInfo/GetBrandByCompanyId", c -> c.state.where("brands", "CompanyId", c.company().getString("Id")));
        routes.user("TrainingTask/GetFilesByTaskId", this::taskFiles);
        routes.user("TrainingTask/CreateSignature", this::sign);
        routes.user("TrainingTask/GetOperAttachments", this::attachments);
        routes.user("TrainingTask/RemoveOperAttachment", this::removeAttachments);
        routes.user("TrainingTask/GetTrainingTasksByOrg", this::tasksByOrg);
        routes.user("TrainingTask/GetPositionAbnormalTrainings", this::abnormalPositions);
        routes.user("TrainingTask/GetAbnormalTrainings", this::abnormals);
        routes.user("TrainingTask/GetMasterFocus", this::masterFocus);
        routes.user("TrainingTask/CreateMedal", this::createMedal);
        routes.user("TrainingTask/GetApprenticeFocus", this::apprenticeFocus);
        routes.user("TrainingTask/MarkApprentice", c -> mark(c, "apprenticeId", "trainingApprenticeMarks"));
        routes.user("TrainingTask/MarkAdvice", c -> mark(c, "adviceId", "trainingAdviceMarks"));
        routes.user("TrainingTask/GetUnStartTrainings", this::unstarted);
        routes.user("TrainingTask/GetAdviceForNode", this::advicesOfNode);
        routes.user("TrainingTask/GetMasterOrder", this::masterOrder);
        routes.user("TrainingTask/GetObtainedMedals", this::medals);
        routes.user("mMailsBox/GetTrainMails", this::complaints);
        routes.user("TrainingTask/CreateEvaluation", this::createEvaluation);
        routes.user("TrainingTask/GetPostAndSpecial", this::postsAndSpecials);
        routes.user("TrainingTask/GetTrainingTaskResult", this::result);
        routes.user("TrainingTask/GetApprenticeListForTaskId", this::members);
        routes.user("TrainingTask/UpdateApprentice", this::updateMembers);
        routes.user("TrainingTask/SetToRead", this::setToRead);
        routes.user("TrainingTask/GetEvaluationAndReplys", this::evaluation);
        routes.user("TrainingTask/ReplyEvaluation", this::replyEvaluation);
    }

    /** The calling user's transcripts. */
    private static List<JSONObject> mine(Call c) {
        return c.state.where("trainingTranscripts", "UserId", c.user.getString("Id"));
    }

    /** Why the transcript's training is abnormal: its apprentice, not yet through, left or is frozen; else null. */
    private static String abnormal(Call c, JSONObject transcript) {
        JSONObject user = c.state.user(transcript.getString("UserId"));
        if (transcript.getIntValue("Finished") == 1 || user != null && State.isActive(user)) {
            return null;
        }
        return user == null || user.getIntValue("IsDimission") == 1 ? "已离职" : "已冻结";
    }

    /** The mean of a transcript's scored stages. */
    private static int score(JSONObject transcript) {
        int sum = 0, count = 0;
        for (Object stage : transcript.getJSONArray("Stages")) {
            String score = ((JSONObject) stage).getString("Score");
            if (score != null && !score.isEmpty()) {
                sum += Integer.parseInt(score);
                count++;
            }
        }
        return count == 0 ? 0 : sum / count;
    }

    /** Open tasks, medals won, advices given and complaints answered of the apprentice, as ApprenticeConfig. */
    private Object apprenticeStatistics(Call c) {
        int open = 0, medals = 0, answered = 0;
        for (JSONObject row : mine(c)) {
            open += row.getIntValue("Finished") == 1 ? 0 : 1;
            for (Object stage : row.getJSONArray("Stages")) {
                medals += "1".equals(((JSONObject) stage).getString("Medal")) ? 1 : 0;
            }
        }
        for (JSONObject mail : c.state.where("mailbox", "CreatorId", c.user.getString("Id"))) {
            answered += mail.getString("TaskId") != null && !mail.getJSONArray("Replys").isEmpty() ? 1 : 0;
        }
        JSONObject config = new JSONObject();
        config.put("CurrentTask", String.valueOf(open));
        config.put("Medal", String.valueOf(medals));
        config.put("Advice", String.valueOf(c.state.where("trainingAdvices", "UserId", c.user.getString("Id")).size()));
        config.put("Appeal", String.valueOf(answered));
        return config;
    }

    /** The task as MasterTask (type 0) or, with the caller's transcript, as ApprenticeTask (type 1). */
    private static JSONObject taskOf(Call c, JSONObject task, JSONObject transcript) {
        JSONObject row = StartApi.copy(task, "Id", "Name", "TrainingName", "StartTime", "EndTime", "GroupId", "Finished");
        int pass = 0, unpass = 0, abnormal = 0;
        for (JSONObject apprentice : c.state.where("trainingTranscripts", "TaskId", task.getString("Id"))) {
            if (abnormal(c, apprentice) != null) {
                abnormal++;
            } else if (apprentice.getIntValue("Finished") == 1 && score(apprentice) >= task.getIntValue("PassScore")) {
                pass++;
            } else {
                unpass++;
            }
        }
        row.put("PassCount", pass);
        row.put("UnPassCount", unpass);
        row.put("AbnormalCount", abnormal);
        row.put("PassRate", pass + unpass + abnormal == 0 ? "0" : String.valueOf(pass * 100 / (pass + unpass + abnormal)));
        JSONArray stages = new JSONArray();
        for (Object each : task.getJSONArray("Stages")) {
            JSONObject stage = (JSONObject) ((JSONObject) each).clone();
            JSONArray subjects = new JSONArray();
            for (Object subject : stage.getJSONArray("PracticalExamSubjects") == null ? new JSONArray() : stage.getJSONArray("PracticalExamSubjects")) {
                JSONObject copy = (JSONObject) ((JSONObject) subject).clone();
                JSONObject scored = transcript == null ? null : practical(transcript, copy.getString("Id"));
                copy.put("Score", scored == null ? "" : scored.getString("Score"));
                copy.put("PassRate", transcript == null ? passRate(c, task.getString("Id"), copy) : "");
                subjects.add(copy);
            }
            stage.put("PracticalExamSubjects", subjects);
            JSONArray theories = new JSONArray();
            for (Object theory : stage.getJSONArray("TheoryExams") == null ? new JSONArray() : stage.getJSONArray("TheoryExams")) {
                JSONObject copy = (JSONObject) ((JSONObject) theory).clone();
                JSONObject paper = c.state.find("papers", "PapersId", copy.getString("PapersId"));
                if (paper != null) {
                    int full = 0;
                    for (JSONObject q : ExamApi.bankQuestions(c, paper.getJSONArray("QuestionIds"))) {
                        full += q.getIntValue("FullScore");
                    }
                    copy.put("FullScore", full);
                    copy.put("PassScore", paper.getString("PassLine"));
                }
                List<JSONObject> apprentices = c.state.where("trainingTranscripts", "TaskId", task.getString("Id"));
                java.util.Set<String> sat = new java.util.HashSet<>(), passed = new java.util.HashSet<>();
                for (JSONObject exam : c.state.where("exams", "RelationId", task.getString("Id"))) {
                    if (exam.getIntValue("RelationType") == 1 && State.sameValue(exam.getString("PapersId"), copy.getString("PapersId"))) {
                        JSONObject sitting = transcript == null ? null : ExamApi.sittingOf(c.state, exam.getString("Id"), transcript.getString("UserId"));
                        copy.put("HasExam", true);
                        copy.put("FullScore", exam.getIntValue("FullScore"));
                        copy.put("PassScore", exam.getString("PassLine"));
                        copy.put("Score", sitting != null && sitting.getBooleanValue("Committed") ? String.valueOf(ExamApi.score(sitting)) : copy.getString("Score"));
                        for (JSONObject apprentice : apprentices) {
                            JSONObject taken = ExamApi.sittingOf(c.state, exam.getString("Id"), apprentice.getString("UserId"));
                            if (taken != null && taken.getBooleanValue("Committed")) {
                                sat.add(apprentice.getString("UserId"));
                                if (ExamApi.score(taken) >= exam.getIntValue("PassLine")) {
                                    passed.add(apprentice.getString("UserId"));
                                }
                            }
                        }
                    }
                }
                if (transcript == null && copy.getBooleanValue("HasExam")) {
                    copy.put("PassRate", apprentices.isEmpty() ? "" : passed.size() * 100 / apprentices.size() + "%");
                    copy.put("NoExams", apprentices.size() - sat.size() + "人");
                }
                theories.add(copy);
            }
            stage.put("TheoryExams", theories);
            JSONArray files = new JSONArray();
            for (Object file : stage.getJSONArray("Files") == null ? new JSONArray() : stage.getJSONArray("Files")) {
                JSONObject copy = (JSONObject) ((JSONObject) file).clone();
                copy.put("Read", transcript != null && transcript.getJSONArray("ReadFiles") != null && transcript.getJSONArray("ReadFiles").contains(copy.getString("Id")) ? 1 : 0);
                files.add(copy);
            }
            stage.put("Files", files);
            for (Object done : transcript == null ? new JSONArray() : transcript.getJSONArray("Stages")) {
                if (State.sameValue(((JSONObject) done).getString("Id"), stage.getString("Id"))) {
                    stage.put("LocalEvaluation", ((JSONObject) done).getString("Evaluation"));
                    stage.put("Evaluation", evaluationOf(c, task.getString("Id"), stage.getString("Id"), transcript.getString("UserId")));
                }
            }
            stages.add(stage);
        }
        row.put("Stages", stages);
        if (transcript != null) {
            row.put("Finished", transcript.getIntValue("Finished"));
            row.put("Score", String.valueOf(score(transcript)));
            row.put("CompleteTime", transcript.getString("CompleteTime"));
            int medals = 0;
            for (Object stage : transcript.getJSONArray("Stages")) {
                medals += "1".equals(((JSONObject) stage).getString("Medal")) ? 1 : 0;
            }
            row.put("MedalCount", String.valueOf(medals));
            row.put("MedalScore", String.valueOf(medals * 10));
        }
        return row;
    }

    /** The apprentice's score of a practical subject, or null. */
    private static JSONObject practical(JSONObject transcript, String subjectId) {
        JSONObject scores = transcript.getJSONObject("Practicals");
        return scores == null ? null : scores.getJSONObject(subjectId);
    }

    /** The share of the task's apprentices who passed the subject ("50%"), or "" while one is unscored. */
    private static String passRate(Call c, String taskId, JSONObject subject) {
        List<JSONObject> apprentices = c.state.where("trainingTranscripts", "TaskId", taskId);
        int passed = 0;
        for (JSONObject apprentice : apprentices) {
            JSONObject scored = practical(apprentice, subject.getString("Id"));
            if (scored == null) {
                return "";
            }
            passed += scored.getIntValue("Score") >= subject.getIntValue("PassScore") ? 1 : 0;
        }
        return apprentices.isEmpty() ? "" : passed * 100 / apprentices.size() + "%";
    }

    /** Current and finished tasks, advices and medals given of the master, as MasterConfig. */
    private Object masterStatistics(Call c) {
        int open = 0, done = 0, medals = 0;
        for (JSONObject task : c.state.where("trainingTasks", "MasterId", c.user.getString("Id"))) {
            open += task.getIntValue("Finished") == 1 ? 0 : 1;
            done += task.getIntValue("Finished") == 1 ? 1 : 0;
            for (JSONObject transcript : c.state.where("trainingTranscripts", "TaskId", task.getString("Id"))) {
                for (Object stage : transcript.getJSONArray("Stages")) {
                    medals += "1".equals(((JSONObject) stage).getString("Medal")) ? 1 : 0;
                }
            }
        }
        int advices = 0;
        for (JSONObject advice : c.state.where("trainingAdvices", "UserId", c.user.getString("Id"))) {
            advices += advice.getIntValue("Type") == 0 ? 1 : 0;
        }
        JSONObject config = new JSONObject();
        config.put("CurrentTask", String.valueOf(open));
        config.put("HistoryTask", String.valueOf(done));
        config.put("Advice", String.valueOf(advices));
        config.put("Medal", String.valueOf(medals));
        config.put("MedalScore", String.valueOf(medals * 10));
        return config;
    }

    /**
     * The task's apprentices as Apprentice: with "practicalId" each with its score of that subject, else those of
     * state "type" (0 not passed, 1 passed, 2 abnormal) with their overall score.
     */
    private Object apprentices(Call c) {
        JSONObject task = c.state.find("trainingTasks", "Id", c.required("taskId"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject transcript : c.state.where("trainingTranscripts", "TaskId", c.required("taskId"))) {
            JSONObject user = c.state.user(transcript.getString("UserId"));
            JSONObject row = new JSONObject();
            row.put("Id", user.getString("Id"));
            row.put("Name", user.getString("UserName"));
            JSONObject tenant = c.state.find("tenants", "Id", user.getString("TenantId"));
            row.put("Organization", tenant == null ? "" : tenant.getString("Name"));
            row.put("Department", c.state.nameOf("orgs", user.getString("OrgId")));
            row.put("Position", c.state.nameOf("positions", user.getString("PositionId")));
            if (!c.param("practicalId").isEmpty()) {
                JSONObject scored = practical(transcript, c.param("practicalId"));
                row.put("Score", scored == null ? "" : scored.getString("Score"));
                row.put("RevisorName", scored == null ? "" : scored.getString("RevisorName"));
                rows.add(row);
                continue;
            }
            int state = abnormal(c, transcript) != null ? 2
                    : transcript.getIntValue("Finished") == 1 && score(transcript) >= task.getIntValue("PassScore") ? 1 : 0;
            if (state == c.intParam("type", 0)) {
                row.put("Score", transcript.getIntValue("Finished") == 1 ? String.valueOf(score(transcript)) : "");
                row.put("ScoreDesc", "未评分");
                row.put("AbnormalInfo", abnormal(c, transcript));
                rows.add(row);
            }
        }
        return c.page(rows);
    }

    /** Stores the master's score of an apprentice's practical; with needRate answers the subject's pass rate. */
    private Object scorePractical(Call c) {
        JSONObject task = c.state.find("trainingTasks", "Id", c.required("taskId"));
        if (task == null || !State.sameValue(task.getString("MasterId"), c.user.getString("Id"))) {
            throw Call.fail("您不是该任务的导师");
        }
        for (JSONObject transcript : c.state.where("trainingTranscripts", "TaskId", task.getString("Id"))) {
            if (State.sameValue(transcript.getString("UserId"), c.required("targetUserId"))) {
                JSONObject scores = transcript.getJSONObject("Practicals") == null ? new JSONObject() : transcript.getJSONObject("Practicals");
                JSONObject scored = new JSONObject();
                scored.put("Score", String.valueOf(Integer.parseInt(c.required("score"))));
                scored.put("RevisorName", c.user.getString("UserName"));
                scores.put(c.required("practicalId"), scored);
                transcript.put("Practicals", scores);
                if (c.intParam("needRate", 0) != 1) {
                    return "已打分";
                }
                for (Object stage : task.getJSONArray("Stages")) {
                    for (Object subject : ((JSONObject) stage).getJSONArray("PracticalExamSubjects") == null ? new JSONArray() : ((JSONObject) stage).getJSONArray("PracticalExamSubjects")) {
                        if (State.sameValue(((JSONObject) subject).getString("Id"), c.param("practicalId"))) {
                            return passRate(c, task.getString("Id"), (JSONObject) subject);
                        }
                    }
                }
                return "";
            }
        }
        throw Call.fail("该学员不在此任务中");
    }

    /**
     * The apprentices of the task ("taskId"), else of the caller's company (of "positionId" and the special training when given), ranked by
     * their mean score and then their medals, with the caller's own row, as ApprenticeOrderResult.
     */
    private Object apprenticeOrder(Call c) {
        java.util.Map<String, List<JSONObject>> byUser = new java.util.LinkedHashMap<>();
        List<JSONObject> transcripts = c.param("taskId").isEmpty() ? c.state.table("trainingTranscripts") : c.state.where("trainingTranscripts", "TaskId", c.param("taskId"));
        for (JSONObject transcript : transcripts) {
            JSONObject user = c.state.user(transcript.getString("UserId"));
            if (user != null && State.sameValue(user.getString("TenantId"), c.user.getString("TenantId"))
                    && (c.param("positionId").isEmpty() || State.sameValue(user.getString("PositionId"), c.param("positionId")))
                    && ofSpecial(c, c.state.find("trainingTasks", "Id", transcript.getString("TaskId")))) {
                byUser.computeIfAbsent(user.getString("Id"), k -> new ArrayList<>()).add(transcript);
            }
        }
        List<JSONObject> orders = new ArrayList<>();
        for (java.util.Map.Entry<String, List<JSONObject>> entry : byUser.entrySet()) {
            JSONObject user = c.state.user(entry.getKey());
            int sum = 0, medals = 0;
            for (JSONObject transcript : entry.getValue()) {
                sum += score(transcript);
                for (Object stage : transcript.getJSONArray("Stages")) {
                    medals += "1".equals(((JSONObject) stage).getString("Medal")) ? 1 : 0;
                }
            }
            JSONObject row = new JSONObject();
            row.put("Id", user.getString("Id"));
            row.put("Name", user.getString("UserName"));
            row.put("Department", c.state.nameOf("orgs", user.getString("OrgId")));
            row.put("Position", c.state.nameOf("positions", user.getString("PositionId")));
            row.put("TaskScore", String.valueOf(sum / entry.getValue().size()));
            row.put("MedalCount", String.valueOf(medals));
            row.put("MedalScore", String.valueOf(medals * 10));
            orders.add(row);
        }
        orders.sort((a, b) -> a.getIntValue("TaskScore") != b.getIntValue("TaskScore") ? b.getIntValue("TaskScore") - a.getIntValue("TaskScore")
                : b.getIntValue("MedalCount") - a.getIntValue("MedalCount"));
        JSONObject mine = new JSONObject();
        for (int i = 0; i < orders.size(); i++) {
            orders.get(i).put("Index", i + 1);
            mine = State.sameValue(orders.get(i).getString("Id"), c.user.getString("Id")) ? orders.get(i) : mine;
        }
        JSONObject result = new JSONObject();
        result.put("Orders", c.page(orders));
        result.put("MyOrder", mine);
        return result;
    }

    /** The company's tasks whose master works under the org (any org when null) and which start within beginTime..endTime, of the special training when one is chosen. */
    private static List<JSONObject> tasksIn(Call c, JSONObject org) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject task : c.state.table("trainingTasks")) {
            JSONObject master = c.state.user(task.getString("MasterId"));
            String day = task.getString("StartTime").substring(0, 10);
            if (master != null && State.sameValue(master.getString("TenantId"), c.user.getString("TenantId"))
                    && (org == null || under(c, master.getString("OrgId"), org.getString("Id")))
                    && day.compareTo(c.param("beginTime")) >= 0 && (c.param("endTime").isEmpty() || day.compareTo(c.param("endTime")) <= 0)
                    && ofBrand(c, master) && (position(c).isEmpty() || tasksOfPosition(c, position(c)).contains(task)) && ofSpecial(c, task)) {
                rows.add(task);
            }
        }
        return rows;
    }

    private static boolean under(Call c, String orgId, String ancestorId) {
        for (JSONObject org = c.state.find("orgs", "Id", orgId); org != null; org = c.state.find("orgs", "Id", org.getString("ParentId"))) {
            if (State.sameValue(org.getString("Id"), ancestorId)) {
                return true;
            }
        }
        return false;
    }

    /** The caller's org ("nodeId" when given) with the counts of its trainings in the range, as ManagerStatistics. */
    private Object managerStatistics(Call c) {
        JSONObject node = c.state.find("orgs", "Id", c.param("nodeId").isEmpty() ? c.user.getString("OrgId") : c.param("nodeId"));
        List<JSONObject> tasks = tasksIn(c, node);
        int unstarted = 0, advices = 0;
        for (JSONObject task : tasks) {
            unstarted += task.getString("StartTime").compareTo(State.now()) > 0 ? 1 : 0;
            advices += c.state.where("trainingAdvices", "TaskId", task.getString("Id")).size();
        }
        JSONObject statistics = new JSONObject();
        statistics.put("NodeId", node.getString("Id"));
        statistics.put("NodeName", node.getString("Name"));
        statistics.put("ItemCount", tasks.size());
        statistics.put("UnusedCount", unstarted);
        statistics.put("AdviceCount", advices);
        return statistics;
    }

    /** The org tree of the caller's company from its top org, each org with the count of its trainings in the range. */
    private Object managerTree(Call c) {
        JSONObject root = c.state.find("orgs", "Id", c.user.getString("OrgId"));
        while (root != null && c.state.find("orgs", "Id", root.getString("ParentId")) != null) {
            root = c.state.find("orgs", "Id", root.getString("ParentId"));
        }
        return orgNode(c, root);
    }

    private JSONObject orgNode(Call c, JSONObject org) {
        JSONObject node = StartApi.copy(org, "Id", "Name");
        node.put("Catgory", org.getIntValue("OrgCatgory"));
        int type = c.intParam("type", 0);
        node.put("Count", type == 4 || type == 12 ? unstartedIn(c, org, type == 4 ? 0 : 1).size()
                : type == 5 ? advicesIn(c, org).size() : ofType(c, tasksIn(c, org)).size());
        JSONArray children = new JSONArray();
        for (JSONObject child : c.state.where("orgs", "ParentId", org.getString("Id"))) {
            children.add(orgNode(c, child));
        }
        node.put("Children", children);
        return node;
    }

    /** The tasks of the tree's "type": 10 unfinished, 11 finished, else all. */
    private static List<JSONObject> ofType(Call c, List<JSONObject> tasks) {
        int type = c.intParam("type", 0);
        tasks.removeIf(task -> (type == 10 && task.getIntValue("Finished") != 0) || (type == 11 && task.getIntValue("Finished") != 1));
        return tasks;
    }

    /** The tasks of the org "nodeId" in the range, unfinished (type 0) or finished (1), as ManagerTask. */
    private Object tasksByOrg(Call c) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject task : tasksIn(c, c.state.find("orgs", "Id", c.required("nodeId")))) {
            JSONObject master = c.state.user(task.getString("MasterId"));
            if (task.getIntValue("Finished") == c.intParam("type", 0) && matches(c, task.getString("Name"), task.getString("TrainingName"), master.getString("UserName"))) {
                JSONObject row = taskOf(c, task, null);
                row.remove("Stages");
                JSONObject tenant = c.state.find("tenants", "Id", master.getString("TenantId"));
                row.put("MasterName", master.getString("UserName"));
                row.put("MasterOrg", tenant == null ? "" : tenant.getString("Name"));
                row.put("MasterDepartment", c.state.nameOf("orgs", master.getString("OrgId")));
                row.put("MasterPosition", c.state.nameOf("positions", master.getString("PositionId")));
                row.put("Brand", tenant == null ? "" : c.state.nameOf("brands", tenant.getString("BrandId")));
                row.put("ApprenticeCount", c.state.where("trainingTranscripts", "TaskId", task.getString("Id")).size());
                rows.add(row);
            }
        }
        return c.page(rows);
    }

    /** The "全部" brand tab; "无品牌" is the store without a brand. */
    private static final String ALL_BRANDS = "00000000-0000-0000-0000-000000000000", NO_BRAND = "FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF";

    /** Whether the user's store is of "brandId" (any when empty or 全部). */
    private static boolean ofBrand(Call c, JSONObject user) {
        JSONObject tenant = c.state.find("tenants", "Id", user.getString("TenantId"));
        String brand = tenant == null || tenant.getString("BrandId") == null ? "" : tenant.getString("BrandId");
        return c.param("brandId").isEmpty() || ALL_BRANDS.equals(c.param("brandId")) || (NO_BRAND.equals(c.param("brandId")) ? brand.isEmpty() : State.sameValue(c.param("brandId"), brand));
    }

    /** The positions of the caller's company to filter by ("org/position"), and its trainings (by name) as the special ones, as FilterPosition. */
    private Object postsAndSpecials(Call c) {
        JSONObject root = c.state.find("orgs", "Id", c.user.getString("OrgId"));
        while (root != null && c.state.find("orgs", "Id", root.getString("ParentId")) != null) {
            root = c.state.find("orgs", "Id", root.getString("ParentId"));
        }
        JSONArray posts = new JSONArray();
        for (JSONObject position : c.state.table("positions")) {
            if (root != null && under(c, position.getString("OrgId"), root.getString("Id"))) {
                JSONObject item = new JSONObject();
                item.put("Id", position.getString("Id"));
                item.put("Name", c.state.nameOf("orgs", position.getString("OrgId")) + "/" + position.getString("Name"));
                posts.add(item);
            }
        }
        JSONArray specials = new JSONArray();
        for (JSONObject task : tasksIn(c, null)) {
            JSONObject item = new JSONObject();
            item.put("Id", task.getString("TrainingName"));
            item.put("Name", task.getString("TrainingName"));
            if (!specials.contains(item)) {
                specials.add(item);
            }
        }
        JSONObject result = new JSONObject();
        result.put("Post", posts);
        result.put("Special", specials);
        return result;
    }

    /** Whether the task is of the training chosen as "specialId" or "specialTrainingId" (any when neither). */
    private static boolean ofSpecial(Call c, JSONObject task) {
        String special = c.param("specialId").isEmpty() ? c.param("specialTrainingId") : c.param("specialId");
        return special.isEmpty() || task != null && State.sameValue(special, task.getString("TrainingName"));
    }

    /** The position chosen as "positionId" or "postId" (none when neither). */
    private static String position(Call c) {
        return c.param("positionId").isEmpty() ? c.param("postId") : c.param("positionId");
    }

    /** The transcripts of the range's tasks under "nodeId" (the caller's org when empty), of "brandId" and the position when given. */
    private static List<JSONObject> transcriptsIn(Call c) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject task : tasksIn(c, c.state.find("orgs", "Id", c.param("nodeId").isEmpty() ? c.user.getString("OrgId") : c.param("nodeId")))) {
            for (JSONObject transcript : c.state.where("trainingTranscripts", "TaskId", task.getString("Id"))) {
                JSONObject user = c.state.user(transcript.getString("UserId"));
                if ((position(c).isEmpty() || State.sameValue(position(c), user.getString("PositionId"))) && ofBrand(c, user)) {
                    rows.add(transcript);
                }
            }
        }
        return rows;
    }

    /** The brand of the user's store, or "". */
    private static String brandOf(Call c, JSONObject user) {
        JSONObject tenant = c.state.find("tenants", "Id", user.getString("TenantId"));
        return tenant == null ? "" : c.state.nameOf("brands", tenant.getString("BrandId"));
    }

    /** The apprentices' positions with an abnormal training in the range, each with its share of abnormal trainings, as AbnormalPosition. */
    private Object abnormalPositions(Call c) {
        java.util.Map<String, int[]> counts = new java.util.LinkedHashMap<>();
        java.util.Map<String, JSONObject> holders = new java.util.HashMap<>();
        for (JSONObject transcript : transcriptsIn(c)) {
            JSONObject user = c.state.user(transcript.getString("UserId"));
            holders.put(user.getString("PositionId"), user);
            int[] count = counts.computeIfAbsent(user.getString("PositionId"), k -> new int[2]);
            count[0]++;
            count[1] += abnormal(c, transcript) == null ? 0 : 1;
        }
        List<JSONObject> rows = new ArrayList<>();
        for (java.util.Map.Entry<String, int[]> entry : counts.entrySet()) {
            if (entry.getValue()[1] > 0) {
                JSONObject position = c.state.find("positions", "Id", entry.getKey());
                JSONObject holder = holders.get(entry.getKey());
                JSONObject tenant = c.state.find("tenants", "Id", holder.getString("TenantId"));
                JSONObject row = new JSONObject();
                row.put("PositionId", entry.getKey());
                row.put("PositionName", position == null ? "" : position.getString("Name"));
                row.put("BrandId", tenant == null ? "" : tenant.getString("BrandId"));
                row.put("Brand", brandOf(c, holder));
                row.put("Rate", String.valueOf(entry.getValue()[1] * 100 / entry.getValue()[0]));
                rows.add(row);
            }
        }
        return c.page(rows);
    }

    /** The abnormal trainings of the range, each with its task's share of abnormal apprentices, as AbnormalFocus. */
    private Object abnormals(Call c) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject transcript : transcriptsIn(c)) {
            if (abnormal(c, transcript) != null) {
                JSONObject task = taskOf(c, c.state.find("trainingTasks", "Id", transcript.getString("TaskId")), null);
                JSONObject user = c.state.user(transcript.getString("UserId"));
                JSONObject row = new JSONObject();
                row.put("TaskName", task.getString("Name"));
                row.put("TrainingName", task.getString("TrainingName"));
                row.put("UserName", user.getString("UserName"));
                row.put("PositionName", c.state.nameOf("positions", user.getString("PositionId")));
                row.put("Brand", brandOf(c, user));
                row.put("Rate", String.valueOf(task.getIntValue("AbnormalCount") * 100 / (task.getIntValue("PassCount") + task.getIntValue("UnPassCount") + task.getIntValue("AbnormalCount"))));
                rows.add(row);
            }
        }
        return c.page(rows);
    }

    /**
     * The masters of the range's tasks with their tasks, apprentices, passes, medals and advices, as MasterFocus, ordered
     * by "order" (0 tasks, 1 apprentices, 2 passes, 3 medals, 4 points, 5 advices, 6 pass rate).
     */
    private Object masterFocus(Call c) {
        java.util.Map<String, List<JSONObject>> byMaster = new java.util.LinkedHashMap<>();
        for (JSONObject task : tasksIn(c, c.state.find("orgs", "Id", c.param("nodeId").isEmpty() ? c.user.getString("OrgId") : c.param("nodeId")))) {
            byMaster.computeIfAbsent(task.getString("MasterId"), k -> new ArrayList<>()).add(taskOf(c, task, null));
        }
        List<JSONObject> rows = new ArrayList<>();
        for (java.util.Map.Entry<String, List<JSONObject>> entry : byMaster.entrySet()) {
            JSONObject master = c.state.user(entry.getKey());
            if (!matches(c, master.getString("UserName"))) {
                continue;
            }
            int apprentices = 0, passed = 0;
            for (JSONObject task : entry.getValue()) {
                passed += task.getIntValue("PassCount");
                apprentices += task.getIntValue("PassCount") + task.getIntValue("UnPassCount") + task.getIntValue("AbnormalCount");
            }
            int medals = c.state.where("trainingMedals", "UserId", entry.getKey()).size();
            JSONObject row = new JSONObject();
            row.put("UserId", entry.getKey());
            row.put("UserName", master.getString("UserName"));
            row.put("UserHead", master.getString("HeadIco"));
            JSONObject tenant = c.state.find("tenants", "Id", master.getString("TenantId"));
            row.put("UserOrg", tenant == null ? "" : tenant.getString("Name"));
            row.put("UserDepartment", c.state.nameOf("orgs", master.getString("OrgId")));
            row.put("UserPosition", c.state.nameOf("positions", master.getString("PositionId")));
            row.put("TaskCount", entry.getValue().size());
            row.put("ApprenticeCount", apprentices);
            row.put("PassCount", passed);
            row.put("PassRate", apprentices == 0 ? "0" : String.valueOf(passed * 100 / apprentices));
            row.put("MedalCount", medals);
            row.put("MedalScore", points(c, entry.getKey()));
            row.put("AdviceCount", c.state.where("trainingAdvices", "UserId", entry.getKey()).size());
            rows.add(row);
        }
        String key = new String[] {"TaskCount", "ApprenticeCount", "PassCount", "MedalCount", "MedalScore", "AdviceCount", "PassRate"}[Math.max(0, Math.min(6, c.intParam("order", 0)))];
        rows.sort((a, b) -> b.getIntValue(key) - a.getIntValue(key));
        return c.page(rows);
    }

    /** Awards the medal "medalId" to "targetUserId"; with "stageId" it marks that stage of the apprentice's transcript. */
    private Object createMedal(Call c) {
        JSONObject medal = new JSONObject();
        medal.put("UserId", c.required("targetUserId"));
        medal.put("MedalId", c.required("medalId"));
        medal.put("TaskId", c.param("taskId"));
        medal.put("StageId", c.param("stageId"));
        medal.put("GiverId", c.user.getString("Id"));
        medal.put("CreateTime", State.now());
        c.state.insert("trainingMedals", medal);
        for (JSONObject transcript : c.param("stageId").isEmpty() ? new ArrayList<JSONObject>() : c.state.where("trainingTranscripts", "TaskId", c.param("taskId"))) {
            for (Object stage : State.sameValue(transcript.getString("UserId"), medal.getString("UserId")) ? transcript.getJSONArray("Stages") : new JSONArray()) {
                if (State.sameValue(((JSONObject) stage).getString("Id"), c.param("stageId"))) {
                    ((JSONObject) stage).put("Medal", "1");
                }
            }
        }
        return "颁发成功";
    }

    /** Whether one of the texts holds the search's "keyword" (any without one). */
    private static boolean matches(Call c, String... texts) {
        for (String text : texts) {
            if (text != null && text.contains(c.param("keyword"))) {
                return true;
            }
        }
        return false;
    }

    /** The org "nodeId", else the caller's. */
    private static JSONObject node(Call c) {
        return c.state.find("orgs", "Id", c.param("nodeId").isEmpty() ? c.user.getString("OrgId") : c.param("nodeId"));
    }

    /** Marks (type 1) or unmarks (type 0) for the caller the row the parameter names, in the table of marks. */
    private static Object mark(Call c, String key, String table) {
        String id = c.required(key);
        c.state.table(table).removeIf(row -> State.sameValue(row.getString("UserId"), c.user.getString("Id")) && State.sameValue(row.getString("TargetId"), id));
        if (c.intParam("type", 0) == 1) {
            JSONObject row = new JSONObject();
            row.put("UserId", c.user.getString("Id"));
            row.put("TargetId", id);
            c.state.insert(table, row);
        }
        return c.intParam("type", 0) == 1 ? "已关注" : "已取消关注";
    }

    private static int marked(Call c, String table, String id) {
        for (JSONObject row : c.state.where(table, "TargetId", id)) {
            if (State.sameValue(row.getString("UserId"), c.user.getString("Id"))) {
                return 1;
            }
        }
        return 0;
    }

    /** The apprentices of the range with their trainings, mean score and medals, ordered by "order" (0 tasks, 1 score, 2 medals, 3 points), as ApprenticeFocus. */
    private Object apprenticeFocus(Call c) {
        java.util.Map<String, List<JSONObject>> byUser = new java.util.LinkedHashMap<>();
        for (JSONObject transcript : transcriptsIn(c)) {
            byUser.computeIfAbsent(transcript.getString("UserId"), k -> new ArrayList<>()).add(transcript);
        }
        List<JSONObject> rows = new ArrayList<>();
        for (java.util.Map.Entry<String, List<JSONObject>> entry : byUser.entrySet()) {
            JSONObject user = c.state.user(entry.getKey());
            if (!matches(c, user.getString("UserName"))) {
                continue;
            }
            int sum = 0, medals = 0;
            for (JSONObject transcript : entry.getValue()) {
                sum += score(transcript);
                for (Object stage : transcript.getJSONArray("Stages")) {
                    medals += "1".equals(((JSONObject) stage).getString("Medal")) ? 1 : 0;
                }
            }
            JSONObject tenant = c.state.find("tenants", "Id", user.getString("TenantId"));
            JSONObject row = new JSONObject();
            row.put("UserId", entry.getKey());
            row.put("UserName", user.getString("UserName"));
            row.put("UserHead", user.getString("HeadIco"));
            row.put("UserOrg", tenant == null ? "" : tenant.getString("Name"));
            row.put("UserDepartment", c.state.nameOf("orgs", user.getString("OrgId")));
            row.put("UserPosition", c.state.nameOf("positions", user.getString("PositionId")));
            row.put("TaskCount", entry.getValue().size());
            row.put("Score", String.valueOf(sum / entry.getValue().size()));
            row.put("MedalCount", String.valueOf(medals));
            row.put("MedalScore", String.valueOf(medals * 10));
            row.put("IsMark", marked(c, "trainingApprenticeMarks", entry.getKey()));
            rows.add(row);
        }
        String key = new String[] {"TaskCount", "Score", "MedalCount", "MedalScore"}[Math.max(0, Math.min(3, c.intParam("order", 0)))];
        rows.sort((a, b) -> b.getIntValue(key) - a.getIntValue(key));
        return c.page(rows);
    }

    /** The tasks whose apprentices hold the position. */
    private static List<JSONObject> tasksOfPosition(Call c, String positionId) {
        List<JSONObject> tasks = new ArrayList<>();
        for (JSONObject transcript : c.state.table("trainingTranscripts")) {
            JSONObject user = c.state.user(transcript.getString("UserId"));
            JSONObject task = c.state.find("trainingTasks", "Id", transcript.getString("TaskId"));
            if (task != null && user != null && State.sameValue(user.getString("PositionId"), positionId) && !tasks.contains(task)) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    /** The positions of the org's tree with no training ever (type 0) or none in the range but earlier ones (type 1), as UnstartTraining. */
    private static List<JSONObject> unstartedIn(Call c, JSONObject org, int type) {
        List<JSONObject> rows = new ArrayList<>();
        List<JSONObject> running = tasksIn(c, null);
        for (JSONObject position : c.state.table("positions")) {
            if (under(c, position.getString("OrgId"), org.getString("Id"))) {
                List<JSONObject> history = tasksOfPosition(c, position.getString("Id"));
                boolean inRange = history.stream().anyMatch(running::contains);
                if (type == 0 ? history.isEmpty() : !history.isEmpty() && !inRange) {
                    JSONObject row = new JSONObject();
                    row.put("Position", c.state.nameOf("orgs", position.getString("OrgId")) + "/" + position.getString("Name"));
                    row.put("HistoryCount", history.size());
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private Object unstarted(Call c) {
        List<JSONObject> rows = unstartedIn(c, node(c), c.intParam("type", 0));
        rows.removeIf(row -> !matches(c, row.getString("Position")));
        return c.page(rows);
    }

    /** The advices given on the range's tasks under the org, newest first. */
    private static List<JSONObject> advicesIn(Call c, JSONObject org) {
        List<JSONObject> advices = new ArrayList<>();
        for (JSONObject task : tasksIn(c, org)) {
            advices.addAll(c.state.where("trainingAdvices", "TaskId", task.getString("Id")));
        }
        advices.sort((a, b) -> b.getString("CreateTime").compareTo(a.getString("CreateTime")));
        return advices;
    }

    /** The advices of the org "nodeId" as AdviceFocus, newest first, with type 1 the caller's marked ones first. */
    private Object advicesOfNode(Call c) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject advice : advicesIn(c, node(c))) {
            JSONObject user = c.state.user(advice.getString("UserId"));
            JSONObject task = c.state.find("trainingTasks", "Id", advice.getString("TaskId"));
            JSONObject tenant = c.state.find("tenants", "Id", user.getString("TenantId"));
            JSONObject row = StartApi.copy(advice, "Id", "Type", "Content", "CreateTime", "UserId");
            row.put("UserName", user.getString("UserName"));
            row.put("BrandName", brandOf(c, user));
            row.put("UserOrg", tenant == null ? "" : tenant.getString("Name"));
            row.put("UserDepartment", c.state.nameOf("orgs", user.getString("OrgId")));
            row.put("UserPosition", c.state.nameOf("positions", user.getString("PositionId")));
            row.put("TaskName", task.getString("Name"));
            row.put("TrainingName", task.getString("TrainingName"));
            row.put("IsMark", marked(c, "trainingAdviceMarks", advice.getString("Id")));
            rows.add(row);
        }
        if (c.intParam("type", 0) == 1) {
            rows.sort((a, b) -> b.getIntValue("IsMark") - a.getIntValue("IsMark"));
        }
        return c.page(rows);
    }

    /** The masters of the caller's company (of "positionId" and the special training when given) ranked by pass rate, then medals, with the caller's own row, as MasterOrderResult. */
    private Object masterOrder(Call c) {
        java.util.Map<String, List<JSONObject>> byMaster = new java.util.LinkedHashMap<>();
        for (JSONObject task : c.state.table("trainingTasks")) {
            JSONObject master = c.state.user(task.getString("MasterId"));
            if (master != null && State.sameValue(master.getString("TenantId"), c.user.getString("TenantId"))
                    && (c.param("positionId").isEmpty() || State.sameValue(master.getString("PositionId"), c.param("positionId"))) && ofSpecial(c, task)) {
                byMaster.computeIfAbsent(master.getString("Id"), k -> new ArrayList<>()).add(taskOf(c, task, null));
            }
        }
        List<JSONObject> orders = new ArrayList<>();
        for (java.util.Map.Entry<String, List<JSONObject>> entry : byMaster.entrySet()) {
            JSONObject master = c.state.user(entry.getKey());
            int apprentices = 0, passed = 0;
            for (JSONObject task : entry.getValue()) {
                passed += task.getIntValue("PassCount");
                apprentices += task.getIntValue("PassCount") + task.getIntValue("UnPassCount") + task.getIntValue("AbnormalCount");
            }
            int medals = c.state.where("trainingMedals", "UserId", entry.getKey()).size();
            JSONObject row = new JSONObject();
            row.put("Id", entry.getKey());
            row.put("Name", master.getString("UserName"));
            row.put("Head", master.getString("HeadIco"));
            row.put("Department", c.state.nameOf("orgs", master.getString("OrgId")));
            row.put("Position", c.state.nameOf("positions", master.getString("PositionId")));
            row.put("TaskCount", entry.getValue().size());
            row.put("ApprenticeCount", apprentices);
            row.put("PassRate", apprentices == 0 ? "0" : String.valueOf(passed * 100 / apprentices));
            row.put("MedalCount", medals);
            row.put("MedalScore", points(c, entry.getKey()));
            orders.add(row);
        }
        orders.sort((a, b) -> a.getIntValue("PassRate") != b.getIntValue("PassRate") ? b.getIntValue("PassRate") - a.getIntValue("PassRate")
                : b.getIntValue("MedalCount") - a.getIntValue("MedalCount"));
        JSONObject mine = new JSONObject();
        for (int i = 0; i < orders.size(); i++) {
            orders.get(i).put("Index", i + 1);
            mine = State.sameValue(orders.get(i).getString("Id"), c.user.getString("Id")) ? orders.get(i) : mine;
        }
        JSONObject result = new JSONObject();
        result.put("Orders", c.page(orders));
        result.put("MyOrder", mine);
        return result;
    }

    /** The points a medal is worth: the Score of its honor type. */
    private static int medalScore(Call c, JSONObject medal) {
        JSONObject type = c.state.find("honorTypes", "Id", medal.getString("MedalId"));
        return type == null ? 0 : type.getIntValue("Score");
    }

    /** The points of the medals the user was awarded. */
    private static int points(Call c, String userId) {
        return c.state.where("trainingMedals", "UserId", userId).stream().mapToInt(medal -> medalScore(c, medal)).sum();
    }

    /** The medals awarded to the caller, newest first, with their count and points, as TrainingMedalResult. */
    private Object medals(Call c) {
        JSONArray list = new JSONArray();
        for (JSONObject medal : c.state.where("trainingMedals", "UserId", c.user.getString("Id"))) {
            JSONObject type = c.state.find("honorTypes", "Id", medal.getString("MedalId"));
            JSONObject task = c.state.find("trainingTasks", "Id", medal.getString("TaskId"));
            JSONObject row = new JSONObject();
            row.put("AwardTime", medal.getString("CreateTime"));
            row.put("Awarder", c.state.user(medal.getString("GiverId")).getString("UserName"));
            row.put("MedalName", type == null ? "" : type.getString("HonorName"));
            row.put("MedalPic", type == null ? "" : c.url(type.getString("HonorPic")));
            row.put("EffectType", type == null ? "0" : type.getString("EffectType"));
            row.put("MedalScore", String.valueOf(medalScore(c, medal)));
            row.put("TrainingName", task == null ? "" : task.getString("TrainingName"));
            row.put("TaskName", task == null ? "" : task.getString("Name"));
            list.add(0, row);
        }
        JSONObject result = new JSONObject();
        result.put("Count", list.size());
        result.put("Score", points(c, c.user.getString("Id")));
        result.put("MedalsList", c.page(list));
        return result;
    }

    /** The caller's letters about a training, newest first, as Complaint. */
    private Object complaints(Call c) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject mail : c.state.where("mailbox", "CreatorId", c.user.getString("Id"))) {
            JSONObject task = mail.getString("TaskId") == null ? null : c.state.find("trainingTasks", "Id", mail.getString("TaskId"));
            if (task != null) {
                JSONObject row = new JSONObject();
                row.put("MailId", mail.getString("Id"));
                row.put("Content", mail.getString("Content"));
                row.put("SendTime", mail.getString("CreateTime"));
                row.put("IsRead", mail.getJSONArray("ReadBy").contains(c.user.getString("Id")));
                row.put("TaskName", task.getString("Name"));
                row.put("TrainingName", task.getString("TrainingName"));
                rows.add(0, row);
            }
        }
        return c.page(rows);
    }

    /** The evaluation of the apprentice's task, or of its stage when stageId is given, as EvaluationInfo, or null. */
    private static JSONObject evaluationOf(Call c, String taskId, String stageId, String userId) {
        for (JSONObject row : c.state.where("trainingEvaluations", "TaskId", taskId)) {
            if (State.sameValue(row.getString("TargetUserId"), userId) && State.sameValue(row.getString("StageId"), stageId)) {
                JSONObject info = StartApi.copy(row, "Id", "Content");
                info.put("CreatTime", row.getString("CreateTime"));
                info.put("ReplyCount", row.getJSONArray("Replys").size());
                return info;
            }
        }
        return null;
    }

    /** The master evaluates the apprentice's task (or its stage "stageId"), once. */
    private Object createEvaluation(Call c) {
        JSONObject task = c.state.find("trainingTasks", "Id", c.required("taskId"));
        if (task == null || !State.sameValue(task.getString("MasterId"), c.user.getString("Id"))) {
            throw Call.fail("您不是该任务的导师");
        }
        if (evaluationOf(c, task.getString("Id"), c.param("stageId"), c.required("targetUserId")) != null) {
            throw Call.fail("已评价");
        }
        JSONObject row = new JSONObject();
        row.put("TaskId", task.getString("Id"));
        row.put("StageId", c.param("stageId"));
        row.put("TargetUserId", c.required("targetUserId"));
        row.put("UserId", c.user.getString("Id"));
        row.put("Content", c.required("content"));
        row.put("CreateTime", State.now());
        row.put("Replys", new JSONArray());
        c.state.insert("trainingEvaluations", row);
        return evaluationOf(c, task.getString("Id"), c.param("stageId"), row.getString("TargetUserId"));
    }

    /** The user's name, head, position and store as the evaluation beans read them. */
    private static void author(Call c, JSONObject row, String userId) {
        JSONObject user = c.state.user(userId);
        JSONObject tenant = c.state.find("tenants", "Id", user.getString("TenantId"));
        row.put("UserId", userId);
        row.put("UserName", user.getString("UserName"));
        row.put("UserHead", user.getString("HeadIco"));
        row.put("UserPosition", c.state.nameOf("positions", user.getString("PositionId")));
        row.put("UserOrg", tenant == null ? "" : tenant.getString("Name"));
    }

    /** The evaluation "id" with its replies, as Evaluation. */
    private Object evaluation(Call c) {
        JSONObject row = c.state.find("trainingEvaluations", "Id", c.required("id"));
        if (row == null) {
            throw Call.fail("评价不存在");
        }
        JSONObject evaluation = StartApi.copy(row, "Id", "Content");
        author(c, evaluation, row.getString("UserId"));
        JSONArray replys = new JSONArray();
        for (Object each : row.getJSONArray("Replys")) {
            JSONObject reply = StartApi.copy((JSONObject) each, "Content", "Date");
            author(c, reply, ((JSONObject) each).getString("UserId"));
            replys.add(reply);
        }
        evaluation.put("Replys", replys);
        return evaluation;
    }

    /** The master or the evaluated apprentice replies to the evaluation "id". */
    private Object replyEvaluation(Call c) {
        JSONObject row = c.state.find("trainingEvaluations", "Id", c.required("id"));
        if (row == null) {
            throw Call.fail("评价不存在");
        }
        if (!State.sameValue(row.getString("UserId"), c.user.getString("Id")) && !State.sameValue(row.getString("TargetUserId"), c.user.getString("Id"))) {
            throw Call.fail("只有导师和学员可以回复");
        }
        JSONObject reply = new JSONObject();
        reply.put("UserId", c.user.getString("Id"));
        reply.put("Content", c.required("content"));
        reply.put("Date", State.now());
        row.getJSONArray("Replys").add(reply);
        return "回复成功";
    }

    /** The apprentice's stages of the task "id" with their practical scores and evaluations, as TrainingResult. */
    private Object result(Call c) {
        JSONObject task = c.state.find("trainingTasks", "Id", c.required("id"));
        for (JSONObject transcript : task == null ? new ArrayList<JSONObject>() : c.state.where("trainingTranscripts", "TaskId", task.getString("Id"))) {
            if (State.sameValue(transcript.getString("UserId"), c.required("targetUserId"))) {
                JSONObject result = StartApi.copy(transcript, "MasterId", "EndTime");
                result.put("IsAbnormal", abnormal(c, transcript) != null);
                result.put("HasSignature", transcript.getString("Signature") != null && !transcript.getString("Signature").isEmpty());
                result.put("Stages", taskOf(c, task, transcript).getJSONArray("Stages"));
                return result;
            }
        }
        throw Call.fail("暂无成绩单");
    }

    /** The apprentices of the task "id", as SUser. */
    private Object members(Call c) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject transcript : c.state.where("trainingTranscripts", "TaskId", c.required("id"))) {
            JSONObject user = c.state.user(transcript.getString("UserId"));
            JSONObject row = new JSONObject();
            row.put("Id", user.getString("Id"));
            row.put("Name", user.getString("UserName"));
            row.put("Head", user.getString("HeadIco"));
            rows.add(row);
        }
        return rows;
    }

    /** The master sets the task's apprentices to "users": the others' transcripts go, a new one gets a blank transcript. */
    private Object updateMembers(Call c) {
        JSONObject task = c.state.find("trainingTasks", "Id", c.required("id"));
        if (task == null || !State.sameValue(task.getString("MasterId"), c.user.getString("Id"))) {
            throw Call.fail("您不是该任务的导师");
        }
        List<Object> users = JSONArray.parseArray(c.required("users"));
        c.state.table("trainingTranscripts").removeIf(row -> State.sameValue(row.getString("TaskId"), task.getString("Id")) && !users.contains(row.getString("UserId")));
        for (Object userId : users) {
            if (c.state.where("trainingTranscripts", "TaskId", task.getString("Id")).stream().noneMatch(row -> State.sameValue(row.getString("UserId"), userId))) {
                JSONObject transcript = StartApi.copy(task, "MasterId", "TrainingName", "EndTime", "PassScore");
                transcript.put("TaskId", task.getString("Id"));
                transcript.put("UserId", userId);
                transcript.put("Signature", "");
                transcript.put("Finished", 0);
                JSONArray stages = new JSONArray();
                for (Object stage : task.getJSONArray("Stages")) {
                    JSONObject blank = StartApi.copy((JSONObject) stage, "Id", "Name");
                    blank.put("Medal", "0");
                    blank.put("Score", "");
                    stages.add(blank);
                }
                transcript.put("Stages", stages);
                c.state.insert("trainingTranscripts", transcript);
            }
        }
        return "保存成功";
    }

    /** Marks the study file "fileId" of the task read in the caller's transcript. */
    private Object setToRead(Call c) {
        for (JSONObject transcript : mine(c)) {
            if (State.sameValue(transcript.getString("TaskId"), c.required("taskId"))) {
                JSONArray read = transcript.getJSONArray("ReadFiles") == null ? new JSONArray() : transcript.getJSONArray("ReadFiles");
                if (!read.contains(c.required("fileId"))) {
                    read.add(c.required("fileId"));
                }
                transcript.put("ReadFiles", read);
                return "已读";
            }
        }
        throw Call.fail("您不是该任务的学员");
    }

    /** The files of the task's stages ({Id, name, extension, size, sourcePath}); videos (mp4) for type 1, else the others. */
    private static List<JSONObject> files(JSONObject task, int type) {
        List<JSONObject> files = new ArrayList<>();
        for (Object stage : task.getJSONArray("Stages")) {
            for (Object file : ((JSONObject) stage).getJSONArray("Files") == null ? new JSONArray() : ((JSONObject) stage).getJSONArray("Files")) {
                if (type < 0 || String.valueOf(((JSONObject) file).getString("extension")).toLowerCase().endsWith("mp4") == (type == 1)) {
                    files.add((JSONObject) file);
                }
            }
        }
        return files;
    }

    /** The caller's tasks, as master or apprentice, that hold files, as FileTask. */
    private Object tasksWithFiles(Call c) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject task : c.state.table("trainingTasks")) {
            boolean mine = State.sameValue(task.getString("MasterId"), c.user.getString("Id"));
            for (JSONObject transcript : mine(c)) {
                mine |= State.sameValue(transcript.getString("TaskId"), task.getString("Id"));
            }
            if (mine && !files(task, -1).isEmpty()) {
                rows.add(StartApi.copy(task, "Id", "Name", "TrainingName", "StartTime", "EndTime"));
            }
        }
        return c.page(rows);
    }

    private Object taskFiles(Call c) {
        JSONObject task = c.state.find("trainingTasks", "Id", c.required("taskId"));
        if (task == null) {
            throw Call.fail("任务不存在");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject file : files(task, c.intParam("type", 0))) {
            JSONObject row = (JSONObject) file.clone();
            row.put("sourcePath", c.url(file.getString("sourcePath")));
            rows.add(row);
        }
        return c.page(rows);
    }

    /** The user's joining and the outcomes of the finished tasks, newest first, as Growth. */
    private Object growth(Call c) {
        JSONObject user = c.state.user(c.param("targetUserId").isEmpty() ? c.user.getString("Id") : c.param("targetUserId"));
        JSONArray items = new JSONArray();
        JSONObject joined = new JSONObject();
        joined.put("Name", "入职");
        joined.put("CreateTime", user.getString("JoinDate") + " 09:00:00");
        joined.put("DescType", 1);
        items.add(joined);
        List<JSONObject> transcripts = c.state.where("trainingTranscripts", "UserId", user.getString("Id"));
        int passed = 0;
        for (JSONObject transcript : transcripts) {
            if (transcript.getIntValue("Finished") == 1) {
                boolean pass = score(transcript) >= transcript.getIntValue("PassScore");
                passed += pass ? 1 : 0;
                JSONObject item = new JSONObject();
                item.put("Id", transcript.getString("TaskId"));
                item.put("Name", transcript.getString("TrainingName"));
                item.put("CreateTime", transcript.getString("CompleteTime"));
                item.put("DescType", pass ? 5 : 4);
                items.add(0, item);
            }
        }
        JSONObject growth = new JSONObject();
        growth.put("EntryDays", java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(user.getString("JoinDate")), java.time.LocalDate.parse(State.today())));
        growth.put("TakeCount", transcripts.size());
        growth.put("PassCount", passed);
        growth.put("Tasks", items);
        return growth;
    }

    /** The master signs the apprentice's certificate of a passed task; answers the signature. */
    private Object sign(Call c) {
        for (JSONObject transcript : c.state.where("trainingTranscripts", "TaskId", c.required("taskId"))) {
            if (State.sameValue(transcript.getString("UserId"), c.required("targetUserId"))) {
                if (!State.sameValue(transcript.getString("MasterId"), c.user.getString("Id"))) {
                    throw Call.fail("只有导师可以签字");
                }
                transcript.put("Signature", c.url(FeedApi.stored("training", c.required("signature"))));
                return transcript.getString("Signature");
            }
        }
        throw Call.fail("暂无成绩单");
    }

    /** Adds the uploaded "files" ([{Path, Name, Size}]) to the apprentice's attachments of the practical. */
    private Object uploadAttachments(Call c) {
        JSONArray files = JSONArray.parseArray(c.required("files"));
        if (files.isEmpty()) {
            throw Call.fail("请选择文件");
        }
        for (Object each : files) {
            JSONObject file = (JSONObject) each;
            JSONObject row = StartApi.copy(file, "Name", "Path", "Size");
            row.put("StageItemId", c.required("stageItemId"));
            row.put("UserId", c.required("targetUserId"));
            row.put("CreateTime", State.now());
            c.state.insert("trainingAttachments", row);
        }
        return "上传成功";
    }

    /** The apprentice's attachments of the practical as Attachment. */
    private Object attachments(Call c) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : c.state.where("trainingAttachments", "StageItemId", c.required("stageItemId"))) {
            if (State.sameValue(row.getString("UserId"), c.param("targetUserId"))) {
                JSONObject attachment = StartApi.copy(row, "Id", "Name", "Size");
                attachment.put("Url", c.url(row.getString("Path")));
                rows.add(attachment);
            }
        }
        return rows;
    }

    /** Deletes the attachments whose ids the "ids" JSON array names. */
    private Object removeAttachments(Call c) {
        List<Object> ids = JSONArray.parseArray(c.required("ids"));
        c.state.table("trainingAttachments").removeIf(row -> ids.stream().anyMatch(id -> State.sameValue(id, row.getString("Id"))));
        return "删除成功";
    }

    /** The caller's tasks as apprentice (type 1) or master (type 0) whose Finished is "statu". */
    private Object tasks(Call c) {
        List<JSONObject> rows = new ArrayList<>();
        if (c.intParam("type", 0) == 1) {
            for (JSONObject transcript : mine(c)) {
                JSONObject task = c.state.find("trainingTasks", "Id", transcript.getString("TaskId"));
                if (task != null && transcript.getIntValue("Finished") == c.intParam("statu", 0)) {
                    rows.add(taskOf(c, task, transcript));
                }
            }
        } else {
            for (JSONObject task : c.state.where("trainingTasks", "MasterId", c.user.getString("Id"))) {
                if (task.getIntValue("Finished") == c.intParam("statu", 0)) {
                    rows.add(taskOf(c, task, null));
                }
            }
        }
        return c.page(rows);
    }

    private Object task(Call c) {
        JSONObject task = c.state.find("trainingTasks", "Id", c.required("id"));
        if (task == null) {
            throw Call.fail("任务不存在");
        }
        JSONObject transcript = null;
        for (JSONObject row : c.intParam("type", 0) == 1 ? mine(c) : new ArrayList<JSONObject>()) {
            transcript = State.sameValue(row.getString("TaskId"), task.getString("Id")) ? row : transcript;
        }
        return taskOf(c, task, transcript);
    }

    private Object createAdvice(Call c) {
        JSONObject advice = new JSONObject();
        advice.put("UserId", c.user.getString("Id"));
        advice.put("Type", c.intParam("type", 0));
        advice.put("TaskId", c.param("taskId"));
        advice.put("Content", c.required("content"));
        advice.put("CreateTime", State.now());
        c.state.insert("trainingAdvices", advice);
        return "提交成功";
    }

    /** The caller's advices of this type, newest first, with their task's names. */
    private Object myAdvice(Call c) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject advice : c.state.where("trainingAdvices", "UserId", c.user.getString("Id"))) {
            if (advice.getIntValue("Type") == c.intParam("type", 0)) {
                JSONObject task = c.state.find("trainingTasks", "Id", advice.getString("TaskId"));
                JSONObject row = StartApi.copy(advice, "Content", "CreateTime");
                row.put("TrainingName", task == null ? "" : task.getString("TrainingName"));
                row.put("TaskName", task == null ? "" : task.getString("Name"));
                rows.add(0, row);
            }
        }
        return c.page(rows);
    }

    /** The transcript, its score the mean of its stages' scores, as Report. */
    private Object transcript(Call c) {
        for (JSONObject row : c.state.where("trainingTranscripts", "TaskId", c.required("taskId"))) {
            if (State.sameValue(row.getString("UserId"), c.param("targetUserId"))) {
                JSONObject report = StartApi.copy(row, "UserId", "MasterId", "TrainingName", "EndTime", "PassScore", "Signature", "Stages");
                report.put("UserName", c.state.user(row.getString("UserId")).getString("UserName"));
                int sum = 0;
                for (Object stage : row.getJSONArray("Stages")) {
                    sum += ((JSONObject) stage).getIntValue("Score");
                }
                int score = row.getJSONArray("Stages").isEmpty() ? 0 : sum / row.getJSONArray("Stages").size();
                report.put("Score", score);
                report.put("IsPass", score >= row.getIntValue("PassScore") ? 1 : 0);
                report.put("Evaluation", evaluationOf(c, row.getString("TaskId"), "", row.getString("UserId")));
                return report;
            }
        }
        throw Call.fail("暂无成绩单");
    }
}
