package com.tormerex.cloud.worklog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.worklog.activity.WorklogStatRuleInfoActivity;
import com.tormerex.cloud.module.worklog.activity.WorklogStatRulesActivity;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.util.AppIntents;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 4: add a day-log rule (its type chosen, default times) and see it in the rule list. */
@RunWith(RobolectricTestRunner.class)
public class WorklogRulesTest {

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
    public void addsARuleShownInTheList() throws Exception {
        Activity menu = Robolectric.setupActivity(Activity.class);
        menu.startActivity(AppIntents.createActionIntent("WorklogStatRulesActivity"));
        WorklogStatRulesActivity rules = WorklogSupport.next(menu, WorklogStatRulesActivity.class);
        rules.findViewById(R.id.rightView).performClick();
        WorklogStatRuleInfoActivity editor = WorklogSupport.next(rules, WorklogStatRuleInfoActivity.class);
        assertTrue(WorklogSupport.texts(editor.getWindow().getDecorView()).containsAll(List.of("日志类型", "关注人员", "保存")));
        editor.findViewById(R.id.saveView).performClick();
        assertEquals("请选择日志类型", ShadowToast.getTextOfLatestToast());

        editor.findViewById(R.id.typeLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        editor.findViewById(R.id.saveView).performClick();
        com.tormerex.cloud.start.StartSupport.idleUntil(editor::isFinishing);
        List<JSONObject> stored = WorklogSupport.state.table("worklogrules");
        assertEquals("18:00", stored.get(stored.size() - 1).getString("StartTime"));
        assertTrue(editor.isFinishing());

        menu.startActivity(AppIntents.createActionIntent("WorklogStatRulesActivity"));
        rules = WorklogSupport.next(menu, WorklogStatRulesActivity.class);
        ListView list = ((ListPage<?>) rules.getRefreshProxy()).getListView();
        // the list shows the company's active rules, the new one last (a deleted rule stays stored, inactive)
        Object company = stored.get(stored.size() - 1).get("CompanyId");
        int at = list.getHeaderViewsCount() + (int) stored.stream().filter(r -> r.getBooleanValue("IsActive") && company.equals(r.get("CompanyId"))).count() - 1;
        com.tormerex.cloud.start.StartSupport.idleUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() > at);
        TextView name = list.getAdapter().getView(at, null, list).findViewById(R.id.nameView);
        assertEquals("日志", name.getText().toString());
    }
}
