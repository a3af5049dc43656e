package com.tormerex.cloud.medalTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.email.PartSupport;
import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.module.medalTask.activity.CreateExtraMissionActivity;
import com.tormerex.cloud.module.medalTask.activity.ExamineMissionByDay;
import com.tormerex.cloud.module.medalTask.activity.MissionMedalMainActivity;
import com.tormerex.cloud.module.medalTask.activity.PersonMissionActivity;
import com.tormerex.cloud.module.medalTask.activity.PersonMissionCalendarActivity;
import com.tormerex.cloud.module.medalTask.activity.PublishRecordActivity;
import com.tormerex.cloud.module.medalTask.activity.PublishRecordRejectPassActivity;
import com.tormerex.cloud.module.medalTask.activity.PublishRecordShowActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;

/**
 * A store manager opens the tasks his waiter submitted, sees the photo of the waiter's record, refuses one with a reason, reads his record and passes the other,
 * or adds him an extra task and deletes it; the company's admin, not his direct manager, sees his position tasks only.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewTasksTest {

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @Before
    public void noRecords() throws Exception {
        MedalTaskSupport.clearRecords();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void theManagerPassesASubmittedTask() throws Exception {
        JSONObject submitted = MedalTaskSupport.insertRecord(1, "a0000000-0000-0000-0000-000000000004", State.today(), 1);
        JSONObject refused = MedalTaskSupport.insertRecord(2, "a0000000-0000-0000-0000-000000000004", State.today(), 1);
        JSONObject words = new JSONObject();
        words.put("TaskId", 1);
        words.put("UserId", "a0000000-0000-0000-0000-000000000004");
        words.put("Day", State.today());
        words.put("CreatorId", "a0000000-0000-0000-0000-000000000004");
        words.put("Content", "午市迎宾二十桌");
        words.put("Imgs", new com.alibaba.fastjson.JSONArray());
        words.put("CreateTime", State.now());
        PartSupport.state().insert("taskComments", words);
        // the waiter's record of 餐具检查 with the photo his record form's camera took
        PartSupport.logIn("13800000004");
        MissionMedalMainActivity mine = PartSupport.openMenu("MedalTask", MissionMedalMainActivity.class);
        View today = mine.getSupportFragmentManager().getFragments().get(0).getView();
        MedalTaskSupport.row(PartSupport.find(today, ListView.class), "餐具检查").findViewById(R.id.iv_publishTaskRecord).performClick();
        PublishRecordActivity form = PartSupport.next(mine, PublishRecordActivity.class);
        ((EditText) form.findViewById(R.id.et_content)).setText("餐具照片");
        File photo = StartSupport.picture(form, "dishes.png");
        form.findViewById(R.id.addCamera).performClick();
        com.tormerex.cloud.feed.PartSupport.answer(form, MediaProvideActivity.class, new Intent().putExtra("path", photo.getPath()));
        form.getHeadBar().findViewById(R.id.rightView).performClick();
        State server = PartSupport.state();
        assertTrue(StartSupport.idleUntil(() -> server.find("taskComments", "Content", "餐具照片") != null));
        PartSupport.logOut();
        PersonMissionActivity person = openWaiter("13800000003", 2);

        RecyclerView days = PartSupport.find(person.getWindow().getDecorView(), RecyclerView.class);
        RecyclerView.ViewHolder other = days.getAdapter().createViewHolder(days, days.getAdapter().getItemViewType(2));
        days.getAdapter().bindViewHolder(other, 2);
        assertTrue(PartSupport.texts(other.itemView).contains("餐具检查"));
        other.itemView.findViewById(R.id.iv_publishTaskRecord).performClick();
        ListView records = PartSupport.find(PartSupport.next(person, PublishRecordShowActivity.class).getWindow().getDecorView(), ListView.class);
        ImageGridView pictures = MedalTaskSupport.row(records, "餐具照片").findViewById(R.id.gridView);
        String url = ((Picture) pictures.getAdapter().getItem(0)).PicUrl;
        assertNotNull(url, StartSupport.startServer().oss().get("example-bucket", url.substring(url.indexOf("/example-bucket/") + "/example-bucket/".length())));
        other.itemView.findViewById(R.id.cb_select).performClick();
        person.findViewById(R.id.tv_rejectApply).performClick();
        Intent toReason = PartSupport.started(person, PublishRecordRejectPassActivity.class);
        PublishRecordRejectPassActivity reason = PartSupport.open(PublishRecordRejectPassActivity.class, toReason);
        ((EditText) reason.findViewById(R.id.et_content)).setText("照片未拍餐具");
        reason.getHeadBar().findViewById(R.id.rightView).performClick();
        assertTrue(StartSupport.idleUntil(() -> refused.getIntValue("State") == 3));
        assertEquals(2, server.find("taskComments", "Content", "照片未拍餐具").getIntValue("TaskId"));
        shadowOf(person).receiveResult(toReason, Activity.RESULT_OK, new Intent());
        PartSupport.idle(15);

        RecyclerView.ViewHolder task = days.getAdapter().createViewHolder(days, days.getAdapter().getItemViewType(1));
        days.getAdapter().bindViewHolder(task, 1);
        assertTrue(PartSupport.texts(task.itemView).contains("迎宾问候"));
        task.itemView.findViewById(R.id.iv_publishTaskRecord).performClick();
        PublishRecordShowActivity record = PartSupport.next(person, PublishRecordShowActivity.class);
        assertTrue(PartSupport.texts(record.getWindow().getDecorView()).contains("午市迎宾二十桌"));
        task.itemView.findViewById(R.id.cb_select).performClick();
        person.findViewById(R.id.tv_submitOk).performClick();
        PartSupport.idle(20);

        assertEquals(2, submitted.getIntValue("State"));
        RecyclerView.ViewHolder day = days.getAdapter().createViewHolder(days, days.getAdapter().getItemViewType(0));
        days.getAdapter().bindViewHolder(day, 0);
        assertEquals("已完成：1", ((TextView) day.itemView.findViewById(R.id.tv_finish)).getText().toString());
    }

    @Test
    public void theManagerAddsAnExtraTaskAndDeletesIt() throws Exception {
        MedalTaskSupport.insertRecord(1, "a0000000-0000-0000-0000-000000000004", State.today(), 1);
        PersonMissionActivity person = openWaiter("13800000003", 1);
        ((TabLayout) person.findViewById(R.id.tabLayout)).getTabAt(1).select();
        PartSupport.idle(15);
        assertEquals(List.of("添加额外任务"), JobSupport.words(person.getWindow().getDecorView(), R.id.ib_create));
        person.findViewById(R.id.ib_create).performClick();
        Intent toCreate = PartSupport.started(person, CreateExtraMissionActivity.class);
        CreateExtraMissionActivity create = PartSupport.open(CreateExtraMissionActivity.class, toCreate);
        int[] rows = {R.id.ll_name, R.id.ll_content, R.id.ll_standard, R.id.ll_star, R.id.ll_autoFinish};
        String[] typed = {"整理二号仓库", "货架按品类归位", "无杂物、标签朝外", "3", "0"};
        // each row reads what it asks for until filled, and a finger's tap on it opens its editor
        assertEquals(List.of("任务名称", "任务内容", "评分标准", "可获得星星数", "自动审核时间"), java.util.Arrays.stream(rows)
                .mapToObj(row -> String.valueOf(((TextView) ((android.view.ViewGroup) create.findViewById(row)).getChildAt(0)).getHint())).toList());
        for (int i = 0; i < rows.length; i++) {
            JobSupport.touch(create.findViewById(rows[i]));
            shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("data", typed[i]));
        }
        create.getHeadBar().findViewById(R.id.rightView).performClick();
        PartSupport.idle(10);
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
        JSONObject extra = PartSupport.state().find("medalTasks", "Name", "整理二号仓库");
        assertEquals("a0000000-0000-0000-0000-000000000004", extra.getString("UserId"));

        shadowOf(person).receiveResult(toCreate, Activity.RESULT_OK, null);
        PartSupport.idle(15);
        RecyclerView days = PartSupport.find(person.getWindow().getDecorView(), RecyclerView.class);
        RecyclerView.ViewHolder task = days.getAdapter().createViewHolder(days, days.getAdapter().getItemViewType(1));
        days.getAdapter().bindViewHolder(task, 1);
        assertTrue(PartSupport.texts(task.itemView).contains("整理二号仓库"));
        assertEquals(List.of("记录", "删除"), JobSupport.words(task.itemView, R.id.iv_publishTaskRecord, R.id.iv_delete));
        task.itemView.findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PartSupport.idle(10);
        assertNull(PartSupport.state().find("medalTasks", "Id", extra.get("Id")));
        assertEquals(1, days.getAdapter().getItemCount());

        TabLayout tabs = openWaiter("13800000001", 1).findViewById(R.id.tabLayout);
        assertEquals(1, tabs.getTabCount());
        assertEquals("岗位任务", tabs.getTabAt(0).getText().toString());
    }

    @Test
    public void aRefusedTaskOfAPastDayLeavesItsMustDoTaskShut() throws Exception {
        LocalDate yesterday = LocalDate.now().minusDays(1);
        MedalTaskSupport.insertRecord(1, "a0000000-0000-0000-0000-000000000004", yesterday.toString(), 1);
        MedalTaskSupport.insertRecord(2, "a0000000-0000-0000-0000-000000000004", yesterday.toString(), 3);
        JSONObject photo = new JSONObject();
        photo.put("TaskId", 2);
        photo.put("UserId", "a0000000-0000-0000-0000-000000000004");
        photo.put("Day", yesterday.toString());
        photo.put("CreatorId", "a0000000-0000-0000-0000-000000000004");
        photo.put("Content", "餐具照片");
        photo.put("Imgs", com.alibaba.fastjson.JSONArray.parseArray("[{\"PicUrl\":\"dishes.png\"}]"));
        photo.put("CreateTime", State.now());
        PartSupport.state().insert("taskComments", photo);
        PersonMissionActivity person = openWaiter("13800000003", 1);
        person.getHeadBar().findViewById(R.id.rightView).performClick();
        PersonMissionCalendarActivity calendar = PartSupport.next(person, PersonMissionCalendarActivity.class);
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        calendar.onDayClick(day, true);
        ExamineMissionByDay review = PartSupport.next(calendar, ExamineMissionByDay.class);

        ListView tasks = PartSupport.find(review.getWindow().getDecorView(), ListView.class);
        MedalTaskSupport.row(tasks, "餐具检查").findViewById(R.id.cb_select).performClick();
        assertFalse("yesterday's must-do task can't be ticked", MedalTaskSupport.row(tasks, "迎宾问候").findViewById(R.id.cb_select).isEnabled());
    }

    /** The waiter's tasks, opened by the reviewer with this login from the review tab's row of his waiting submissions. */
    private static PersonMissionActivity openWaiter(String login, int submissions) throws Exception {
        PartSupport.logIn(login);
        MissionMedalMainActivity main = PartSupport.openMenu("MedalTask", MissionMedalMainActivity.class);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        PartSupport.idle(15);
        View page = main.getSupportFragmentManager().getFragments().get(1).getView();
        MedalTaskSupport.row(PartSupport.find(page, ListView.class), "有" + submissions + "次提交待审核").findViewById(R.id.ll_itemLayout).performClick();
        return PartSupport.next(main, PersonMissionActivity.class);
    }
}
