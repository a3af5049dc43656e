package com.tormerex.cloud.instruction;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import java.util.function.BooleanSupplier;

/** The instruction, opinion and regulation tests' steps: log in, open a menu's screen, follow the screens it starts, read texts. */
public final class PartSupport {

    public static final String BOSS = "a0000000-0000-0000-0000-000000000001";
    public static final String MANAGER = "a0000000-0000-0000-0000-000000000002";

    public static State state() {
        try {
            return StartSupport.startServer().state();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in, opens the main screen and from it the screen the menu key opens, as its menu grid does. */
    public static <T extends Activity> T menu(String login, String name, String key, Class<T> screen) throws Exception {
        StartSupport.logIn(login, "123456");
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(controller);
        MainActivity main = controller.get();
        MenuEntry.openMenu(main, new Menu(name, key));
        return next(main, screen);
    }

    private static final List<org.robolectric.android.controller.ActivityController<?>> opened = new ArrayList<>();

    /** Closes the screens a test opened (the last first), then logs out. */
    public static void logOut() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen that already finished itself
            }
        }
        opened.clear();
        StartSupport.stopServices();
        UserCache.clear();
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        idle(() -> false, 15);
        return controller.get();
    }

    /** Opens the screen of this class that from (an activity or the application) started last, by class or action. */
    public static <T extends Activity> T next(android.content.Context from, Class<T> screen) throws InterruptedException {
        Intent found = null;
        List<String> seen = new ArrayList<>();
        for (Intent next; (next = shadowOf((android.content.ContextWrapper) from).getNextStartedActivity()) != null; ) {
            seen.add(next + " " + screenOf(next));
            if (screen.getName().equals(screenOf(next))) {
                found = next;
            }
        }
        if (found == null) {
            throw new AssertionError("no " + screen.getSimpleName() + " started: " + seen + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        return open(screen, found);
    }

    /** The class of the screen an intent starts: its component, or the manifest's filter for its action. */
    static String screenOf(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return info == null ? intent.getAction() : info.activityInfo.name;
    }

    /** Runs the looper (and started services) until done holds, at most about steps x 70 ms. */
    public static boolean idle(BooleanSupplier done, int steps) throws InterruptedException {
        int[] step = {0};
        StartSupport.idleUntil(() -> done.getAsBoolean() || step[0]++ >= steps);
        return done.getAsBoolean();
    }

    /** Taps the shown text: the nearest clickable view around it. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + texts(root));
        }
        while (!view.hasOnClickListeners()) {
            ViewParent parent = view.getParent();
            view = (View) parent;
        }
        view.performClick();
    }

    /** The first shown view of this type under root, depth first. */
    public static <T extends View> T first(View root, Class<T> type) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of the shown views under root, each list's rows built from its adapter. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root.getVisibility() == View.VISIBLE) {
            if (root instanceof TextView) {
                texts.add(((TextView) root).getText().toString());
            }
            if (root instanceof AdapterView) {
                Adapter adapter = ((AdapterView<?>) root).getAdapter();
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    texts.addAll(texts(adapter.getView(i, null, (ViewGroup) root)));
                }
                return texts;
            }
            if (root instanceof RecyclerView) {
                RecyclerView.Adapter adapter = ((RecyclerView) root).getAdapter();
                for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                    texts.addAll(texts(row((RecyclerView) root, i)));
                }
                return texts;
            }
            for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Row i of a strip, bound by its adapter (taps on it act as on the shown row). */
    @SuppressWarnings("unchecked")
    public static View row(RecyclerView strip, int i) {
        RecyclerView.Adapter adapter = strip.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(strip, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    public static List<String> texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }
}
