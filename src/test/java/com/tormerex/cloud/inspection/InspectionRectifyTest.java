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
        // 二号店 (示范面馆) failed an item of 食品安全检查 today
        State state = StartSupport.startServer().state();
        state.insert("inspectionReports", JSONObject.parseObject("{\"TemplateId\": \"i3\", \"TenantId\": \"f0000000-0000-0000-0000-000000000003\", \"Date\": \""
                + State.today() + "\", \"Points\": [{\"PointId\": \"p4\", \"Items\": [{\"ItemId\": \"t6\", \"KeyPoint\": 0, \"IsOk\": 0, \"Score\": 0}]}]}"));

        QSCInspectionMainActivity main = InspectionSupport.openToday("13800000001");
        String entry = InspectionSupport.withText(main.getWindow().getDecorView(), "闭店整改分析") != null ? "闭店整改分析" : "巡检整改分析";
        InspectionSupport.tap(InspectionSupport.shown(main, entry));
        InspectionRectifyAnalysisActivity analysis = InspectionSupport.open(main, InspectionRectifyAnalysisActivity.class);
        InspectionSupport.shown(analysis, "示范面馆");
        int pending = Integer.parseInt(((TextView) analysis.findViewById(R.id.countView1)).getText().toString());
        int done = Integer.parseInt(((TextView) analysis.findViewById(R.id.countView2)).getText().toString());
        int total = Integer.parseInt(((TextView) analysis.findViewById(R.id.countView3)).getText().toString());
        assertTrue(pending >= 1);
        assertEquals(total, pending + done);
    }
}
