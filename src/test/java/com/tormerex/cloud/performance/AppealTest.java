package com.tormerex.cloud.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.module.performance.activity.MyEvaluationDetailActivity;
import com.tormerex.cloud.module.performance.activity.MyPerformanceComplaintDetailActivity;
import com.tormerex.cloud.module.performance.activity.PerformanceComplaintActivity;
import com.tormerex.cloud.module.performance.activity.PerformanceEvaluationActivity;
import com.tormerex.cloud.module.performance.activity.PerformanceHistoryActivity;
import com.tormerex.cloud.module.performance.activity.UpdateMyPerformanceAcvtivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The store manager opens his monthly score from his performance, sees who gave it and appeals against it with a photo, which his appeal's detail shows. */
@RunWith(RobolectricTestRunner.class)
public class AppealTest {

    private static State state;
    private static JSONObject score;
    private static JSONObject answered;

    @BeforeClass
    public static void server() throws Exception {
        state = StartSupport.startServer().state();
        score = state.insert("workScores", JSON.parseObject("{WorkId:'c3000000-0000-0000-0000-000000000002',"
                + "UserId:'a0000000-0000-0000-0000-000000000003',CheckerId:'a0000000-0000-0000-0000-000000000001',Score:'70',"
                + "Period:'" + LocalDate.now().toString().substring(0, 7) + "',CheckTime:'" + LocalDate.now() + " 10:00:00'}"));
        // Last month's score of a head office manager: the store ranking's last month is store one's.
        String lastMonth = LocalDate.now().minusMonths(1).toString().substring(0, 7);
        JSONObject old = state.insert("workScores", JSON.parseObject("{WorkId:'c3000000-0000-0000-0000-000000000002',"
                + "UserId:'a0000000-0000-0000-0000-000000000002',CheckerId:'a0000000-0000-0000-0000-000000000003',Score:'64',"
                + "Period:'" + lastMonth + "',CheckTime:'" + lastMonth + "-28 10:00:00'}"));
        state.insert("workScores", JSON.parseObject("{WorkId:'c3000000-0000-0000-0000-000000000001',UserId:'a0000000-0000-0000-0000-000000000002',"
                + "CheckerId:'a0000000-0000-0000-0000-000000000003',Score:'7',Period:'" + lastMonth + "-15',CheckTime:'" + lastMonth + "-15 10:00:00'}"));
        state.insert("workScores", JSON.parseObject("{WorkId:'c3000000-0000-0000-0000-000000000002',UserId:'a0000000-0000-0000-0000-000000000002',"
                + "CheckerId:'a0000000-0000-0000-0000-000000000001',Score:'52',Period:'" + LocalDate.now().minusMonths(2).toString().substring(0, 7) + "'}"));
        answered = state.insert("performanceAppeals", JSON.parseObject("{WorkResultId:'" + old.getString("Id") + "',"
                + "UserId:'a0000000-0000-0000-0000-000000000002',HandlerId:'a0000000-0000-0000-0000-000000000003',Content:'促销日已补齐',"
                + "Attachments:[],CreateTime:'" + lastMonth + "-28 11:00:00',Statu:2,NewScore:'64',HandleRemark:'维持原分',IsRead:0}"));
    }

    @After
    public void logOut() {
        JobSupport.logOut();
    }

