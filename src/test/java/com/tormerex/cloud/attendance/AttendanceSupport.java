package com.tormerex.cloud.attendance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.Menu;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.menu.MenuEntry;
import com.tormerex.cloud.module.attendance.activity.AttendanceHandlerActivity;
import com.tormerex.cloud.module.attendance.activity.AttendanceMainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.stub.server.State;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Attendance and sign-in tests: log in, tap a menu as the grid does, follow the screens the app starts. */
public final class AttendanceSupport {

    public static State state() throws Exception {
        return StartSupport.startServer().state();
    }

    /** Logs in and opens the menu's entry screen the way the work tab's grid does. */
    public static <T extends Activity> T openMenu(String phone, String menuKey, Class<T> entry) throws Exception {
        StartSupport.logIn(phone, "123456");
        Menu menu = JSON.parseObject("{\"MenuKey\":\"" + menuKey + "\"}", Menu.class);
        MenuEntry.openMenu(Robolectric.setupActivity(Activity.class), menu);
        return next(entry);
    }

    /** Logs in and opens attendance at the tab of this radio button, loaded. */
    public static AttendanceMainActivity openTab(String phone, int radio) throws Exception {
        openMenu(phone, "Attendance", AttendanceHandlerActivity.class);
        AttendanceMainActivity main = next(AttendanceMainActivity.class);
        main.findViewById(radio).performClick();
        idle(20);
        return main;
    }

    /** Opens the next screen of this class that the app started (other started screens are passed over). */
    public static <T extends Activity> T next(Class<T> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        StartSupport.idleUntil(() -> {
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                ResolveInfo info = intent.getComponent() != null ? null : App.getInstance().getPackageManager().resolveActivity(intent, 0);
                String name = info != null ? info.activityInfo.name : intent.getComponent() == null ? "" : intent.getComponent().getClassName();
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
        T opened = Robolectric.buildActivity(screen, found[0]).setup().get();
        idle(20);
        return opened;
    }

    /** Runs the main looper about steps x 70 ms (server answers and posted work). */
    public static void idle(int steps) throws InterruptedException {
        int[] step = {0};
        StartSupport.idleUntil(() -> step[0]++ >= steps);
    }

    public static void logOut() {
        StartSupport.stopServices();
        UserCache.clear();
    }

    /** The first view of this type under root, or null. */
    public static <V extends View> V first(View root, Class<V> type) {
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

    /** Every shown text under root, with each list's items built from its adapter. */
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
