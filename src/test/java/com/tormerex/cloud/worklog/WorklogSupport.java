package com.tormerex.cloud.worklog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.module.worklog.activity.MyWorklogTaskActivity;
import com.tormerex.cloud.module.worklog.activity.WorklogTaskDetailActivity;
import com.tormerex.cloud.module.worklog.detail.WorklogTaskListFragment;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.stub.server.State;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The work log tests' steps: the server stand-in's state, login, the screen an app's step started. */
public final class WorklogSupport {

    public static State state;

    /** Starts the server stand-in (call from @BeforeClass: App reads its host when it starts). */
    public static void server() throws Exception {
        state = StartSupport.startServer().state();
    }

    /** Logs in as user 1 (张总). */
    public static void logIn() throws Exception {
        StartSupport.logIn("13800000001", "123456");
    }

    public static void logOut() {
        StartSupport.stopServices();
        UserCache.clear();
    }

    /** Runs the main looper about steps x 70 ms. */
    public static void idle(int steps) throws InterruptedException {
        int[] step = {0};
        StartSupport.idleUntil(() -> step[0]++ >= steps);
    }

    /** Opens the screen that from started last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
        T opened = Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
        idle(10);
        return opened;
    }

    /** Every shown text under root (lists not expanded). */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root.getVisibility() == View.VISIBLE) {
            if (root instanceof TextView) {
                texts.add(((TextView) root).getText().toString());
            }
            for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The texts of a list's items (its adapter's rows past the headers), each item's texts joined. */
    public static List<String> items(View root) {
        ListView list = (ListView) root;
        List<String> items = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            items.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
        }
        return items;
    }

    /** Inserts a task (its fields as JSON, user 1 its duty), opens my task list from the menu and the task's detail from it. */
    public static WorklogTaskDetailActivity openTask(String fields) throws Exception {
        state.insert("worklogtasks", JSONObject.parseObject("{\"Status\": 0, \"PrimaryTaskUser\": \"" + USER1 + "\", \"DutyIds\": [\"" + USER1
                + "\"], \"CopyIds\": [], \"BeginTime\": \"2026-12-01 09:00:00\", \"EndTime\": \"2026-12-31 18:00:00\", \"CommentNum\": 0, " + fields + "}"));
        Activity menu = Robolectric.setupActivity(Activity.class);
        menu.startActivity(AppIntents.createActionIntent("MyWorklogTaskActivity"));
        MyWorklogTaskActivity tasks = next(menu, MyWorklogTaskActivity.class);
        ListView listView = listIn(((WorklogTaskListFragment) tasks.getSupportFragmentManager().findFragmentById(R.id.fragmentLayout)).getView());
        int at = listView.getHeaderViewsCount() + items(listView).size() - 1;
        listView.performItemClick(null, at, at);
        return next(tasks, WorklogTaskDetailActivity.class);
    }

    public static final String USER1 = "a0000000-0000-0000-0000-000000000001";

    /** The first ListView under root, or null. */
    public static ListView listIn(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
