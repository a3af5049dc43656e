package com.tormerex.cloud.inspection;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionBySingleStoreActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionMainActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionPageActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Scoring by marks (ScoreType 2): a mark above the item's score is a bonus, confirmed first, and kept as given. */
@RunWith(RobolectricTestRunner.class)
public class InspectionScoringTest {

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
    public void aMarkAboveTheScoreIsABonus() throws Exception {
        QSCInspectionMainActivity main = InspectionSupport.openToday("13800000001");
        InspectionSupport.near(InspectionSupport.shown(main, "二号店"), R.id.arrowView).performClick();
        InspectionSupport.tap(InspectionSupport.shown(main, "评分巡检表"));
        QSCInspectionBySingleStoreActivity points = InspectionSupport.open(main, QSCInspectionBySingleStoreActivity.class);
        InspectionSupport.shown(points, "服务");
        ((GridView) points.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        QSCInspectionPageActivity page = InspectionSupport.open(points, QSCInspectionPageActivity.class);

        View row = InspectionSupport.shown(page, "迎宾问候");
        ((EditText) InspectionSupport.near(row, R.id.et_score)).setText("12");
        InspectionSupport.near(row, R.id.submitView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        InspectionSupport.shown(page, "总分：10分，加分：2.0分");

        State state = StartSupport.startServer().state();
        StartSupport.idleUntil(() -> !state.where("inspectionReports", "TemplateId", "i4").isEmpty());
        assertEquals(12f, state.where("inspectionReports", "TemplateId", "i4").get(0).getJSONArray("Points")
                .getJSONObject(0).getJSONArray("Items").getJSONObject(0).getFloatValue("Score"), 0f);
    }

    @Test
    public void aLoneMinusIsRefusedByTheQuickSubmit() throws Exception {
        QSCInspectionMainActivity main = InspectionSupport.openToday("13800000001");
        InspectionSupport.near(InspectionSupport.shown(main, "二号店"), R.id.arrowView).performClick();
        InspectionSupport.tap(InspectionSupport.shown(main, "评分巡检表"));
        QSCInspectionBySingleStoreActivity points = InspectionSupport.open(main, QSCInspectionBySingleStoreActivity.class);
        InspectionSupport.shown(points, "服务");
        ((GridView) points.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        QSCInspectionPageActivity page = InspectionSupport.open(points, QSCInspectionPageActivity.class);

        ((EditText) InspectionSupport.near(InspectionSupport.shown(page, "迎宾问候"), R.id.et_score)).setText("-");
        page.findViewById(R.id.quickSubmit).performClick();
        assertEquals("请输入合理的分数！", ShadowToast.getTextOfLatestToast());
        InspectionSupport.shown(page, "迎宾问候");
    }

    @Test
    public void aPointWithoutItemsYetKeepsTheItemsLaterAdded() throws Exception {
        // the template's points 收银 and 卫生 have no items yet (its maker adds them later)
        JSONArray points = StartSupport.startServer().state().find("inspectionTemplates", "Id", "i4").getJSONArray("Points");
        JSONObject till = JSONObject.parseObject("{\"Id\": \"p5b\", \"Name\": \"收银\", \"Items\": []}");
        JSONObject clean = JSONObject.parseObject("{\"Id\": \"p5c\", \"Name\": \"卫生\", \"Items\": []}");
        points.addAll(java.util.List.of(till, clean));
        try {
            QSCInspectionMainActivity main = InspectionSupport.openToday("13800000001");
            InspectionSupport.near(InspectionSupport.shown(main, "二号店"), R.id.arrowView).performClick();
            InspectionSupport.tap(InspectionSupport.shown(main, "评分巡检表"));
            QSCInspectionBySingleStoreActivity shown = InspectionSupport.open(main, QSCInspectionBySingleStoreActivity.class);
            InspectionSupport.shown(shown, "卫生");
            // 卫生 gets its item; the inspector pulls the points anew and opens 卫生
            clean.getJSONArray("Items").add(JSONObject.parseObject("{\"Id\": \"t7c\", \"Content\": \"地面清洁\", \"Score\": 10, \"KeyPoint\": 0}"));
            shown.onRefresh();
            InspectionSupport.idle(10);
            ((GridView) shown.findViewById(R.id.gridView)).performItemClick(null, 2, 2);
            QSCInspectionPageActivity page = InspectionSupport.open(shown, QSCInspectionPageActivity.class);
            InspectionSupport.shown(page, "地面清洁");
        } finally {
            points.removeAll(java.util.List.of(till, clean));
        }
    }
}
