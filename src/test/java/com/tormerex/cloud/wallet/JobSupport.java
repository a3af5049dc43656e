package com.tormerex.cloud.wallet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.bean.Menu;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.menu.MenuEntry;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.view.WordImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The wallet, performance and personnel tests' steps: log in, open a menu from the main screen, follow started screens, read texts. */
public final class JobSupport {

    /** Runs the main looper about steps x 70 ms (server answers and posted work). */
    public static void idle(int steps) throws InterruptedException {
        int[] step = {0};
        StartSupport.idleUntil(() -> step[0]++ >= steps);
    }

    /** True where view is there and lies wholly within the window. */
    public static boolean inWindow(View view) {
        Rect seen = new Rect();
        return view != null && view.getGlobalVisibleRect(seen) && seen.height() == view.getHeight();
    }

    /** The words the icon buttons of these ids under root read (each must be a WordImageView). */
    public static List<String> words(View root, int... ids) {
        List<String> words = new ArrayList<>();
        for (int id : ids) {
            words.add(((WordImageView) root.findViewById(id)).getText().toString());
        }
        return words;
    }

    /** A finger's tap on view, which must lie wholly within the window: it goes to whatever takes touches there. */
    public static void touch(View view) throws InterruptedException {
        Rect seen = new Rect();
        assertTrue(view + " outside the window", view.getGlobalVisibleRect(seen) && seen.height() == view.getHeight());
        tapAt(view, seen.exactCenterX(), seen.exactCenterY());
    }

    /** A finger's tap at (x, y) within view, which must lie wholly within the window: a spot the view draws itself (as a calendar's day), drawn first as the screen shows it. */
    public static void touch(View view, float x, float y) throws InterruptedException {
        int[] at = new int[2];
        assertTrue(view + " outside the window", inWindow(view));
        view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        view.getLocationInWindow(at);
        tapAt(view, at[0] + x, at[1] + y);
    }

    private static void tapAt(View view, float x, float y) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle(3);
    }

    /** Logs in as the user with this phone number, opens the main screen and taps the menu with this key. */
    public static MainActivity openMenu(String phone, String menuKey) throws InterruptedException {
        StartSupport.logIn(phone, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(20);
        MenuEntry.openMenu(main, new Menu(MenuEntry.find(menuKey).getMenuName(), menuKey));
        return main;
    }

    /** Logs in as the administrator and opens personnel, which lands on its manage tab. */
    public static Activity openPersonnelManage() throws InterruptedException {
        Activity handler = follow(openMenu("13800000001", "Personnel"), com.tormerex.cloud.module.personnel.activity.PersonnelHandlerActivity.class);
        return follow(handler, com.tormerex.cloud.module.personnel.activity.PersonnelMainActivity.class);
    }

    public static void logOut() {
        StartSupport.stopServices();
        UserCache.clear();
    }

    /** The intent with which from started a screen of the given class (its component or its action's filter). */
    public static Intent started(Activity from, Class<? extends Activity> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        StartSupport.idleUntil(() -> {
            for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
                String name = next.getComponent() != null ? next.getComponent().getClassName() : info == null ? "" : info.activityInfo.name;
                if (screen.getName().equals(name)) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        if (found[0] == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no " + screen.getSimpleName());
        }
        return found[0];
    }

    /** The screen from started of the given class, opened as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) throws InterruptedException {
        Intent[] found = {started(from, screen)};
        ActivityController<T> opened = Robolectric.buildActivity(screen, found[0]).setup();
        CONTROLLERS.put(opened.get(), opened);
        STARTED_BY.put(opened.get(), found[0]);
        idle(15);
        return opened.get();
    }

    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();
    private static final Map<Activity, Intent> STARTED_BY = new HashMap<>();

    /** Hands the result of the screen opened from the caller back to it and brings it to the front again, as the system does. */
    public static void returnTo(Activity from, Activity finished) throws InterruptedException {
        shadowOf(from).receiveResult(STARTED_BY.get(finished), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        CONTROLLERS.get(from).pause().resume();
        idle(15);
    }

    /** Every shown text under root, each list's items (built from its adapter) included. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /** Clicks the shown TextView under root with exactly this text; false when there is none. */
    public static boolean clickText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Clicks the nearest view with a click listener around the shown text (a list cell's label); false when there is none. */
    public static boolean tap(View root, String text) {
        View found = root.getVisibility() != View.VISIBLE ? null
                : root instanceof TextView && text.equals(((TextView) root).getText().toString()) ? root : null;
        for (int i = 0; found == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (tap(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        while (found != null && !found.hasOnClickListeners()) {
            found = found.getParent() instanceof View ? (View) found.getParent() : null;
        }
        return found != null && found.performClick();
    }

    public static List<String> texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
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
        } else if (view instanceof RecyclerView) {
            RecyclerView strip = (RecyclerView) view;
            RecyclerView.Adapter adapter = strip.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(strip, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                collect(holder.itemView, texts);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
