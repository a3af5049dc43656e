package com.tormerex.cloud.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.HelpVideosActivity;
import com.tormerex.cloud.activity.MoreActivity;
import com.tormerex.cloud.bean.Menu;
import com.tormerex.cloud.activity.CloudFileMainActivity;
import com.tormerex.cloud.module.approval.activity.ApprovalMainActivity;
import com.tormerex.cloud.module.attendance.activity.AttendanceHandlerActivity;
import com.tormerex.cloud.module.attendance.activity.AttendanceMainActivity;
import com.tormerex.cloud.module.email.activity.EmailMainActivity;
import com.tormerex.cloud.module.exam.activity.ExamMainActivity;
import com.tormerex.cloud.module.exam.activity.ExamMainV2Activity;
import com.tormerex.cloud.module.foundation.activity.FoundationUpgradeMainActivity;
import com.tormerex.cloud.module.honor.activity.HonorListActivity;
import com.tormerex.cloud.module.inspection.activity.InspectionHandlerActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionMainActivity;
import com.tormerex.cloud.module.instruction.activity.InstructionMainActivity;
import com.tormerex.cloud.module.mailbox.activity.MailboxListActivity;
import com.tormerex.cloud.module.medalTask.activity.MissionMedalMainActivity;
import com.tormerex.cloud.module.news.activity.NewsMainActivity;
import com.tormerex.cloud.module.notice.activity.NoticeListActivity;
import com.tormerex.cloud.module.opinion.activity.OpinionMainActivity;
import com.tormerex.cloud.module.organization.activity.OrganizationActivity;
import com.tormerex.cloud.module.performance.activity.PerformanceEvaluationActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelHandlerActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelMainActivity;
import com.tormerex.cloud.module.regulation.activity.RegulationRecommendActivity;
import com.tormerex.cloud.module.report.activity.DailyReportNoDataActivity;
import com.tormerex.cloud.module.report.activity.DailyReportTempActivity;
import com.tormerex.cloud.module.schedule.activity.ScheduleActivity;
import com.tormerex.cloud.module.signin.activity.SignInMainActivity;
import com.tormerex.cloud.module.training.activity.TrainingMainActivity;
import com.tormerex.cloud.module.wallet.activity.WalletMainActivity;
import com.tormerex.cloud.module.worklog.activity.MyWorklogTaskActivity;
import com.tormerex.cloud.module.worklog.activity.WorklogActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.view.drag.DragRecyclerAdapter;
import com.tormerex.core.app.BaseApplication;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The work tab's menu grid: a module opens from it, and in "更多" menus are reordered and hidden, which the grid then follows. */
@RunWith(RobolectricTestRunner.class)
public class MenuGridTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        MainSupport.logOut();
    }

    private static GridView grid(MainActivity main) {
        return MainSupport.home(main).getChildFragmentManager().findFragmentById(R.id.menuFragment).getView() instanceof GridView
                ? (GridView) MainSupport.home(main).getChildFragmentManager().findFragmentById(R.id.menuFragment).getView() : null;
    }

    private static void tap(GridView grid, String name) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (name.equals(((Menu) grid.getItemAtPosition(i)).Name)) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return;
            }
        }
        throw new AssertionError(name + " not in the grid");
    }

    /** A menu's row: a text of the server's data its last screen shows (null where it shows none yet), the screens it opens in turn. */
    private static final class Row {
        final String shows;
        final List<Class<? extends Activity>> screens;

        @SafeVarargs
        Row(String shows, Class<? extends Activity>... screens) {
            this.shows = shows;
            this.screens = List.of(screens);
        }
    }

    /** Each menu Login/LoginMenus sends, by the name its tile shows: the screen it opens, then the one that screen hands over to. */
    static final Map<String, Row> ENTRIES = new LinkedHashMap<>();
    static {
        ENTRIES.put("考勤", new Row(null, AttendanceHandlerActivity.class, AttendanceMainActivity.class));
        ENTRIES.put("签到", new Row(null, SignInMainActivity.class));
        ENTRIES.put("备忘", new Row(null, ScheduleActivity.class));
        ENTRIES.put("工作日志", new Row(null, WorklogActivity.class));
        ENTRIES.put("任务", new Row(null, MyWorklogTaskActivity.class));
        ENTRIES.put("绩效考评", new Row(null, PerformanceEvaluationActivity.class));
        ENTRIES.put("企业邮箱", new Row("1/2", EmailMainActivity.class));
        ENTRIES.put("巡检", new Row(null, InspectionHandlerActivity.class, QSCInspectionMainActivity.class));
        ENTRIES.put("考试", new Row("1.食品安全知识考试", ExamMainActivity.class, ExamMainV2Activity.class));
        ENTRIES.put("基础学习", new Row(null, FoundationUpgradeMainActivity.class));
        ENTRIES.put("培训", new Row(null, TrainingMainActivity.class));
        ENTRIES.put("日报", new Row(null, DailyReportTempActivity.class, DailyReportNoDataActivity.class));
        ENTRIES.put("荣誉", new Row("王店长", HonorListActivity.class));
        ENTRIES.put("勋章任务", new Row(null, MissionMedalMainActivity.class));
        ENTRIES.put("新闻", new Row("门店风采", NewsMainActivity.class));
        ENTRIES.put("规章制度", new Row("员工考勤管理制度", RegulationRecommendActivity.class));
        ENTRIES.put("意见反馈", new Row(null, OpinionMainActivity.class));
        ENTRIES.put("总经理信箱", new Row("建议门店增加午市套餐，周边写字楼客流很大。", MailboxListActivity.class));
        ENTRIES.put("人事", new Row(null, PersonnelHandlerActivity.class, PersonnelMainActivity.class));
        ENTRIES.put("云盘", new Row("经营资料", CloudFileMainActivity.class));
        ENTRIES.put("组织架构", new Row("运营部", OrganizationActivity.class));
        ENTRIES.put("钱包", new Row(null, WalletMainActivity.class));
        ENTRIES.put("审批", new Row("通用审批", ApprovalMainActivity.class));
        ENTRIES.put("通知", new Row("五一假期门店排班通知", NoticeListActivity.class));
        ENTRIES.put("指令", new Row("本周五前完成各门店消防设施检查并上报结果。", InstructionMainActivity.class));
    }

    /** Taps a menu: its tile on the grid, else in "更多" (its menus, then the value-added ones); returns the screen tapped on. */
    private static Activity tapMenu(MainActivity main, GridView grid, String name) throws InterruptedException {
        if (MainSupport.texts(grid).contains(name)) {
            tap(grid, name);
            return main;
        }
        tap(grid, "更多");
        MoreActivity more = MainSupport.open(MoreActivity.class, MainSupport.started(main, MoreActivity.class));
        for (int list : new int[] {R.id.recyclerView1, R.id.recyclerView2}) {
            RecyclerView shown = more.findViewById(list);
            // the tiles laid out in its scrolling page: each of them, down to the last row
            for (int i = 0; i < shown.getChildCount(); i++) {
                if (MainSupport.texts(shown.getChildAt(i)).contains(name)) {
                    shown.getChildAt(i).performClick();
                    return more;
                }
            }
        }
        throw new AssertionError(name + " neither in the grid nor in 更多");
    }

    /** Taps each menu and opens the screens it starts from the intents the app built: each gets through its start and stays. */
    @Test
    public void eachMenuOpensItsModulesEntryScreen() throws Exception {
        MainActivity main = MainSupport.openMain().get();
        GridView grid = grid(main);
        List<String> failed = new ArrayList<>();
        for (Map.Entry<String, Row> entry : ENTRIES.entrySet()) {
            try {
                Activity from = tapMenu(main, grid, entry.getKey());
                for (Class<? extends Activity> screen : entry.getValue().screens) {
                    Intent intent = MainSupport.started(from, screen);
                    assertNotNull(entry.getKey() + " started no " + screen.getSimpleName(), intent);
                    from = MainSupport.open(screen, intent);
                }
                assertFalse(entry.getKey() + " closed at once", from.isFinishing());
                View shown = from.getWindow().getDecorView();
                String data = entry.getValue().shows;
                assertTrue(entry.getKey() + " shows no " + data, data == null || MainSupport.texts(shown).contains(data));
            } catch (Throwable e) {
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                failed.add(entry.getKey() + ": " + trace);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }

    @Test
    public void theGridFollowsTheOrderAndHidingSetInMore() throws Exception {
        ActivityController<MainActivity> controller = MainSupport.openMain();
        MainActivity main = controller.get();
        GridView grid = grid(main);
        assertTrue(MainSupport.texts(grid).containsAll(List.of("审批", "考勤", "备忘", "更多")));
        // all tiles are laid out in the work tab's header: 更多 is shown whole, on the screen
        TextView moreTile = null;
        for (int i = 0; moreTile == null && i < grid.getChildCount(); i++) {
            moreTile = MainSupport.withText(grid.getChildAt(i), "更多");
        }
        Rect onScreen = new Rect();
        assertTrue(moreTile != null && moreTile.getGlobalVisibleRect(onScreen) && onScreen.height() == moreTile.getHeight()
                && onScreen.bottom <= main.getWindow().getDecorView().getHeight());

        tap(grid, "更多");
        Intent toMore = MainSupport.started(main, MoreActivity.class);
        MoreActivity more = MainSupport.open(MoreActivity.class, toMore);
        // 帮助视频: the server's help videos
        more.findViewById(R.id.helpView).performClick();
        HelpVideosActivity help = MainSupport.open(HelpVideosActivity.class, MainSupport.started(more, HelpVideosActivity.class));
        String title = StartSupport.startServer().state().table("helpVideos").get(0).getString("Title");
        assertTrue(StartSupport.idleUntil(() -> MainSupport.texts(help.getWindow().getDecorView()).contains(title)));
        // a drag ends in the adapter's move: 审批 goes behind 考勤
        RecyclerView shown = more.findViewById(R.id.recyclerView1);
        ((DragRecyclerAdapter) shown.getAdapter()).moveItem(0, 1);
        TextView manage = more.getHeadBar().findViewById(R.id.rightView);
        manage.performClick();
        ExpandableListView manager = more.findViewById(R.id.listView);
        ExpandableListAdapter rows = manager.getExpandableListAdapter();
        for (int i = 0; i < rows.getChildrenCount(0); i++) {
            if ("签到".equals(((Menu) rows.getChild(0, i)).Name)) {
                rows.getChildView(0, i, false, null, manager).findViewById(R.id.hideView).performClick();
                break;
            }
        }
        manage.performClick();
        more.onBackPressed();
        assertTrue(BaseApplication.getInstance().getString(true, "hideMenus", "").contains("SignIn"));

        controller.pause().resume();
        List<String> menus = MainSupport.texts(grid);
        assertFalse(menus.toString(), menus.contains("签到"));
        assertTrue(menus.toString(), menus.indexOf("考勤") < menus.indexOf("审批") && menus.contains("绩效考评"));
    }
}
