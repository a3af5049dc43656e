package com.tormerex.cloud.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.MapView;
import com.amap.api.services.core.PoiItem;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.SignInPointChooseActivity;
import com.tormerex.cloud.activity.SignInPointSearchActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.feed.PartSupport;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.cloud.wallet.JobSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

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
        Runnable pick = () -> {
            for (int i = 0; i < places.getChildCount(); i++) {
                if (PartSupport.texts(places.getChildAt(i)).contains("黄鹤楼")) {
                    places.getChildAt(i).performClick();
                }
            }
        };
        pick.run();
        // 回到我的位置 brings the map back to the phone's place
        assertEquals(List.of("回到我的位置"), JobSupport.words(choose.getWindow().getDecorView(), R.id.iv_refresh));
        choose.findViewById(R.id.iv_refresh).performClick();
        assertEquals(30.5446, ((MapView) choose.findViewById(R.id.mapView)).getMap().getCameraPosition().target.latitude, 1e-4);
        // the search's 清除 shows while a word is typed and empties the box
        choose.findViewById(R.id.searchView).performClick();
        SignInPointSearchActivity search = JobSupport.follow(choose, SignInPointSearchActivity.class);
        EditText input = search.findViewById(R.id.et_input);
        android.widget.TextView option = search.findViewById(R.id.tv_option);
        assertEquals("取消", option.getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.iv_clear).getVisibility());
        input.setText("黄鹤");
        assertEquals(List.of("清除"), JobSupport.words(search.getWindow().getDecorView(), R.id.iv_clear));
        search.findViewById(R.id.iv_clear).performClick();
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.iv_clear).getVisibility());
        // with the box empty again, 取消 closes the search
        JobSupport.touch(option);
        assertTrue(search.isFinishing());
        pick.run();
        choose.getHeadBar().findViewById(R.id.rightView).performClick();
        assertTrue(choose.isFinishing());
        PoiItem chosen = shadowOf(choose).getResultIntent().getParcelableExtra("poiItem");
        assertEquals("黄鹤楼", chosen.getTitle());
    }
}
