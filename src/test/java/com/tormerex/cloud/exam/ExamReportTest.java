package com.tormerex.cloud.exam;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.exam.ExamManListBean;
import com.tormerex.cloud.module.exam.activity.ExamMainActivity;
import com.tormerex.cloud.module.exam.activity.ExamMainV2Activity;
import com.tormerex.cloud.module.exam.activity.ExaminationReportActivity;
import com.tormerex.cloud.module.exam.activity2.ExamManagerV2Activity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The report of an ended exam for its examiner: who passed, who did not, who did not take it, and the pass rate. */
@RunWith(RobolectricTestRunner.class)
public class ExamReportTest {

    @BeforeClass
    public static void server() throws Exception {
        ExamSupport.state();
    }

    @After
    public void logOut() throws Exception {
        ExamSupport.logOut();
    }

    @Test
    public void showsWhoPassedAndThePassRate() throws Exception {
        JSONObject exam = ExamSupport.exam("卫生规范考试", TakeExamTest.PAPER, -7_200_000);
        ExamResultTest.handedIn(exam, "a0000000-0000-0000-0000-000000000001", "B", "A");
        ExamSupport.openMenu("13800000002", "Exam");
        ExamSupport.next(ExamMainActivity.class);
        ExamSupport.next(ExamMainV2Activity.class).findViewById(R.id.tv_examManager).performClick();
        ExamManagerV2Activity manager = ExamSupport.next(ExamManagerV2Activity.class);
        ListView rows = ExamSupport.first(manager.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < rows.getCount(); i++) {
            if ("卫生规范考试".equals(((ExamManListBean) rows.getItemAtPosition(i)).ExamName)) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            }
        }
        ExaminationReportActivity report = ExamSupport.next(ExaminationReportActivity.class);
        List<String> texts = ExamSupport.texts(report.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("共2人需考核，实际考核人数1人，未考核1人，合格率0%",
                "合格人员(0)人", "不合格人员(1)人", "未考核(1)人")));
    }
}
