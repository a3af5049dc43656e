package com.tormerex.cloud.inspection;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.module.inspection.activity.InspectionProblemFocusDetailActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionMainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The focus tab's failed items: each failed item of the month's inspections, counted and scored by template. */
@RunWith(RobolectricTestRunner.class)
public class InspectionFocusTest {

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
    public void theFailedItemsAreCountedByTemplate() throws Exception {
        // 一号店 failed both items of 食品安全检查 today
        State state = StartSupport.startServer().state();
        state.insert("inspectionReports", JSONObject.parseObject("{\"TemplateId\": \"i3\", \"TenantId\": \"f0000000-0000-0000-0000-000000000002\", \"Date\": \""
                + State.today() + "\", \"PassScore\": 90, \"Points\": [{\"PointId\": \"p4\", \"Items\": ["
                + "{\"ItemId\": \"t5\", \"ItemName\": \"生熟分开存放\", \"KeyPoint\": 1, \"IsOk\": 0, \"Score\": 0},"
                + "{\"ItemId\": \"t6\", \"ItemName\": \"货架离地存放\", \"KeyPoint\": 0, \"IsOk\": 0, \"Score\": 0}]}]}"));

        QSCInspectionMainActivity main = InspectionSupport.openToday("13800000001");
        InspectionSupport.tap(InspectionSupport.shown(main, "不合格项目聚焦"));
        InspectionProblemFocusDetailActivity focus = InspectionSupport.open(main, InspectionProblemFocusDetailActivity.class);
        InspectionSupport.shown(focus, "食品安全检查");
        InspectionSupport.shown(focus, "共2个问题，总扣分15分");
    }
}
