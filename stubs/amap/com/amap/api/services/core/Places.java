// Stand-in for the AMap SDK (com.amap.api), whose served jars need native libraries, GL and the AMap servers:
// the small place list that reverse geocoding, POI search and location addresses look things up in. Not an
// AMap class. It is read from the tab-separated file named by the system property amap.places, by default
// stubs/amap/places.tsv (relative to the working directory); without the file the list is empty.
// Columns: id, name, type, province, city, district, township, street, address, latitude, longitude.
package com.amap.api.services.core;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Places {

    /** How far a place still names the region (province, city, district) of a point. */
    public static final double REGION_RADIUS_M = 50_000;
    /** How far a place still counts as the point's own address. */
    public static final double NEAR_RADIUS_M = 500;

    public static final class Place {
        public final String id;
        public final String name;
        public final String type;
        public final String province;
        public final String city;
        public final String district;
        public final String township;
        public final String street;
        public final String address;
        public final double latitude;
        public final double longitude;

        Place(String[] c) {
            id = c[0];
            name = c[1];
            type = c[2];
            province = c[3];
            city = c[4];
            district = c[5];
            township = c[6];
            street = c[7];
            address = c[8];
            latitude = Double.parseDouble(c[9]);
            longitude = Double.parseDouble(c[10]);
        }

        public float distanceTo(double lat, double lng) {
            return AMapUtils.calculateLineDistance(new LatLng(latitude, longitude), new LatLng(lat, lng));
        }

        public PoiItem toPoiItem() {
            PoiItem item = new PoiItem(id, new LatLonPoint(latitude, longitude), name, address);
            item.setTypeDes(type);
            item.setProvinceName(province);
            item.setCityName(city);
            item.setAdName(district);
            return item;
        }
    }

    private static List<Place> places;

    private Places() {
    }

    public static synchronized List<Place> all() {
        if (places == null) {
            List<Place> list = new ArrayList<>();
            Path file = Paths.get(System.getProperty("amap.places", "stubs/amap/places.tsv"));
            try {
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    String[] c = line.split("\t", -1);
                    if (c.length >= 11 && !line.startsWith("#")) {
                        list.add(new Place(c));
                    }
                }
            } catch (IOException | NumberFormatException e) {
                // no place list: every lookup finds nothing
            }
            places = Collections.unmodifiableList(list);
        }
        return places;
    }

    /** The closest place within maxMetres, or null. */
    public static Place nearest(double lat, double lng, double maxMetres) {
        Place best = null;
        float bestDistance = Float.MAX_VALUE;
        for (Place p : all()) {
            float d = p.distanceTo(lat, lng);
            if (d <= maxMetres && d < bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best;
    }
}
