package com.tormerex.cloud.inspection;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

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

/** The focus tab's area focus: the month's inspections by area and store, counted with the score they lost. */
@RunWith(RobolectricTestRunner.class)
public class InspectionAreaFocusTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        StartSupport.stopServices();
        UserCache.clear();
    }

    /** 二号店's row under 华东区 in the area focus: its count and its lost score, as numbers. */
    private static double[] secondStore(QSCInspectionMainActivity main) throws InterruptedException {
        InspectionSupport.tap(InspectionSupport.shown(main, "区域聚焦"));
        InspectionProblemFocusDetailActivity focus = InspectionSupport.open(main, InspectionProblemFocusDetailActivity.class);
        InspectionSupport.tapRow(focus, "华东区");
        String count = ((TextView) InspectionSupport.near(InspectionSupport.shown(focus, "二号店"), R.id.tvtype)).getText().toString();
        String lost = ((TextView) InspectionSupport.near(InspectionSupport.shown(focus, "二号店"), R.id.tv_lose_score)).getText().toString();
        focus.finish();
        return new double[] {Double.parseDouble(count.replaceAll("共巡.(\\d+)次.*", "$1")), Double.parseDouble(lost.replaceAll("[^0-9.]", ""))};
    }

    @Test
    public void aFailedInspectionCountsAtItsStoreAndArea() throws Exception {
        QSCInspectionMainActivity main = InspectionSupport.openToday("13800000001");
        double[] before = secondStore(main);

        // 二号店 (华东区) is inspected today with 晚市巡检表 and fails one of its three items of 10
        State state = StartSupport.startServer().state();
        state.insert("inspectionTemplates", JSONObject.parseObject("{\"Id\": \"evening\", \"Name\": \"晚市巡检表\", \"Type\": 2, \"Frequency\": 1, \"ScoreType\": 1,"
                + " \"PassScore\": 20, \"TenantIds\": [], \"Points\": [{\"Id\": \"evening-p1\", \"Name\": \"后厨\", \"Items\": ["
                + "{\"Id\": \"evening-t1\", \"Content\": \"灶台清洁\", \"Score\": 10}, {\"Id\": \"evening-t2\", \"Content\": \"油烟机清洁\", \"Score\": 10},"
                + " {\"Id\": \"evening-t3\", \"Content\": \"垃圾清运\", \"Score\": 10}]}]}"));
        state.insert("inspectionReports", JSONObject.parseObject("{\"TemplateId\": \"evening\", \"TenantId\": \"f0000000-0000-0000-0000-000000000003\", \"Date\": \""
                + State.today() + "\", \"PassScore\": 20, \"Points\": [{\"PointId\": \"evening-p1\", \"Items\": ["
                + "{\"ItemId\": \"evening-t1\", \"IsOk\": 1, \"Score\": 10}, {\"ItemId\": \"evening-t2\", \"IsOk\": 0, \"Score\": 0},"
                + " {\"ItemId\": \"evening-t3\", \"IsOk\": 1, \"Score\": 10}]}]}"));

        double[] after = secondStore(main);
        assertEquals(before[0] + 1, after[0], 0);
        assertEquals(before[1] + 10, after[1], 0.001);
    }
}
