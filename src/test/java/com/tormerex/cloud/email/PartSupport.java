package com.tormerex.cloud.email;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.bean.Menu;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.menu.MenuEntry;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.stub.server.State;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What the email, mailbox, notice and news tests share: log in, open a menu's screen, follow started screens, read texts. */
public final class PartSupport {

    public static State state() throws Exception {
        return StartSupport.startServer().state();
    }

    public static void logIn(String phone) throws InterruptedException {
        StartSupport.logIn(phone, "123456");
    }

    public static void logOut() {
        StartSupport.stopServices();
        UserCache.clear();
    }

    public static void idle(int steps) throws InterruptedException {
        int[] step = {0};
        StartSupport.idleUntil(() -> step[0]++ >= steps);
    }

    /** Opens the screen the menu with this key opens, as the work tab's grid does. */
    public static <T extends Activity> T openMenu(String menuKey, Class<T> screen) throws InterruptedException {
        Menu menu = JSON.parseObject("{\"MenuKey\":\"" + menuKey + "\"}", Menu.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MenuEntry.openMenu(main, menu);
        return next(main, screen);
    }

    static String screenOf(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return info == null ? intent.getAction() : info.activityInfo.name;
    }

    /** The intent with which from started a screen of this class. */
    public static Intent started(Activity from, Class<? extends Activity> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        StartSupport.idleUntil(() -> {
            for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (screen.getName().equals(screenOf(next))) {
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

    public static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        T opened = Robolectric.buildActivity(screen, intent).setup().get();
        idle(15);
        return opened;
    }

    /** The screen that from started, opened. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
        return open(screen, started(from, screen));
    }

    /** The first view of this type under root. */
    /** Types the word into a search screen's box, commits it and returns which of these texts its list shows. */
    public static List<String> searched(Activity search, String word, List<String> among) throws InterruptedException {
        ((EditText) search.findViewById(R.id.searchInputView)).setText(word);
        search.findViewById(R.id.searchCommitView).performClick();
        idle(15);
        List<String> shown = texts(find(search.getWindow().getDecorView(), ListView.class));
        shown.retainAll(among);
        return shown;
    }

    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Every text shown under root, with each list's items built from its adapter. */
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
