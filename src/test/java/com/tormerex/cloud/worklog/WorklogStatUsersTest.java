package com.tormerex.cloud.worklog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.worklog.activity.WorklogStatRuleInfoActivity;
import com.tormerex.cloud.module.worklog.activity.WorklogStatRulesActivity;
import com.tormerex.cloud.module.worklog.activity.WorklogStatUsersActivity;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Job 4: a rule's statistics tell who sent today's log on time, late or not at all (a log opens for those it was sent to); its 设置 deletes the rule. */
@RunWith(RobolectricTestRunner.class)
public class WorklogStatUsersTest {

    @BeforeClass
    public static void server() throws Exception {
        WorklogSupport.server();
    }

    @Before
    public void logIn() throws Exception {
        WorklogSupport.logIn();
    }

    @After
    public void logOut() {
        WorklogSupport.logOut();
    }

    @Test
    public void showsWhoSentOnTimeLateOrNot() throws Exception {
        String today = DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
        String company = WorklogSupport.state.companyOf(WorklogSupport.state.user(WorklogSupport.USER1)).getString("Id");
        JSONObject rule = WorklogSupport.state.insert("worklogrules", JSONObject.parseObject("{\"CompanyId\": \"" + company + "\", \"LogType\": 0, \"IsNext\": false,"
                + " \"StartTime\": \"00:00\", \"EndTime\": \"00:01\", \"StartInterval\": 0, \"EndInterval\": 0, \"IsActive\": true,"
                + " \"Users\": [\"a0000000-0000-0000-0000-000000000002\", \"a0000000-0000-0000-0000-000000000003\", \"a0000000-0000-0000-0000-000000000004\"]}"));
        // 李经理's log is sent to 张总 (who may read it), 王店长's to 赵小二 only
        for (String[] log : new String[][]{{"2", "00:00:30", WorklogSupport.USER1}, {"3", "09:00:00", "a0000000-0000-0000-0000-000000000004"}}) {
            WorklogSupport.state.insert("worklogs", JSONObject.parseObject("{\"CreatorId\": \"a0000000-0000-0000-0000-00000000000" + log[0]
                    + "\", \"Type\": 0, \"DateTimeNow\": \"" + today + " 00:00:00\", \"SendTime\": \"" + today + " " + log[1]
                    + "\", \"Receivers\": [\"" + log[2] + "\"], \"Copyers\": [], \"Replies\": []}"));
        }
        Activity menu = Robolectric.setupActivity(Activity.class);
        menu.startActivity(AppIntents.createActionIntent("WorklogStatRulesActivity"));
        WorklogStatRulesActivity rules = WorklogSupport.next(menu, WorklogStatRulesActivity.class);
        ListView list = ((ListPage<?>) rules.getRefreshProxy()).getListView();
        int at = list.getHeaderViewsCount() + WorklogSupport.items(list).size() - 1;
        list.performItemClick(null, at, at);
        WorklogStatUsersActivity users = WorklogSupport.next(rules, WorklogStatUsersActivity.class);
        assertEquals("上期", ((com.tormerex.cloud.view.WordImageView) users.findViewById(R.id.preView)).getText().toString());
        assertEquals("下期", ((com.tormerex.cloud.view.WordImageView) users.findViewById(R.id.nextView)).getText().toString());
        assertFalse(users.findViewById(R.id.nextView).isEnabled()); // the current period has no next

        TabLayout tabs = users.findViewById(R.id.tabLayout);
        assertEquals("按时提交 1", tabs.getTabAt(0).getText().toString());
        assertEquals("迟交 1", tabs.getTabAt(1).getText().toString());
        assertEquals("未提交 1", tabs.getTabAt(2).getText().toString());
        RecyclerView shown = users.findViewById(R.id.recyclerView);
        shown.measure(0, 0);
        shown.layout(0, 0, 1000, 1000);
        List<String> texts = WorklogSupport.texts(shown.getChildAt(0));
        assertEquals(texts.toString(), "李经理", texts.get(0));
        assertEquals(View.VISIBLE, shown.getChildAt(0).findViewById(R.id.arrowView).getVisibility());
        tabs.getTabAt(1).select();
        shown.measure(0, 0);
        shown.layout(0, 0, 1000, 1000);
        assertEquals("王店长", WorklogSupport.texts(shown.getChildAt(0)).get(0));
        assertEquals(View.INVISIBLE, shown.getChildAt(0).findViewById(R.id.arrowView).getVisibility());

        // 设置 opens the rule, which is deleted there
        users.getHeadBar().findViewById(R.id.rightView).performClick();
        WorklogStatRuleInfoActivity info = WorklogSupport.next(users, WorklogStatRuleInfoActivity.class);
        WorklogSupport.idle(10);
        assertEquals("00:00", ((TextView) info.findViewById(R.id.startView)).getText().toString());
        info.findViewById(R.id.deleteView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WorklogSupport.idle(10);
        assertTrue(info.isFinishing());
        assertFalse(rule.getBooleanValue("IsActive"));
    }

    @Test
    public void aRuleTurnedWeeklyShowsThisWeek() throws Exception {
        String company = WorklogSupport.state.companyOf(WorklogSupport.state.user(WorklogSupport.USER1)).getString("Id");
        WorklogSupport.state.insert("worklogrules", JSONObject.parseObject("{\"CompanyId\": \"" + company + "\", \"LogType\": 0, \"IsNext\": true,"
                + " \"StartTime\": \"18:00\", \"EndTime\": \"09:00\", \"StartInterval\": 0, \"EndInterval\": 0, \"IsActive\": true, \"Users\": []}"));
        Activity menu = Robolectric.setupActivity(Activity.class);
        menu.startActivity(AppIntents.createActionIntent("WorklogStatRulesActivity"));
        WorklogStatRulesActivity rules = WorklogSupport.next(menu, WorklogStatRulesActivity.class);
        ListView list = ((ListPage<?>) rules.getRefreshProxy()).getListView();
        int at = list.getHeaderViewsCount() + WorklogSupport.items(list).size() - 1;
        list.performItemClick(null, at, at);
        WorklogStatUsersActivity users = WorklogSupport.next(rules, WorklogStatUsersActivity.class);
        users.findViewById(R.id.preView).performClick(); // yesterday
        users.getHeadBar().findViewById(R.id.rightView).performClick();
        Intent toRule = shadowOf(users).peekNextStartedActivity();
        WorklogStatRuleInfoActivity info = WorklogSupport.next(users, WorklogStatRuleInfoActivity.class);
        WorklogSupport.idle(10);
        info.findViewById(R.id.typeLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("周五 18:00", ((TextView) info.findViewById(R.id.startView)).getText().toString()); // StartInterval 5
        info.findViewById(R.id.saveView).performClick();
        com.tormerex.cloud.start.StartSupport.idleUntil(info::isFinishing);
        shadowOf(users).receiveResult(toRule, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertTrue(((TextView) users.findViewById(R.id.dateView)).getText().toString().startsWith("本周"));
        assertFalse(users.findViewById(R.id.nextView).isEnabled());
    }
}
