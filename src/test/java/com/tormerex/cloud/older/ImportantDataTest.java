package com.tormerex.cloud.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.boss.ChangeBetweenImportantDataTipActivity;
import com.tormerex.cloud.activity.boss.LastMonthAimTotalImportantDataTipActivity;
import com.tormerex.cloud.activity.manager.LastUpdateImportantDataTipActivity;
import com.tormerex.cloud.activity.manager.UpdateImportantDataTipActivity;
import com.tormerex.cloud.module.organization.activity.StoresMainActivity;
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
import java.util.List;

/** Important business data (older screens nothing opens; started as the system would): a month's report, the last one, an item's range, last month's statistics, another store chosen. */
@RunWith(RobolectricTestRunner.class)
public class ImportantDataTest {

    private static final String HQ = "f0000000-0000-0000-0000-000000000001";

    @BeforeClass
    public static void server() throws Exception {
        OrgSupport.startServer();
    }

    @After
    public void logOut() {
        OrgSupport.logOut();
    }

    private static UpdateImportantDataTipActivity openReport() throws Exception {
        UpdateImportantDataTipActivity report = OrgSupport.open(UpdateImportantDataTipActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UpdateImportantDataTipActivity.class));
        assertTrue(OrgSupport.waitFor(report, "客流量"));
        return report;
    }

    @Test
    public void theMonthsValuesAreReportedOnceAndCountedInTheStatistics() throws Exception {
        OrgSupport.logIn();
        State state = StartSupport.startServer().state();

        UpdateImportantDataTipActivity report = openReport();
        report.findViewById(R.id.bt_done).performClick();
        assertEquals("填写的至少有一项不能为空,请填写", ShadowToast.getTextOfLatestToast());
        ListView items = report.findViewById(R.id.lv_list);
        ((EditText) items.getAdapter().getView(0, null, items).findViewById(R.id.et_value)).setText("12345.5");
        report.findViewById(R.id.bt_done).performClick();
        assertTrue(StartSupport.idleUntil(report::isFinishing));
        List<JSONObject> reported = state.where("importDataReports", "ReporterId", "a0000000-0000-0000-0000-000000000001");
        assertEquals(1, reported.size());
        assertEquals("12345.5", reported.get(0).getString("Value"));

        // this month's value stands and can't be changed; the other item is still open
        report = openReport();
        items = report.findViewById(R.id.lv_list);
        assertFalse(items.getAdapter().getView(0, null, items).findViewById(R.id.et_value).isEnabled());
        assertTrue(items.getAdapter().getView(1, null, items).findViewById(R.id.et_value).isEnabled());
        report.getHeadBar().findViewById(R.id.rightView).performClick();
        LastUpdateImportantDataTipActivity last = OrgSupport.open(LastUpdateImportantDataTipActivity.class, OrgSupport.next(report));
        assertTrue(OrgSupport.waitFor(last, "12345.5"));
        assertFalse(OrgSupport.texts(last.getWindow().getDecorView()).contains("800"));
    }

    @Test
    public void aRangeIsSetInOrderAndLastMonthsReportsAreCounted() throws Exception {
        OrgSupport.logIn();
        State state = StartSupport.startServer().state();
        JSONObject earlier = new JSONObject();
        earlier.put("ItemId", "i1000000-0000-0000-0000-000000000002");
        earlier.put("TenantId", HQ);
        earlier.put("ReporterId", "a0000000-0000-0000-0000-000000000002");
        earlier.put("Value", "800");
        earlier.put("ReportTime", LocalDate.now().minusMonths(1).withDayOfMonth(3) + " 10:00:00");
        state.insert("importDataReports", earlier);
        try {
            ChangeBetweenImportantDataTipActivity ranges = OrgSupport.open(ChangeBetweenImportantDataTipActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ChangeBetweenImportantDataTipActivity.class));
            assertTrue(OrgSupport.waitFor(ranges, "客流量"));
            OrgSupport.row(ranges.findViewById(R.id.lv_list), "客流量").findViewById(R.id.tv_min_max).performClick();
            AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) edit.findViewById(R.id.et_min)).setText("500");
            edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("还有指标值未填写", ShadowToast.getTextOfLatestToast());
            ((EditText) edit.findViewById(R.id.et_max)).setText("100");
            edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(OrgSupport.waitFor(ranges, "100-500"));
            assertEquals("500", state.find("importDataRanges", "TenantId", HQ).getString("Max"));

            ranges.getHeadBar().findViewById(R.id.rightView).performClick();
            LastMonthAimTotalImportantDataTipActivity statistics = OrgSupport.open(LastMonthAimTotalImportantDataTipActivity.class, OrgSupport.next(ranges));
            assertTrue(OrgSupport.waitFor(statistics, "李经理"));
            View row = OrgSupport.row(statistics.findViewById(R.id.lv_list), "客流量");
            assertEquals(List.of("客流量", "1", "李经理"), OrgSupport.texts(row));
            assertEquals(List.of("营业额", "0", ""), OrgSupport.texts(OrgSupport.row(statistics.findViewById(R.id.lv_list), "营业额")));

            // another store is chosen from the company's tree of head office and stores
            ranges.findViewById(R.id.ll_choose_store).performClick();
            Intent toStores = shadowOf(ranges).getNextStartedActivityForResult().intent;
            StoresMainActivity stores = OrgSupport.open(StoresMainActivity.class, toStores);
            assertTrue(OrgSupport.waitFor(stores, "二号店"));
            assertTrue(OrgSupport.texts(stores.getWindow().getDecorView()).containsAll(List.of("集团总部", "一号店")));
            java.util.ArrayList<View> named = new java.util.ArrayList<>();
            stores.getWindow().getDecorView().findViewsWithText(named, "二号店", View.FIND_VIEWS_WITH_TEXT);
            View store = named.get(0);
            while (store.getId() != R.id.itemLayout) {
                store = (View) store.getParent();
            }
            store.performClick();
            OrgSupport.back(ranges, toStores, stores);
            assertEquals("二号店", ((TextView) ranges.findViewById(R.id.tv_store_name)).getText().toString());
            // 二号店 keeps its own ranges: none yet, then one of its own, and the head office's stays
            assertTrue(StartSupport.idleUntil(() -> " - ".equals(((TextView) OrgSupport.row(ranges.findViewById(R.id.lv_list), "客流量")
                    .findViewById(R.id.tv_min_max)).getText().toString())));
            OrgSupport.row(ranges.findViewById(R.id.lv_list), "客流量").findViewById(R.id.tv_min_max).performClick();
            edit = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) edit.findViewById(R.id.et_min)).setText("20");
            ((EditText) edit.findViewById(R.id.et_max)).setText("80");
            edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(StartSupport.idleUntil(() -> state.find("importDataRanges", "TenantId", "f0000000-0000-0000-0000-000000000003") != null));
            assertTrue(OrgSupport.waitFor(ranges, "20-80"));
            assertEquals("100", state.find("importDataRanges", "TenantId", HQ).getString("Min"));
        } finally {
            state.table("importDataRanges").clear();
        }
    }
}
