package com.tormerex.cloud.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.SignInPointChooseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.feed.PartSupport;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.Permissions;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map picker lists the places around the phone's location; a place tapped and confirmed goes back as poiItem. */
@RunWith(RobolectricTestRunner.class)
public class PointChooseTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void chooseAPlaceNearby() throws Exception {
        StartSupport.logIn("13800000003", "123456");
        shadowOf(App.getInstance()).grantPermissions(Permissions.locationPermissions);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.5446);
        here.setLongitude(114.3025);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        SignInPointChooseActivity choose = PartSupport.open(SignInPointChooseActivity.class,
                new Intent(App.getInstance(), SignInPointChooseActivity.class).putExtra("title", "选择考勤地点"));
        RecyclerView places = choose.findViewById(R.id.recyclerView);
        assertTrue(StartSupport.idleUntil(() -> places.getAdapter() != null && places.getAdapter().getItemCount() > 1));
        assertTrue(PartSupport.texts(places).toString(), PartSupport.texts(places).contains("黄鹤楼"));
        for (int i = 0; i < places.getChildCount(); i++) {
            if (PartSupport.texts(places.getChildAt(i)).contains("黄鹤楼")) {
                places.getChildAt(i).performClick();
            }
        }
        choose.getHeadBar().findViewById(R.id.rightView).performClick();
        assertTrue(choose.isFinishing());
        PoiItem chosen = shadowOf(choose).getResultIntent().getParcelableExtra("poiItem");
        assertEquals("黄鹤楼", chosen.getTitle());
    }
}
