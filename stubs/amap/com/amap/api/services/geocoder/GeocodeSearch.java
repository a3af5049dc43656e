// Stand-in for the AMap SDK (com.amap.api), whose served jars need native libraries, GL and the AMap servers:
// reverse geocoding against the place list (Places): the region (province, city, district, township) comes
// from the nearest place within 50 km; the formatted address is the nearest place's own address when it lies
// within the query radius, else the region's names joined. The answer comes on the main looper with code 1000.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) throws AMapException {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final RegeocodeResult result = new RegeocodeResult(query, lookUp(query));
        main.post(() -> {
            if (listener != null) {
                listener.onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private static RegeocodeAddress lookUp(RegeocodeQuery query) {
        LatLonPoint p = query.getPoint();
        Places.Place region = Places.nearest(p.getLatitude(), p.getLongitude(), Places.REGION_RADIUS_M);
        if (region == null) {
            return null;
        }
        boolean near = region.distanceTo(p.getLatitude(), p.getLongitude()) <= query.getRadius();
        String format = near ? region.address : region.province + region.city + region.district + region.township;
        return new RegeocodeAddress(format, region.province, region.city, region.district, region.township, near ? region.name : "");
    }
}
