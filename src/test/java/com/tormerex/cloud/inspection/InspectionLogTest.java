package com.tormerex.cloud.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionLogActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionMainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The inspection log of the main screen: the day's inspections by store, counted with and without problems. */
@RunWith(RobolectricTestRunner.class)
public class InspectionLogTest {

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
    public void theLogCountsTodaysInspectionsWithProblems() throws Exception {
        // 一号店 was inspected today as on the first of the month, with a failed item
        State state = StartSupport.startServer().state();
        JSONObject done = JSONObject.parseObject(state.where("inspectionReports", "Date", "2026-12-01").get(0).toJSONString());
        done.put("Date", State.today());
        // it stands for the store's inspection of today, in place of one an earlier class may have begun
        InspectionSupport.dropToday(state, done.get("TemplateId"), done.get("TenantId"));
        state.insert("inspectionReports", done);

        QSCInspectionMainActivity main = InspectionSupport.openToday("13800000003");
        main.getHeadBar().findViewById(R.id.right2View).performClick();
        QSCInspectionLogActivity log = InspectionSupport.open(main, QSCInspectionLogActivity.class);
        assertEquals("上一月", ((com.tormerex.cloud.view.WordImageView) log.findViewById(R.id.lastLayout)).getText().toString());
        assertEquals("下一月", ((com.tormerex.cloud.view.WordImageView) log.findViewById(R.id.nextLayout)).getText().toString());
        InspectionSupport.shown(log, "一号店");
        List<String> shown = InspectionSupport.texts(log.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("全部 1", "无问题 0", "有问题 1")));
        // the store's arrow opens its inspections
        InspectionSupport.near(InspectionSupport.shown(log, "1/1"), R.id.arrowView).performClick();
        InspectionSupport.shown(log, "开店检查表");
    }
}
