package com.tormerex.cloud.exam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.Menu;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.menu.MenuEntry;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.stub.server.State;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Exam tests: log in, open the exam menu as the grid does, follow the screens the app starts. */
final class ExamSupport {

    /** The exams the tests made, taken out again at logout (the server is shared by all tests). */
    private static final List<String> made = new ArrayList<>();

    static State state() throws Exception {
        return StartSupport.startServer().state();
    }

    /** An exam under way for an hour from a minute ago: examiner 李经理, takers 张总 and 赵小二, the paper's questions as given. */
    static JSONObject examUnderWay(String name, String questions) throws Exception {
        return exam(name, questions, -60_000);
    }

    /** The same exam, starting this many ms from now and lasting 61 minutes. */
    static JSONObject exam(String name, String questions, long startsIn) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        JSONObject exam = JSON.parseObject("{\"PapersId\":\"p-" + name + "\",\"CreatorId\":\"a0000000-0000-0000-0000-000000000002\","
                + "\"MainExaminer\":[{\"userId\":\"a0000000-0000-0000-0000-000000000002\",\"userName\":\"李经理\"}],"
                + "\"ExecutorIds\":[{\"userId\":\"a0000000-0000-0000-0000-000000000001\",\"userName\":\"张总\"},"
                + "{\"userId\":\"a0000000-0000-0000-0000-000000000004\",\"userName\":\"赵小二\"}],"
                + "\"ExecutorDescription\":\"张总、赵小二\",\"ExecutorMainExaminer\":\"李经理\",\"PassLine\":60,\"FullScore\":100,\"IsShowAns\":1,\"IsAnalysis\":1,\"RelationType\":-1,\"ExactLength\":60}");
        exam.put("Id", State.newId());
        exam.put("ExamName", name);
        exam.put("StartTime", format.format(new Date(now + startsIn)));
        exam.put("EndTime", format.format(new Date(now + startsIn + 3_660_000)));
        exam.put("Questions", JSON.parseArray(questions));
        made.add(exam.getString("Id"));
        return state().insert("exams", exam);
    }

    /** Logs in and opens the menu's entry screen the way the work tab's grid does. */
    static void openMenu(String phone, String menuKey) throws Exception {
        StartSupport.logIn(phone, "123456");
        MenuEntry.openMenu(Robolectric.setupActivity(Activity.class), JSON.parseObject("{\"MenuKey\":\"" + menuKey + "\"}", Menu.class));
    }

    /** Opens the next screen of this class that the app started (other started screens are passed over). */
    static <T extends Activity> T next(Class<T> screen) throws InterruptedException {
        return open(screen).get();
    }

    /** The same, with its controller, for a test that takes the screen through its lifecycle. */
    static <T extends Activity> ActivityController<T> open(Class<T> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        StartSupport.idleUntil(() -> {
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                        : App.getInstance().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
                if (screen.getName().equals(name)) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        if (found[0] == null) {
            throw new AssertionError("no " + screen.getSimpleName() + " started");
        }
        ActivityController<T> opened = Robolectric.buildActivity(screen, found[0]).setup();
        idle(20);
        if (opened.get().isFinishing()) {  // one that hands over and finishes is destroyed, as the system does
            opened.pause().stop().destroy();
        }
        return opened;
    }

    /** Runs the main looper about steps x 70 ms (server answers and posted work). */
    static void idle(int steps) throws InterruptedException {
        int[] step = {0};
        StartSupport.idleUntil(() -> step[0]++ >= steps);
    }

    /** Confirms the dialog shown last. */
    static void confirm() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(20);
    }

    static void logOut() throws Exception {
        state().table("exams").removeIf(exam -> made.contains(exam.getString("Id")));
        state().table("examResults").removeIf(sitting -> made.contains(sitting.getString("ExaminationId")));
        StartSupport.stopServices();
        UserCache.clear();
    }

    /** The shown view under root with exactly this text (lists' rows as the adapter builds them), or null. */
    static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) root).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                TextView found = find(adapter.getView(i, null, (AdapterView<?>) root), text);
                if (found != null) {
                    return found;
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of this type under root (depth first), or null. */
    static <V extends View> V first(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            V found = first(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Every shown text under root, with each list's rows built from its adapter. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                collect(adapter.getView(i, null, (AdapterView<?>) view), texts);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
