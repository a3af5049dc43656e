package com.tormerex.cloud.worklog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.cache.UserCache;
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
