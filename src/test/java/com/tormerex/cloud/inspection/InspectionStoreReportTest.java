package com.tormerex.cloud.inspection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.module.inspection.activity.InspectionCalendarActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionByMultiStoreActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionMainActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionStoreReportActivity;
import com.tormerex.cloud.module.inspection.activity.ShowBaseUserActivity;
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

import java.util.Calendar;

/** The chain-store inspection's calendar: today's store report, scored per store, filtered to the stores below the pass score. */
@RunWith(RobolectricTestRunner.class)
public class InspectionStoreReportTest {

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
    public void theCalendarsDayShowsTheStoresScoredAndFiltered() throws Exception {
        // today 一号店 passed 连锁巡店表's key item, 二号店 failed it
        State state = StartSupport.startServer().state();
        for (String[] store : new String[][] {{"f0000000-0000-0000-0000-000000000002", "1", "10"}, {"f0000000-0000-0000-0000-000000000003", "0", "0"}}) {
            state.insert("inspectionReports", JSONObject.parseObject("{\"TemplateId\": \"i2\", \"TenantId\": \"" + store[0] + "\", \"Date\": \"" + State.today()
                    + "\", \"PassScore\": 80, \"Points\": [{\"PointId\": \"p3\", \"Items\": [{\"ItemId\": \"t4\", \"KeyPoint\": 1, \"IsOk\": " + store[1]
                    + ", \"Score\": " + store[2] + ", \"CheckorId\": \"a0000000-0000-0000-0000-000000000002\"}]}]}"));
        }

        QSCInspectionStoreReportActivity report = openTodaysStores();

        InspectionSupport.shown(report, "共巡店2家，达标1家，不达标1家");
        InspectionSupport.shown(report, "一号店");
        // one tap on 全部门店 opens its chooser: 全部品牌 and 全部门店 each a row, the brands and stores under them; the next tap closes it
        JobSupport.touch(report.findViewById(R.id.ll_all));
        InspectionSupport.idle(5);
        assertTrue(report.findViewById(R.id.recyclerView1).isShown());
        for (int list : new int[] {R.id.recyclerView1, R.id.recyclerView2}) {
            RecyclerView rows = report.findViewById(list);
            assertTrue(rows.getChildAt(0).getHeight() < rows.getHeight());
        }
        RecyclerView stores = report.findViewById(R.id.recyclerView2);
        stores.getChildAt(1).performClick(); // a store chosen shows its check; a second tap takes it back
        InspectionSupport.idle(5);
        ImageView check = stores.getChildAt(1).findViewById(R.id.iv_check);
        assertTrue(check.isShown() && check.getDrawable() != null);
        stores.getChildAt(1).performClick();
        InspectionSupport.idle(5);
        JobSupport.touch(report.findViewById(R.id.ll_all));
        assertFalse(report.findViewById(R.id.recyclerView1).isShown());
        // so does the 全部/达标/不达标 header its filter
        JobSupport.touch(report.findViewById(R.id.ll_select));
        assertTrue(report.findViewById(R.id.ll_no).isShown());
        JobSupport.touch(report.findViewById(R.id.ll_select));
        assertFalse(report.findViewById(R.id.ll_no).isShown());
        JobSupport.touch(report.findViewById(R.id.ll_select));
        JobSupport.touch(report.findViewById(R.id.ll_no));
        InspectionSupport.shown(report, "重点问题1个");
        InspectionSupport.shown(report, "巡检人：李经理");
        assertNull(InspectionSupport.withText(report.getWindow().getDecorView(), "一号店"));
    }

    @Test
    public void theStoresInspectorsStayShownWhenTheirScreenTurns() throws Exception {
        State state = StartSupport.startServer().state();
        InspectionSupport.dropToday(state, "i2", "f0000000-0000-0000-0000-000000000002");
        state.insert("inspectionReports", JSONObject.parseObject("{\"TemplateId\": \"i2\", \"TenantId\": \"f0000000-0000-0000-0000-000000000002\", \"Date\": \"" + State.today()
                + "\", \"PassScore\": 80, \"Points\": [{\"PointId\": \"p3\", \"Items\": [{\"ItemId\": \"t4\", \"KeyPoint\": 1, \"IsOk\": 1, \"Score\": 10, \"CheckorId\": \"a0000000-0000-0000-0000-000000000002\"}]}]}"));
        QSCInspectionStoreReportActivity report = openTodaysStores();

        // the store's 巡检人 opens its inspectors, who are still listed once the screen is turned and made anew
        InspectionSupport.near(InspectionSupport.shown(report, "巡检人：李经理"), R.id.tv_inspection_name).performClick();
        ActivityController<ShowBaseUserActivity> users = Robolectric.buildActivity(ShowBaseUserActivity.class,
                InspectionSupport.started(report, ShowBaseUserActivity.class)).setup();
        users.recreate();
        InspectionSupport.shown(users.get(), "李经理");
    }

    /** 张总 opens today's chain-store report: the template's plan, its calendar, today. */
    private static QSCInspectionStoreReportActivity openTodaysStores() throws Exception {
        QSCInspectionMainActivity main = InspectionSupport.openToday("13800000001");
        InspectionSupport.near(InspectionSupport.shown(main, "二号店"), R.id.arrowView).performClick();
        InspectionSupport.tap(InspectionSupport.shown(main, "连锁巡店表"));
        QSCInspectionByMultiStoreActivity plan = InspectionSupport.open(main, QSCInspectionByMultiStoreActivity.class);
        plan.getHeadBar().findViewById(R.id.rightView).performClick();
        InspectionCalendarActivity calendar = InspectionSupport.open(plan, InspectionCalendarActivity.class);
        calendar.onDayClick(Calendar.getInstance(), true);
        return InspectionSupport.open(calendar, QSCInspectionStoreReportActivity.class);
    }
}
