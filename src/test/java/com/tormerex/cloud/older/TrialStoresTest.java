package com.tormerex.cloud.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.AddTasteStoreActivity;
import com.tormerex.cloud.activity.MyTasteStoreActivity;
import com.tormerex.cloud.organization.OrgSupport;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** My trial stores (an older screen nothing opens; started as the system would): one is created, shown, then deleted. */
@RunWith(RobolectricTestRunner.class)
public class TrialStoresTest {

    @BeforeClass
    public static void server() throws Exception {
        OrgSupport.startServer();
    }

    @After
    public void logOut() {
        OrgSupport.logOut();
    }

    /** The view under root that shows the text, shown or not. */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aTrialStoreIsCreatedShownAndDeleted() throws Exception {
        OrgSupport.logIn();
        MyTasteStoreActivity stores = OrgSupport.open(MyTasteStoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyTasteStoreActivity.class));
        assertTrue(OrgSupport.waitFor(stores, "暂时还没有训练营"));

        stores.getHeadBar().findViewById(R.id.rightView).performClick();
        Intent request = shadowOf(stores).getNextStartedActivityForResult().intent;
        AddTasteStoreActivity add = OrgSupport.open(AddTasteStoreActivity.class, request);
        ((EditText) add.findViewById(R.id.nameView)).setText("新店训练营");
        ((EditText) add.findViewById(R.id.companyView)).setText("示范餐饮");
        ((EditText) add.findViewById(R.id.storeView)).setText("体验店");
        ((EditText) add.findViewById(R.id.limitView)).setText("20");
        add.getHeadBar().findViewById(R.id.rightView).performClick();
        assertTrue(StartSupport.idleUntil(add::isFinishing));
        State state = StartSupport.startServer().state();
        List<com.alibaba.fastjson.JSONObject> rows = state.where("tasteStores", "Name", "新店训练营");
        assertEquals(1, rows.size());
        assertEquals("体验店", rows.get(0).getString("ShowStoreName"));

        shadowOf(stores).receiveResult(request, shadowOf(add).getResultCode(), null);
        assertTrue(OrgSupport.waitFor(stores, "已有0人加入，培训会人员上限20人"));

        View row = OrgSupport.row(stores.findViewById(R.id.refreshLayout), "新店训练营");
        find(row, "删除").performClick();
        assertTrue(OrgSupport.waitFor(stores, "暂时还没有训练营"));
        assertTrue(state.where("tasteStores", "Name", "新店训练营").isEmpty());
    }
}
