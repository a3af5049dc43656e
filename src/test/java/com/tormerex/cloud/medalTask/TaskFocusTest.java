package com.tormerex.cloud.medalTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.medalTask.activity.FocusMainActivity;
import com.tormerex.cloud.module.medalTask.activity.GroupFocusActivity;
import com.tormerex.cloud.module.medalTask.activity.GroupFocusDescActivity;
import com.tormerex.cloud.module.medalTask.activity.MedalFinishDescActivity;
import com.tormerex.cloud.module.medalTask.activity.MedalFocusActivity;
import com.tormerex.cloud.module.medalTask.activity.MissionMedalDescActivity;
import com.tormerex.cloud.module.medalTask.activity.MissionMedalMainActivity;
import com.tormerex.cloud.module.medalTask.activity.PersonFocusActivity;
import com.tormerex.cloud.module.medalTask.activity.SelectMedalActivity;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * A store manager focuses on his waiter: the medals the waiter received show, and open the waiter's medals; his
 * store's focus shows each position's task progress, and a position opens its people; the medals he chooses show who
 * completed each, and a task medal opens who did and who not yet.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskFocusTest {

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @Before
    public void noRecords() throws Exception {
        MedalTaskSupport.clearRecords();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void theFocusByPersonShowsTheMedalsReceived() throws Exception {
        LocalDate today = LocalDate.now();
        MedalTaskSupport.insertRecord(1, MedalsTest.WAITER, today.minusDays(2).toString(), 2);
        MedalTaskSupport.insertRecord(1, MedalsTest.WAITER, today.minusDays(1).toString(), 2);
        MedalTaskSupport.insertRecord(2, MedalsTest.WAITER, today.minusDays(1).toString(), 2);
        FocusMainActivity focus = focus("13800000003");
        focus.findViewById(R.id.ll_personFocus).performClick();
        PersonFocusActivity people = PartSupport.next(focus, PersonFocusActivity.class);
        people.findViewById(R.id.ll_selectPerson).performClick();
        Intent toPicker = shadowOf(people).getNextStartedActivityForResult().intent;
        ArrayList<SUser> users = new ArrayList<>(List.of(new SUser(MedalsTest.WAITER, "赵小二", "")));
        shadowOf(people).receiveResult(toPicker, Activity.RESULT_OK, new Intent().putExtra("selectUsers", users));
        PartSupport.idle(15);

        View waiter = MedalTaskSupport.row(PartSupport.find(people.getWindow().getDecorView(), ListView.class), "赵小二");
        assertEquals(1, ((RecyclerView) waiter.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        waiter.findViewById(R.id.ll_itemParent).performClick();
        MissionMedalDescActivity medals = PartSupport.next(people, MissionMedalDescActivity.class);
        assertEquals("已获得勋章1/1", ((TextView) medals.findViewById(R.id.tv_receivedCount)).getText().toString());
    }
    @Test
    public void theFocusByOrgShowsEachPositionsProgress() throws Exception {
        LocalDate today = LocalDate.now();
        MedalTaskSupport.insertRecord(1, MedalsTest.WAITER, today.minusDays(2).toString(), 2);
        MedalTaskSupport.insertRecord(1, MedalsTest.WAITER, today.minusDays(1).toString(), 2);
        MedalTaskSupport.insertRecord(2, MedalsTest.WAITER, today.minusDays(1).toString(), 2);
        MedalTaskSupport.insertRecord(1, MedalsTest.WAITER, today.toString(), 1);
        int waiters = waiters();
        GroupFocusActivity groups = groupFocus("13800000003");

        // The waiter passed all 3 days his tasks need, a submitted day counts not yet; the store's managers have no tasks.
        String rate = Math.round(100f / waiters) + ".0%";
        View tree = groups.findViewById(R.id.treeView);
        List<String> texts = PartSupport.texts(tree);
        assertTrue(texts.toString(), texts.containsAll(List.of("一号店", "总进度：" + rate, "服务员", rate, "店长", "0.0%")));
        ArrayList<View> post = new ArrayList<>();
        tree.findViewsWithText(post, "服务员", View.FIND_VIEWS_WITH_TEXT);
        ((View) post.get(0).getParent()).performClick();
        GroupFocusDescActivity people = PartSupport.next(groups, GroupFocusDescActivity.class);
        PartSupport.idle(15);
        ListView list = PartSupport.find(people.getWindow().getDecorView(), ListView.class);
        assertEquals(waiters, list.getAdapter().getCount());
        View waiter = MedalTaskSupport.row(list, "赵小二");
        assertEquals(1, ((RecyclerView) waiter.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
    @Test
    public void theFocusByOrgIndentsTheOrgsBelow() throws Exception {
        GroupFocusActivity groups = groupFocus("13800000001");

        ArrayList<View> store = new ArrayList<>();
        groups.findViewById(R.id.treeView).findViewsWithText(store, "一号店", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(((View) store.get(0).getParent()).findViewById(R.id.wrapView).getLayoutParams().width > 0);
    }
    @Test
    public void theFocusByMedalsShowsWhoCompletedEach() throws Exception {
        LocalDate today = LocalDate.now();
        MedalTaskSupport.insertRecord(1, MedalsTest.WAITER, today.minusDays(2).toString(), 2);
        MedalTaskSupport.insertRecord(1, MedalsTest.WAITER, today.minusDays(1).toString(), 2);
        MedalTaskSupport.insertRecord(2, MedalsTest.WAITER, today.minusDays(1).toString(), 3);
        FocusMainActivity focus = focus("13800000003");
        focus.findViewById(R.id.ll_medalFocus).performClick();
        MedalFocusActivity medals = PartSupport.next(focus, MedalFocusActivity.class);
        ListView list = PartSupport.find(medals.getWindow().getDecorView(), ListView.class);
        // The waiter's photo of the table check was rejected: the medal is not complete.
        View medal = MedalTaskSupport.row(list, "服务之星");
        assertEquals(View.GONE, medal.findViewById(R.id.recyclerView).getVisibility());

        medals.findViewById(R.id.tv_selectMedal).performClick();
        Intent toPicker = PartSupport.started(medals, SelectMedalActivity.class);
        SelectMedalActivity picker = PartSupport.open(SelectMedalActivity.class, toPicker);
        picker.findViewById(R.id.cb_selectAll).performClick();
        assertTrue(((CheckBox) picker.findViewById(R.id.cb_selectAll)).isChecked());
        picker.getHeadBar().findViewById(R.id.rightView).performClick();
        shadowOf(medals).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        PartSupport.idle(15);

        View greeting = MedalTaskSupport.row(list, "迎宾问候");
        assertEquals(1, ((RecyclerView) greeting.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(View.GONE, MedalTaskSupport.row(list, "餐具检查").findViewById(R.id.recyclerView).getVisibility());
        greeting.findViewById(R.id.ll_itemLayout).performClick();
        MedalFinishDescActivity who = PartSupport.next(medals, MedalFinishDescActivity.class);
        TabLayout tabs = who.findViewById(R.id.tabLayout);
        assertEquals("1人\n已完成", tabs.getTabAt(0).getText().toString());
        assertEquals((waiters() - 1) + "人\n未完成", tabs.getTabAt(1).getText().toString());
        assertTrue(PartSupport.texts(MedalTaskSupport.row(PartSupport.find(who.getWindow().getDecorView(), ListView.class), "赵小二")).contains("2"));
    }

    /** The focus screens, opened from the medal tasks' head bar. */
    private static FocusMainActivity focus(String phone) throws Exception {
        PartSupport.logIn(phone);
        MissionMedalMainActivity main = PartSupport.openMenu("MedalTask", MissionMedalMainActivity.class);
        main.getHeadBar().findViewById(R.id.right2View).performClick();
        return PartSupport.next(main, FocusMainActivity.class);
    }

    /** The focus by org, loaded. */
    private static GroupFocusActivity groupFocus(String phone) throws Exception {
        FocusMainActivity focus = focus(phone);
        focus.findViewById(R.id.ll_groupFocus).performClick();
        GroupFocusActivity groups = PartSupport.next(focus, GroupFocusActivity.class);
        PartSupport.idle(15);
        return groups;
    }

    /** The people holding the waiter's position, who his tasks are. */
    private static int waiters() throws Exception {
        int waiters = 0;
        for (JSONObject user : PartSupport.state().where("users", "PositionId", "90000000-0000-0000-0000-000000000005")) {
            waiters += State.isActive(user) ? 1 : 0;
        }
        return waiters;
    }
}
