// A stand-in for the app's business server: training tasks.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * TrainingTask/*. A trainee's transcript of a task is a row of "trainingTranscripts": {TaskId, UserId, MasterId,
 * TrainingName, EndTime, PassScore, Signature, Finished, Abnormal, Stages: [{Id, Name, Medal, Score}]}. A task is a
 * row of "trainingTasks": {Id, Name, TrainingName, StartTime, EndTime, MasterId, PassScore, Finished, Stages: [{Id,
 * Name, Files, TheoryExams, PracticalExamSubjects}]}; its apprentices are the transcripts naming it. An advice is a
 * row of "trainingAdvices": {UserId, Type, TaskId, Content, CreateTime}.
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
    }

    /** The calling user's transcripts. */
    private static List<JSONObject> mine(Call c) {
        return c.state.where("trainingTranscripts", "UserId", c.user.getString("Id"));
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
            if (apprentice.getIntValue("Abnormal") == 1) {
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
            for (Object done : transcript == null ? new JSONArray() : transcript.getJSONArray("Stages")) {
                if (State.sameValue(((JSONObject) done).getString("Id"), stage.getString("Id"))) {
                    stage.put("LocalEvaluation", ((JSONObject) done).getString("Evaluation"));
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

    /** The caller's tasks as apprentice (type 1) or master (type 0) whose Finished is "statu". */
    private Object tasks(Call c) {
        List<JSONObject> rows = new ArrayList<>();
        if (c.i("type", 0) == 1) {
            for (JSONObject transcript : mine(c)) {
                JSONObject task = c.state.find("trainingTasks", "Id", transcript.getString("TaskId"));
                if (task != null && transcript.getIntValue("Finished") == c.i("statu", 0)) {
                    rows.add(taskOf(c, task, transcript));
                }
            }
        } else {
            for (JSONObject task : c.state.where("trainingTasks", "MasterId", c.user.getString("Id"))) {
                if (task.getIntValue("Finished") == c.i("statu", 0)) {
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
        for (JSONObject row : c.i("type", 0) == 1 ? mine(c) : new ArrayList<JSONObject>()) {
            transcript = State.sameValue(row.getString("TaskId"), task.getString("Id")) ? row : transcript;
        }
        return taskOf(c, task, transcript);
    }

    private Object createAdvice(Call c) {
        JSONObject advice = new JSONObject();
        advice.put("UserId", c.user.getString("Id"));
        advice.put("Type", c.i("type", 0));
        advice.put("TaskId", c.p("taskId"));
        advice.put("Content", c.required("content"));
        advice.put("CreateTime", State.now());
        c.state.insert("trainingAdvices", advice);
        return "提交成功";
    }

    /** The caller's advices of this type, newest first, with their task's names. */
    private Object myAdvice(Call c) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject advice : c.state.where("trainingAdvices", "UserId", c.user.getString("Id"))) {
            if (advice.getIntValue("Type") == c.i("type", 0)) {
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
            if (State.sameValue(row.getString("UserId"), c.p("targetUserId"))) {
                JSONObject report = StartApi.copy(row, "UserId", "MasterId", "TrainingName", "EndTime", "PassScore", "Signature", "Stages");
                report.put("UserName", c.state.user(row.getString("UserId")).getString("UserName"));
                int sum = 0;
                for (Object stage : row.getJSONArray("Stages")) {
                    sum += ((JSONObject) stage).getIntValue("Score");
                }
                int score = row.getJSONArray("Stages").isEmpty() ? 0 : sum / row.getJSONArray("Stages").size();
                report.put("Score", score);
                report.put("IsPass", score >= row.getIntValue("PassScore") ? 1 : 0);
                return report;
            }
        }
        throw Call.fail("暂无成绩单");
    }
}
