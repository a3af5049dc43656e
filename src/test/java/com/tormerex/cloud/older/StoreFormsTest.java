package com.tormerex.cloud.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.KDTenantExtInfoActivity;
import com.tormerex.cloud.organization.OrgSupport;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The store's information forms (opened by its action name, as a store-info message does): a group is edited and saved, its picture with it. */
@RunWith(RobolectricTestRunner.class)
public class StoreFormsTest {

    private static final String HQ = "f0000000-0000-0000-0000-000000000001";

    @BeforeClass
    public static void server() throws Exception {
        OrgSupport.startServer();
    }

    @After
    public void logOut() throws Exception {
        OrgSupport.logOut();
        StartSupport.startServer().state().table("storeFormValues").removeIf(row -> State.sameValue(row.get("TenantId"), HQ));
        StartSupport.startServer().state().table("storeFormItems").removeIf(row -> "门头照片".equals(row.get("Name")));
    }

    private static RecyclerView.ViewHolder group(KDTenantExtInfoActivity screen) {
        ShadowLooper.idleMainLooper();
        return ((RecyclerView) screen.findViewById(R.id.groupListView)).findViewHolderForAdapterPosition(0);
    }

    private static EditText field(KDTenantExtInfoActivity screen, int index) {
        RecyclerView items = group(screen).itemView.findViewById(R.id.recyclerView);
        return items.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.editView);
    }

    @Test
    public void aGroupOfTheStoreInformationIsEditedAndSaved() throws Exception {
        State state = StartSupport.startServer().state();
        state.insert("storeFormItems", JSONObject.parseObject("{\"ItemId\": \"s1000000-0000-0000-0000-000000000009\", \"CompanyId\": \"c0000000-0000-0000-0000-000000000001\","
                + " \"GroupId\": 1, \"GroupName\": \"基本信息\", \"Name\": \"门头照片\", \"Type\": 10, \"IsMust\": false}"));
        OrgSupport.logIn();
        KDTenantExtInfoActivity screen = OrgSupport.open(KDTenantExtInfoActivity.class,
                new Intent("com.tormerex.cloud.action.KDTenantExtInfoActivity").setClass(
                        org.robolectric.RuntimeEnvironment.getApplication(), KDTenantExtInfoActivity.class));
        assertTrue(OrgSupport.waitFor(screen, "基本信息"));

        group(screen).itemView.findViewById(R.id.modifyView).performClick();
        field(screen, 1).setText("027-88886666");
        group(screen).itemView.findViewById(R.id.okView).performClick();
        assertEquals("请填写营业面积项", ShadowToast.getTextOfLatestToast());
        assertTrue(state.where("storeFormValues", "TenantId", HQ).isEmpty());

        field(screen, 0).setText("120平方米");
        // 门头照片 from the album
        File photo = StartSupport.picture(screen, "front.png");
        RecyclerView items = group(screen).itemView.findViewById(R.id.recyclerView);
        items.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.valueView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        group(screen).itemView.findViewById(R.id.okView).performClick();
        assertTrue(StartSupport.idleUntil(() -> "保存成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertEquals("120平方米", state.find("storeFormValues", "ItemId", "s1000000-0000-0000-0000-000000000001").getString("Value"));
        assertEquals("027-88886666", state.find("storeFormValues", "ItemId", "s1000000-0000-0000-0000-000000000002").getString("Value"));

        // opened again, the picture shows from its address on the server
        KDTenantExtInfoActivity again = OrgSupport.open(KDTenantExtInfoActivity.class, new Intent("com.tormerex.cloud.action.KDTenantExtInfoActivity")
                .setClass(org.robolectric.RuntimeEnvironment.getApplication(), KDTenantExtInfoActivity.class));
        assertTrue(OrgSupport.waitFor(again, "门头照片"));
        ((RecyclerView) group(again).itemView.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imageView).performClick();
        String url = shadowOf(again).getNextStartedActivity().getStringArrayListExtra("imagePaths").get(0);
        StartSupport.servesItsUpload(url);
    }
}
