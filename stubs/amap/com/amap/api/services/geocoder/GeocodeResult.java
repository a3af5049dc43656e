// Stand-in for the AMap SDK (com.amap.api), whose served jars need native libraries, GL and the AMap servers:
// the result of a forward geocode (never produced here: only reverse geocoding is called).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
