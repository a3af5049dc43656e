package com.tormerex.cloud.worklog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.ViewSwitcher;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.activity.SplashActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.worklog.WorklogPlan;
import com.tormerex.cloud.bean.worklog.WorklogTask;
import com.tormerex.cloud.bean.TodoMenu;
import com.tormerex.cloud.menu.MenuEntry;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.feed.PartSupport;
import com.tormerex.cloud.module.worklog.activity.WorklogActivity;
import com.tormerex.cloud.module.worklog.activity.WorklogTaskDetailActivity;
import com.tormerex.cloud.module.worklog.db.WorklogDBHelper;
import com.tormerex.cloud.module.worklog.detail.WorklogDetailFragment;
import com.tormerex.cloud.module.worklog.detail.WorklogEditFragment;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.view.CalendarView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.WordImageView;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.core.toast.ToastUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Job 1: from the to-do card, pick today in the calendar (the form lists the open tasks the log reports on), write the
 * log with a picture in 今日总结, report its task done, choose its reviewer, attach a disk file and send it; the sent log shows the
 * file and the picture (its address answers the uploaded object). The reviewer
 * hears of the log (its red dot) and, as the subtask's checker, passes the task.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteWorklogTest {

    @BeforeClass
    public static void server() throws Exception {
        WorklogSupport.server();
    }

    @Before
    public void logIn() throws Exception {
        WorklogSupport.logIn();
    }

    @After
    public void logOut() {
        WorklogSupport.logOut();
    }

    @Test
    public void writesAndSendsTodaysLog() throws Exception {
        // a subtask of 李经理's task (he checks it), 张总 its duty person, as mDailyReport/EditTasks keeps it
        JSONObject task = WorklogSupport.state.insert("worklogtasks", JSONObject.parseObject("{\"Content\": \"整理仓库\", \"Status\": 0, \"Progress\": 40, \"PrimaryTaskUser\": \""
                + LI + "\", \"ParentId\": \"p-stock\", \"Level\": 1, \"DutyIds\": [\"" + WorklogSupport.USER1 + "\"], \"CopyIds\": [], \"BeginTime\": \"" + LocalDate.now().minusDays(1)
                + " 09:00:00\", \"EndTime\": \"" + LocalDate.now().plusDays(5) + " 18:00:00\", \"CommentNum\": 0}"));
        JSONObject file = WorklogSupport.state.insert("cloudFiles", JSONObject.parseObject("{\"UserId\": \"" + WorklogSupport.USER1
                + "\", \"ParentId\": \"\", \"ModelType\": 0, \"name\": \"巡店照片\", \"extension\": \".zip\", \"size\": 30, \"sourcePath\": \"/example-bucket/cloud/shops.zip\"}"));
        Activity home = Robolectric.setupActivity(Activity.class);
        MenuEntry.openTodoMenu(home, new TodoMenu("MyWorkLog", "日志"));
        WorklogActivity screen = WorklogSupport.next(home, WorklogActivity.class);
        CalendarView calendar = screen.findViewById(R.id.calendarView);
        CalendarView.CalendarListener days = ReflectionHelpers.getField(calendar, "calendarListener");
        // the calendar's arrows read their words and step its month
        assertEquals(List.of("上一月", "下一月"), JobSupport.words(screen.getWindow().getDecorView(), R.id.lastLayout, R.id.nextLayout));
        screen.findViewById(R.id.lastLayout).performClick();
        WorklogSupport.idle(5);
        assertEquals(LocalDate.now().minusMonths(1).format(DateTimeFormatter.ofPattern("yyyy年MM月")), ((TextView) screen.findViewById(R.id.todayView)).getText().toString());
        screen.findViewById(R.id.nextLayout).performClick();
        WorklogSupport.idle(5);
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy年MM月")), ((TextView) screen.findViewById(R.id.todayView)).getText().toString());
        assertTrue(days.onDayClick(Calendar.getInstance(), true));
        WorklogSupport.idle(10);

        WorklogEditFragment editor = (WorklogEditFragment) screen.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
        assertEquals(View.VISIBLE, editor.getView().findViewById(R.id.taskLayout).getVisibility());
        for (int id : new int[] {R.id.contentPic, R.id.summaryPic, R.id.planPic}) {
            assertEquals("添加图片", ((WordImageView) editor.getView().findViewById(id)).getText().toString());
        }
        GridView tasks = editor.getView().findViewById(R.id.taskListView);
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < tasks.getAdapter().getCount(); i++) {
            listed.add(((WorklogTask) tasks.getAdapter().getItem(i)).Id);
        }
        assertTrue(listed.contains(task.getString("Id")));
        // the log reports the task done
        tasks.getAdapter().getView(listed.indexOf(task.getString("Id")), null, tasks).findViewById(R.id.editView).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        ((SeekBar) progress.findViewById(R.id.seekBar)).setProgress(100);
        progress.findViewById(R.id.submitView).performClick();
        editor.submit();
        assertEquals("请输入工作内容", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.getView().findViewById(R.id.contentLogView)).setText("巡店三家");
        // a picture of his own in 今日总结, from the album
        File photo = StartSupport.picture(screen, "summary.png");
        editor.getView().findViewById(R.id.summaryPic).performClick();
        PartSupport.choose(1);
        PartSupport.answer(screen, MediaProvideActivity.class, new Intent().putStringArrayListExtra("paths", new ArrayList<>(List.of(photo.getPath()))));
        int before = WorklogSupport.state.table("worklogs").size();

        SUser reviewer = new SUser(LI, "李经理", null);
        editor.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("selectUser", reviewer));
        CloudFile chosen = new CloudFile();
        chosen.Id = file.getString("Id");
        chosen.name = "巡店照片";
        chosen.extension = ".zip";
        editor.onActivityResult(102, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selectedFiles", new ArrayList<>(List.of(chosen))));
        editor.submit();
        assertTrue(screen.isFinishing());
        StartSupport.idleUntil(() -> "您的日志已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("您的日志已发送", ShadowToast.getTextOfLatestToast());
        JSONObject sent = WorklogSupport.state.table("worklogs").get(before);
        assertEquals("巡店三家", sent.getString("WorkContent"));
        assertEquals(reviewer.Id, sent.getJSONArray("Receivers").get(0));
        assertEquals(List.of(file.getString("Id")), sent.getJSONArray("FileIds"));
        assertEquals(1, task.getIntValue("Status"));

        home.startActivity(AppIntents.createActionIntent("WorklogActivity").putExtra("workLogId", sent.getString("Id")));
        WorklogActivity shown = WorklogSupport.next(home, WorklogActivity.class);
        WorklogDetailFragment detail = (WorklogDetailFragment) shown.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
        GridView files = detail.getView().findViewById(R.id.fileListView);
        assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.fileLayout).getVisibility());
        assertEquals(1, files.getAdapter().getCount());
        assertTrue(WorklogSupport.texts(files.getAdapter().getView(0, null, files)).toString(),
                String.join("", WorklogSupport.texts(files.getAdapter().getView(0, null, files))).contains("巡店照片"));
        ImageGridView pictures = detail.getView().findViewById(R.id.summaryPicView);
        assertEquals(View.VISIBLE, pictures.getVisibility());
        StartSupport.servesItsUpload(((Image) pictures.getAdapter().getItem(0)).Url);

        // 李经理 logs in: the server's push is the received log's red dot; he checks the subtask the log reported done
        WorklogSupport.logOut();
        StartSupport.logIn("13800000002", "123456");
        StartSupport.idleUntil(() -> RedDotDBHelper.getInstance().getResult("P100170000", 2, sent.getString("Id")) != null);
        assertNotNull(RedDotDBHelper.getInstance().getResult("P100170000", 2, sent.getString("Id")));
        WorklogTaskDetailActivity check = Robolectric.buildActivity(WorklogTaskDetailActivity.class, new Intent().putExtra("taskId", task.getString("Id"))).setup().get();
        WorklogSupport.idle(10);
        assertEquals(View.VISIBLE, check.findViewById(R.id.rightLayout).getVisibility());
        check.findViewById(R.id.agreeView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WorklogSupport.idle(10);
        assertEquals(3, task.getIntValue("Status"));
        assertEquals("李经理", ((TextView) check.findViewById(R.id.checkorNameView)).getText().toString());
    }

    @Test
    public void keepsThisMonthsPlanAfterARestart() throws Exception {
        // his month log of last month, opened from its message; its month picker writes this month's
        String month = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM"));
        JSONObject last = WorklogSupport.state.insert("worklogs", JSONObject.parseObject("{\"CreatorId\": \"" + WorklogSupport.USER1
                + "\", \"Type\": 2, \"WorkContent\": \"上月巡店\", \"SummarizeContent\": \"\", \"PlanContent\": \"\", \"DateTimeNow\": \""
                + LocalDate.now().minusMonths(1).withDayOfMonth(1) + " 00:00:00\", \"CreateTime\": \"" + LocalDate.now().minusMonths(1).withDayOfMonth(1)
                + " 00:00:00\", \"Receivers\": [\"" + LI + "\"], \"Copyers\": [], \"FileIds\": [], \"Replies\": []}"));
        int before = WorklogSupport.state.table("worklogs").size();
        Activity home = Robolectric.setupActivity(Activity.class);
        home.startActivity(AppIntents.createActionIntent("WorklogActivity").putExtra("workLogId", last.getString("Id")));
        WorklogActivity screen = WorklogSupport.next(home, WorklogActivity.class);
        screen.getHeadBar().findViewById(R.id.centerLayout).performClick();
        android.widget.GridView months = (android.widget.GridView) ((ViewSwitcher) screen.findViewById(R.id.viewSwitcher)).getCurrentView();
        months.performItemClick(null, LocalDate.now().getMonthValue() - 1, LocalDate.now().getMonthValue() - 1);
        WorklogSupport.idle(5);
        WorklogEditFragment editor = (WorklogEditFragment) screen.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
        ((EditText) editor.getView().findViewById(R.id.contentLogView)).setText("本月巡店十家");
        ((EditText) editor.getView().findViewById(R.id.planLogView)).setText("下月开两家新店");
        editor.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("selectUser", new SUser(LI, "李经理", null)));
        editor.submit();
        StartSupport.idleUntil(() -> "您的日志已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("下月开两家新店", WorklogSupport.state.table("worklogs").get(before).getString("PlanContent"));

        // the app starts again: its launcher syncs the server time, its store of plans opens anew (dropping plans older than 90 days)
        WorklogSupport.logOut();
        WorklogDBHelper.release();
        WorklogSupport.logIn();
        Robolectric.buildActivity(SplashActivity.class, App.getInstance().getPackageManager().getLaunchIntentForPackage(App.getInstance().getPackageName())).setup();
        assertTrue(StartSupport.idleUntil(TimeManager.getInstance()::isServerTimeValid));
        WorklogPlan plan = WorklogDBHelper.getInstance().getPlan(month);
        WorklogSupport.state.table("worklogs").remove(WorklogSupport.state.table("worklogs").get(before));
        WorklogSupport.state.table("worklogs").remove(last);
        assertNotNull("this month's plan is gone", plan);
        assertEquals("下月开两家新店", plan.planContent);
    }

    private static final String LI = "a0000000-0000-0000-0000-000000000002";
}
