package com.tormerex.cloud.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.CloudFileListActivity;
import com.tormerex.cloud.activity.CloudFileShowActivity;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.foundation.FoundationTaskType;
import com.tormerex.cloud.config.StoragePaths;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.foundation.activity.AddTrainActivity;
import com.tormerex.cloud.module.foundation.activity.HistoryTrainActivity;
import com.tormerex.cloud.module.foundation.activity.TrainDetailActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.DayTimePicker;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.wallet.JobSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * A training notice is made with its times, range, a picture and a cloud disk file, and sent in the background to the
 * chosen staff; the list offers 报名 until its sign-up end; its receiver's detail shows the picture and the file.
 */
@RunWith(RobolectricTestRunner.class)
public class AddTrainingTest {
    static final String ZHAO = "a0000000-0000-0000-0000-000000000004";
    static final TimeZone ZONE = TimeZone.getDefault();

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() {
        zone(ZONE);
        PartSupport.logOut();
    }

    /** Moves the phone to zone; DateUtil's formats, cached with the zone they were made in (by other classes too), are made anew. */
    static void zone(TimeZone zone) {
        TimeZone.setDefault(zone);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(DateUtil.class, "formatCache")).clear();
    }

    /** Taps a time field and sets its picker days ahead at hour o'clock. */
    static void pick(AddTrainActivity add, int field, int days, int hour) throws InterruptedException {
        JobSupport.touch(add.findViewById(field));
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, days);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, 0);
        PartSupport.find(FoundationSupport.dialog().getWindow().getDecorView(), DayTimePicker.class).initWithFlag(time, true, null);
        JobSupport.touch(FoundationSupport.dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Where the view of this id lies down the window. */
    static int y(Activity screen, int id) {
        int[] at = new int[2];
        screen.findViewById(id).getLocationInWindow(at);
        return at[1];
    }

    /** A finger's slow swipe up the screen, from near its foot to near its top: what it drags stops where it is let go. */
    static void swipeUp(Activity screen) throws InterruptedException {
        View root = screen.getWindow().getDecorView();
        float x = root.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 100L, action, x, root.getHeight() * (0.9f - 0.07f * Math.min(i, 9)), 0));
        }
        JobSupport.idle(3);
    }

    /** The list screen's row of the notice titled title. */
    static View row(String title) throws InterruptedException {
        HistoryTrainActivity list = Robolectric.buildActivity(HistoryTrainActivity.class,
                new Intent("com.tormerex.cloud.action.HistoryTrainActivity")).setup().get();
        PartSupport.idle(15);
        ListView rows = PartSupport.find(list.getWindow().getDecorView(), ListView.class);
        for (int i = 0; ; i++) {
            if (PartSupport.texts(rows.getAdapter().getView(i, null, rows)).contains(title)) {
                return rows.getAdapter().getView(i, null, rows);
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text heights, for where the form ends
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen, where the form's buttons are tapped
    public void aTrainingIsSentToTheChosenStaff() throws Exception {
        zone(TimeZone.getTimeZone("GMT-12:00"));
        PartSupport.logIn("13800000002");
        AddTrainActivity add = Robolectric.buildActivity(AddTrainActivity.class,
                new Intent("com.tormerex.cloud.action.AddTrainActivity")).setup().get();
        JobSupport.touch(add.getHeadBar().findViewById(R.id.rightView));
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        // the form reads top to bottom as it asks, its boxes hinted
        int[] order = {R.id.et_title, R.id.tv_start_time, R.id.tv_end_time, R.id.tv_no_time, R.id.tv_range, R.id.et_content, R.id.addFile, R.id.addCamera, R.id.addImage};
        for (int i = 1; i < order.length; i++) {
            assertTrue(y(add, order[i - 1]) < y(add, order[i]));
        }
        assertEquals(List.of("标题", "内容"), List.of(String.valueOf(((TextView) add.findViewById(R.id.et_title)).getHint()), String.valueOf(((TextView) add.findViewById(R.id.et_content)).getHint())));
        ((TextView) add.findViewById(R.id.et_title)).setText("冬季消防演练培训");
        ((TextView) add.findViewById(R.id.et_content)).setText("全员参加，带好工牌。\n集合：周六早上八点半，一楼大厅。\n内容：灭火器使用、疏散路线、报警电话。\n请各店长通知到每位员工。\n未报名者请于截至前联系人事。");
        assertEquals(List.of("开始时间", "结束时间", "报名截至", "发布范围"), List.of(text(add, R.id.tv_start_time), text(add, R.id.tv_end_time), text(add, R.id.tv_no_time), text(add, R.id.tv_range)));
        assertFalse(add.findViewById(R.id.tv_file_name).isShown() || add.findViewById(R.id.fragment_select_pic).isShown());
        pick(add, R.id.tv_start_time, 2, 9);
        pick(add, R.id.tv_no_time, 1, 0);
        pick(add, R.id.tv_end_time, 2, 17);
        JobSupport.touch(add.findViewById(R.id.tv_range));
        Intent chooser = shadowOf(add).getNextStartedActivityForResult().intent;
        ArrayList<SUser> users = new ArrayList<>(List.of(new SUser(ZHAO, "赵小二", "")));
        shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("selectUsers", users));
        assertEquals(List.of("文件", "拍照", "图片", "删除文件"), JobSupport.words(add.getWindow().getDecorView(), R.id.addFile, R.id.addCamera, R.id.addImage, R.id.iv_delete));
        File photo = StartSupport.picture(add, "drill.png");
        JobSupport.touch(add.findViewById(R.id.addImage));
        com.tormerex.cloud.feed.PartSupport.answer(add, MediaProvideActivity.class, new Intent().putStringArrayListExtra("paths", new ArrayList<>(List.of(photo.getPath()))));
        JSONObject plan = PartSupport.state().insert("cloudFiles", JSONObject.parseObject("{\"UserId\":\"a0000000-0000-0000-0000-000000000002\","
                + "\"ParentId\":\"\",\"ModelType\":0,\"name\":\"演练方案\",\"extension\":\".pdf\",\"size\":12,\"sourcePath\":\"/example-bucket/cloud/drill.pdf\"}"));
        StartSupport.startServer().oss().put("example-bucket", "cloud/drill.pdf", "%PDF-1.4 演练方案".getBytes("UTF-8"), "application/pdf");
        JobSupport.touch(add.findViewById(R.id.addFile));
        com.tormerex.cloud.feed.PartSupport.answer(add, CloudFileListActivity.class, new Intent().putParcelableArrayListExtra("selectedFiles", new ArrayList<>(List.of(plan.toJavaObject(CloudFile.class)))));
        assertTrue(add.findViewById(R.id.fragment_select_pic).isShown());
        JobSupport.touch(add.findViewById(R.id.tv_file_name));
        assertEquals(plan.getString("Id"), com.tormerex.cloud.feed.PartSupport.started(add, CloudFileShowActivity.class).<CloudFile>getParcelableExtra("cloudFile").Id);
        // the long content, the file and the picture push 拍照 and 图片 down: the form scrolls up to them
        swipeUp(add);
        assertTrue(JobSupport.inWindow(add.findViewById(R.id.addCamera)));
        JobSupport.touch(add.findViewById(R.id.addImage));
        com.tormerex.cloud.feed.PartSupport.started(add, MediaProvideActivity.class);
        JobSupport.touch(add.getHeadBar().findViewById(R.id.rightView));
        assertTrue(ShadowToast.getTextOfLatestToast(), add.isFinishing());
        com.tormerex.stub.server.State state = PartSupport.state();
        StartSupport.idleUntil(() -> state.find("trainNotices", "title", "冬季消防演练培训") != null);

        JSONObject sent = state.find("trainNotices", "title", "冬季消防演练培训");
        assertTrue(sent.getJSONArray("dRange").contains(ZHAO));
        assertTrue(sent.getString("beginTime").endsWith(" 09:00:00"));
        assertTrue(sent.getString("signEndTime").endsWith(" 00:00:00"));
        View row = row("冬季消防演练培训");
        assertTrue(PartSupport.texts(row).contains("报名"));
        assertTrue(((TextView) row.findViewById(R.id.tv_time)).getText().toString().matches("开始 \\d\\d-\\d\\d 09:00 结束 \\d\\d-\\d\\d 17:00"));
        // 26 hours further east its sign-up end (tomorrow 00:00 where it was made) has passed.
        zone(TimeZone.getTimeZone("GMT+14:00"));
        assertFalse(PartSupport.texts(row("冬季消防演练培训")).contains("报名"));

        // 赵小二's detail shows the picture and the file, each at an address that serves what was uploaded
        PartSupport.logOut();
        PartSupport.logIn("13800000004");
        TrainDetailActivity detail = Robolectric.buildActivity(TrainDetailActivity.class, new Intent().putExtra("trainId", sent.getString("Id"))).setup().get();
        PartSupport.idle(15);
        ImageGridView pictures = detail.findViewById(R.id.igv);
        assertEquals(View.VISIBLE, pictures.getVisibility());
        StartSupport.servesItsUpload(((Picture) pictures.getAdapter().getItem(0)).PicUrl);
        assertEquals("演练方案.pdf", ((TextView) detail.findViewById(R.id.tv_file_name)).getText().toString());
        detail.findViewById(R.id.ll_file).performClick();
        StartSupport.servesItsUpload(shadowOf(detail).getNextStartedActivity().<CloudFile>getParcelableExtra("cloudFile").sourcePath);
    }

    /** The notice's picture is uploaded, then the network drops before the notice is sent: the app, started again, sends it with the picture. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen, where the form's buttons are tapped
    public void aNoticeSentAfterARestartKeepsItsUploadedPicture() throws Exception {
        PartSupport.logIn("13800000002");
        AddTrainActivity add = Robolectric.buildActivity(AddTrainActivity.class,
                new Intent("com.tormerex.cloud.action.AddTrainActivity")).setup().get();
        ((TextView) add.findViewById(R.id.et_title)).setText("夏季防暑培训");
        pick(add, R.id.tv_start_time, 2, 9);
        pick(add, R.id.tv_no_time, 1, 0);
        pick(add, R.id.tv_end_time, 2, 17);
        JobSupport.touch(add.findViewById(R.id.tv_range));
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("selectUsers", new ArrayList<>(List.of(new SUser(ZHAO, "赵小二", "")))));
        JobSupport.touch(add.findViewById(R.id.addImage));
        com.tormerex.cloud.feed.PartSupport.answer(add, MediaProvideActivity.class, new Intent().putStringArrayListExtra("paths",
                new ArrayList<>(List.of(StartSupport.picture(add, "heat.png").getPath()))));
        String server = StoragePaths.apiBaseUrl;
        StoragePaths.apiBaseUrl = "http://127.0.0.1:1/"; // the business server is out of reach, the upload's is not
        JobSupport.touch(add.getHeadBar().findViewById(R.id.rightView));
        assertTrue(StartSupport.idleUntil(() -> BackgroundTaskManager.getTasksByType(FoundationTaskType.TRAIN.name()).get(0).getState() == BackgroundTask.TaskState.SLEEP));
        PartSupport.logOut(); // the app ends, and starts again with the network back
        StoragePaths.apiBaseUrl = server;
        PartSupport.logIn("13800000002");
        com.tormerex.stub.server.State state = PartSupport.state();
        assertTrue(StartSupport.idleUntil(() -> state.find("trainNotices", "title", "夏季防暑培训") != null));
        assertEquals(1, state.find("trainNotices", "title", "夏季防暑培训").getJSONArray("pics").size());
    }
}
