package com.tormerex.cloud.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.module.inspection.activity.InspectionRectifyAnalysisActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionMainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The focus tab's rectification analysis: the month's failed items to rectify, in all and by brand. */
@RunWith(RobolectricTestRunner.class)
public class InspectionRectifyTest {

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
    public void theFailedItemsAreCountedByBrand() throws Exception {
        // 一号店 (示范火锅) was inspected today as on the first of the month, with a failed item
        State state = StartSupport.startServer().state();
        JSONObject inspected = JSONObject.parseObject(state.where("inspectionReports", "Date", "2026-12-01").get(0).toJSONString());
        inspected.put("Date", State.today());
        state.insert("inspectionReports", inspected);

        QSCInspectionMainActivity main = InspectionSupport.openToday("13800000001");
        String entry = InspectionSupport.withText(main.getWindow().getDecorView(), "闭店整改分析") != null ? "闭店整改分析" : "巡检整改分析";
        InspectionSupport.tap(InspectionSupport.shown(main, entry));
        InspectionRectifyAnalysisActivity analysis = InspectionSupport.open(main, InspectionRectifyAnalysisActivity.class);
        InspectionSupport.shown(analysis, "示范火锅");
        int pending = Integer.parseInt(((TextView) analysis.findViewById(R.id.countView1)).getText().toString());
        int done = Integer.parseInt(((TextView) analysis.findViewById(R.id.countView2)).getText().toString());
        int total = Integer.parseInt(((TextView) analysis.findViewById(R.id.countView3)).getText().toString());
        assertTrue(pending >= 1);
        assertEquals(total, pending + done);
    }
}
