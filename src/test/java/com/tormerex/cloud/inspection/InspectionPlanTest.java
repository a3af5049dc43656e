package com.tormerex.cloud.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.module.inspection.activity.InspectionHandlerActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionByMultiStoreActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionBySingleStoreActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionPageActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionMainActivity;
import com.tormerex.cloud.module.inspection.activity.StoreChooseActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A chain-store inspection with no plan yet: the stores are chosen by brand and planned with their inspector, a store given
 * its duty user, inspected from the plan (the store's today row lists it) and taken off the plan.
 */
@RunWith(RobolectricTestRunner.class)
public class InspectionPlanTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        StartSupport.stopServices();
        UserCache.clear();
    }

    private static final String STORE1 = "f0000000-0000-0000-0000-000000000002";

    @Test
    public void theChosenStoresArePlanned() throws Exception {
        QSCInspectionMainActivity main = InspectionSupport.openToday("13800000001");
        InspectionSupport.near(InspectionSupport.shown(main, "二号店"), R.id.arrowView).performClick();
        InspectionSupport.tap(InspectionSupport.shown(main, "连锁巡店表"));
        QSCInspectionByMultiStoreActivity plan = InspectionSupport.open(main, QSCInspectionByMultiStoreActivity.class);

        // no store planned yet: the store chooser opens by itself; 确定 with none chosen sends nothing
        Intent toChoose = InspectionSupport.started(plan, StoreChooseActivity.class);
        StoreChooseActivity choose = Robolectric.buildActivity(StoreChooseActivity.class, toChoose).setup().get();
        choose.getHeadBar().findViewById(R.id.rightView).performClick();
        assertEquals("请选择门店", ShadowToast.getTextOfLatestToast());
        InspectionSupport.near(InspectionSupport.shown(choose, "示范火锅"), R.id.iv_box).performClick();
        choose.getHeadBar().findViewById(R.id.rightView).performClick();
        shadowOf(plan).receiveResult(toChoose, Activity.RESULT_OK, shadowOf(choose).getResultIntent());

        InspectionSupport.shown(plan, "巡检人：张总");
        InspectionSupport.shown(plan, "一号店");
        State state = StartSupport.startServer().state();
        assertEquals("[\"a0000000-0000-0000-0000-000000000001\"]",
                state.where("inspectionSchedules", "TemplateId", "i2").get(0).getJSONArray("UserIds").toJSONString());

        // the store's duty user is set, then the store is taken off the plan
        InspectionSupport.near(InspectionSupport.shown(plan, "一号店"), R.id.editView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        InspectionSupport.idle(3);
        shadowOf(plan).receiveResult(shadowOf(plan).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("selectUser", new SUser("a0000000-0000-0000-0000-000000000004", "赵小二", null)));
        InspectionSupport.shown(plan, "门店责任人：赵小二");
        assertEquals("a0000000-0000-0000-0000-000000000004", state.where("inspectionSchedules", "TemplateId", "i2").get(0).getString("DutyUserId"));

        // the planned store is inspected from the plan: its points, each item in the store's duty user's charge
        InspectionSupport.tapRow(plan, "一号店");
        QSCInspectionBySingleStoreActivity points = InspectionSupport.open(plan, QSCInspectionBySingleStoreActivity.class);
        InspectionSupport.shown(points, "门头");
        ((GridView) points.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        QSCInspectionPageActivity page = InspectionSupport.open(points, QSCInspectionPageActivity.class);
        InspectionSupport.shown(page, "责任人：赵小二");
        assertTrue(InspectionSupport.texts(page.getWindow().getDecorView()).toString().contains("招牌灯亮"));
        page.findViewById(R.id.checkLayout).performClick();
        page.findViewById(R.id.passView).performClick();
        StartSupport.idleUntil(() -> state.where("inspectionReports", "TemplateId", "i2").stream().anyMatch(r -> STORE1.equals(r.getString("TenantId"))));

        // the store's today row lists the chain-store inspection planned and done there (its manager sees it)
        QSCInspectionMainActivity store = InspectionSupport.openToday("13800000003");
        InspectionSupport.near(InspectionSupport.shown(store, "一号店"), R.id.arrowView).performClick();
        InspectionSupport.shown(store, "连锁巡店表");
        StartSupport.logIn("13800000001", "123456");

        InspectionSupport.near(InspectionSupport.shown(plan, "一号店"), R.id.deleteView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartSupport.idleUntil(() -> "删除门店成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(InspectionSupport.withText(plan.getWindow().getDecorView(), "一号店"));
        assertTrue(state.where("inspectionSchedules", "TemplateId", "i2").isEmpty());
    }

    @Test
    public void theArrangerArrangesStoresAndEachInspectorHearsOfIt() throws Exception {
        QSCInspectionMainActivity main = InspectionSupport.openToday("13800000001");
        InspectionSupport.near(InspectionSupport.shown(main, "二号店"), R.id.arrowView).performClick();
        InspectionSupport.tap(InspectionSupport.shown(main, "巡店安排表"));
        QSCInspectionByMultiStoreActivity plan = InspectionSupport.open(main, QSCInspectionByMultiStoreActivity.class);
        // each store (its brand) arranged with an inspector of the other store; the chooser opens by itself first
        String[][] arranged = {{"示范火锅", "a0000000-0000-0000-0000-000000000007", "冯小六", "13800000007", "一号店"},
                {"示范面馆", "a0000000-0000-0000-0000-000000000004", "赵小二", "13800000004", "二号店"}};
        for (String[] a : arranged) {
            Intent toChoose = InspectionSupport.started(plan, StoreChooseActivity.class);
            StoreChooseActivity choose = Robolectric.buildActivity(StoreChooseActivity.class, toChoose).setup().get();
            InspectionSupport.shown(choose, "巡店安排");
            InspectionSupport.near(InspectionSupport.shown(choose, a[0]), R.id.iv_box).performClick();
            choose.findViewById(R.id.ll_inspection_person).performClick();
            shadowOf(choose).receiveResult(shadowOf(choose).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("selectUsers", new java.util.ArrayList<>(java.util.List.of(new SUser(a[1], a[2], null)))));
            choose.getHeadBar().findViewById(R.id.rightView).performClick();
            shadowOf(plan).receiveResult(toChoose, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
            InspectionSupport.shown(plan, "巡检人：" + a[2]);
            plan.findViewById(R.id.addView1).performClick();
        }
        // each inspector's card 创建巡检 opens today's inspections, the arranged store listing it
        for (String[] a : arranged) {
            InspectionHandlerActivity handler = InspectionSupport.card(a[3], "创建巡检", InspectionHandlerActivity.class);
            QSCInspectionMainActivity today = InspectionSupport.open(handler, QSCInspectionMainActivity.class);
            InspectionSupport.near(InspectionSupport.shown(today, a[4]), R.id.arrowView).performClick();
            InspectionSupport.shown(today, "巡店安排表");
        }
    }
}
