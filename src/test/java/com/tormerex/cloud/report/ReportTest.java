package com.tormerex.cloud.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.CloudFileListActivity;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.im.P2PMessageActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.core.chart.line.LineChart;
import com.tormerex.core.chart.line.LineDataProvider;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.im.ShareToContactsActivity;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.module.report.activity.CheckDailyReportByGroupActivity;
import com.tormerex.cloud.module.report.activity.CheckDailyReportByStoreActivity;
import com.tormerex.cloud.module.report.activity.DailyReportStoreChoosePortraitActivity;
import com.tormerex.cloud.module.report.activity.DailyReport4AppointDayActivity;
import com.tormerex.cloud.module.report.activity.DailyReportCompareActivity;
import com.tormerex.cloud.module.report.activity.DailyReportCompareWithLastMonthActivity;
import com.tormerex.cloud.module.report.activity.DailyReportDetail4SimpleStoreActivity;
import com.tormerex.cloud.module.report.activity.DailyReportMain4SimpleStoreActivity;
import com.tormerex.cloud.module.report.activity.DailyReportCompareWithWeekActivity;
import com.tormerex.cloud.module.report.compare.CompareFragment;
import com.tormerex.cloud.module.report.compare.TurnoverGeneralFragment;
import com.tormerex.core.chart.column.ColumnChart;
import com.tormerex.core.chart.column.ColumnDataProvider;
import com.tormerex.cloud.module.report.activity.DailyReportEditActivity;
import com.tormerex.cloud.module.report.activity.DailyReportEditDetailActivity;
import com.tormerex.cloud.module.report.activity.DailyReportFillProgressActivity;
import com.tormerex.cloud.module.report.activity.DailyReportKeyPointItemChooseActivity;
import com.tormerex.cloud.module.report.activity.DailyReportModuleDetail4SimpleStoreActivity;
import com.tormerex.cloud.module.report.activity.DailyReportMultipleMainActivity;
import com.tormerex.cloud.module.report.activity.DailyReportNoDataActivity;
import com.tormerex.cloud.module.report.activity.DailyReportTargetCheckActivity;
import com.tormerex.cloud.module.report.activity.DailyReportTempActivity;
import com.tormerex.cloud.module.report.activity.DailyReportTurnoverDetailActivity;
import com.tormerex.cloud.module.report.activity.DailyReportTurnoverGeneralActivity;
import com.tormerex.cloud.module.report.view.ReportChartView;
import com.tormerex.cloud.bean.report.CheckReport;
import com.tormerex.cloud.bean.report.TargetCheckItem;
import com.tormerex.cloud.wallet.JobSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

