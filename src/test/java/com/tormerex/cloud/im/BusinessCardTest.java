package com.tormerex.cloud.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.netease.nim.uikit.R;
import com.netease.nimlib.local.NimState;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.im.attachment.EveryDayReportAttachment;
import com.tormerex.cloud.im.attachment.ExamAttachment;
import com.tormerex.cloud.im.attachment.InspectionReportAttachment;
import com.tormerex.cloud.im.attachment.NewsAttachment;
import com.tormerex.cloud.im.attachment.TrainingReportAttachment;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionReportActivity;
import com.tormerex.cloud.service.CoreService;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.AppIntents;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Cards the other side shares arrive through the app's attachment parser; tapping one opens its module's screen. */
@RunWith(RobolectricTestRunner.class)
public class BusinessCardTest {
    private static final String LI = "a0000000000000000000000000000002";

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @Before
    @After
    public void logOut() {
        StartSupport.stopServices();
        UserCache.clear();
    }

    private static void receive(MsgAttachment card) {
        NimState.receive(LI, MessageBuilder.createCustomMessage(LI, SessionTypeEnum.P2P, "card", card));
    }

    @Test
    public void tappingACardOpensItsScreen() throws Exception {
        StartSupport.logIn("13800000001", "123456");
        assertTrue(StartSupport.idleUntil(CoreService::isImLoggedIn));
        receive(new InspectionReportAttachment("i1", "开店检查表", "1", "一号店", "90", "s1", "2026-12-01 10:00:00",
                "", "", "", "", "1", "王五"));
        receive(new ExamAttachment(1014, "e1", "", "", "食品安全考试", "", "试卷A", "0", "0"));
        receive(new NewsAttachment("n1", "行业观察", 3, ""));
        receive(new TrainingReportAttachment("t1", "u1", "王五"));
        receive(new EveryDayReportAttachment("每日一报", "c1", "2026-12-01", "", ""));

        Intent intent = AppIntents.createActionIntent("P2PMessageActivity");
        intent.putExtra("account", LI);
        intent.putExtra("customization", NIMTool.getCustomization());
        ActivityController<P2PMessageActivity> chatScreen = Robolectric.buildActivity(P2PMessageActivity.class, intent).setup();
        P2PMessageActivity chat = chatScreen.get();
        ListView list = chat.findViewById(R.id.nim_message_list);
        StartSupport.idleUntil(() -> list.getAdapter().getCount() == 5);

        List<String> opened = new ArrayList<>();
        Intent report = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.getAdapter().getView(i, null, list).findViewById(R.id.message_item_content).performClick();
            Intent next = shadowOf(chat.getApplication()).getNextStartedActivity();
            ResolveInfo screen = chat.getPackageManager().resolveActivity(next, 0);
            opened.add(screen.activityInfo.name.substring(screen.activityInfo.name.lastIndexOf('.') + 1));
            report = report == null ? next.setClassName(chat, screen.activityInfo.name) : report;
        }
        assertEquals("[QSCInspectionReportActivity, ExaminationResultActivity, NewsDetailByPicModeActivity, "
                + "TrainingReportActivity, CheckDailyReportByGroupActivity]", opened.toString());
        Activity reportScreen = Robolectric.buildActivity(QSCInspectionReportActivity.class, report).setup().get();
        assertFalse(reportScreen.isFinishing());
        chatScreen.pause().stop().destroy();
    }
}
