// Stand-in for the AMap SDK (com.amap.api), whose served jars need native libraries, GL and the AMap servers:
// makes marker images.
package com.amap.api.maps.model;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }

    /** An image from the app's assets; without it the descriptor holds no bitmap. */
    public static BitmapDescriptor fromAsset(String assetName) {
        Application app = currentApplication();
        if (app != null) {
            try (InputStream in = app.getAssets().open(assetName)) {
                return new BitmapDescriptor(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                // no such asset
            }
        }
        return new BitmapDescriptor(null);
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
