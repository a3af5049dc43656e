/*
 * Map screen where the user pans to a spot and confirms it. The header's right button converts the
 * map view's centre pixel to a coordinate and reverse-geocodes it with AMap's GeocodeSearch; on
 * success it returns that coordinate and an address through setResult and closes. Once location
 * permission is granted, the my-location layer is turned on and each location update moves the
 * camera there. The MapView is driven through the activity's lifecycle callbacks.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.core.toast.ToastUtil;

import java.util.List;

/**
 * 地图选址
 */
public class LocationChooseActivity extends BaseActivity implements AMap.OnMapLoadedListener, AMap.OnMyLocationChangeListener, GeocodeSearch.OnGeocodeSearchListener {

    AMap aMap;
    private MapView mapView;
    /**
     * Coordinate under the centre of the map view when the user confirms; set just before the
     * geocode request and read by returnResult.
     */
    private LatLng centerLatLng;

    /**
     * Called only after a successful reverse geocode, so address is already set; the coordinate is
     * sent both as a LatLng and as two separate doubles.
     */
    private void returnResult() {
        Intent result = new Intent();
        result.putExtra("LatLng", centerLatLng);
        result.putExtra("longitude", centerLatLng.longitude);
        result.putExtra("latitude", centerLatLng.latitude);
        result.putExtra("address", address);
        setResult(RESULT_OK, result);
        destroyCurrentActivity();
    }

    private GeocodeSearch geocodeSearch;
    /**
     * Formatted address with 附近 appended, filled in by onRegeocodeSearched.
     */
    private String address;

    /**
     * Creates the GeocodeSearch on first use and starts an asynchronous lookup, whose answer
     * arrives in onRegeocodeSearched.
     */
    private void regeocodeAt(LatLng gaodePoint) {
        if (geocodeSearch == null) {
            try {
                geocodeSearch = new GeocodeSearch(this);
                geocodeSearch.setOnGeocodeSearchListener(this);
            } catch (AMapException e) {
                e.printStackTrace();
            }
        }
        if (geocodeSearch != null) {
            showMyDialog();
            // 第一个参数表示一个Latlng，第二个参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(gaodePoint.latitude, gaodePoint.longitude), 200, GeocodeSearch.AMAP);
            geocodeSearch.getFromLocationAsyn(query);
        } else {
            // If the searcher could not be built, the callback is called directly with a null
            // result, which shows the failure toast.
            onRegeocodeSearched(null, 0);
        }
    }

    protected void initMap(Bundle savedInstanceState) {
        getHeadBar().setTitleText("选择位置");
        String rightText = getIntent().getStringExtra("rightText");
        getHeadBar().setRightText(TextUtils.isEmpty(rightText) ? "确定" : rightText);
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Takes the pixel at the middle of the map view, e.g. (540, 800) for a 1080 by
                // 1600 view, and asks the map projection which coordinate lies under it.
                centerLatLng = aMap.getProjection().fromScreenLocation(new Point(mapView.getWidth() / 2, mapView.getHeight() / 2));
                regeocodeAt(centerLatLng);
            }
        });
//        隐私合规调整
        AMapLocationClient.updatePrivacyAgree(App.getInstance(), true);
        // Privacy consent is reported to the AMap SDK before the MapView is created and used.
        AMapLocationClient.updatePrivacyShow(App.getInstance(), true, true);
        mapView = (MapView) findViewById(R.id.mapView);
        // MapView must receive onCreate with the saved state; onResume, onPause,
        // onSaveInstanceState and onDestroy below forward the rest of the lifecycle.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        MyLocationStyle style = new MyLocationStyle();
        style.myLocationIcon(BitmapDescriptorFactory.fromAsset("location_map_gps_locked.png"));
        style.radiusFillColor(mContext.getResources().getColor(R.color.defaultHalfAlphaBlue));
        style.strokeColor(mContext.getResources().getColor(R.color.defaultAlphaBlue));
        style.strokeWidth(1);
        style.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        aMap.setMyLocationStyle(style);
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setMyLocationButtonEnabled(true);
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMyLocationChangeListener(this);
        // Denial closes the screen; a grant turns on the my-location layer, whose updates arrive
        // in onMyLocationChange.
        requestPermission(100, Permissions.locationPermissions, "位置选择需要使用定位权限，请授予定位权限", new SimplePermissionHandler() {
            @Override
            protected void onRequestDenied(List<String> deniedPermissions, int requestCode) {
                ToastUtil.show("没有授予定位权限 无法获取您的位置");
                destroyCurrentActivity();
            }

            @Override
            protected void onRequestSuccess(int requestCode) {
                super.onRequestSuccess(requestCode);
                aMap.setMyLocationEnabled(true);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_location_layout);
        initMap(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        mapView = null;
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int code) {
    }

    @Override
    public void onMapLoaded() {
        LogManager.debug("demouser onMapLoaded");
        // Sets zoom level 16 once the map has loaded.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16.0f));
    }

    @Override
    public void onMyLocationChange(Location location) {
        LogManager.debug("demouser onMyLocationChange " + location);
        if (location != null) {
            // Each update recentres the map on the device, so the spot under the centre starts at
            // the user's position.
            aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int code) {
        closeMyDialog();
        // Success needs the success code plus a non-null result, address and formatted string;
        // otherwise a toast is shown and the screen stays open so the user can confirm again.
        if (code == AMapException.CODE_AMAP_SUCCESS && result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
            address = result.getRegeocodeAddress().getFormatAddress() + "附近";
            returnResult();
        } else {
            ToastUtil.show("获取位置信息失败");
        }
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
