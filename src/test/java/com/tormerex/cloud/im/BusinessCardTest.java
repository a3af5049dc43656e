package com.tormerex.cloud.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.netease.nim.uikit.R;
import com.netease.nimlib.local.NimState;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.im.attachment.EveryDayReportAttachment;
import com.tormerex.cloud.im.attachment.ExamAttachment;
import com.tormerex.cloud.im.attachment.InspectionReportAttachment;
import com.tormerex.cloud.im.attachment.NewsAttachment;
import com.tormerex.cloud.im.attachment.TrainingReportAttachment;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.inspection.InspectionSupport;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionPageActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionReportActivity;
import com.tormerex.cloud.service.CoreService;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.view.WordImageView;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

/** Cards the other side shares arrive through the app's attachment parser; tapping one opens its module's screen. */
@RunWith(RobolectricTestRunner.class)
public class BusinessCardTest {
    private static final String LI = "a0000000000000000000000000000002";
    private static final String WANG = "a0000000-0000-0000-0000-000000000003";
    private static final String STORE = "f0000000-0000-0000-0000-000000000002";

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

    /** The chat with 李经理, as his message's notification opens it. */
    private static ActivityController<P2PMessageActivity> openChat() {
        Intent intent = AppIntents.createActionIntent("P2PMessageActivity");
        intent.putExtra("account", LI);
        intent.putExtra("customization", NIMTool.getCustomization());
        return Robolectric.buildActivity(P2PMessageActivity.class, intent).setup();
    }

    @Test
    public void tappingACardOpensItsScreen() throws Exception {
        StartSupport.logIn("13800000001", "123456");
        assertTrue(StartSupport.idleUntil(CoreService::isImLoggedIn));
        receive(new InspectionReportAttachment("i1", "开店检查表", "1", "一号店", "90", STORE, "2026-12-01 10:00:00",
                "", "", "", "", "1", "王店长"));
        receive(new ExamAttachment(1014, "e1", "pa1", WANG, "食品安全考试", "", "试卷A", "0", "1", 1));
        receive(new NewsAttachment("n1", "行业观察", 3, ""));
        receive(new TrainingReportAttachment("t1", WANG, "王店长"));
        receive(new EveryDayReportAttachment("每日一报", "RB01", "2026-12-01", "", ""));

        ActivityController<P2PMessageActivity> chatScreen = openChat();
        P2PMessageActivity chat = chatScreen.get();
        ListView list = chat.findViewById(R.id.nim_message_list);
        StartSupport.idleUntil(() -> list.getAdapter().getCount() == 5);

        List<String> opened = new ArrayList<>();
        List<ActivityController<? extends Activity>> screens = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.getAdapter().getView(i, null, list).findViewById(R.id.message_item_content).performClick();
            Intent next = shadowOf(chat.getApplication()).getNextStartedActivity();
            ResolveInfo screen = chat.getPackageManager().resolveActivity(next, 0);
            opened.add(screen.activityInfo.name.substring(screen.activityInfo.name.lastIndexOf('.') + 1));
            Class<? extends Activity> screenClass = Class.forName(screen.activityInfo.name).asSubclass(Activity.class);
            screens.add(Robolectric.buildActivity(screenClass, next.setClassName(chat, screen.activityInfo.name)).setup());
        }
        assertEquals("[QSCInspectionReportActivity, ExaminationResultActivity, NewsDetailByPicModeActivity, "
                + "TrainingReportActivity, CheckDailyReportByGroupActivity]", opened.toString());
        assertEquals("返回", ((TextView) screens.get(2).get().findViewById(com.tormerex.cloud.R.id.tv_left)).getText().toString());
        assertEquals("分享", ((WordImageView) screens.get(2).get().findViewById(com.tormerex.cloud.R.id.tv_right)).getText().toString());
        // What each screen shows of the card's item as the server holds it.
        int[] views = {com.tormerex.cloud.R.id.tv_inspectionName, com.tormerex.cloud.R.id.tv_correctCount,
                com.tormerex.cloud.R.id.tv_content, com.tormerex.cloud.R.id.scoreView, com.tormerex.cloud.R.id.tv_today_turnover};
        String[] shown = {"开店检查表", "答对1道题", "年末餐饮消费回暖", "80分", "今日:2万元"};
        for (int i = 0; i < screens.size(); i++) {
            Activity screen = screens.get(i).get();
            TextView view = screen.findViewById(views[i]);
            String text = shown[i];
            StartSupport.idleUntil(() -> text.equals(view.getText().toString()));
            assertEquals(text, view.getText().toString());
            assertFalse(screen.isFinishing());
            screens.get(i).pause().stop().destroy();
        }
        chatScreen.pause().stop().destroy();
    }
    @Test
    public void theServersTextCardsOpenTheBuiltScreens() throws Exception {
        // 王店长 completes 开店检查表 at 一号店: the server sends its creator 张总 the card 巡检完成, which opens the report
        // today's inspection there, which an earlier class may have left complete, is begun anew
        State state = StartSupport.startServer().state();
        InspectionSupport.dropToday(state, "i1", STORE);
        QSCInspectionPageActivity page = InspectionSupport.openPage("13800000003", "一号店");
        for (int point = 0; point < 2; point++) {
            page.findViewById(com.tormerex.cloud.R.id.checkLayout).performClick();
            page.findViewById(com.tormerex.cloud.R.id.passView).performClick();
        }
        java.util.function.Supplier<JSONObject> done = () -> state.where("inspectionReports", "TemplateId", "i1").stream()
                .filter(r -> State.sameValue(STORE, r.get("TenantId")) && r.getBooleanValue("Finished")).findFirst().orElse(null);
        StartSupport.idleUntil(() -> done.get() != null);
        logOut();
        QSCInspectionReportActivity report = InspectionSupport.card("13800000001", "巡检完成", QSCInspectionReportActivity.class);
        TextView name = report.findViewById(com.tormerex.cloud.R.id.tv_inspectionName);
        StartSupport.idleUntil(() -> "开店检查表".equals(name.getText().toString()));
        assertEquals("开店检查表", name.getText().toString());
        assertFalse(report.isFinishing());
        // the store's inspection of today is left to the inspection tests
        state.table("inspectionReports").remove(done.get());

        IMMessage text = MessageBuilder.createTextMessage(LI, SessionTypeEnum.P2P, "顾客评价");
        text.setRemoteExtension(new HashMap<>(Map.of("type", "701", "id", "o1", "caption", "顾客评价")));
        NimState.receive(LI, text);
        ActivityController<P2PMessageActivity> chatScreen = openChat();
        P2PMessageActivity chat = chatScreen.get();
        ListView list = chat.findViewById(R.id.nim_message_list);
        StartSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.nim_message_item_type_layout).performClick();
        Intent next = shadowOf(chat.getApplication()).getNextStartedActivity();
        ResolveInfo screen = chat.getPackageManager().resolveActivity(next, 0);
        assertEquals("OpinionMainActivity", screen.activityInfo.name.substring(screen.activityInfo.name.lastIndexOf('.') + 1));
        ActivityController<? extends Activity> shown = Robolectric.buildActivity(
                Class.forName(screen.activityInfo.name).asSubclass(Activity.class), next.setClassName(chat, screen.activityInfo.name)).setup();
        int[] steps = {0};
        StartSupport.idleUntil(() -> steps[0]++ >= 20);
        assertFalse(shown.get().isFinishing());
        shown.pause().stop().destroy();
        chatScreen.pause().stop().destroy();
    }
}
