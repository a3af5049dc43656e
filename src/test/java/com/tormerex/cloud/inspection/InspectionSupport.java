package com.tormerex.cloud.inspection;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tormerex.cloud.bean.Menu;
import com.tormerex.cloud.menu.MenuEntry;
import com.tormerex.cloud.R;
import com.tormerex.cloud.im.ChatSupport;
import com.tormerex.cloud.im.P2PMessageActivity;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.module.inspection.activity.InspectionHandlerActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionBySingleStoreActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionPageActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionMainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.AppIntents;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Opens the part's screens the way the app does and reads what they show. */
public final class InspectionSupport {

    /** Logs in and taps the menu with this key, as the menu grid does; returns the intent it started. */
    static Intent openMenu(String login, String menuKey) throws InterruptedException {
        StartSupport.logIn(login, "123456");
        MenuEntry.openMenu(RuntimeEnvironment.getApplication(), new Menu(null, menuKey));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void idle(int steps) throws InterruptedException {
        int[] step = {0};
        StartSupport.idleUntil(() -> step[0]++ >= steps);
    }

    /** The intent with which from (an activity or the application) started a screen of the given class. */
    static Intent started(ContextWrapper from, Class<? extends Activity> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        StartSupport.idleUntil(() -> {
            for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                ResolveInfo info = next.getComponent() != null ? null : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
                String name = info != null ? info.activityInfo.name : next.getComponent() != null ? next.getComponent().getClassName() : "";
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

    /** Opens the screen the caller started, as the system would. */
    static <T extends Activity> T open(ContextWrapper from, Class<T> screen) throws InterruptedException {
        T opened = Robolectric.buildActivity(screen, started(from, screen)).setup().get();
        idle(10);
        return opened;
    }

    /** Opens the screen the caller started for a result, lets use do its part, and hands its result back to the caller. */
    static <T extends Activity> T answer(Activity from, Class<T> screen, java.util.function.Consumer<T> use) throws InterruptedException {
        Intent intent = started(from, screen);
        T opened = Robolectric.buildActivity(screen, intent).setup().get();
        use.accept(opened);
        idle(3);
        shadowOf(from).receiveResult(intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        idle(3);
        return opened;
    }

    /** Idles until the screen shows this text; returns the view showing it. */
    static View shown(Activity screen, String text) throws InterruptedException {
        View[] found = new View[1];
        StartSupport.idleUntil(() -> (found[0] = withText(screen.getWindow().getDecorView(), text)) != null);
        if (found[0] == null) {
            throw new AssertionError(screen.getClass().getSimpleName() + " shows no " + text + ": " + texts(screen.getWindow().getDecorView()));
        }
        return found[0];
    }

    /** The shown view under root with exactly this text. */
    static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) root;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (withText(list.getAdapter().getView(i, null, list), text) != null) {
                    return list.getAdapter().getView(i, null, list);
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row of a list on the screen that shows this text, as a user taps it. */
    static void tapRow(Activity screen, String text) throws InterruptedException {
        shown(screen, text);
        List<View> views = new ArrayList<>();
        views.add(screen.getWindow().getDecorView());
        for (int v = 0; v < views.size(); v++) {
            if (views.get(v) instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) views.get(v);
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    if (withText(list.getAdapter().getView(i, null, list), text) != null) {
                        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                        idle(3);
                        return;
                    }
                }
            } else if (views.get(v) instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) views.get(v)).getChildCount(); i++) {
                    views.add(((ViewGroup) views.get(v)).getChildAt(i));
                }
            }
        }
    }

    /** Every shown text under root, a list's rows included. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        } else if (root instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) root;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                texts.addAll(texts(list.getAdapter().getView(i, null, list)));
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Taps the row (or button) that view lies in: its nearest ancestor that takes clicks. */
    static void tap(View view) throws InterruptedException {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle(3);
    }

    /** Logs in and opens the today tab through the menu, as a user does. */
    static QSCInspectionMainActivity openToday(String login) throws InterruptedException {
        InspectionHandlerActivity handler = Robolectric.buildActivity(InspectionHandlerActivity.class,
                openMenu(login, "QSCInspection")).setup().get();
        return open(handler, QSCInspectionMainActivity.class);
    }

    /** Takes out the store's inspection of today with this template, which an earlier class may have begun or completed. */
    public static void dropToday(com.tormerex.stub.server.State state, Object templateId, Object storeId) {
        state.table("inspectionReports").removeIf(r -> com.tormerex.stub.server.State.sameValue(r.get("TemplateId"), templateId)
                && com.tormerex.stub.server.State.sameValue(r.get("TenantId"), storeId) && com.tormerex.stub.server.State.today().equals(r.getString("Date")));
    }

    /** Opens a store's inspection from the today tab and its first point, as a user taps them. */
    public static QSCInspectionPageActivity openPage(String login, String store) throws InterruptedException {
        QSCInspectionMainActivity main = openToday(login);
        near(shown(main, store), R.id.arrowView).performClick();
        tap(shown(main, "开店检查表"));
        QSCInspectionBySingleStoreActivity points = open(main, QSCInspectionBySingleStoreActivity.class);
        shown(points, "后厨");
        ((GridView) points.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        QSCInspectionPageActivity page = open(points, QSCInspectionPageActivity.class);
        shown(page, "地面无水渍");
        return page;
    }

    /**
     * Logs in (the user before logs out, so the IM holds this login's chats) and taps the server's card with this
     * caption in the chat with its notice account: the screen it opens.
     */
    public static <T extends Activity> T card(String login, String caption, Class<T> screen) throws InterruptedException {
        ChatSupport.logInAs(login);
        P2PMessageActivity chat = Robolectric.buildActivity(P2PMessageActivity.class, AppIntents.createActionIntent("P2PMessageActivity")
                .putExtra("account", "kedududu").putExtra("customization", NIMTool.getCustomization())).setup().get();
        near(shown(chat, caption), com.netease.nim.uikit.R.id.nim_message_item_type_layout).performClick();
        return open(chat.getApplication(), screen);
    }

    /** The nearest ancestor of view (or view) holding a view with this id. */
    static View near(View view, int id) {
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }
}
