package com.tormerex.cloud.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.module.inspection.activity.AddInspectionSummaryActivity;
import com.tormerex.cloud.module.inspection.activity.InspectionSummaryActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionPageActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.stub.server.State;
import com.tormerex.cloud.wallet.JobSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The inspection page's 总结: with none yet the editor opens; an empty one is refused, a written one is kept and listed, then deleted. */
@RunWith(RobolectricTestRunner.class)
public class InspectionSummaryTest {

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
    public void aSummaryIsWrittenOnTheStoresInspection() throws Exception {
        QSCInspectionPageActivity page = InspectionSupport.openPage("13800000003", "一号店");
        page.getHeadBar().findViewById(R.id.rightView).performClick();
        InspectionSummaryActivity list = InspectionSupport.open(page, InspectionSummaryActivity.class);
        Intent toAdd = InspectionSupport.started(list, AddInspectionSummaryActivity.class);
        // none yet: the list's room reads 空空如也~ within the window, 添加 below it
        View none = InspectionSupport.shown(list, "空空如也~");
        assertTrue(JobSupport.inWindow(none) && InspectionSupport.shown(list, "添加").getGlobalVisibleRect(new Rect()));
        AddInspectionSummaryActivity add = Robolectric.buildActivity(AddInspectionSummaryActivity.class, toAdd).setup().get();

        State state = StartSupport.startServer().state();
        add.getHeadBar().findViewById(R.id.rightView).performClick();
        assertEquals("请输入内容、图片、录音", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_content)).setText("前厅地面需加强巡查");
        // with a photo of the test's own
        File photo = StartSupport.picture(add, "hall.png");
        add.findViewById(R.id.addCamera).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        add.getHeadBar().findViewById(R.id.rightView).performClick();
        assertTrue(add.isFinishing());

        shadowOf(list).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        InspectionSupport.shown(list, "前厅地面需加强巡查");
        StartSupport.idleUntil(() -> !state.where("inspectionSummaries", "Content", "前厅地面需加强巡查").isEmpty());
        assertTrue(State.sameValue("f0000000-0000-0000-0000-000000000002",
                state.find("inspectionSummaries", "Content", "前厅地面需加强巡查").get("TenantId")));
        // the sent summary's row is the server's copy once the list reloads on the send's broadcast
        String id = state.find("inspectionSummaries", "Content", "前厅地面需加强巡查").getString("Id");
        StartSupport.idleUntil(() -> list.getList().stream().anyMatch(row -> id.equals(((com.tormerex.cloud.bean.inspection.InspectionSummary) row).Id)));
        // its photo shows from its address on the server
        ImageGridView photos = (ImageGridView) InspectionSupport.near(InspectionSupport.shown(list, "前厅地面需加强巡查"), R.id.gridView);
        String url = ((Picture) photos.getAdapter().getItem(0)).PicUrl;
        StartSupport.servesItsUpload(url);

        assertEquals(List.of("修改", "删除"), JobSupport.words((View) InspectionSupport.near(InspectionSupport.shown(list, "前厅地面需加强巡查"), R.id.btn_delete).getParent(), R.id.btn_update, R.id.btn_delete));
        InspectionSupport.near(InspectionSupport.shown(list, "前厅地面需加强巡查"), R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartSupport.idleUntil(() -> InspectionSupport.withText(list.getWindow().getDecorView(), "前厅地面需加强巡查") == null);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(InspectionSupport.withText(list.getWindow().getDecorView(), "前厅地面需加强巡查"));
        assertTrue(state.where("inspectionSummaries", "Content", "前厅地面需加强巡查").isEmpty());
    }
}
