package com.tormerex.cloud.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.module.inspection.activity.InspectionPersonQuestionDetailActivity;
import com.tormerex.cloud.module.inspection.activity.InspectionProblemFocusDetailActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionMainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The focus tab's person focus: the people responsible for the month's inspected items, with the score those lost, and the items one of them answers for. */
@RunWith(RobolectricTestRunner.class)
public class InspectionPersonFocusTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        StartSupport.stopServices();
        UserCache.clear();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theResponsiblePersonShowsTheScoreLost() throws Exception {
        // 二号店 was inspected today with 午市巡检表: 钱小五 answers for its three items of 10 and one failed
        State state = StartSupport.startServer().state();
        state.insert("inspectionTemplates", JSONObject.parseObject("{\"Id\": \"noon\", \"Name\": \"午市巡检表\", \"Type\": 2, \"Frequency\": 1, \"ScoreType\": 1,"
                + " \"PassScore\": 20, \"TenantIds\": [], \"Points\": [{\"Id\": \"noon-p1\", \"Name\": \"前厅\", \"Items\": ["
                + "{\"Id\": \"noon-t1\", \"Content\": \"排队有序\", \"Score\": 10}, {\"Id\": \"noon-t2\", \"Content\": \"餐具充足\", \"Score\": 10},"
                + " {\"Id\": \"noon-t3\", \"Content\": \"出餐及时\", \"Score\": 10}]}]}"));
        String duty = "\"ItemDutyUserId\": \"a0000000-0000-0000-0000-000000000005\"";
        state.insert("inspectionReports", JSONObject.parseObject("{\"TemplateId\": \"noon\", \"TenantId\": \"f0000000-0000-0000-0000-000000000003\", \"Date\": \""
                + State.today() + "\", \"PassScore\": 20, \"Points\": [{\"PointId\": \"noon-p1\", \"Items\": ["
                + "{\"ItemId\": \"noon-t1\", \"IsOk\": 1, \"Score\": 10, " + duty + "}, {\"ItemId\": \"noon-t2\", \"IsOk\": 0, \"Score\": 0, " + duty + "},"
                + " {\"ItemId\": \"noon-t3\", \"IsOk\": 1, \"Score\": 10, " + duty + "}]}]}"));

        QSCInspectionMainActivity main = InspectionSupport.openToday("13800000001");
        InspectionSupport.tap(InspectionSupport.shown(main, "人员聚焦"));
        InspectionProblemFocusDetailActivity focus = InspectionSupport.open(main, InspectionProblemFocusDetailActivity.class);
        InspectionSupport.near(InspectionSupport.shown(focus, "二号店"), R.id.rightLayout).performClick();
        assertEquals("共扣10.0分", ((TextView) InspectionSupport.near(InspectionSupport.shown(focus, "钱小五"), R.id.loseScoreView)).getText().toString());
        assertEquals("扣分率33.3%", ((TextView) InspectionSupport.near(InspectionSupport.shown(focus, "钱小五"), R.id.loseRateView)).getText().toString());

        InspectionSupport.tap(InspectionSupport.shown(focus, "钱小五"));
        InspectionPersonQuestionDetailActivity problems = InspectionSupport.open(focus, InspectionPersonQuestionDetailActivity.class);
        InspectionSupport.shown(problems, "餐具充足");
        InspectionSupport.shown(problems, "扣10.0分");

        // 筛选 lists the stores as rows of their own: 二号店's box picks it, and 确定, within the window, leaves it alone in the tree
        View filter = InspectionSupport.shown(focus, "筛选");
        View tree = InspectionSupport.near(filter, R.id.treeView);
        assertNotNull(InspectionSupport.withText(tree, "一号店"));
        InspectionSupport.tap(filter);
        View all = (View) InspectionSupport.shown(focus, "全部").getParent();
        assertTrue(all.getHeight() < ((View) all.getParent()).getHeight());
        JobSupport.touch(InspectionSupport.near(InspectionSupport.shown(focus, "二号店(0)"), R.id.checkView));
        InspectionSupport.shown(focus, "已选择：1个门店");
        JobSupport.touch(InspectionSupport.shown(focus, "确定"));
        StartSupport.idleUntil(() -> InspectionSupport.withText(tree, "一号店") == null);
        assertNull(InspectionSupport.withText(tree, "一号店"));
        assertNotNull(InspectionSupport.withText(tree, "二号店"));
    }

    @Test
    public void theCheckerTabOpensAfterTheScreenTurns() throws Exception {
        QSCInspectionMainActivity main = InspectionSupport.openToday("13800000001");
        InspectionSupport.tap(InspectionSupport.shown(main, "人员聚焦"));
        ActivityController<InspectionProblemFocusDetailActivity> controller = Robolectric.buildActivity(
                InspectionProblemFocusDetailActivity.class, InspectionSupport.started(main, InspectionProblemFocusDetailActivity.class)).setup();
        InspectionSupport.shown(controller.get(), "检查人");
        // the phone is turned: the screen comes back with its pages restored, and 检查人 opens
        InspectionProblemFocusDetailActivity focus = controller.recreate().get();
        // the tab's view (a TabView) selects its tab on a click of its own, with no listener
        ((View) InspectionSupport.shown(focus, "检查人").getParent()).performClick();
        InspectionSupport.idle(3);
        assertTrue(focus.findViewById(R.id.tabLayout).isShown());
    }
}
