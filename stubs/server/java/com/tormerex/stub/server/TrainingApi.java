// A stand-in for the app's business server: training tasks.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONObject;

/**
 * TrainingTask/*. A trainee's transcript of a task is a row of "trainingTranscripts": {TaskId, UserId, MasterId,
 * TrainingName, EndTime, PassScore, Signature, Stages: [{Id, Name, Medal, Score}]}.
 */
public final class TrainingApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("TrainingTask/GetTranscript", this::transcript);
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
