package com.tormerex.cloud.inspection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tormerex.cloud.R;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionByMultiStoreActivity;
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
import org.robolectric.shadows.ShadowToast;

/** A chain-store inspection with no plan yet: the stores are chosen by brand and planned with their inspector. */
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
        InspectionSupport.near(InspectionSupport.shown(choose, "示范面馆"), R.id.iv_box).performClick();
        choose.getHeadBar().findViewById(R.id.rightView).performClick();
        shadowOf(plan).receiveResult(toChoose, Activity.RESULT_OK, shadowOf(choose).getResultIntent());

        InspectionSupport.shown(plan, "巡检人：张总");
        InspectionSupport.shown(plan, "二号店");
        State state = StartSupport.startServer().state();
        assertEquals("[\"a0000000-0000-0000-0000-000000000001\"]",
                state.where("inspectionSchedules", "TemplateId", "i2").get(0).getJSONArray("UserIds").toJSONString());
    }
}
