// Stand-in for the AMap SDK (com.amap.api), whose served jars need native libraries, GL and the AMap servers:
// reports the location that Android's LocationManager gives (last known fix of the GPS and/or network
// provider, by mode), with an address from the place list when asked; every interval until stopped, or once.
// The privacy calls are no-ops.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {

    public static final int ERROR_NO_PERMISSION = 12;
    public static final int ERROR_NO_FIX = 4;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new ArrayList<>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    private final Runnable tick = this::locate;

    public AMapLocationClient(Context context) throws Exception {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        main.removeCallbacks(tick);
        started = true;
        main.post(tick);
    }

    public void stopLocation() {
        started = false;
        main.removeCallbacks(tick);
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }

    private void locate() {
        if (!started) {
            return;
        }
        AMapLocation location = read();
        for (AMapLocationListener l : new ArrayList<>(listeners)) {
            l.onLocationChanged(location);
        }
        if (option.isOnceLocation()) {
            started = false;
        } else if (started) {
            main.postDelayed(tick, Math.max(1000, option.getInterval()));
        }
    }

    private AMapLocation read() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            if (manager != null) {
                if (option.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Hight_Accuracy) {
                    best = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
                if (best == null) {
                    best = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
        } catch (SecurityException e) {
            return failure(ERROR_NO_PERMISSION, "missing location permission");
        }
        if (best == null) {
            return failure(ERROR_NO_FIX, "no location fix");
        }
        AMapLocation location = new AMapLocation(best);
        location.setLocationType(LocationManager.GPS_PROVIDER.equals(best.getProvider())
                ? AMapLocation.LOCATION_TYPE_GPS : AMapLocation.LOCATION_TYPE_NETWORK);
        if (location.getTime() == 0) {
            location.setTime(System.currentTimeMillis());
        }
        if (option.isNeedAddress()) {
            Places.Place place = Places.nearest(location.getLatitude(), location.getLongitude(), Places.REGION_RADIUS_M);
            if (place != null) {
                location.setProvince(place.province);
                location.setCity(place.city);
                location.setDistrict(place.district);
                location.setStreet(place.street);
                location.setAddress(place.address);
                location.setPoiName(place.name);
                location.setAoiName(place.name);
            }
        }
        return location;
    }

    private AMapLocation failure(int code, String info) {
        AMapLocation location = new AMapLocation(LocationManager.NETWORK_PROVIDER);
        location.setErrorCode(code);
        location.setErrorInfo(info);
        return location;
    }
}
