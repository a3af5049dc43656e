package com.tormerex.cloud.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.performance.activity.EvaluationSomeOneActivity;
import com.tormerex.cloud.module.performance.activity.PerformanceEvaluationActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.List;

/** The boss scores a manager's daily item; without a score nothing is sent. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateTest {

    private static State state;

    @BeforeClass
    public static void server() throws Exception {
        state = StartSupport.startServer().state();
    }

    @After
    public void logOut() {
        JobSupport.logOut();
    }

    @Test
    public void managerScoresASubordinate() throws Exception {
        PerformanceEvaluationActivity screen = JobSupport.follow(JobSupport.openMenu("13800000001", "PerformanceEvaluation"), PerformanceEvaluationActivity.class);
        ListView staff = ReflectionHelpers.getField(screen, "evaluationListView");
        int at = 0;
        while (!JobSupport.texts(staff.getAdapter().getView(at, null, staff)).contains("李经理")) {
            at++;
        }
        assertTrue(JobSupport.texts(staff.getAdapter().getView(at, null, staff)).containsAll(List.of("运营部", "今日: 未打分", "当月: 未打分")));
        staff.performItemClick(staff.getAdapter().getView(at, null, staff), at, at);
        EvaluationSomeOneActivity evaluate = JobSupport.follow(screen, EvaluationSomeOneActivity.class);
        ListView items = evaluate.findViewById(R.id.listView);
        View daily = items.getAdapter().getView(0, null, items);
        assertTrue(JobSupport.texts(daily).contains("考核详情"));

        daily.findViewById(R.id.tv_name).performClick();
        assertEquals("请输入分数", ShadowToast.getTextOfLatestToast());
        ((EditText) daily.findViewById(R.id.et_score)).setText("9");
        daily.findViewById(R.id.tv_name).performClick();
        // the stand-in stores the score before its answer reaches the screen's toast
        StartSupport.idleUntil(() -> todaysScore() != null && "评分成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject score = todaysScore();
        assertEquals(List.of("c3000000-0000-0000-0000-000000000001", "9"), List.of(score.getString("WorkId"), score.getString("Score")));
        assertEquals("评分成功", ShadowToast.getTextOfLatestToast());

        JobSupport.returnTo(screen, evaluate);
        assertTrue(JobSupport.texts(staff).toString(), JobSupport.texts(staff.getAdapter().getView(at, null, staff)).contains("今日: 9分"));
    }

    /** 李经理's score of the daily work today, beside the scores other tests give him for other works and days. */
    private static JSONObject todaysScore() {
        return state.where("workScores", "UserId", "a0000000-0000-0000-0000-000000000002").stream()
                .filter(row -> "c3000000-0000-0000-0000-000000000001".equals(row.getString("WorkId"))
                        && LocalDate.now().toString().equals(row.getString("Period"))).findFirst().orElse(null);
    }
}
