// Stand-in for the AMap SDK (com.amap.api), whose served jars need native libraries, GL and the AMap servers:
// receives location fixes.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
