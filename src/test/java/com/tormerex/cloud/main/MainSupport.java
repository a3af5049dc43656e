package com.tormerex.cloud.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.fragment.HomeFragment;
import com.tormerex.cloud.start.StartSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** What the main screen's tests read off the screen: the texts a view shows, its lists' items included. */
final class MainSupport {

    /** Runs the main looper about steps x 70 ms (server answers and posted work). */
    static void idle(int steps) throws InterruptedException {
        int[] step = {0};
        StartSupport.idleUntil(() -> step[0]++ >= steps);
    }

    /** Logs in through the app and opens the main screen the way the login does, with its menus loaded. */
    static ActivityController<MainActivity> openMain() throws InterruptedException {
        return openMain("13800000001");
    }

    static ActivityController<MainActivity> openMain(String login) throws InterruptedException {
        StartSupport.logIn(login, "123456");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(30);
        return main;
    }

    /** Logs out and ends the core service as the end of the app's process would (its instance is static). */
    static void logOut() {
        StartSupport.stopServices();
        UserCache.clear();
    }

    /** The work tab. */
    static HomeFragment home(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                return (HomeFragment) fragment;
            }
        }
        throw new AssertionError("no work tab");
    }

    /** The class of the screen an intent starts: its component, or the manifest's filter for its action. */
    static String screenOf(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return info == null ? intent.getAction() : info.activityInfo.name;
    }

    /** The intent with which from started a screen of the given class (other started screens are passed over). */
    static Intent started(Activity from, Class<? extends Activity> screen) throws InterruptedException {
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
        return found[0];
    }

    /** Opens the screen the intent names, as the system would. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        T opened = Robolectric.buildActivity(screen, intent).setup().get();
        idle(10);
        return opened;
    }

    /** The shown TextView under root with exactly this text, or null. */
    static TextView withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup && !(root instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every text under root, with each list's items (built from its adapter) and each strip's bound items. */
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
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
