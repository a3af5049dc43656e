package com.tormerex.cloud.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.boss.NewPersonTrackingActivity;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.organization.OrgSupport;
import com.tormerex.cloud.start.StartSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** Tracking a new hire (an older screen nothing opens; started as the system would): the month's rewards and punishments of the one picked, as the wallet keeps them. */
@RunWith(RobolectricTestRunner.class)
public class NewHireTrackingTest {

    private static final String SUN = "a0000000-0000-0000-0000-000000000006";

    @BeforeClass
    public static void server() throws Exception {
        OrgSupport.startServer();
    }

    @After
    public void logOut() {
        OrgSupport.logOut();
    }

    /** A reward (type 1) or punishment (2) of 孙新人 as the wallet keeps it. */
    private static void reward(int type, String content, String amount, LocalDate day) throws Exception {
        JSONObject row = new JSONObject();
        row.put("AimedUserId", SUN);
        row.put("SenderId", "a0000000-0000-0000-0000-000000000003");
        row.put("Type", type);
        row.put("Amount", amount);
        row.put("Content", content);
        row.put("SendTime", day + " 18:00:00");
        row.put("Status", 0);
        row.put("CopyUserIds", new com.alibaba.fastjson.JSONArray());
        row.put("Files", new com.alibaba.fastjson.JSONArray());
        StartSupport.startServer().state().insert("rewardsAndPunishments", row);
    }

    @Test
    public void theMonthsRewardsOfThePickedHireAreShownAndSummed() throws Exception {
        OrgSupport.logIn();
        LocalDate today = LocalDate.now();
        reward(1, "入职首周全勤", "50", today.withDayOfMonth(1));
        reward(1, "帮助同事", "20", today.withDayOfMonth(1));
        reward(1, "上月培训", "99", today.withDayOfMonth(1).minusMonths(1));
        reward(2, "上班迟到", "30", today.withDayOfMonth(1));
        NewPersonTrackingActivity tracking = OrgSupport.open(NewPersonTrackingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewPersonTrackingActivity.class));
        tracking.findViewById(R.id.rb_left).performClick();
        assertEquals("请选择人", ShadowToast.getTextOfLatestToast());

        tracking.findViewById(R.id.tv_name).performClick();
        Intent toPicker = shadowOf(tracking).getNextStartedActivityForResult().intent;
        // the directory's answer: the one person tapped (DirectoryTest walks it)
        shadowOf(tracking).receiveResult(toPicker, Activity.RESULT_OK,
                new Intent().putExtra("selectUser", new SUser(SUN, "孙新人", null)));
        tracking.findViewById(R.id.rb_right).performClick();
        tracking.findViewById(R.id.rb_left).performClick();
        assertTrue(OrgSupport.waitFor(tracking, "本月奖励:70"));
        ListView rewards = tracking.findViewById(R.id.listView);
        assertTrue(OrgSupport.texts(rewards.getAdapter().getView(0, null, rewards).findViewById(R.id.ll_bg)).contains("发奖人:王店长")); // on the reward's colour
        assertFalse(OrgSupport.texts(tracking.getWindow().getDecorView()).toString().contains("上月培训"));
        assertFalse(OrgSupport.texts(tracking.getWindow().getDecorView()).toString().contains("上班迟到"));
        tracking.findViewById(R.id.rb_right).performClick();
        assertTrue(OrgSupport.waitFor(tracking, "本月处罚:30"));
    }
}