    @Test
    public void scoreIsAppealed() throws Exception {
        PerformanceEvaluationActivity mine = JobSupport.follow(JobSupport.openMenu("13800000003", "PerformanceEvaluation"), PerformanceEvaluationActivity.class);
        ListView items = ReflectionHelpers.getField(mine, "performanceListView");
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        MyEvaluationDetailActivity detail = JobSupport.follow(mine, MyEvaluationDetailActivity.class);
        assertTrue(JobSupport.texts(detail).toString(), JobSupport.texts(detail.findViewById(R.id.ll_all)).containsAll(List.of("月度销售目标", "满分：", "70", "总经理 - 张总", "申诉")));

        assertTrue(JobSupport.clickText(detail.findViewById(R.id.lv_score), "申诉"));
        UpdateMyPerformanceAcvtivity appeal = JobSupport.follow(detail, UpdateMyPerformanceAcvtivity.class);
        ((EditText) appeal.findViewById(R.id.et_content)).setText("本月指标已调整");
        File photo = StartSupport.picture(appeal, "target.png");
        ((ViewGroup) ((ViewGroup) appeal.findViewById(R.id.gridview)).getChildAt(0)).getChildAt(0).performClick(); // the add tile
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(appeal).receiveResult(JobSupport.started(appeal, MediaProvideActivity.class), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("paths", new ArrayList<>(List.of(photo.getPath()))));
        appeal.findViewById(R.id.bt_enter).performClick();
        StartSupport.idleUntil(appeal::isFinishing);

        JSONObject sent = state.find("performanceAppeals", "WorkResultId", score.getString("Id"));
        assertEquals(List.of("本月指标已调整", "a0000000-0000-0000-0000-000000000001", 1),
                List.of(sent.getString("Content"), sent.getString("HandlerId"), sent.getIntValue("Statu")));
        JobSupport.returnTo(detail, appeal);
        assertTrue(JobSupport.texts(detail).toString(), JobSupport.texts(detail).contains("已申诉"));

        // the appeal's detail shows the photo from its address on the stand-in, which gives the uploaded picture
        mine.getHeadBar().findViewById(R.id.rightView).performClick();
        PerformanceComplaintActivity appeals = JobSupport.follow(mine, PerformanceComplaintActivity.class);
        ListView myAppeals = ReflectionHelpers.getField(appeals, "monthListView");
        myAppeals.performItemClick(myAppeals.getAdapter().getView(0, null, myAppeals), 0, 0);
        MyPerformanceComplaintDetailActivity mySent = JobSupport.follow(appeals, MyPerformanceComplaintDetailActivity.class);
        String url = ((Picture) ((ImageGridView) mySent.findViewById(R.id.sgv_img)).getAdapter().getItem(0)).PicUrl;
        Bitmap shown = BitmapFactory.decodeStream(new URL(url).openStream());
        assertEquals(url, "40x30", shown.getWidth() + "x" + shown.getHeight());
    }

    @Test
    public void historyLeadsToMyAnsweredAppeal() throws Exception {
        PerformanceEvaluationActivity mine = JobSupport.follow(JobSupport.openMenu("13800000002", "PerformanceEvaluation"), PerformanceEvaluationActivity.class);
        assertTrue(JobSupport.clickText(mine.getWindow().getDecorView(), "历史绩效>>"));
        PerformanceHistoryActivity history = JobSupport.follow(mine, PerformanceHistoryActivity.class);
        assertTrue(JobSupport.texts(history).toString(), JobSupport.texts(history).containsAll(List.of("月度销售目标", "64")));
        ListView month = history.findViewById(R.id.listView);
        month.performItemClick(month.getAdapter().getView(0, null, month), 0, 0);
        MyEvaluationDetailActivity scores = JobSupport.follow(history, MyEvaluationDetailActivity.class);
        assertTrue(JobSupport.texts(scores).toString(), JobSupport.texts(scores).contains("64") && !JobSupport.texts(scores).contains("52"));
        JobSupport.returnTo(history, scores);
        month.performItemClick(month.getAdapter().getView(1, null, month), 1, 1);
        MyEvaluationDetailActivity daily = JobSupport.follow(history, MyEvaluationDetailActivity.class);
        assertTrue(JobSupport.texts(daily).toString(), JobSupport.texts(daily).containsAll(List.of("门店卫生", "7")));

        history.getHeadBar().findViewById(R.id.rightView).performClick();
        PerformanceComplaintActivity appeals = JobSupport.follow(history, PerformanceComplaintActivity.class);
        ListView myAppeals = ReflectionHelpers.getField(appeals, "monthListView");
        assertTrue(JobSupport.texts(myAppeals).toString(), JobSupport.texts(myAppeals).containsAll(List.of("促销日已补齐", "已处理")));
        myAppeals.performItemClick(myAppeals.getAdapter().getView(0, null, myAppeals), 0, 0);
        MyPerformanceComplaintDetailActivity detail = JobSupport.follow(appeals, MyPerformanceComplaintDetailActivity.class);
        StartSupport.idleUntil(() -> answered.getIntValue("IsRead") == 1);
        assertTrue(JobSupport.texts(detail).toString(), JobSupport.texts(detail).containsAll(List.of("维持原分", " 已完成")));
    }
}
