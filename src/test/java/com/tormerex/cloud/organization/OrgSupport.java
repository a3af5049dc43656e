package com.tormerex.cloud.organization;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.start.StartSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Logs in through the server stand-in and reads the directory's screens: their texts, lists included. */
public final class OrgSupport {

    /** Call from @BeforeClass. */
    public static void startServer() throws Exception {
        StartSupport.startServer();
    }

    /** Logs in as 张总 (the company's admin). */
    public static void logIn() throws InterruptedException {
        StartSupport.logIn("13800000001", "123456");
    }

    public static void logOut() {
        StartSupport.stopServices();
        UserCache.clear();
    }

    /** Runs the main looper until the screen shows the text (or about 10 s passed). */
    public static boolean waitFor(Activity screen, String text) throws InterruptedException {
        return StartSupport.idleUntil(() -> texts(screen.getWindow().getDecorView()).contains(text));
    }

    /** The next screen that from started, as the system resolves its intent. */
    public static Intent next(android.content.ContextWrapper from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next != null && next.getComponent() == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
            next.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        return next;
    }

    /** Opens the screen with a copy of the intent, as the system hands it over (extras parcelled). */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, parcelled(intent)).setup().get();
    }

    /** Hands the result of the screen that caller started with request back to caller, parcelled as the system does. */
    public static void back(Activity caller, Intent request, Activity screen) {
        shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), parcelled(shadowOf(screen).getResultIntent()));
    }

    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** Every shown text under root, with each list's items built from its adapter. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /** Taps the list row under root that shows the text, as a tap on the row itself does. */
    public static void tap(View root, String text) {
        if (root instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) root;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View item = list.getAdapter().getView(i, null, list);
                if (texts(item).contains(text)) {
                    list.performItemClick(item, i, list.getAdapter().getItemId(i));
                    return;
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tap(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** The list row under root (built from its adapter) that shows the text. */
    public static View row(View root, String text) {
        if (root instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) root;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View item = list.getAdapter().getView(i, null, list);
                if (texts(item).contains(text)) {
                    return item;
                }
            }
        } else if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    private OrgSupport() {}
}
