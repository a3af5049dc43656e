package com.tormerex.cloud.inspection;

import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.module.inspection.activity.InspectionProblemFocusDetailActivity;
import com.tormerex.cloud.module.inspection.activity.InspectionStoreQuestionDetailActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionMainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The focus tab's store focus: each store's inspections of the month, with the share of the score they lost, by template, and a template's failed items at the store. */
@RunWith(RobolectricTestRunner.class)
public class InspectionStoreFocusTest {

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
    public void aStoresInspectionShowsTheScoreItLost() throws Exception {
        // 李经理 inspected 二号店 today with 夜间巡检表; it failed one of its three items of 10
        State state = StartSupport.startServer().state();
        state.insert("inspectionTemplates", JSONObject.parseObject("{\"Id\": \"night\", \"Name\": \"夜间巡检表\", \"Type\": 2, \"Frequency\": 1, \"ScoreType\": 1,"
                + " \"PassScore\": 20, \"TenantIds\": [], \"Points\": [{\"Id\": \"night-p1\", \"Name\": \"门店\", \"Items\": ["
                + "{\"Id\": \"night-t1\", \"Content\": \"灯光关闭\", \"Score\": 10}, {\"Id\": \"night-t2\", \"Content\": \"门窗上锁\", \"Score\": 10},"
                + " {\"Id\": \"night-t3\", \"Content\": \"燃气关闭\", \"Score\": 10}]}]}"));
        state.insert("inspectionReports", JSONObject.parseObject("{\"TemplateId\": \"night\", \"TenantId\": \"f0000000-0000-0000-0000-000000000003\", \"Date\": \""
                + State.today() + "\", \"PassScore\": 20, \"UserId\": \"a0000000-0000-0000-0000-000000000002\", \"Points\": [{\"PointId\": \"night-p1\", \"Items\": ["
                + "{\"ItemId\": \"night-t1\", \"IsOk\": 1, \"Score\": 10}, {\"ItemId\": \"night-t2\", \"IsOk\": 0, \"Score\": 0},"
                + " {\"ItemId\": \"night-t3\", \"IsOk\": 1, \"Score\": 10}]}]}"));

        QSCInspectionMainActivity main = InspectionSupport.openToday("13800000001");
        String entry = InspectionSupport.withText(main.getWindow().getDecorView(), "门店聚焦") != null ? "门店聚焦" : "巡检聚焦";
        InspectionSupport.tap(InspectionSupport.shown(main, entry));
        InspectionProblemFocusDetailActivity focus = InspectionSupport.open(main, InspectionProblemFocusDetailActivity.class);
        InspectionSupport.tap(InspectionSupport.shown(focus, "示范餐饮集团"));
        InspectionSupport.near(InspectionSupport.shown(focus, "二号店"), R.id.rightLayout).performClick();
        InspectionSupport.shown(focus, "夜间巡检表");
        InspectionSupport.shown(focus, "扣分率33.3%\n\n共巡检1次");

        InspectionSupport.near(InspectionSupport.shown(focus, "夜间巡检表"), R.id.rightLayout).performClick();
        InspectionStoreQuestionDetailActivity problems = InspectionSupport.open(focus, InspectionStoreQuestionDetailActivity.class);
        InspectionSupport.shown(problems, "1.门窗上锁");
        InspectionSupport.shown(problems, "扣10.0分");
        // opened, the item shows who failed it and the store's duty person (its manager: no one is set for the point)
        InspectionSupport.near(InspectionSupport.shown(problems, "1.门窗上锁"), R.id.arrowView).performClick();
        InspectionSupport.shown(problems, "李经理");
        InspectionSupport.shown(problems, "日期：" + State.today().substring(5, 7) + "月" + State.today().substring(8) + "日   责任人:冯小六");
        // the failed items fill their page: the empty view stays hidden over a list that has them
        assertTrue(((android.view.View) problems.findViewById(R.id.listView)).getHeight() > 0);
    }
}
