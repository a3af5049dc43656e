/*
 * Shows one fixed point on an AMap map. initMap reads the coordinate from the intent and
 * configures the MapView. Once the map is ready, onMapLoaded centres the camera on the point at
 * zoom 16 and drops a marker titled with the address extra. The lifecycle overrides forward each
 * activity state to the MapView.
 */
package com.tormerex.cloud.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;

/**
 * 地图位置展示
 */
public class LocationDisplayActivity extends BaseActivity implements AMap.OnMapLoadedListener {

    /**
     * Extra keys; they match the names LocationChooseActivity puts in its result intent.
     */
    private static String latitudeKey = "latitude";
    private static String longitudeKey = "longitude";
    private static String addressKey = "address";
    private MapView mapView;
    private AMap aMap;
    private LatLng latLng;

    protected void initMap(Bundle savedInstanceState) {
        getHeadBar().setTitleText("位置");
        // -100 is used for either value when its extra is missing.
        double latitude = getIntent().getDoubleExtra(latitudeKey, -100);
        double longitude = getIntent().getDoubleExtra(longitudeKey, -100);
//        隐私合规调整
        AMapLocationClient.updatePrivacyAgree(App.getInstance(), true);
        AMapLocationClient.updatePrivacyShow(App.getInstance(), true, true);
        mapView = (MapView) findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        aMap.setOnMapLoadedListener(this);
        // Kept until onMapLoaded, because the camera and marker are applied only after the map
        // finishes loading.
        latLng = new LatLng(latitude, longitude);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_location_layout);
        initMap(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        mapView = null;
    }

    @Override
    public void onMapLoaded() {
        // CameraPosition(target, zoom 16, tilt 0, bearing 0) gives a flat, north-up view centred
        // on the point.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 16, 0, 0)));
        MarkerOptions options = new MarkerOptions();
        // Anchor (0.5, 1) puts the bottom centre of the icon on the point, so the pin's tip marks
        // the location.
        options.position(latLng).title(getIntent().getStringExtra(addressKey)).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_location))).anchor(0.5f, 1);
        aMap.addMarker(options);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

}
