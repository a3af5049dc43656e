// Stand-in for the AMap SDK (com.amap.api), whose served jars need native libraries, GL and the AMap servers:
// converts between screen pixels and coordinates with the Web Mercator projection (256 px tiles) of the
// current camera; the camera target is the view's centre.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = 256 * Math.pow(2, camera.zoom);
        double x = worldX(camera.target.longitude) * scale + (point.x - width / 2.0);
        double y = worldY(camera.target.latitude) * scale + (point.y - height / 2.0);
        double lng = x / scale * 360 - 180;
        double n = Math.PI * (1 - 2 * y / scale);
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lng);
    }

    public Point toScreenLocation(LatLng latLng) {
        double scale = 256 * Math.pow(2, camera.zoom);
        double dx = (worldX(latLng.longitude) - worldX(camera.target.longitude)) * scale;
        double dy = (worldY(latLng.latitude) - worldY(camera.target.latitude)) * scale;
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    private static double worldX(double lng) {
        return (lng + 180) / 360;
    }

    private static double worldY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
