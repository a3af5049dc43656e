package com.tormerex.cloud.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.SignInPointChooseActivity;
import com.tormerex.cloud.activity.WiFiChooseActivity;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.cloud.module.attendance.activity.AttendanceMainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The 设置 tab: an admin adds a clock-in place picked on the map and the store's Wi-Fi, and saves; the stand-in keeps them. */
@RunWith(RobolectricTestRunner.class)
public class LocationSettingTest {
    private static List<JSONObject> seeded;

    @BeforeClass
    public static void server() throws Exception {
        seeded = new ArrayList<>(AttendanceSupport.state().table("attendanceLocations"));
    }

    @After
    public void logOut() throws Exception {
        AttendanceSupport.state().table("attendanceLocations").clear();
        AttendanceSupport.state().table("attendanceLocations").addAll(seeded);
        AttendanceSupport.logOut();
    }

    @Test
    public void anAdminAddsAPlaceAndSaves() throws Exception {
        AttendanceMainActivity main = AttendanceSupport.openTab("13800000001", R.id.settingRadio);
        main.findViewById(R.id.addLocationLayout).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SignInPointChooseActivity.class.getName(), pick.getComponent().getClassName());
        // the map picker answers with the place chosen
        Intent picked = new Intent().putExtra("poiItem", new PoiItem("p1", new LatLonPoint(22.54, 113.95), "科技园店", "深圳市南山区科苑路8号"));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, picked);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // and the store's Wi-Fi, as the Wi-Fi chooser returns the network picked
        main.findViewById(R.id.addWifiLayout).performClick();
        Intent pickWifi = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(WiFiChooseActivity.class.getName(), pickWifi.getComponent().getClassName());
        ScanResult wifi = new ScanResult();
        wifi.SSID = "Store-5G";
        wifi.BSSID = "a4:5e:60:01:02:b3";
        ArrayList<ScanResult> wifis = new ArrayList<>();
        wifis.add(wifi);
        shadowOf(main).receiveResult(pickWifi, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("wifi", wifis));
        main.findViewById(R.id.button).performClick();
        AttendanceSupport.idle(20);

        List<JSONObject> places = AttendanceSupport.state().where("attendanceLocations", "TenantId", "f0000000-0000-0000-0000-000000000001");
        assertEquals(3, places.size());
        assertEquals("22.54,113.95", places.get(1).getString("gps"));
        assertEquals("500", places.get(1).getString("range"));
        assertEquals("a4:5e:60:01:02:b3", AttendanceSupport.state().find("attendanceLocations", "wifiname", "Store-5G").getString("wifimac"));
        GridView shown = ((android.view.View) main.findViewById(R.id.addLocationLayout).getParent()).findViewById(R.id.listView);
        assertTrue(AttendanceSupport.texts(shown.getAdapter().getView(1, null, shown)).contains("科技园店"));
        assertEquals(List.of("删除"), JobSupport.words(shown.getAdapter().getView(1, null, shown), R.id.iv_delete));
        GridView wifiList = main.findViewById(R.id.wifiListView);
        assertEquals(List.of("删除"), JobSupport.words(wifiList.getAdapter().getView(0, null, wifiList), R.id.iv_delete));
        shown.getAdapter().getView(1, null, shown).findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AttendanceSupport.idle(2);
        assertEquals(1, shown.getAdapter().getCount());
    }

    /** Two access points of the store's network share its name; deleting one keeps the other. */
    @Test
    public void deletingOneWifiKeepsItsNamesake() throws Exception {
        AttendanceMainActivity main = AttendanceSupport.openTab("13800000001", R.id.settingRadio);
        main.findViewById(R.id.addWifiLayout).performClick();
        Intent pickWifi = shadowOf(main).getNextStartedActivityForResult().intent;
        ArrayList<ScanResult> wifis = new ArrayList<>();
        for (String mac : new String[] {"a4:5e:60:01:02:b3", "a4:5e:60:01:02:b4"}) {
            ScanResult wifi = new ScanResult();
            wifi.SSID = "Store";
            wifi.BSSID = mac;
            wifis.add(wifi);
        }
        shadowOf(main).receiveResult(pickWifi, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("wifi", wifis));
        GridView wifiList = main.findViewById(R.id.wifiListView);
        wifiList.getAdapter().getView(wifiList.getAdapter().getCount() - 2, null, wifiList).findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AttendanceSupport.idle(2);
        main.findViewById(R.id.button).performClick();
        AttendanceSupport.idle(20);

        List<JSONObject> kept = AttendanceSupport.state().where("attendanceLocations", "wifiname", "Store");
        assertEquals(1, kept.size());
        assertEquals("a4:5e:60:01:02:b4", kept.get(0).getString("wifimac"));
    }

    /** With as many Wi-Fi picked as the store may still add, tapping a picked one takes it out of the picks. */
    @Test
    public void aPickedWifiIsTakenOutAtTheLimit() throws Exception {
        AttendanceMainActivity main = AttendanceSupport.openTab("13800000001", R.id.settingRadio);
        main.findViewById(R.id.addWifiLayout).performClick();
        Intent pickWifi = shadowOf(main).getNextStartedActivityForResult().intent;
        int max = pickWifi.getIntExtra("maxCount", 0);
        List<ScanResult> nearby = new ArrayList<>();
        for (int i = 0; i < max; i++) {
            ScanResult wifi = new ScanResult();
            wifi.SSID = "Store";
            wifi.BSSID = String.format("a4:5e:60:01:03:%02x", i);
            nearby.add(wifi);
        }
        shadowOf((WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setScanResults(nearby);
        WiFiChooseActivity chooser = Robolectric.buildActivity(WiFiChooseActivity.class, pickWifi).setup().get();
        AttendanceSupport.idle(2);
        ListView list = chooser.findViewById(R.id.listView);
        for (int i = 0; i < max; i++) {
            list.performItemClick(null, i, i);
        }
        list.performItemClick(null, 0, 0);
        chooser.findViewById(R.id.button).performClick();
        assertEquals(max - 1, shadowOf(chooser).getResultIntent().getParcelableArrayListExtra("wifi").size());
    }
}
