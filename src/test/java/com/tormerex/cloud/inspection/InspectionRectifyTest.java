package com.tormerex.cloud.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.module.inspection.activity.InspectionRectifyAnalysisActivity;
import com.tormerex.cloud.module.inspection.activity.InspectionRectifyAnalysisDetailActivity;
import com.tormerex.cloud.module.inspection.activity.InspectionRectifyAnalysisStoreActivity;
import com.tormerex.cloud.module.inspection.activity.InspectionRectifyItemInfoActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionMainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.YearMonth;
import java.util.List;

/** The focus tab's rectification analysis: the month's failed items to rectify, in all and by brand, and a store's items to rectify. */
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
        // it stands for the store's inspection of today, in place of one an earlier class may have begun
        InspectionSupport.dropToday(state, inspected.get("TemplateId"), inspected.get("TenantId"));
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
        analysis.findViewById(R.id.dateRangeLayout).performClick();
        android.view.View range = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("上一月", ((com.tormerex.cloud.view.WordImageView) range.findViewById(R.id.preView)).getText().toString());
        assertEquals("下一月", ((com.tormerex.cloud.view.WordImageView) range.findViewById(R.id.nextView)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aStoresItemToRectifyIsListed() throws Exception {
        // 一号店 failed 冰柜上锁 of 打烊检查表 today
        State state = StartSupport.startServer().state();
        state.insert("inspectionTemplates", JSONObject.parseObject("{\"Id\": \"lastcall\", \"Name\": \"打烊检查表\", \"Type\": 2, \"Frequency\": 1, \"ScoreType\": 1,"
                + " \"PassScore\": 20, \"TenantIds\": [], \"Points\": [{\"Id\": \"lastcall-p1\", \"Name\": \"后厨\", \"Items\": [{\"Id\": \"lastcall-t1\", \"Content\": \"冰柜上锁\", \"Score\": 10}]}]}"));
        state.insert("inspectionReports", JSONObject.parseObject("{\"TemplateId\": \"lastcall\", \"TenantId\": \"f0000000-0000-0000-0000-000000000002\", \"Date\": \""
                + State.today() + "\", \"PassScore\": 20, \"Points\": [{\"PointId\": \"lastcall-p1\", \"Items\": [{\"ItemId\": \"lastcall-t1\", \"IsOk\": 0, \"Score\": 0, \"ItemDutyUser\": \"赵小二\"}]}]}"));
        for (int i = 1; i <= 12; i++) { // more findings than the room below the item holds
            state.insert("inspectionComments", JSONObject.parseObject("{\"ItemId\": \"lastcall-t1\", \"TenantId\": \"f0000000-0000-0000-0000-000000000002\", \"Content\": \""
                    + (i % 2 == 1 ? "冰柜未上锁" : "已提醒赵小二") + "\", \"Name\": \"李经理\", \"CreateTime\": \"" + State.now() + "\""
                    + (i == 12 ? ", \"Sounds\": [{\"Url\": \"/dudufile/inspection/fridge.aac\", \"Size\": 3000}]}" : "}")));
        }

        QSCInspectionMainActivity main = InspectionSupport.openToday("13800000001");
        String entry = InspectionSupport.withText(main.getWindow().getDecorView(), "闭店整改分析") != null ? "闭店整改分析" : "巡检整改分析";
        InspectionSupport.tap(InspectionSupport.shown(main, entry));
        InspectionRectifyAnalysisActivity analysis = InspectionSupport.open(main, InspectionRectifyAnalysisActivity.class);
        analysis.findViewById(R.id.detailView).performClick();
        InspectionRectifyAnalysisDetailActivity detail = InspectionSupport.open(analysis, InspectionRectifyAnalysisDetailActivity.class);
        InspectionSupport.near(InspectionSupport.shown(detail, "一号店"), R.id.rightLayout).performClick();
        InspectionRectifyAnalysisStoreActivity store = InspectionSupport.open(detail, InspectionRectifyAnalysisStoreActivity.class);
        InspectionSupport.shown(store, "打烊检查表");
        InspectionSupport.shown(store, "检查1次，有1个问题");

        InspectionSupport.near(InspectionSupport.shown(store, "打烊检查表"), R.id.arrowView).performClick();
        InspectionSupport.tap(InspectionSupport.near(InspectionSupport.shown(store, "1).冰柜上锁"), R.id.stateView));
        InspectionRectifyItemInfoActivity item = InspectionSupport.open(store, InspectionRectifyItemInfoActivity.class);
        assertEquals("上一月", ((com.tormerex.cloud.view.WordImageView) item.findViewById(R.id.preMonthView)).getText().toString());
        assertEquals("下一月", ((com.tormerex.cloud.view.WordImageView) item.findViewById(R.id.nextMonthView)).getText().toString());
        InspectionSupport.shown(item, "待整改");
        RecyclerView findings = item.findViewById(R.id.recyclerView);
        assertTrue(findings.getChildAt(0).getHeight() < findings.getHeight()); // the day's findings, each a row of its own
        assertEquals(12, findings.getChildCount()); // every finding laid out, those below the screen too
        // the newest finding's voice reads 播放 with no spinner at rest, and 停止 while its tap plays it
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        View voice = findings.getChildAt(0).findViewById(R.id.audioView);
        assertEquals(View.GONE, voice.findViewById(R.id.loadingView).getVisibility());
        assertEquals(List.of("播放"), JobSupport.words(voice, R.id.playView));
        voice.findViewById(R.id.playView).performClick();
        InspectionSupport.idle(3);
        assertEquals(List.of("停止"), JobSupport.words(voice, R.id.playView));
        voice.findViewById(R.id.playView).performClick(); // stopped again
        item.getHeadBar().findViewById(R.id.rightView).performClick();
        InspectionSupport.shown(item, "不合格");
        // 上一月 steps the records and their label to last month
        item.findViewById(R.id.preMonthView).performClick();
        YearMonth last = YearMonth.now().minusMonths(1);
        assertEquals(List.of(String.valueOf(last.getYear()), String.valueOf(last.getMonthValue())),
                List.of(((TextView) item.findViewById(R.id.yearView)).getText().toString(), ((TextView) item.findViewById(R.id.monthView)).getText().toString()));
    }
}
