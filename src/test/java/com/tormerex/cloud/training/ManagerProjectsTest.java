package com.tormerex.cloud.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.training.activity.ApprenticeListActivity;
import com.tormerex.cloud.module.training.activity.ManagerAdvicesActivity;
import com.tormerex.cloud.module.training.activity.ManagerProjectOrgsActivity;
import com.tormerex.cloud.module.training.activity.ManagerRangeActivity;
import com.tormerex.cloud.module.training.activity.ManagerTasksActivity;
import com.tormerex.cloud.module.training.activity.ManagerTasksSearchActivity;
import com.tormerex.cloud.module.training.activity.ManagerUnstartTrainingsActivity;
import com.tormerex.cloud.module.training.activity.TrainingManagerActivity;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The manager's project card counts the unfinished trainings of each org; an org's count lists its tasks, and a task's 未出师 its apprentices. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths on a phone's head bar
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ManagerProjectsTest {

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    /** The manager Wang's dashboard card of the given id opened, its org tree loaded. */
    static ManagerProjectOrgsActivity orgs(int card) throws Exception {
        TrainingManagerActivity manager = ManagerFocusTest.dashboard();
        manager.findViewById(card).performClick();
        ManagerProjectOrgsActivity orgs = PartSupport.next(manager, ManagerProjectOrgsActivity.class);
        PartSupport.idle(20);
        return orgs;
    }

    @Test
    public void anOrgsCountListsItsUnfinishedTasks() throws Exception {
        ApprenticeTasksTest.task("烧烤九班", "备料").put("StartTime", State.now());
        ApprenticeTasksTest.task("面包十九班", "揉面").put("StartTime", State.now());
        JSONObject done = ApprenticeTasksTest.task("烧烤十班", "烤串");
        done.put("StartTime", State.now());
        done.put("Finished", 1);
        ManagerProjectOrgsActivity orgs = orgs(R.id.projectView);
        // 未完成的 is checked and shows chosen from the start, in the blue the screen gives a tab it switches to
        assertEquals(orgs.getResources().getColor(R.color.defaultBlue),
                ((android.graphics.drawable.ColorDrawable) orgs.findViewById(R.id.tab1).getBackground().getCurrent()).getColor());
        long open = PartSupport.state().where("trainingTasks", "MasterId", ApprenticeTasksTest.WANG).stream()
                .filter(t -> t.getIntValue("Finished") == 0 && t.getString("StartTime").startsWith(State.today().substring(0, 8))).count();
        TextView count = orgs.findViewById(R.id.fragmentLayout).findViewById(R.id.countView);
        assertEquals("培训任务" + open, count.getText().toString());
        count.performClick();
        ManagerTasksActivity tasks = PartSupport.next(orgs, ManagerTasksActivity.class);
        ListView list = PartSupport.find(tasks.getWindow().getDecorView(), ListView.class);
        List<String> texts = PartSupport.texts(list);
        assertTrue(texts.contains("班级名称:烧烤九班"));
        assertTrue(texts.contains("未出师1人"));
        assertFalse(texts.contains("班级名称:烧烤十班"));
        // the search square carries its word beside the screen's own 选择范围, the title whole and centred between them
        assertEquals(List.of("返回", "搜索", "选择范围"), List.of(tasks.getHeadBar().getTextAt(0).toString(),
                tasks.getHeadBar().getTextAt(5).toString(), tasks.getHeadBar().getTextAt(4).toString()));
        TextView title = tasks.getHeadBar().getTitleView();
        int[] titleAt = new int[2], barAt = new int[2];
        title.getLocationInWindow(titleAt);
        tasks.getHeadBar().getLocationInWindow(barAt);
        assertEquals(0, title.getLayout().getEllipsisCount(0));
        assertEquals(tasks.getHeadBar().getWidth(), 2 * (titleAt[0] - barAt[0]) + title.getWidth(), 1);
        // 未出师 lists the task's apprentices not yet passed.
        GrowthTest.row(list, "班级名称:烧烤九班").findViewById(R.id.buttonView1).performClick();
        ApprenticeListActivity apprentices = PartSupport.next(tasks, ApprenticeListActivity.class);
        JSONObject zhao = PartSupport.state().user(ApprenticeTasksTest.ZHAO);
        List<String> rows = PartSupport.texts(PartSupport.find(apprentices.getWindow().getDecorView(), ListView.class));
        assertTrue(rows.toString(), rows.containsAll(List.of("赵小二", "一号店",
                PartSupport.state().nameOf("orgs", zhao.getString("OrgId")) + "/" + PartSupport.state().nameOf("positions", zhao.getString("PositionId")))));
        // The search keeps the tasks whose names hold the keyword.
        tasks.getHeadBar().findViewById(R.id.right2View).performClick();
        ManagerTasksSearchActivity search = PartSupport.next(tasks, ManagerTasksSearchActivity.class);
        com.tormerex.core.view.SearchView searchView = search.findViewById(R.id.searchView);
        searchView.setText("烧烤");
        searchView.findViewById(R.id.searchCommitView).performClick();
        PartSupport.idle(20);
        assertEquals(List.of("班级名称:烧烤九班"), PartSupport.texts(((com.tormerex.cloud.refresh.ListPage<?>) search.getRefreshProxy()).getListView())
                .stream().filter(t -> t.startsWith("班级名称:")).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void theAdvicesOfAnOrgAreListedAndMarked() throws Exception {
        JSONObject task = ApprenticeTasksTest.task("烘焙十一班", "发酵");
        task.put("StartTime", State.now());
        JSONObject advice = PartSupport.state().insert("trainingAdvices", JSONObject.parseObject("{\"UserId\":\"" + ApprenticeTasksTest.ZHAO
                + "\",\"Type\":1,\"TaskId\":\"" + task.getString("Id") + "\",\"Content\":\"发酵时间写清楚\",\"CreateTime\":\"" + State.now() + "\"}"));
        ManagerProjectOrgsActivity orgs = orgs(R.id.adviceView);
        orgs.findViewById(R.id.fragmentLayout).findViewById(R.id.countView).performClick();
        ManagerAdvicesActivity advices = PartSupport.next(orgs, ManagerAdvicesActivity.class);
        ListView list = PartSupport.find(advices.getWindow().getDecorView(), ListView.class);
        GrowthTest.row(list, "发酵时间写清楚").findViewById(R.id.markView).performClick();
        PartSupport.idle(20);
        assertEquals(advice.getString("Id"), PartSupport.state().find("trainingAdviceMarks", "UserId", ApprenticeTasksTest.WANG).getString("TargetId"));
        assertTrue(PartSupport.texts(GrowthTest.row(list, "发酵时间写清楚")).containsAll(List.of("标记", "徒弟：赵小二/一号店/" + PartSupport.state().nameOf("orgs", PartSupport.state().user(ApprenticeTasksTest.ZHAO).getString("OrgId")) + "/服务员")));
        narrow(advices, "人事部/人事专员");
        assertFalse(PartSupport.texts(list).contains("发酵时间写清楚"));
    }

    @Test
    public void unstartedPositionsAreThoseNeverTrained() throws Exception {
        ApprenticeTasksTest.task("收银十二班", "点单");
        ManagerProjectOrgsActivity orgs = orgs(R.id.unstartView);
        orgs.findViewById(R.id.fragmentLayout).findViewById(R.id.countView).performClick();
        ManagerUnstartTrainingsActivity unstarted = PartSupport.next(orgs, ManagerUnstartTrainingsActivity.class);
        List<String> texts = PartSupport.texts(PartSupport.find(unstarted.getWindow().getDecorView(), ListView.class));
        assertTrue(texts.stream().anyMatch(t -> t.endsWith(".人事部/人事专员")));
        String trained = "." + PartSupport.state().nameOf("orgs", PartSupport.state().user(ApprenticeTasksTest.ZHAO).getString("OrgId")) + "/服务员";
        assertFalse(texts.stream().anyMatch(t -> t.endsWith(trained)));
    }

    @Test
    public void theRangeFiltersTheTasksByTheApprenticesPositionOrTheTraining() throws Exception {
        ApprenticeTasksTest.task("川菜十六班", "刀工").put("StartTime", State.now());
        JSONObject other = ApprenticeTasksTest.task("川菜十七班", "火候");
        other.put("StartTime", State.now());
        PartSupport.state().find("trainingTranscripts", "TaskId", other.getString("Id")).put("UserId", "a0000000-0000-0000-0000-000000000005");
        ManagerProjectOrgsActivity orgs = orgs(R.id.projectView);
        orgs.findViewById(R.id.fragmentLayout).findViewById(R.id.countView).performClick();
        ManagerTasksActivity tasks = PartSupport.next(orgs, ManagerTasksActivity.class);
        ListView list = PartSupport.find(tasks.getWindow().getDecorView(), ListView.class);
        assertTrue(PartSupport.texts(list).containsAll(List.of("班级名称:川菜十六班", "班级名称:川菜十七班")));
        narrow(tasks, PartSupport.state().nameOf("orgs", PartSupport.state().user(ApprenticeTasksTest.ZHAO).getString("OrgId")) + "/服务员");
        assertTrue(PartSupport.texts(list).contains("班级名称:川菜十六班"));
        assertFalse(PartSupport.texts(list).contains("班级名称:川菜十七班"));
        // a special training, whoever its apprentices are
        narrow(tasks, "带教川菜十七班");
        assertTrue(PartSupport.texts(list).contains("班级名称:川菜十七班"));
        assertFalse(PartSupport.texts(list).contains("班级名称:川菜十六班"));
    }

    /** Narrows the tasks through the range screen to the row of its 岗位 tab showing this text. */
    static void narrow(com.tormerex.cloud.activity.BaseActivity tasks, String row) throws Exception {
        tasks.getHeadBar().findViewById(R.id.rightView).performClick();
        android.content.Intent pick = PartSupport.started(tasks, ManagerRangeActivity.class);
        ManagerRangeActivity range = PartSupport.open(ManagerRangeActivity.class, pick);
        ((com.google.android.material.tabs.TabLayout) range.findViewById(R.id.tabLayout)).getTabAt(1).select();
        PartSupport.idle(20);
        GrowthTest.row((ListView) range.findViewById(R.id.positionListView), row).performClick();
        range.getHeadBar().findViewById(R.id.rightView).performClick();
        org.robolectric.Shadows.shadowOf(tasks).receiveResult(pick, android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(range).getResultIntent());
        PartSupport.idle(20);
    }
}
