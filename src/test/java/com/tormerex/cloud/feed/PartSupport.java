package com.tormerex.cloud.feed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.start.StartSupport;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What the feed, me, cloud-file and tool tests share: the main screen, screens opened from intents, texts shown. */
public final class PartSupport {

    /** Runs the main looper about steps x 70 ms (server answers and posted work). */
    public static void idle(int steps) throws InterruptedException {
        int[] step = {0};
        StartSupport.idleUntil(() -> step[0]++ >= steps);
    }

    /** Logs in as the user and opens the main screen the way the login does, on the tab with this foot-bar id. */
    public static MainActivity openMain(String login, int tab) throws InterruptedException {
        StartSupport.logIn(login, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tab).performClick();
        idle(20);
        return main;
    }

    /** Logs out and ends the services, as the end of the app's process would. */
    public static void logOut() {
        StartSupport.stopServices();
        UserCache.clear();
    }

    /** The screen's shown tab (the fragment not hidden). */
    public static Fragment shownTab(androidx.fragment.app.FragmentActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        throw new AssertionError("no tab shown");
    }

    /** The intent with which from started a screen of the given class (by component or by the manifest's action). */
    public static Intent started(Activity from, Class<? extends Activity> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        StartSupport.idleUntil(() -> {
            for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                ResolveInfo info = from.getPackageManager().resolveActivity(next, 0);
                String name = next.getComponent() != null ? next.getComponent().getClassName() : info == null ? null : info.activityInfo.name;
                if (screen.getName().equals(name)) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        if (found[0] == null) {
            throw new AssertionError("no " + screen.getSimpleName() + " started");
        }
        return found[0];
    }

    /** Opens the screen the intent names, as the system would. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        T opened = Robolectric.buildActivity(screen, intent).setup().get();
        idle(10);
        return opened;
    }

    /** Answers the screen of the given class that from started for a result, as that screen would (RESULT_OK with data). */
    public static Intent answer(Activity from, Class<? extends Activity> screen, Intent data) throws InterruptedException {
        Intent request = started(from, screen);
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, data);
        idle(5);
        return request;
    }

    /** Hands a finished screen's result back to the screen that started it with request. */
    public static void handBack(Activity from, Intent request, Activity finished) throws InterruptedException {
        shadowOf(from).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle(5);
    }

    /** Taps item which of the latest dialog's list. */
    public static void choose(int which) {
        ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, which, which);
    }

    /** Presses a button of the latest dialog. */
    public static void confirm(int which) {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which == 0 ? DialogInterface.BUTTON_POSITIVE : which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row view that shows text in the list, built by its adapter. */
    public static View row(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).toString().contains(text)) {
                return row;
            }
        }
        throw new AssertionError(text + " not in the list");
    }

    /** Clicks each view under view that shows exactly text (a TextView, or the row that holds it when clickParent). */
    public static void clickText(View view, String text, boolean clickParent) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            (clickParent ? (View) view.getParent() : view).performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            clickText(((ViewGroup) view).getChildAt(i), text, clickParent);
        }
    }

    /** The first view of the type under the latest dialog. */
    public static <T extends View> T inDialog(Class<T> type) {
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type);
    }

    /** The first view of the type under view. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Every text under root, with each list's items (built from its adapter). */
    public static List<String> texts(View root) {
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
            AdapterView<?> list = (AdapterView<?>) view;
            Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                collect(adapter.getView(i, null, list), texts);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
