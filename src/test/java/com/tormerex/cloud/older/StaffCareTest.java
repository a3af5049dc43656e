package com.tormerex.cloud.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.manager.StaffCareActivity;
import com.tormerex.cloud.activity.manager.StaffCareSendHopeActivity;
import com.tormerex.cloud.organization.OrgSupport;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** Staff care (an older screen nothing opens; started as the system would): coming birthdays, a wish in a chat, a wish sent to one picked and posted. */
@RunWith(RobolectricTestRunner.class)
public class StaffCareTest {

    private static final String LI = "a0000000-0000-0000-0000-000000000002";
    private static final String WANG = "a0000000-0000-0000-0000-000000000003";
    private static String liBirthday;
    private static String wangBirthday;

    @BeforeClass
    public static void server() throws Exception {
        OrgSupport.startServer();
        State state = StartSupport.startServer().state();
        liBirthday = state.user(LI).getString("Birthday");
        wangBirthday = state.user(WANG).getString("Birthday");
        state.user(LI).put("Birthday", LocalDate.now().plusDays(3).withYear(1985).toString());
        state.user(WANG).put("Birthday", LocalDate.now().plusDays(100).withYear(1988).toString());
    }

    @After
    public void logOut() throws Exception {
        OrgSupport.logOut();
        State state = StartSupport.startServer().state();
        state.user(LI).put("Birthday", liBirthday);
        state.user(WANG).put("Birthday", wangBirthday);
    }

    @Test
    public void aComingBirthdayIsListedAndWishedInAChatAndByAWishWithAFeedPost() throws Exception {
        OrgSupport.logIn();
        StaffCareActivity care = OrgSupport.open(StaffCareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StaffCareActivity.class));
        assertTrue(OrgSupport.waitFor(care, "王店长"));
        int[] idled = {0};
        StartSupport.idleUntil(() -> idled[0]++ > 20); // both pages' first answers are in
        assertTrue(OrgSupport.texts(care.getWindow().getDecorView()).contains("两荤两素 例汤 米饭"));
        care.findViewById(R.id.checkBox2).performClick();
        assertTrue(StartSupport.idleUntil(() -> OrgSupport.row(care.getWindow().getDecorView(), "李经理") != null
                && !OrgSupport.texts(care.getWindow().getDecorView()).contains("王店长")));
        assertTrue(OrgSupport.texts(care.findViewById(R.id.checkBox2)).get(0).startsWith("生日即将到来("));

        OrgSupport.row(care.getWindow().getDecorView(), "李经理").findViewById(R.id.button1).performClick();
        assertTrue(StartSupport.idleUntil(() -> {
            Intent chat = OrgSupport.next(care);
            return chat != null && chat.getStringExtra("messageText").endsWith("祝李经理生日快乐！");
        }));

        // the wish page, as the care message's button opens it: to the one picked, posted to the feed
        Intent toWish = new Intent("com.tormerex.cloud.action.StaffCareSendHopeActivity").putExtra("type", 1);
        StaffCareSendHopeActivity wish = OrgSupport.open(StaffCareSendHopeActivity.class, toWish);
        EditText content = wish.findViewById(R.id.et_content);
        assertTrue(StartSupport.idleUntil(() -> content.getText().length() > 0));
        content.setText("  ");
        wish.findViewById(R.id.bt_send).performClick();
        assertEquals("请输入祝福内容", ShadowToast.getTextOfLatestToast());
        State state = StartSupport.startServer().state();
        assertTrue(state.where("importDayPushes", "UserId", LI).isEmpty());

        content.setText("生日快乐，天天开心");
        wish.findViewById(R.id.tv_more).performClick();
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < pick.getListView().getCount(); i++) {
            if ("李经理".equals(pick.getListView().getItemAtPosition(i))) {
                pick.getListView().performItemClick(null, i, i);
            }
        }
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StartSupport.idleUntil(() -> "李经理".equals(((TextView) wish.findViewById(R.id.tv_more)).getText().toString())));
        wish.findViewById(R.id.cb_publish).performClick();
        wish.findViewById(R.id.bt_send).performClick();
        assertTrue(StartSupport.idleUntil(wish::isFinishing));
        JSONObject push = state.find("importDayPushes", "UserId", LI);
        assertNotNull(push);
        assertEquals("生日快乐，天天开心", push.getString("Content"));
        assertEquals(1, state.table("importDayPushes").size());
        JSONObject post = state.table("publishes").get(state.table("publishes").size() - 1);
        assertEquals("我给李经理发送了生日祝福\n祝福语:生日快乐，天天开心", post.getString("Content"));
    }
}
