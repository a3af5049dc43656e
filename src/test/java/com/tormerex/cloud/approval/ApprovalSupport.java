package com.tormerex.cloud.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.SignMainActivity;
import com.tormerex.cloud.bean.Menu;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.menu.MenuEntry;
import com.tormerex.cloud.module.approval.activity.ApprovalDetailActivity;
import com.tormerex.cloud.module.approval.activity.ApprovalMainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.view.WordImageView;
import com.tormerex.stub.server.State;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The approval tests' steps: log in, open the approval home from its menu, follow the screens it starts. */
public final class ApprovalSupport {

    static final String BOSS = "a0000000-0000-0000-0000-000000000001";
    static final String MANAGER = "a0000000-0000-0000-0000-000000000002";

    static State state() {
        try {
            return StartSupport.startServer().state();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in and opens the approval home the way the menu key "Approval" does. */
    static ApprovalMainActivity home(String login) throws Exception {
        StartSupport.logIn(login, "123456");
        MenuEntry.openMenu(RuntimeEnvironment.getApplication(), new Menu("审批", "Approval"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return open(ApprovalMainActivity.class, intent);
    }

    static void logOut() {
        StartSupport.stopServices();
        UserCache.clear();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        T opened = Robolectric.buildActivity(screen, intent).setup().get();
        idle(() -> false, 15);
        return opened;
    }

    /** Opens the screen of this class that from started last. */
    static <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
        Intent found = null;
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        if (found == null) {
            throw new AssertionError("no " + screen.getSimpleName() + " started");
        }
        return open(screen, found);
    }

    /** Runs the looper (and started services) until done holds, at most about steps x 70 ms. */
    static boolean idle(java.util.function.BooleanSupplier done, int steps) throws InterruptedException {
        int[] step = {0};
        StartSupport.idleUntil(() -> done.getAsBoolean() || step[0]++ >= steps);
        return done.getAsBoolean();
    }

    /** Taps the shown text: the nearest clickable view around it. */
    static void tap(View root, String text) {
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

    static TextView find(View root, String text) {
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
    static List<String> texts(View root) {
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
            for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    static List<String> texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    /** The words of the screen's picture, camera and file buttons, each of which shows a picture of its own. */
    static List<String> attachWords(Activity screen) {
        List<String> words = new ArrayList<>();
        Set<Integer> pictures = new HashSet<>();
        for (int id : new int[] {R.id.addImage, R.id.addCamera, R.id.addFile}) {
            WordImageView button = screen.findViewById(id);
            words.add(button.getText().toString());
            pictures.add(shadowOf(button.getDrawable()).getCreatedFromResId());
        }
        assertEquals(words + " share a picture", 3, pictures.size());
        return words;
    }

    /** The stored approval whose fields hold this text, or null. */
    static JSONObject approval(String text) {
        for (JSONObject row : state().table("approvals")) {
            if (row.getString("Fields").contains(text)) {
                return row;
            }
        }
        return null;
    }

    /** Stores an approval 李经理 sent with this text: 张总 approves first, then 李经理's finance node. */
    static JSONObject waiting(String text) {
        JSONObject approval = com.alibaba.fastjson.JSON.parseObject("{\"TemplateId\":\"t1000000-0000-0000-0000-000000000003\","
                + "\"Name\":\"李经理的通用审批\",\"CreatorId\":\"" + MANAGER + "\",\"Status\":1,\"Step\":0,"
                + "\"Flow\":[{\"NodeId\":\"n31\",\"NodeName\":\"主管审批\",\"AdditionsApprover\":1,\"UserId\":\"" + BOSS + "\"},"
                + "{\"NodeId\":\"n32\",\"NodeName\":\"财务审批\",\"UserId\":\"" + MANAGER + "\"}],"
                + "\"Fields\":[{\"requestItemId\":\"i31\",\"value\":\"" + text + "\"},{\"requestItemId\":\"i32\",\"value\":\"3000\"}],"
                + "\"ApproverIds\":[\"" + BOSS + "\"],\"ApprovedBy\":[],\"CopyTo\":[],\"Replies\":[],\"MarkedBy\":[],"
                + "\"DeletedBy\":[],\"CreateTime\":\"2024-05-01 09:00:00\"}");
        return state().insert("approvals", approval);
    }

    /** The reply row of the detail's flow that shows this text. */
    static View replyRow(ApprovalDetailActivity detail, String text) {
        View row = find(detail.findViewById(R.id.treeView), text);
        while (row.findViewById(R.id.imageGridView) == null) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Agrees on the detail, signing with a drawn picture. */
    public static void agree(ApprovalDetailActivity detail) throws Exception {
        // the screen 同意 starts, not one an earlier step started
        shadowOf(detail).clearNextStartedActivities();
        detail.findViewById(R.id.agreeView).performClick();
        Intent sign = null;
        for (ShadowActivity.IntentForResult next; (next = shadowOf(detail).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.getComponent() != null && SignMainActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                sign = next.intent;
            }
        }
        assertNotNull("no signature screen after 同意", sign);
        File signature = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sign.png");
        try (FileOutputStream out = new FileOutputStream(signature)) {
            android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(detail).receiveResult(sign, Activity.RESULT_OK, new Intent().putExtra("path", signature.getPath()));
    }
}
