package com.tormerex.cloud.exam;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.im.attachment.ExamAttachment;
import com.tormerex.cloud.module.exam.activity.ExaminationAnalysesActivity;
import com.tormerex.cloud.module.exam.activity.ExaminationAnalysesDetailActivity;
import com.tormerex.cloud.module.exam.activity.ExaminationTenantAnalysesActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.AppIntents;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The analyses a chat exam card opens: per exam, each store's takers and pass rate, 未考 where no one took it; one store's exams and who passed there. */
@RunWith(RobolectricTestRunner.class)
public class ExamAnalysesTest {

    @BeforeClass
    public static void server() throws Exception {
        ExamSupport.state();
    }

    @After
    public void logOut() throws Exception {
        ExamSupport.logOut();
    }

    @Test
    public void showsEachStoresPassRate() throws Exception {
        JSONObject exam = ExamSupport.examUnderWay("门店晨会考试", TakeExamTest.PAPER);
        ExamResultTest.handedIn(exam, "a0000000-0000-0000-0000-000000000001", "B", "A,C");
        StartSupport.logIn("13800000001", "123456");
        // the card of a headquarters analysis (type 1012, IsHQ "1"), tapped as MsgViewHolderExam does
        Intent intent = AppIntents.createActionIntent("ExaminationAnalysesActivity");
        intent.putExtra("attachment", new ExamAttachment(1012, "f0000000-0000-0000-0000-000000000001", "", "", "集团总部", "", "", "1", "0"));
        App.getInstance().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ExaminationAnalysesActivity analyses = ExamSupport.next(ExaminationAnalysesActivity.class);
        ExpandableListView groups = analyses.findViewById(R.id.expandListView);
        for (int i = 0; i < groups.getExpandableListAdapter().getGroupCount(); i++) {
            groups.expandGroup(i);
        }
        List<String> texts = ExamSupport.texts(groups);
        int at = texts.indexOf("门店晨会考试");
        assertTrue(texts.toString(), at >= 0 && texts.subList(at, texts.size()).containsAll(List.of("集团总部", "100%", "共考核1人次", "一号店", "未考")));
    }

    @Test
    public void aStoresAnalysisOpensWhoPassedThere() throws Exception {
        JSONObject exam = ExamSupport.examUnderWay("门店卫生考试", TakeExamTest.PAPER);
        ExamResultTest.handedIn(exam, "a0000000-0000-0000-0000-000000000004", "B", "A,C");
        StartSupport.logIn("13800000004", "123456");
        // the card of a store's analysis (type 1012, IsHQ "0") for 一号店
        Intent intent = AppIntents.createActionIntent("ExaminationTenantAnalysesActivity");
        intent.putExtra("attachment", new ExamAttachment(1012, "f0000000-0000-0000-0000-000000000002", "a0000000-0000-0000-0000-000000000004", "", "一号店", "", "", "0", "0"));
        App.getInstance().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ExaminationTenantAnalysesActivity store = ExamSupport.next(ExaminationTenantAnalysesActivity.class);
        List<String> texts = ExamSupport.texts(store.findViewById(R.id.listView));
        int at = texts.indexOf("门店卫生考试");
        assertTrue(texts.toString(), at >= 0 && texts.subList(at, at + 3).containsAll(List.of("共考核1人次", "100%")) && texts.contains("未考"));
        View row = ExamSupport.find(store.findViewById(R.id.listView), "门店卫生考试");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();

        ExaminationAnalysesDetailActivity detail = ExamSupport.next(ExaminationAnalysesDetailActivity.class);
        texts = ExamSupport.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("合格人员(1人)", "收起", "不合格人员(0人)")));
    }
}