/** The daily report: the menu routes by the reports a user has, a store's report is filled in. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    static final String STORE1 = "f0000000-0000-0000-0000-000000000002", SALES = "70000000-0000-0000-0000-000000000001",
            STORE2 = "f0000000-0000-0000-0000-000000000003", TAKINGS = "71000000-0000-0000-0000-000000000001",
            GUESTS = "71000000-0000-0000-0000-000000000002";

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    /** The store's report of a template and day as the stand-in holds it. */
    static JSONObject report(String template, String store, String date) throws Exception {
        for (JSONObject r : PartSupport.state().where("dailyReports", "TemplateId", template)) {
            if (store.equals(r.getString("TenantId")) && date.equals(r.getString("Date"))) {
                return r;
            }
        }
        return null;
    }

    /** The overview of the day, as the menu's DailyReportTempActivity opens it for this login. */
    static DailyReportMultipleMainActivity overview(String login, Object day) throws Exception {
        PartSupport.logIn(login);
        DailyReportTempActivity temp = PartSupport.open(DailyReportTempActivity.class,
                AppIntents.createActionIntent("DailyReportTempActivity").putExtra("selectDay", day.toString()));
        return PartSupport.next(temp, DailyReportMultipleMainActivity.class);
    }

    /** The sales report checked by area, from the overview's 查看 button. */
    static CheckDailyReportByGroupActivity checkSales(DailyReportMultipleMainActivity overview) throws Exception {
        ((View) shown(overview.getWindow().getDecorView(), "营业日报").getParent()).findViewById(R.id.btn_check_report).performClick();
        return PartSupport.next(overview, CheckDailyReportByGroupActivity.class);
    }

    @Test
    public void aUserWithReportsIsRoutedToTheOverview() throws Exception {
        PartSupport.logIn("13800000003");
        DailyReportTempActivity temp = PartSupport.openMenu("DailyReport", DailyReportTempActivity.class);
        DailyReportMultipleMainActivity overview = PartSupport.next(temp, DailyReportMultipleMainActivity.class);
        assertTrue(PartSupport.texts(overview.getWindow().getDecorView()).contains("营业日报"));
        assertEquals(2, PartSupport.state().find("reportTemplates", "Code", "RB01").getJSONArray("TenantIds").size());
    }

    /** A store's filled sales report of the day, as the stand-in keeps it. */
    static void made(String store, String day) throws Exception {
        JSONObject made = new JSONObject();
        made.put("TemplateId", SALES);
        made.put("TenantId", store);
        made.put("Date", day);
        made.put("Values", JSONObject.parseObject("{\"" + TAKINGS + "\":\"8800\",\"" + GUESTS + "\":\"110\"}"));
        made.put("Records", JSONArray.parseArray("[{\"Date\":\"" + day + " 21:00:00\",\"Desc\":\"王店长填报\",\"Items\":[\"营业额:8800\"]}]"));
        PartSupport.state().insert("dailyReports", made);
        PartSupport.state().table("turnover").add(JSONObject.parseObject("{\"TenantId\":\"" + store + "\",\"Date\":\"" + day + "\",\"Value\":8800}"));
    }

    @Test
    public void theOverviewCountsTheStoresThatReported() throws Exception {
        String day = LocalDate.now().minusDays(5).toString();
        made(STORE2, day);
        DailyReportMultipleMainActivity overview = overview("13800000002", day);
        List<String> shown = PartSupport.texts(overview.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("营业日报", "2家店,今日已报1家", "能耗日报", "1家店,今日已报0家")));
        assertEquals(List.of("查看"), JobSupport.words((View) shown(overview.getWindow().getDecorView(), "营业日报").getParent(), R.id.btn_check_report));
    }

    @Test
    public void theDayPickerClosedByBackShowsTheDownArrowAgain() throws Exception {
        DailyReportMultipleMainActivity overview = overview("13800000002", LocalDate.now().minusDays(6));
        TextView title = overview.getHeadBar().getTitleView();
        android.graphics.drawable.Drawable down = title.getCompoundDrawables()[2];
        overview.getHeadBar().findViewById(R.id.centerLayout).performClick();
        assertTrue(down != title.getCompoundDrawables()[2]);
        overview.onBackPressed();
        assertTrue(down == title.getCompoundDrawables()[2]);
    }

    @Test
    public void theOverviewBroughtBackForTheDemoShowsTheDemoDay() throws Exception {
        PartSupport.logIn("13800000002");
        DailyReportTempActivity temp = PartSupport.openMenu("DailyReport", DailyReportTempActivity.class);
        ActivityController<DailyReportMultipleMainActivity> overview = Robolectric.buildActivity(DailyReportMultipleMainActivity.class,
                PartSupport.started(temp, DailyReportMultipleMainActivity.class)).setup();
        PartSupport.idle(15);
        overview.newIntent(new Intent(RuntimeEnvironment.getApplication(), DailyReportMultipleMainActivity.class)
                .putExtra("isExperience", true).putExtra("fromNoDataActivity", true));
        PartSupport.idle(15);
        assertEquals("11月01日", overview.get().getHeadBar().getTitleView().getText().toString());
        overview.get().getHeadBar().findViewById(R.id.experience_exit).performClick();
        assertTrue(overview.get().isFinishing());
    }

    @Test
    public void theChartsReloadedStayStillWhileTheOverviewIsHidden() throws Exception {
        List<JSONObject> templates = PartSupport.state().table("reportTemplates");
        templates.add(PartSupport.state().find("reportTemplates", "Code", "RB01")); // two charts, so they scroll
        try {
            PartSupport.logIn("13800000002");
            DailyReportTempActivity temp = PartSupport.openMenu("DailyReport", DailyReportTempActivity.class);
            ActivityController<DailyReportMultipleMainActivity> overview = Robolectric.buildActivity(DailyReportMultipleMainActivity.class,
                    PartSupport.started(temp, DailyReportMultipleMainActivity.class)).setup();
            ViewPager pager = overview.get().findViewById(R.id.viewPager);
            StartSupport.idleUntil(() -> pager.getAdapter() != null);
            Object first = pager.getAdapter();
            overview.newIntent(new Intent(RuntimeEnvironment.getApplication(), DailyReportMultipleMainActivity.class));
            StartSupport.idleUntil(() -> pager.getAdapter() != first);
            overview.pause().stop();
            int shown = pager.getCurrentItem();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertEquals(shown, pager.getCurrentItem());
            overview.start();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(shown + 1, pager.getCurrentItem());
        } finally {
            templates.remove(templates.size() - 1);
        }
    }

    @Test
    public void theStoresDayBroughtBackForAnotherDayShowsThatDay() throws Exception {
        LocalDate day = LocalDate.now().minusDays(2);
        PartSupport.logIn("13800000003");
        ActivityController<DailyReportMain4SimpleStoreActivity> store = Robolectric.buildActivity(DailyReportMain4SimpleStoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DailyReportMain4SimpleStoreActivity.class)).setup();
        PartSupport.idle(15);
        store.newIntent(new Intent(RuntimeEnvironment.getApplication(), DailyReportMain4SimpleStoreActivity.class).putExtra("selectDay", day.toString()));
        PartSupport.idle(15);
        assertEquals(day.format(java.time.format.DateTimeFormatter.ofPattern("MM月dd日")), store.get().getHeadBar().getTitleView().getText().toString());
    }

    /** The shown view under root with exactly this text. */
    static TextView shown(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aStoreThatHasNotReportedIsReminded() throws Exception {
        String day = LocalDate.now().minusDays(7).toString();
        made(STORE1, day);
        DailyReportMultipleMainActivity overview = overview("13800000002", day);
        ((View) shown(overview.getWindow().getDecorView(), "营业日报").getParent()).findViewById(R.id.btn_check_report).performClick();
        PartSupport.next(overview, CheckDailyReportByGroupActivity.class);
        shown(overview.getWindow().getDecorView(), "2家店,今日已报1家").performClick();
        DailyReportFillProgressActivity progress = PartSupport.next(overview, DailyReportFillProgressActivity.class);
        ListView stores = PartSupport.find(progress.getWindow().getDecorView(), ListView.class);
        assertEquals(List.of("二号店", "提醒"), PartSupport.texts(stores));
        stores.getAdapter().getView(0, null, stores).findViewById(R.id.tv_remind).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PartSupport.idle(10);
        assertEquals("提醒成功！", ShadowToast.getTextOfLatestToast());
        JSONObject reminder = PartSupport.state().find("reportReminders", "Date", day);
        assertEquals(STORE2, reminder.getString("TenantId"));
        // 二号店's filler still working, not 钱小五 who left
        assertEquals(List.of("a0000000-0000-0000-0000-000000000007"), reminder.getJSONArray("UserIds"));

        PartSupport.find(progress.getWindow().getDecorView(), ViewPager.class).setCurrentItem(3);
        PartSupport.idle(10);
        List<String> readers = PartSupport.texts(PartSupport.find(progress.getWindow().getDecorView(), ViewPager.class));
        assertTrue(readers.toString(), readers.contains("李经理") && !readers.contains("王店长"));
        PartSupport.find(progress.getWindow().getDecorView(), ViewPager.class).setCurrentItem(2);
        PartSupport.idle(10);
        List<String> unread = PartSupport.texts(PartSupport.find(progress.getWindow().getDecorView(), ViewPager.class));
        assertTrue(unread.toString(), unread.contains("冯小六") && !unread.contains("钱小五"));
    }

    @Test
    public void theReportsAreCheckedByAreaAndAStoreIsReminded() throws Exception {
        String day = LocalDate.now().minusDays(9).toString();
        made(STORE1, day);
        DailyReportMultipleMainActivity overview = overview("13800000002", day);
        CheckDailyReportByGroupActivity check = checkSales(overview);
        ExpandableListView groups = PartSupport.find(check.getWindow().getDecorView(), ExpandableListView.class);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        List<String> shown = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            shown.addAll(PartSupport.texts(adapter.getGroupView(g, true, null, groups)));
            for (int i = 0; i < adapter.getChildrenCount(g); i++) {
                View store = adapter.getChildView(g, i, false, null, groups);
                shown.addAll(PartSupport.texts(store));
                if ("二号店".equals(((CheckReport) adapter.getChild(g, i)).TenantName)) {
                    store.findViewById(R.id.tv_remind).performClick();
                }
            }
        }
        assertTrue(shown.toString(), shown.containsAll(List.of("华南区", "已填报1/1", "一号店", "客单价：", "二号店")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PartSupport.idle(10);
        assertEquals("提醒成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(STORE2, PartSupport.state().find("reportReminders", "Date", day).getString("TenantId"));

        check.getHeadBar().findViewById(R.id.rightView).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        PartSupport.idle(10);
        assertEquals("报表已生成，共2家门店", ShadowToast.getTextOfLatestToast());
        assertTrue(PartSupport.state().find("reportExports", "Date", day).getJSONArray("Rows").toString().contains("营业额:8800"));
        check.getHeadBar().findViewById(R.id.rightView).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        PartSupport.started(check, ShareToContactsActivity.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths, for where the ring's sums end
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theTakingsShowByArea() throws Exception {
        String day = LocalDate.now().minusDays(11).toString();
        made(STORE1, day);
        // 二号店's area over its month's target
        PartSupport.state().table("turnover").add(JSONObject.parseObject("{\"TenantId\":\"" + STORE2 + "\",\"Date\":\"" + LocalDate.now().minusDays(12) + "\",\"Value\":226000}"));
        DailyReportMultipleMainActivity overview = overview("13800000002", day);
        JobSupport.touch(PartSupport.find(overview.getWindow().getDecorView(), ReportChartView.class).findViewById(R.id.tv_content));
        DailyReportTurnoverGeneralActivity general = PartSupport.next(overview, DailyReportTurnoverGeneralActivity.class);
        ListView areas = PartSupport.find(general.getWindow().getDecorView(), ListView.class);
        PartSupport.idle(10);
        // the month's ring holds today's takings, above the areas
        assertTrue(JobSupport.inWindow(general.findViewById(R.id.tv_today_turnover)) && PartSupport.texts(general.findViewById(R.id.ll_circle)).contains("今日营业额:0.88万元"));
        // the ring's sums and the target stand wholly in its view: nothing is drawn beside it
        View ring = general.findViewById(R.id.circleView);
        Bitmap wide = Bitmap.createBitmap(3 * ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(wide);
        canvas.translate(ring.getWidth(), 0);
        ring.draw(canvas);
        int[] px = new int[wide.getWidth() * wide.getHeight()];
        wide.getPixels(px, 0, wide.getWidth(), 0, 0, wide.getWidth(), wide.getHeight());
        for (int i = 0; i < px.length; i++) {
            assertTrue("drawn at x " + (i % wide.getWidth() - ring.getWidth()), Color.alpha(px[i]) == 0 || i % wide.getWidth() / ring.getWidth() == 1);
        }
        // each area's bar runs across its row, dark behind its white percentage; 华东区 over its target shows its mark
        int marked = 0;
        for (int i = 0; i < areas.getChildCount(); i++) {
            View bar = areas.getChildAt(i).findViewById(R.id.progressBar), over = areas.getChildAt(i).findViewById(R.id.iv_chaoe);
            Bitmap drawn = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
            bar.draw(new Canvas(drawn));
            px = new int[drawn.getWidth() * drawn.getHeight()];
            drawn.getPixels(px, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
            assertTrue(bar.getWidth() > areas.getWidth() / 2 && IntStream.of(px).anyMatch(p -> p == Color.WHITE) && IntStream.range(bar.getHeight() / 4, bar.getHeight() * 3 / 4)
                    .allMatch(y -> Color.alpha(drawn.getPixel(4, y)) == 255 && Color.luminance(drawn.getPixel(4, y)) < 0.3));
            marked += over.getVisibility() == View.VISIBLE && ((ImageView) over).getDrawable() != null && JobSupport.inWindow(over) ? 1 : 0;
        }
        assertEquals(1, marked);
        List<String> shown = PartSupport.texts(areas);
        assertTrue(shown.toString(), shown.containsAll(List.of("华南区", "今日0.88万元", "目标30万元")));
        JobSupport.touch(areas.getChildAt(0));
        DailyReportTurnoverDetailActivity area = PartSupport.next(general, DailyReportTurnoverDetailActivity.class);
        assertTrue(PartSupport.texts(area.getWindow().getDecorView()).containsAll(List.of("今日营业额", "完成进度"))); // the sort bar's words
        shown = PartSupport.texts(PartSupport.find(area.getWindow().getDecorView(), ListView.class));
        assertTrue(shown.toString(), shown.containsAll(List.of("一号店", "今日0.88万元")));
        // the area's and 一号店's few percent run past their short fill onto a track dark behind the white text
        for (ProgressBar progress : List.<ProgressBar>of(area.findViewById(R.id.progressBar), PartSupport.find(area.getWindow().getDecorView(), ListView.class).getChildAt(0).findViewById(R.id.item_progressBar))) {
            Bitmap bar = Bitmap.createBitmap(progress.getWidth(), progress.getHeight(), Bitmap.Config.ARGB_8888);
            progress.draw(new Canvas(bar));
            int end = IntStream.range(0, bar.getWidth()).filter(x -> IntStream.range(0, bar.getHeight()).anyMatch(y -> bar.getPixel(x, y) == Color.WHITE)).max().orElse(0);
            assertTrue(end > progress.getWidth() * progress.getSecondaryProgress() / progress.getMax() && Color.luminance(bar.getPixel(end + 2, bar.getHeight() / 2)) < 0.3);
        }
    }

    @Test
    public void theAreasReloadedEmptyShowNoOldRows() throws Exception {
        String day = LocalDate.now().minusDays(16).toString();
        made(STORE1, day);
        DailyReportMultipleMainActivity overview = overview("13800000002", day);
        JobSupport.touch(PartSupport.find(overview.getWindow().getDecorView(), ReportChartView.class).findViewById(R.id.tv_content));
        DailyReportTurnoverGeneralActivity general = PartSupport.next(overview, DailyReportTurnoverGeneralActivity.class);
        ListView areas = PartSupport.find(general.getWindow().getDecorView(), ListView.class);
        PartSupport.idle(10);
        assertTrue(areas.getCount() > 0);
        // the company's stores are no longer stores, so the reload answers no areas
        List<JSONObject> stores = PartSupport.state().where("tenants", "OrgCatgory", 2);
        stores.forEach(store -> store.put("OrgCatgory", 1));
        try {
            ((TurnoverGeneralFragment) general.getSupportFragmentManager().getFragments().get(0)).loadData();
            PartSupport.idle(10);
        } finally {
            stores.forEach(store -> store.put("OrgCatgory", 2));
        }
        assertEquals(0, areas.getCount());
    }

    @Test
    public void theStoresTakingsAreComparedOverTheMonth() throws Exception {
        LocalDate day = LocalDate.now().minusDays(13);
        made(STORE1, day.toString());
        DailyReportMultipleMainActivity overview = overview("13800000002", day.toString());
        overview.findViewById(R.id.stores_compare).performClick();
        DailyReportCompareActivity compare = PartSupport.next(overview, DailyReportCompareActivity.class);
        assertTrue(PartSupport.texts(compare.findViewById(R.id.listView)).containsAll(List.of("营业额", "客流量", "用电")));
        LineDataProvider trend = PartSupport.find(compare.getWindow().getDecorView(), LineChart.class).getAdapter();
        int stores = trend.getGroupCount() - 1;
        assertEquals("平均值", trend.getGroupName(stores));
        int store = List.of(trend.getGroupName(0), trend.getGroupName(1)).indexOf("一号店");
        for (int i = 0; i < trend.getXAxisTextCount(); i++) {
            if (trend.getXAxisText(i).equals(day.toString().substring(5))) {
                assertEquals(trend.getValue(0, i) + trend.getValue(1, i), 2 * trend.getValue(stores, i), 0.001);
                assertTrue(trend.getValue(store, i) > 0);
                return;
            }
        }
        throw new AssertionError("no " + day + " on the trend");
    }

    @Test
    public void aDayAfterTodayIsRefusedAndTheShownDayIsExported() throws Exception {
        String day = LocalDate.now().minusDays(10).toString();
        made(STORE1, day);
        CheckDailyReportByGroupActivity check = checkSales(overview("13800000002", day));
        com.tormerex.cloud.view.CalendarView.CalendarListener days = org.robolectric.util.ReflectionHelpers.getField(
                check.findViewById(R.id.calendarView), "calendarListener");
        java.util.Calendar tomorrow = java.util.Calendar.getInstance();
        tomorrow.add(java.util.Calendar.DAY_OF_MONTH, 1);
        days.onDayClick(tomorrow, true); // the calendar's tap on tomorrow
        assertEquals("不能选择今天之后的每日一报", ShadowToast.getTextOfLatestToast());
        check.getHeadBar().findViewById(R.id.rightView).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        PartSupport.idle(10);
        assertEquals("报表已生成，共2家门店", ShadowToast.getTextOfLatestToast());
        assertTrue(PartSupport.state().find("reportExports", "Date", day).getJSONArray("Rows").toString().contains("营业额:8800"));
    }

    @Test
    public void aStoresRowShownAgainForAnotherStoreComparesThatStore() throws Exception {
        String day = LocalDate.now().minusDays(14).toString();
        made(STORE1, day);
        made(STORE2, day);
        CheckDailyReportByGroupActivity check = checkSales(overview("13800000002", day));
        ExpandableListView groups = PartSupport.find(check.getWindow().getDecorView(), ExpandableListView.class);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        View row = null;
        for (String store : List.of("一号店", "二号店")) {
            for (int g = 0; g < adapter.getGroupCount(); g++) {
                for (int i = 0; i < adapter.getChildrenCount(g); i++) {
                    if (store.equals(((CheckReport) adapter.getChild(g, i)).TenantName)) {
                        row = adapter.getChildView(g, i, false, row, groups); // the list reuses 一号店's row for 二号店
                    }
                }
            }
        }
        GridView items = (GridView) row.findViewById(R.id.scrollListView);
        items.getAdapter().getView(1, null, items).findViewById(R.id.tv_info).performClick();
        Intent compared = PartSupport.started(check, DailyReportCompareWithWeekActivity.class);
        assertEquals(STORE2, compared.getStringExtra("storeId"));
        assertEquals("二号店", compared.getStringExtra("storeName"));
    }

    @Test
    public void aReportsDetailShowsItsChangesAndFillersWhoAreReminded() throws Exception {
        String day = LocalDate.now().minusDays(15).toString();
        made(STORE1, day);
        DailyReportMultipleMainActivity overview = overview("13800000002", day);
        CheckDailyReportByGroupActivity check = checkSales(overview);
        ExpandableListView groups = PartSupport.find(check.getWindow().getDecorView(), ExpandableListView.class);
        View store = groups.getExpandableListAdapter().getChildView(0, 0, false, null, groups);
        assertEquals(List.of("查看", "预警"), JobSupport.words(store, R.id.iv_eye, R.id.iv_warn_circle));
        store.findViewById(R.id.iv_eye).performClick();
        DailyReportDetail4SimpleStoreActivity detail = PartSupport.next(check, DailyReportDetail4SimpleStoreActivity.class);
        assertTrue(PartSupport.texts(detail.getWindow().getDecorView()).contains("共1人可填报"));
        // the tabs open the screen's body, nothing above them
        assertEquals(0, PartSupport.find(detail.getWindow().getDecorView(), com.google.android.material.tabs.TabLayout.class).getTop());
        PartSupport.find(detail.getWindow().getDecorView(), ViewPager.class).setCurrentItem(1);
        PartSupport.idle(10);
        List<String> shown = PartSupport.texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("共1条记录", "王店长填报")));
        ((View) shown(detail.getWindow().getDecorView(), "提醒填报").getParent()).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        PartSupport.idle(10);
        assertEquals("已将催报消息发送至填报人啦", ShadowToast.getTextOfLatestToast());
        JSONObject reminder = PartSupport.state().find("reportReminders", "Date", day);
        assertEquals(List.of("a0000000-0000-0000-0000-000000000003"), reminder.getJSONArray("UserIds"));
    }

    @Test
    public void theMonthIsComparedWithTheMonthBefore() throws Exception {
        LocalDate day = LocalDate.now().minusMonths(2).withDayOfMonth(3);
        made(STORE2, day.toString());
        made(STORE2, day.plusMonths(1).toString());
        made(STORE2, day.plusMonths(1).plusDays(1).toString());
        PartSupport.logIn("13800000002");
        DailyReportTempActivity temp = PartSupport.open(DailyReportTempActivity.class,
                AppIntents.createActionIntent("DailyReportTempActivity").putExtra("selectDay", day.plusMonths(1).toString()));
        DailyReportMultipleMainActivity overview = PartSupport.next(temp, DailyReportMultipleMainActivity.class);
        overview.findViewById(R.id.month_compare).performClick();
        DailyReportCompareWithLastMonthActivity compare = PartSupport.next(overview, DailyReportCompareWithLastMonthActivity.class);
        List<String> shown = PartSupport.texts(compare.findViewById(R.id.listView));
        assertTrue(shown.toString(), shown.containsAll(List.of("客流量", "本月220人，上月110人", "华东区", "220人")));
        // 切换为按品牌比较 groups the stores by brand
        shown(compare.findViewById(R.id.listView), "切换为按品牌比较").performClick();
        PartSupport.idle(10);
        shown = PartSupport.texts(compare.findViewById(R.id.listView));
        assertTrue(shown.toString(), shown.contains("示范面馆") && !shown.contains("华东区"));
    }

    @Test
    public void withoutReportsTheTemplatesShow() throws Exception {
        PartSupport.logIn("13800000001");
        DailyReportTempActivity temp = PartSupport.openMenu("DailyReport", DailyReportTempActivity.class);
        DailyReportNoDataActivity noData = PartSupport.next(temp, DailyReportNoDataActivity.class);
        ListView templates = PartSupport.find(noData.getWindow().getDecorView(), ListView.class);
        assertTrue(PartSupport.texts(templates).containsAll(List.of("营业日报", "已启用", "采购日报", "未启用")));
        shadowOf(templates).performItemClick(2);
        DailyReportModuleDetail4SimpleStoreActivity detail = PartSupport.next(noData, DailyReportModuleDetail4SimpleStoreActivity.class);
        assertEquals(List.of("采购金额(元)", "数字型"), PartSupport.texts(PartSupport.find(detail.getWindow().getDecorView(), ListView.class)));
    }

    /** The row of the store's item in the target check's list, bound as the list binds it. */
    static View targetRow(ExpandableListView list, String store) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int i = 0; i < adapter.getChildrenCount(g); i++) {
                if (store.equals(((TargetCheckItem) adapter.getChild(g, i)).TenantName)) {
                    return adapter.getChildView(g, i, false, null, list);
                }
            }
        }
        throw new AssertionError(store + " not listed");
    }

    @Test
    public void targetChangesAreAgreedOrRefused() throws Exception {
        JSONObject[] changes = new JSONObject[2];
        for (int i = 0; i < 2; i++) {
            changes[i] = new JSONObject();
            changes[i].put("TenantId", i == 0 ? STORE1 : STORE2);
            changes[i].put("Month", "2027-01");
            changes[i].put("Value", 250000 + i);
            changes[i].put("Status", 0);
            PartSupport.state().insert("targetChanges", changes[i]);
        }
        PartSupport.logIn("13800000002");
        DailyReportTargetCheckActivity check = PartSupport.open(DailyReportTargetCheckActivity.class,
                AppIntents.createActionIntent("DailyReportTargetCheckActivity").putExtra("targetDate", "2027-01-10"));
        ExpandableListView list = PartSupport.find(check.getWindow().getDecorView(), ExpandableListView.class);
        assertTrue(PartSupport.texts(targetRow(list, "二号店")).contains("营业额目标改为250001元"));
        targetRow(list, "二号店").findViewById(R.id.tv_agree).performClick();
        PartSupport.idle(10);
        targetRow(list, "一号店").findViewById(R.id.tv_refuse).performClick();
        PartSupport.idle(10);
        assertEquals("已拒绝", ShadowToast.getTextOfLatestToast());
        assertTrue(PartSupport.texts(targetRow(list, "二号店")).contains("李经理已同意"));
        assertEquals(250001, PartSupport.state().find("turnoverTargets", "Month", "2027-01").getIntValue("Value"));
        assertEquals(List.of(1, 2), List.of(changes[1].getIntValue("Status"), changes[0].getIntValue("Status")));
    }

    /** 李经理 reminds 二号店 to report; 冯小六 fills the report in, with a photo and a file, from the reminder's card in the notice account's chat; the store's day shows both, to him and to 李经理. */
    @Test
    public void aStoresReportIsFilledInFromTheReminder() throws Exception {
        String day = LocalDate.now().minusDays(3).toString();
        DailyReportMultipleMainActivity overview = overview("13800000002", day);
        checkSales(overview);
        shown(overview.getWindow().getDecorView(), "2家店,今日已报0家").performClick();
        DailyReportFillProgressActivity progress = PartSupport.next(overview, DailyReportFillProgressActivity.class);
        ListView stores = PartSupport.find(progress.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < stores.getAdapter().getCount(); i++) {
            View store = stores.getAdapter().getView(i, null, stores);
            if (PartSupport.texts(store).contains("二号店")) {
                store.findViewById(R.id.tv_remind).performClick();
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PartSupport.idle(10);
        PartSupport.logOut();

        PartSupport.logIn("13800000007");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_footbar_group).performClick();
        ListView recents = main.findViewById(R.id.recent_list);
        StartSupport.idleUntil(() -> recents.getAdapter().getCount() == 1);
        recents.performItemClick(recents.getAdapter().getView(0, null, recents), 0, 0);
        P2PMessageActivity chat = PartSupport.next(main, P2PMessageActivity.class);
        ListView messages = chat.findViewById(R.id.nim_message_list);
        StartSupport.idleUntil(() -> messages.getAdapter().getCount() > 0);
        View card = messages.getAdapter().getView(messages.getAdapter().getCount() - 1, null, messages);
        assertTrue(PartSupport.texts(card).contains("李经理提醒您填写" + day + "的营业日报"));
        card.findViewById(R.id.nim_message_item_type_layout).performClick();
        DailyReportEditActivity list = PartSupport.next(chat, DailyReportEditActivity.class);
        ExpandableListView reports = PartSupport.find(list.getWindow().getDecorView(), ExpandableListView.class);
        PartSupport.idle(10);
        assertTrue(PartSupport.texts(reports).contains("暂未填报"));
        reports.performItemClick(null, reports.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        DailyReportEditDetailActivity form = PartSupport.next(list, DailyReportEditDetailActivity.class);

        form.getHeadBar().findViewById(R.id.rightView).performClick();
        assertEquals("请填写至少一个汇报项", ShadowToast.getTextOfLatestToast());
        assertNull(report(SALES, STORE2, day));

        GridView items = form.findViewById(R.id.listView);
        ((EditText) items.getAdapter().getView(0, null, items).findViewById(R.id.tv_value)).setText("12000");
        ((EditText) items.getAdapter().getView(1, null, items).findViewById(R.id.tv_value)).setText("6000");
        form.getHeadBar().findViewById(R.id.rightView).performClick();
        assertEquals("客流量需要在0~5000之间", ShadowToast.getTextOfLatestToast());
        assertNull(report(SALES, STORE2, day));
        ((EditText) items.getAdapter().getView(1, null, items).findViewById(R.id.tv_value)).setText("150");
        File photo = StartSupport.picture(form, "counter.png");
        form.findViewById(R.id.addImage).performClick();
        shadowOf(form).receiveResult(PartSupport.started(form, MediaProvideActivity.class), android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("paths", new ArrayList<>(List.of(photo.getPath()))));
        CloudFile file = new CloudFile();
        file.Id = PartSupport.state().insert("cloudFiles", JSONObject.parseObject("{\"UserId\":\"a0000000-0000-0000-0000-000000000007\",\"ParentId\":\"\","
                + "\"ModelType\":0,\"name\":\"收银小票\",\"extension\":\".pdf\",\"size\":2,\"sourcePath\":\"/example-bucket/cloud/receipt.pdf\"}")).getString("Id");
        StartSupport.startServer().oss().put("example-bucket", "cloud/receipt.pdf", "%PDF-1.4 收银小票".getBytes("UTF-8"), "application/pdf");
        form.findViewById(R.id.addFile).performClick();
        shadowOf(form).receiveResult(PartSupport.started(form, CloudFileListActivity.class), android.app.Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("selectedFiles", new ArrayList<>(List.of(file))));
        form.getHeadBar().findViewById(R.id.rightView).performClick();
        StartSupport.idleUntil(form::isFinishing);
        assertEquals("您的每日一报已填报", ShadowToast.getTextOfLatestToast());
        JSONObject made = report(SALES, STORE2, day);
        assertEquals("冯小六", made.getString("MakeUserName"));
        assertEquals("12000", made.getJSONObject("Values").getString(TAKINGS));
        assertEquals(1, PartSupport.state().where("turnover", "Date", day).size());

        // the store's reports of the day show the file and the photo, each at its address on the stand-in, which gives what was uploaded
        DailyReportMain4SimpleStoreActivity store = PartSupport.open(DailyReportMain4SimpleStoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DailyReportMain4SimpleStoreActivity.class).putExtra("selectDay", day));
        GridView shownReports = store.findViewById(R.id.listView);
        View sales = shownReports.getAdapter().getView(0, null, shownReports);
        assertTrue(PartSupport.texts(sales).toString(), PartSupport.texts(sales).contains("营业日报"));
        assertTrue(PartSupport.texts(sales).toString(), PartSupport.texts(sales).contains("收银小票.pdf"));
        assertTrue(JobSupport.tap(sales.findViewById(R.id.fileListView), "收银小票.pdf"));
        StartSupport.servesItsUpload(PartSupport.started(store, com.tormerex.cloud.activity.CloudFileShowActivity.class).<CloudFile>getParcelableExtra("cloudFile").sourcePath);
        String url = ((Image) ((ImageGridView) sales.findViewById(R.id.imageGridView)).getAdapter().getItem(0)).Url;
        Bitmap shown = BitmapFactory.decodeStream(new URL(url).openStream());
        assertEquals(url, "40x30", shown.getWidth() + "x" + shown.getHeight());

        // 李经理 reads the store's day from 日报 → 查看: under its numbers its photo shows and its file opens
        PartSupport.logOut();
        CheckDailyReportByGroupActivity check = checkSales(overview("13800000002", day));
        View read = (View) shown(check.getWindow().getDecorView(), "二号店").getParent().getParent();
        View pdf = shown(read.findViewById(R.id.fileListView), "收银小票.pdf");
        pdf.requestRectangleOnScreen(new android.graphics.Rect(0, 0, pdf.getWidth(), pdf.getHeight()), true); // scrolled down to it
        url = ((Image) ((ImageGridView) read.findViewById(R.id.imageGridView)).getAdapter().getItem(0)).Url;
        shown = BitmapFactory.decodeStream(new URL(url).openStream());
        assertTrue(url, JobSupport.inWindow(read.findViewById(R.id.imageGridView)) && shown.getWidth() == 40);
        JobSupport.touch(pdf);
        StartSupport.servesItsUpload(PartSupport.started(check, com.tormerex.cloud.activity.CloudFileShowActivity.class).<CloudFile>getParcelableExtra("cloudFile").sourcePath);
    }
    @Test
    public void oneStoresReportIsViewedByDayAndExported() throws Exception {
        String day = LocalDate.now().minusDays(4).toString();
        made(STORE1, day);
        PartSupport.logIn("13800000003");
        // DailyReportTempActivity opens it for a company of one store; the stand-in's company has two.
        DailyReportMain4SimpleStoreActivity store = PartSupport.open(DailyReportMain4SimpleStoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DailyReportMain4SimpleStoreActivity.class).putExtra("selectDay", day));
        GridView reports = store.findViewById(R.id.listView);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < reports.getAdapter().getCount(); i++) {
            shown.addAll(PartSupport.texts(reports.getAdapter().getView(i, null, reports)));
        }
        assertTrue(PartSupport.texts(store.getWindow().getDecorView()).toString() + shown.toString(), shown.containsAll(List.of("营业日报", "能耗日报", "营业额 :", "8800")));
        assertEquals(List.of("查看", "提示"), JobSupport.words(reports.getAdapter().getView(0, null, reports), R.id.iv_eye, R.id.iv_tip));
        store.getHeadBar().findViewById(R.id.rightView).performClick();
        PartSupport.idle(10);
        assertEquals("报表已生成，共2份日报", ShadowToast.getTextOfLatestToast());
        assertTrue(PartSupport.state().find("reportExports", "Date", day).getJSONArray("Rows").toString().contains("营业额:8800"));
    }

    @Test
    public void aStoresItemIsFollowedDayByDayAndItemsAreComparedAcrossStores() throws Exception {
        LocalDate day = LocalDate.now().minusDays(6);
        made(STORE1, day.toString());
        PartSupport.state().insert("dailyReports", JSONObject.parseObject("{\"TemplateId\":\"70000000-0000-0000-0000-000000000004\",\"TenantId\":\""
                + STORE1 + "\",\"Date\":\"" + day + "\",\"Values\":{\"74000000-0000-0000-0000-000000000002\":\"350\"}}"));
        DailyReportMultipleMainActivity overview = overview("13800000002", day.toString());
        CheckDailyReportByGroupActivity check = checkSales(overview);
        ExpandableListView groups = PartSupport.find(check.getWindow().getDecorView(), ExpandableListView.class);
        View first = groups.getExpandableListAdapter().getChildView(0, 0, false, null, groups);
        GridView items = (GridView) first.findViewById(R.id.scrollListView);
        items.getAdapter().getView(1, null, items).findViewById(R.id.tv_info).performClick();
        DailyReportCompareWithWeekActivity week = PartSupport.next(check, DailyReportCompareWithWeekActivity.class);
        LineDataProvider guests = PartSupport.find(week.getWindow().getDecorView(), LineChart.class).getAdapter();
        assertEquals("日客流量", guests.getGroupName(0));
        assertEquals(110, guests.getValue(0, day.getDayOfMonth() - 1), 0.001);

        overview.findViewById(R.id.stores_compare).performClick();
        DailyReportCompareActivity compare = PartSupport.next(overview, DailyReportCompareActivity.class);
        ListView keyItems = compare.findViewById(R.id.listView);
        int power = PartSupport.texts(keyItems).indexOf("用电");
        shadowOf(keyItems).performItemClick(power);
        PartSupport.idle(10);
        for (androidx.fragment.app.Fragment f : compare.getSupportFragmentManager().getFragments()) {
            if (f instanceof CompareFragment && "RB04_NH02".equals(f.getArguments().getString("code"))) {
                ColumnDataProvider stores = PartSupport.find(f.getView(), ColumnChart.class).getAdapter();
                assertEquals("用电", stores.getGroupName(0));
                int store = 0;
                while (!"一号店".equals(stores.getXAxisText(store))) {
                    store++;
                }
                assertEquals(350, stores.getValue(0, store), 0.001);
                compare.findViewById(R.id.moreView).performClick();
                Intent asked = PartSupport.started(compare, DailyReportKeyPointItemChooseActivity.class);
                DailyReportKeyPointItemChooseActivity chooser = PartSupport.open(DailyReportKeyPointItemChooseActivity.class, asked);
                assertTrue(PartSupport.texts(chooser.getWindow().getDecorView()).contains("全选"));
                ListView all = chooser.findViewById(R.id.listView);
                for (int i = 0; i < all.getAdapter().getCount(); i++) {
                    View row = all.getAdapter().getView(i, null, all);
                    if (PartSupport.texts(row).contains("营业额")) {
                        row.findViewById(R.id.ll_item).performClick();
                    }
                }
                chooser.getHeadBar().findViewById(R.id.rightView).performClick();
                shadowOf(compare).receiveResult(asked, android.app.Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
                List<String> compared = new ArrayList<>();
                for (int i = 0; i < keyItems.getAdapter().getCount(); i++) {
                    compared.addAll(PartSupport.texts(keyItems.getAdapter().getView(i, null, keyItems)));
                }
                assertTrue(compared.toString(), compared.contains("用电") && !compared.contains("营业额"));
                return;
            }
        }
        throw new AssertionError("no comparison of 用电");
    }
    /** Each row of a list bound as scrolling would bind it. */
    static List<View> rows(androidx.recyclerview.widget.RecyclerView list) {
        List<View> rows = new ArrayList<>();
        androidx.recyclerview.widget.RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            androidx.recyclerview.widget.RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            rows.add(row.itemView);
        }
        return rows;
    }

    /** Taps the row named name of a list, or of the lists in its rows. */
    static boolean tap(androidx.recyclerview.widget.RecyclerView list, String name) {
        for (View row : rows(list)) {
            View inner = row.findViewById(R.id.recyclerViewItem);
            if (inner != null ? tap((androidx.recyclerview.widget.RecyclerView) inner, name) : PartSupport.texts(row).contains(name)) {
                if (inner == null) {
                    row.findViewById(R.id.ll_item).performClick();
                }
                return true;
            }
        }
        return false;
    }

    @Test
    public void theStoresReportsOfTheDayAndTheMonthsChangesShow() throws Exception {
        String today = LocalDate.now().toString();
        PartSupport.state().insert("dailyReports", JSONObject.parseObject("{\"TemplateId\":\"70000000-0000-0000-0000-000000000004\",\"TenantId\":\""
                + STORE1 + "\",\"Date\":\"" + today + "\",\"Values\":{\"74000000-0000-0000-0000-000000000001\":\"12\"},"
                + "\"Records\":[{\"Date\":\"" + today + " 20:00:00\",\"Desc\":\"王店长填报\",\"Items\":[\"用水:12\"]}]}"));
        PartSupport.logIn("13800000003");
        DailyReport4AppointDayActivity day = PartSupport.open(DailyReport4AppointDayActivity.class,
                AppIntents.createActionIntent("DailyReport4AppointDayActivity"));
        List<String> shown = new ArrayList<>();
        for (View row : rows(PartSupport.find(PartSupport.find(day.getWindow().getDecorView(), ViewPager.class), androidx.recyclerview.widget.RecyclerView.class))) {
            shown.addAll(PartSupport.texts(row));
            shown.addAll(JobSupport.words(row, R.id.iv_show));
        }
        assertTrue(shown.toString(), shown.containsAll(List.of("营业日报", "0项", "能耗日报", "2项", "收起")));
        // 收起 hides 能耗日报's items and reads 展开; tapped again, they are back
        androidx.recyclerview.widget.RecyclerView reports = PartSupport.find(PartSupport.find(day.getWindow().getDecorView(), ViewPager.class), androidx.recyclerview.widget.RecyclerView.class);
        java.util.function.Supplier<View> energy = () -> rows(reports).stream().filter(row -> PartSupport.texts(row).contains("能耗日报")).findFirst().get();
        energy.get().findViewById(R.id.iv_show).performClick();
        assertEquals(View.GONE, energy.get().findViewById(R.id.recyclerView).getVisibility());
        assertEquals(List.of("展开"), JobSupport.words(energy.get(), R.id.iv_show));
        energy.get().findViewById(R.id.iv_show).performClick();
        assertEquals(View.VISIBLE, energy.get().findViewById(R.id.recyclerView).getVisibility());
        assertEquals(List.of("收起"), JobSupport.words(energy.get(), R.id.iv_show));
        PartSupport.find(day.getWindow().getDecorView(), ViewPager.class).setCurrentItem(1);
        com.tormerex.cloud.view.CalendarView.CalendarListener days = org.robolectric.util.ReflectionHelpers.getField(
                day.findViewById(R.id.calendarView), "calendarListener");
        days.onDayClick(java.util.Calendar.getInstance(), true); // the calendar's tap on today
        PartSupport.idle(10);
        PartSupport.find(day.getWindow().getDecorView(), com.google.android.material.tabs.TabLayout.class).getTabAt(1)
                .getCustomView().findViewById(R.id.imagesView).performClick();
        ListView hints = PartSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        shown.clear();
        for (int i = 0; i < hints.getAdapter().getCount(); i++) {
            shown.addAll(PartSupport.texts(hints.getAdapter().getView(i, null, hints)));
        }
        assertTrue(shown.toString(), shown.contains("王店长填报 用水:12"));
        // the changes read on a white page, not on the dimmed screen
        android.graphics.drawable.Drawable page = ((View) hints.getParent()).getBackground();
        assertTrue(String.valueOf(page), page instanceof android.graphics.drawable.ColorDrawable && ((android.graphics.drawable.ColorDrawable) page).getColor() == Color.WHITE);
        assertEquals(List.of("关闭"), JobSupport.words(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.imageButton));
        ShadowDialog.getLatestDialog().findViewById(R.id.imageButton).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theReportsOfChosenStoresAreChecked() throws Exception {
        String day = LocalDate.now().minusDays(8).toString();
        made(STORE1, day);
        PartSupport.state().table("turnover").add(JSONObject.parseObject("{\"TenantId\":\"" + STORE2 + "\",\"Date\":\"" + day + "\",\"Value\":500}"));
        DailyReportMultipleMainActivity overview = overview("13800000002", day);
        CheckDailyReportByGroupActivity check = checkSales(overview);
        check.getHeadBar().findViewById(R.id.rightView).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        Intent asked = PartSupport.started(check, DailyReportStoreChoosePortraitActivity.class);
        DailyReportStoreChoosePortraitActivity chooser = PartSupport.open(DailyReportStoreChoosePortraitActivity.class, asked);
        chooser.getHeadBar().findViewById(R.id.rightView).performClick();
        assertEquals("最少选择1个门店！", ShadowToast.getTextOfLatestToast());
        // a tap on a brand opens its stores below it
        androidx.recyclerview.widget.RecyclerView brands = PartSupport.find(chooser.getWindow().getDecorView(), androidx.recyclerview.widget.RecyclerView.class);
        ((View) shown(brands, "示范火锅").getParent()).performClick();
        PartSupport.idle(5);
        assertTrue(PartSupport.texts(brands).contains("一号店"));
        assertTrue(tap(brands, "一号店"));
        chooser.getHeadBar().findViewById(R.id.rightView).performClick();
        shadowOf(check).receiveResult(asked, android.app.Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        CheckDailyReportByStoreActivity stores = PartSupport.next(check, CheckDailyReportByStoreActivity.class);
        GridView reports = stores.findViewById(R.id.listView);
        List<String> shown = PartSupport.texts(reports.getAdapter().getView(0, null, reports));
        assertTrue(shown.toString(), shown.containsAll(List.of("一号店", "8800")) && reports.getAdapter().getCount() == 1);
        // the header's takings are the chosen store's alone
        TextView today = stores.findViewById(R.id.tv_today_turnover);
        StartSupport.idleUntil(() -> "今日营业额:0.88万元".equals(today.getText().toString()));
        assertEquals("今日营业额:0.88万元", today.getText().toString());
    }
}
