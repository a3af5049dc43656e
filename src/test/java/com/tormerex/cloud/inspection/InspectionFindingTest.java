package com.tormerex.cloud.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.module.inspection.activity.AddInspectionCommentActivity;
import com.tormerex.cloud.module.inspection.activity.InspectionCommentActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionPageActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** An item's 记录 on the inspection page: a finding for the forum needs its category, a written one is kept on the item. */
@RunWith(RobolectricTestRunner.class)
public class InspectionFindingTest {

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
    public void aFindingIsRecordedOnAnItem() throws Exception {
        QSCInspectionPageActivity page = InspectionSupport.openPage("13800000001", "二号店");
        ListView items = page.findViewById(R.id.listView);
        InspectionSupport.near(InspectionSupport.withText(items, "地面无水渍"), R.id.editView).performClick();
        InspectionCommentActivity findings = InspectionSupport.open(page, InspectionCommentActivity.class);
        Intent toAdd = InspectionSupport.started(findings, AddInspectionCommentActivity.class);
        AddInspectionCommentActivity add = Robolectric.buildActivity(AddInspectionCommentActivity.class, toAdd).setup().get();

        State state = StartSupport.startServer().state();
        int before = state.table("inspectionComments").size();
        ((EditText) add.findViewById(R.id.et_content)).setText("墙角有积水");
        add.findViewById(R.id.forum_check).performClick();
        add.getHeadBar().findViewById(R.id.rightView).performClick();
        assertEquals("请选择公示类别", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.forum_check).performClick();
        add.getHeadBar().findViewById(R.id.rightView).performClick();
        assertTrue(add.isFinishing());

        shadowOf(findings).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        InspectionSupport.shown(findings, "墙角有积水");
        StartSupport.idleUntil(() -> state.table("inspectionComments").size() > before);
        assertEquals("t2", state.find("inspectionComments", "Content", "墙角有积水").getString("ItemId"));
    }
}
