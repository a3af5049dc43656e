package com.tormerex.cloud.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.performance.activity.PerformanceEvaluationActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.List;

/** An employee opens performance from the menu: today's and this month's items with the scores given, and the month total. */
@RunWith(RobolectricTestRunner.class)
public class MyPerformanceTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer().state().insert("workScores", JSON.parseObject("{WorkId:'c3000000-0000-0000-0000-000000000001',"
                + "UserId:'a0000000-0000-0000-0000-000000000004',CheckerId:'a0000000-0000-0000-0000-000000000003',Score:'8',"
                + "Period:'" + LocalDate.now() + "',CheckTime:'" + LocalDate.now() + " 09:00:00'}"));
    }

    @After
    public void logOut() {
        JobSupport.logOut();
    }

    @Test
    public void myItemsShowTheirScores() throws Exception {
        PerformanceEvaluationActivity screen = JobSupport.follow(JobSupport.openMenu("13800000004", "PerformanceEvaluation"), PerformanceEvaluationActivity.class);
        List<String> shown = JobSupport.texts(screen);
        assertTrue(shown.toString(), shown.containsAll(List.of("门店卫生", "8", "月度销售目标", "未打")));
        assertEquals("8", ((TextView) screen.findViewById(R.id.tv_score)).getText().toString());
    }
}
