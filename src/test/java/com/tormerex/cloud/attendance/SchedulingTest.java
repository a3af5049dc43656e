package com.tormerex.cloud.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.attendance.activity.AttendanceFastSchedulingActivity;
import com.tormerex.cloud.module.attendance.activity.AttendanceMainActivity;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** The 排班 tab: an admin gives a colleague today's shift; the stand-in plans it and the list shows it. */
@RunWith(RobolectricTestRunner.class)
public class SchedulingTest {

    @BeforeClass
    public static void server() throws Exception {
        AttendanceSupport.state();
    }

    @After
    public void logOut() throws Exception {
        AttendanceSupport.state().table("attendanceArrangements").clear();
        AttendanceSupport.logOut();
    }

    @Test
    public void anAdminPlansTodaysShiftForAColleague() throws Exception {
        AttendanceMainActivity main = AttendanceSupport.openTab("13800000001", R.id.schedulingRadio);
        ExpandableListView list = main.findViewById(R.id.expandableListView);
        assertTrue(AttendanceSupport.texts(list).toString(), AttendanceSupport.texts(list).containsAll(java.util.List.of("总部考勤组", "李经理", "未排班")));

        list.getExpandableListAdapter().getChildView(0, 1, false, null, list).findViewById(R.id.shiftView).performClick();
        AlertDialog shifts = (AlertDialog) ShadowDialog.getLatestDialog();
        shifts.getListView().performItemClick(null, 0, 0);
        AttendanceSupport.idle(20);
        assertTrue(AttendanceSupport.texts(list).toString(), AttendanceSupport.texts(list).contains("早班"));
        assertEquals("b2000000-0000-0000-0000-000000000001",
                AttendanceSupport.state().find("attendanceArrangements", "UserId", "a0000000-0000-0000-0000-000000000002").getString("ShiftId"));
        assertEquals(State.today(), AttendanceSupport.state().find("attendanceArrangements", "UserId", "a0000000-0000-0000-0000-000000000002").getString("Day"));
    }

    /** The fast table shows the month's plans in today's column; a tap on a name plans that person for the rest of the month. */
    @Test
    public void theFastTablePlansTheRestOfTheMonthForOnePerson() throws Exception {
        JSONObject plan = new JSONObject();
        plan.put("UserId", DeviceChangeReviewTest.LI);
        plan.put("Day", State.today());
        plan.put("ShiftId", "b2000000-0000-0000-0000-000000000001");
        AttendanceSupport.state().table("attendanceArrangements").add(plan);
        AttendanceMainActivity main = AttendanceSupport.openTab("13800000001", R.id.schedulingRadio);
        ExpandableListView groups = main.findViewById(R.id.expandableListView);
        groups.getExpandableListAdapter().getGroupView(0, true, null, groups).findViewById(R.id.fastView).performClick();
        AttendanceFastSchedulingActivity fast = AttendanceSupport.next(AttendanceFastSchedulingActivity.class);

        LocalDate today = LocalDate.now();
        int[] columns = {R.id.infoView1, R.id.infoView2, R.id.infoView3, R.id.infoView4, R.id.infoView5, R.id.infoView6, R.id.infoView7};
        int todayColumn = columns[today.getDayOfWeek().getValue() - 1];
        ListView table = fast.findViewById(R.id.dataListView);
        assertEquals("早班", ((TextView) table.getAdapter().getView(1, null, table).findViewById(todayColumn)).getText().toString());
        assertEquals("", ((TextView) table.getAdapter().getView(0, null, table).findViewById(todayColumn)).getText().toString());

        table.getAdapter().getView(0, null, table).findViewById(R.id.nameView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        AttendanceSupport.idle(20);
        assertEquals("早班", ((TextView) table.getAdapter().getView(0, null, table).findViewById(todayColumn)).getText().toString());
        assertEquals(today.lengthOfMonth() - today.getDayOfMonth() + 1, AttendanceSupport.state().where("attendanceArrangements", "UserId", ClockInTest.ME).size());
        assertEquals(today.withDayOfMonth(today.lengthOfMonth()).toString(), AttendanceSupport.state().where("attendanceArrangements", "UserId", ClockInTest.ME)
                .get(today.lengthOfMonth() - today.getDayOfMonth()).getString("Day"));
    }

    /** The fast table's how-to bubble is drawn with the partial alpha set on it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theGuideBubbleKeepsThePartialAlphaSetOnIt() throws Exception {
        AttendanceMainActivity main = AttendanceSupport.openTab("13800000001", R.id.schedulingRadio);
        ExpandableListView groups = main.findViewById(R.id.expandableListView);
        groups.getExpandableListAdapter().getGroupView(0, true, null, groups).findViewById(R.id.fastView).performClick();
        AttendanceFastSchedulingActivity fast = AttendanceSupport.next(AttendanceFastSchedulingActivity.class);
        fast.getHeadBar().findViewById(R.id.rightView).performClick();

        Drawable bubble = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getBackground();
        bubble.setAlpha(128);
        bubble.setBounds(0, 0, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bubble.draw(new Canvas(bitmap));
        assertEquals(128, Color.alpha(bitmap.getPixel(100, 100)));
    }
}
