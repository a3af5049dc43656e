package com.tormerex.cloud.inspection;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.module.inspection.activity.InspectionProblemFocusDetailActivity;
import com.tormerex.cloud.module.inspection.activity.InspectionUnOkItemDetailActivity;
import com.tormerex.cloud.module.inspection.activity.SelectInspectionActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionMainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.stub.server.State;

import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The focus tab's failed items: each failed item of the month's inspections, counted and scored by template; an item's failures by store; the stores picked. */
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
    public void theFailedItemsAreCountedByTemplateAndShownByStore() throws Exception {
        // 一号店 failed both items of 食品安全检查 today; 张总 checked, with a finding on the first
        State state = StartSupport.startServer().state();
        state.insert("inspectionReports", JSONObject.parseObject("{\"TemplateId\": \"i3\", \"TenantId\": \"f0000000-0000-0000-0000-000000000002\", \"Date\": \""
                + State.today() + "\", \"PassScore\": 90, \"Duty\": \"王店长\", \"Points\": [{\"PointId\": \"p4\", \"Items\": ["
                + "{\"ItemId\": \"t5\", \"ItemName\": \"生熟分开存放\", \"KeyPoint\": 1, \"IsOk\": 0, \"Score\": 0, \"CheckorId\": \"a0000000-0000-0000-0000-000000000001\"},"
                + "{\"ItemId\": \"t6\", \"ItemName\": \"货架离地存放\", \"KeyPoint\": 0, \"IsOk\": 0, \"Score\": 0}]}]}"));

        QSCInspectionMainActivity main = InspectionSupport.openToday("13800000001");
        InspectionSupport.tap(InspectionSupport.shown(main, "不合格项目聚焦"));
        InspectionProblemFocusDetailActivity focus = InspectionSupport.open(main, InspectionProblemFocusDetailActivity.class);
        InspectionSupport.shown(focus, "食品安全检查");
        InspectionSupport.shown(focus, "共2个问题，总扣分15分");
        state.insert("inspectionComments", JSONObject.parseObject("{\"ItemId\": \"t5\", \"TenantId\": \"f0000000-0000-0000-0000-000000000002\", \"Name\": \"张总\", \"Content\": \"生肉与熟食同柜\", \"CreateTime\": \""
                + State.now() + "\"}"));

        InspectionSupport.tapRow(focus, "食品安全检查");
        InspectionSupport.shown(focus, "不合格数1 问题占比50% 扣分10.0分 扣分占比67%");
        InspectionSupport.tapRow(focus, "  1.生熟分开存放");
        InspectionUnOkItemDetailActivity detail = InspectionSupport.open(focus, InspectionUnOkItemDetailActivity.class);
        InspectionSupport.shown(detail, "一号店：共扣10.0分");
        InspectionSupport.shown(detail, "日期：" + State.today().substring(5, 7) + "月" + State.today().substring(8) + "日   责任人:王店长");
        InspectionSupport.shown(detail, "不合格 00:00");
        InspectionSupport.shown(detail, "生肉与熟食同柜");

        // narrowed to 二号店, picked from the stores 张总 sees, none failed
        InspectionSupport.tap(InspectionSupport.shown(focus, "选择门店"));
        InspectionSupport.answer(focus, SelectInspectionActivity.class, picker -> {
            try {
                InspectionSupport.shown(picker, "一号店");
                InspectionSupport.tap(InspectionSupport.shown(picker, "二号店"));
                InspectionSupport.tap(InspectionSupport.shown(picker, "确定"));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        InspectionSupport.idle(10);
        assertNull(InspectionSupport.withText(focus.getWindow().getDecorView(), "食品安全检查"));
    }
}
