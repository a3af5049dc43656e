package com.tormerex.cloud.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.performance.activity.DealMyPerformanceAcvtivity;
import com.tormerex.cloud.module.performance.activity.DealMyPerformanceComplaintActivity;
import com.tormerex.cloud.module.performance.activity.PerformanceComplaintActivity;
import com.tormerex.cloud.module.performance.activity.PerformanceEvaluationActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The boss opens the appeals from his performance screen and answers one with a new score; by month he sees that month's and answers one there. */
@RunWith(RobolectricTestRunner.class)
public class HandleAppealTest {

    private static final String LAST_MONTH = LocalDate.now().minusMonths(1).withDayOfMonth(2) + " 10:00:00";
    private static JSONObject score;
    private static JSONObject appeal;
    private static JSONObject older;
    private static JSONObject olderAppeal;

    @BeforeClass
    public static void server() throws Exception {
        State state = StartSupport.startServer().state();
        older = state.insert("workScores", JSON.parseObject("{WorkId:'c3000000-0000-0000-0000-000000000002',"
                + "UserId:'a0000000-0000-0000-0000-000000000003',CheckerId:'a0000000-0000-0000-0000-000000000001',Score:'80',"
                + "Period:'" + LocalDate.now().minusMonths(2).toString().substring(0, 7) + "'}"));
        olderAppeal = state.insert("performanceAppeals", JSON.parseObject("{WorkResultId:'" + older.getString("Id") + "',"
                + "UserId:'a0000000-0000-0000-0000-000000000003',HandlerId:'a0000000-0000-0000-0000-000000000001',Content:'指标口径有误',"
                + "Attachments:[],CreateTime:'" + LAST_MONTH + "',Statu:1,IsRead:0}"));
        score = state.insert("workScores", JSON.parseObject("{WorkId:'c3000000-0000-0000-0000-000000000001',"
                + "UserId:'a0000000-0000-0000-0000-000000000003',CheckerId:'a0000000-0000-0000-0000-000000000001',Score:'5',"
                + "Period:'" + LocalDate.now() + "',CheckTime:'" + LocalDate.now() + " 10:00:00'}"));
        appeal = state.insert("performanceAppeals", JSON.parseObject("{WorkResultId:'" + score.getString("Id") + "',"
                + "UserId:'a0000000-0000-0000-0000-000000000003',HandlerId:'a0000000-0000-0000-0000-000000000001',Content:'清洁已按时完成',"
                + "Attachments:[],CreateTime:'" + LocalDate.now() + " 11:00:00',Statu:1,IsRead:0}"));
    }

    @After
    public void logOut() {
        JobSupport.logOut();
    }

    @Test
    public void appealGetsANewScore() throws Exception {
        PerformanceEvaluationActivity mine = JobSupport.follow(JobSupport.openMenu("13800000001", "PerformanceEvaluation"), PerformanceEvaluationActivity.class);
        mine.getHeadBar().findViewById(R.id.rightView).performClick();
        PerformanceComplaintActivity appeals = JobSupport.follow(mine, PerformanceComplaintActivity.class);
        ListView toHandle = ReflectionHelpers.getField(appeals, "handleListView");
        assertTrue(JobSupport.texts(toHandle).toString(), JobSupport.texts(toHandle).containsAll(List.of("王店长", "清洁已按时完成", "指标口径有误", "待处理")));
        toHandle.performItemClick(toHandle.getAdapter().getView(0, null, toHandle), 0, 0);

        DealMyPerformanceComplaintActivity deal = JobSupport.follow(appeals, DealMyPerformanceComplaintActivity.class);
        ((EditText) deal.findViewById(R.id.et_score)).setText("9");
        ((EditText) deal.findViewById(R.id.et_note)).setText("核实无误");
        captioned(deal, "满分", R.id.tv_fullscore);
        captioned(deal, "新评分", R.id.et_score);
        captioned(deal, "备注", R.id.et_note);
        deal.findViewById(R.id.bt_deal).performClick();
        StartSupport.idleUntil(deal::isFinishing);
        assertEquals(List.of(2, "核实无误", "9"), List.of(appeal.getIntValue("Statu"), appeal.getString("HandleRemark"), score.getString("Score")));

        JobSupport.returnTo(appeals, deal);
        assertTrue(JobSupport.texts(toHandle).toString(), JobSupport.texts(toHandle).contains("已处理"));
    }

    @Test
    public void appealsToHandleByMonth() throws Exception {
        StartSupport.logIn("13800000001", "123456");
        // Nothing in the app opens the appeals by month: it is opened as its menu would.
        Activity byMonth = Robolectric.buildActivity(DealMyPerformanceAcvtivity.class, new Intent("com.tormerex.cloud.action.DealMyPerformanceAcvtivity")).setup().get();
        JobSupport.idle(20);
        String today = LocalDate.now() + " 11:00:00";
        assertTrue(JobSupport.texts(byMonth).toString(), JobSupport.texts(byMonth).contains(today) && !JobSupport.texts(byMonth).contains(LAST_MONTH));
        assertTrue(JobSupport.texts(byMonth.findViewById(R.id.ll_left)).contains("<") && byMonth.findViewById(R.id.ll_left).getHeight() > 0);
        byMonth.findViewById(R.id.ll_left).performClick();
        JobSupport.idle(20);
        assertTrue(JobSupport.texts(byMonth).toString(), JobSupport.texts(byMonth).contains(LAST_MONTH) && !JobSupport.texts(byMonth).contains(today));

        ListView rows = byMonth.findViewById(R.id.pull_refresh_list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        DealMyPerformanceComplaintActivity deal = JobSupport.follow(byMonth, DealMyPerformanceComplaintActivity.class);
        assertTrue(JobSupport.texts(deal).toString(), JobSupport.texts(deal).containsAll(List.of("指标口径有误", "80分")));
        ((EditText) deal.findViewById(R.id.et_score)).setText("86");
        ((EditText) deal.findViewById(R.id.et_note)).setText("口径已核对");
        deal.findViewById(R.id.bt_deal).performClick();
        StartSupport.idleUntil(deal::isFinishing);
        assertEquals(List.of(2, "口径已核对", "86"), List.of(olderAppeal.getIntValue("Statu"), olderAppeal.getString("HandleRemark"), older.getString("Score")));
    }

    /** The caption is the one shown beside its field (left of it, on its line) or right above it, both whole in the window. */
    private static void captioned(Activity screen, String caption, int fieldId) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, caption, View.FIND_VIEWS_WITH_TEXT);
        View field = screen.findViewById(fieldId);
        Rect c = new Rect();
        Rect f = new Rect();
        assertTrue(caption + " " + found, found.size() == 1 && found.get(0).getGlobalVisibleRect(c) && c.height() == found.get(0).getHeight()
                && field.getGlobalVisibleRect(f) && f.height() == field.getHeight()
                && (c.right <= f.left && c.top < f.bottom && f.top < c.bottom || c.bottom <= f.top && f.top - c.bottom < c.height()));
    }
}
