package com.tormerex.cloud.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.tormerex.cloud.R;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.config.StoragePaths;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionMainActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionReportActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** A store's inspection of today, opened from the today tab as its report, exported to a PDF and shared. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths on a phone's head bar
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InspectionReportTest {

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
    public void theReportShowsTheResultsAndIsSharedAsPdf() throws Exception {
        // 一号店 was inspected today as it was on the first of the month: two items passed, one failed
        State state = StartSupport.startServer().state();
        JSONObject done = JSONObject.parseObject(state.where("inspectionReports", "Date", "2026-12-01").get(0).toJSONString());
        done.put("Date", State.today());
        // it stands for the store's inspection of today, in place of one an earlier class may have begun
        InspectionSupport.dropToday(state, done.get("TemplateId"), done.get("TenantId"));
        state.insert("inspectionReports", done);
        // with a summary written on it, its 总结 stands beside 分享 in the head bar
        JSONObject summary = state.insert("inspectionSummaries", new JSONObject().fluentPut("InspectionId", done.get("TemplateId"))
                .fluentPut("TenantId", done.get("TenantId")).fluentPut("CreateTime", State.now()).fluentPut("Content", "整体良好"));

        QSCInspectionMainActivity main = InspectionSupport.openToday("13800000004");
        InspectionSupport.near(InspectionSupport.shown(main, "一号店"), R.id.arrowView).performClick();
        InspectionSupport.tap(InspectionSupport.near(InspectionSupport.shown(main, "开店检查表"), R.id.percentLayout));
        QSCInspectionReportActivity report = InspectionSupport.open(main, QSCInspectionReportActivity.class);
        InspectionSupport.shown(report, "共检查3项，合格2项，不合格1项");
        InspectionSupport.shown(report, "后厨");
        // the head bar's squares carry their words; the day's title, too wide between equal margins, stays whole beside them
        assertEquals(List.of("返回", "总结", "分享"), List.of(report.getHeadBar().getTextAt(0).toString(),
                report.getHeadBar().getTextAt(5).toString(), report.getHeadBar().getTextAt(4).toString()));
        TextView title = report.getHeadBar().getTitleView();
        assertEquals(0, title.getLayout().getEllipsisCount(0));
        assertTrue(title.getRight() + ((View) title.getParent()).getLeft() + ((View) title.getParent().getParent()).getLeft()
                <= report.getHeadBar().findViewById(R.id.rightLayout).getLeft());
        state.table("inspectionSummaries").remove(summary);
        // 不合格 keeps the failed items only
        report.findViewById(R.id.rb_nogood).performClick();
        InspectionSupport.idle(5);
        assertNotNull(InspectionSupport.withText(report.getWindow().getDecorView(), "1.地面无水渍"));
        assertNull(InspectionSupport.withText(report.getWindow().getDecorView(), "后厨"));

        report.getHeadBar().findViewById(R.id.rightView).performClick();
        // 分享到: 公示栏, 交流, 其他 (a PDF to other apps)
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        Intent[] chooser = new Intent[1];
        StartSupport.idleUntil(() -> (chooser[0] = shadowOf(report).getNextStartedActivity()) != null);
        assertTrue(chooser[0].getAction(), Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        File pdf = new File(StoragePaths.tempDir + "一号店-开店检查表-" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".pdf");
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getAbsolutePath()), 1);
        assertTrue(text, text.contains("地面无水渍") && text.contains("食材在保质期内"));
    }

    @Test
    public void thePdfIsSharedWhenAPictureCannotBeLoaded() throws Exception {
        // today's inspection of 一号店 with a summary whose picture is no longer stored
        State state = StartSupport.startServer().state();
        JSONObject done = JSONObject.parseObject(state.where("inspectionReports", "Date", "2026-12-01").get(0).toJSONString());
        done.put("Date", State.today());
        InspectionSupport.dropToday(state, done.get("TemplateId"), done.get("TenantId"));
        state.insert("inspectionReports", done);
        JSONObject picture = new JSONObject().fluentPut("PicUrl", "/dudufile/inspection/gone.jpg").fluentPut("minPicUrl", "/dudufile/inspection/gone.jpg");
        JSONObject summary = state.insert("inspectionSummaries", new JSONObject().fluentPut("InspectionId", done.get("TemplateId"))
                .fluentPut("TenantId", done.get("TenantId")).fluentPut("CreateTime", State.now()).fluentPut("Content", "整体良好")
                .fluentPut("Imgs", new JSONArray().fluentAdd(picture)));

        QSCInspectionMainActivity main = InspectionSupport.openToday("13800000004");
        InspectionSupport.near(InspectionSupport.shown(main, "一号店"), R.id.arrowView).performClick();
        InspectionSupport.tap(InspectionSupport.near(InspectionSupport.shown(main, "开店检查表"), R.id.percentLayout));
        QSCInspectionReportActivity report = InspectionSupport.open(main, QSCInspectionReportActivity.class);
        Field roots = FileProvider.class.getDeclaredField("sCache"); // its roots, read once with another test's folders
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        report.getHeadBar().findViewById(R.id.rightView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        boolean shared = StartSupport.idleUntil(() -> shadowOf(report).getNextStartedActivity() != null);
        state.table("inspectionSummaries").remove(summary);
        assertTrue(shared);
    }
}
