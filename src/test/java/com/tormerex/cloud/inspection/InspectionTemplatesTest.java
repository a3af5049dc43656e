package com.tormerex.cloud.inspection;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionMainActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionSearchActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionTemManActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.core.view.SearchView;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 巡检设置 of the main screen: a template is copied, and its copy deleted by its maker; templates found by a store. */
@RunWith(RobolectricTestRunner.class)
public class InspectionTemplatesTest {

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
    public void aTemplateIsCopiedAndTheCopyDeleted() throws Exception {
        QSCInspectionMainActivity main = InspectionSupport.openToday("13800000001");
        main.getHeadBar().findViewById(R.id.rightView).performClick();
        QSCInspectionTemManActivity templates = InspectionSupport.open(main, QSCInspectionTemManActivity.class);
        InspectionSupport.near(InspectionSupport.shown(templates, "开店检查表"), R.id.view_more).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);

        State state = StartSupport.startServer().state();
        InspectionSupport.near(InspectionSupport.shown(templates, "开店检查表(复制)"), R.id.view_more).performClick();
        JSONObject copy = state.find("inspectionTemplates", "Name", "开店检查表(复制)");
        assertTrue(copy.getJSONArray("Points").getJSONObject(1).getJSONArray("Items").getJSONObject(0).getString("Id").startsWith(copy.getString("Id")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        StartSupport.idleUntil(() -> state.find("inspectionTemplates", "Name", "开店检查表(复制)") == null);
        assertNull(state.find("inspectionTemplates", "Name", "开店检查表(复制)"));
        InspectionSupport.idle(10);
        assertTrue(InspectionSupport.withText(templates.getWindow().getDecorView(), "开店检查表(复制)") == null);
    }

    @Test
    public void templatesAreFoundByTheirStore() throws Exception {
        QSCInspectionMainActivity main = InspectionSupport.openToday("13800000001");
        main.getHeadBar().findViewById(R.id.rightView).performClick();
        QSCInspectionTemManActivity templates = InspectionSupport.open(main, QSCInspectionTemManActivity.class);
        templates.getHeadBar().findViewById(R.id.right2View).performClick();
        QSCInspectionSearchActivity search = InspectionSupport.open(templates, QSCInspectionSearchActivity.class);
        ((SearchView) search.findViewById(R.id.searchView)).setText("二号店");
        search.findViewById(R.id.searchCommitView).performClick();
        InspectionSupport.shown(search, "评分巡检表");
        assertNull(InspectionSupport.withText(search.getWindow().getDecorView(), "食品安全检查"));
    }
}
