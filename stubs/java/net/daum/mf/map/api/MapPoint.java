/*
 * Stand-in for the Daum map SDK (no registry here serves it): only the members the app calls.
 * It keeps markers, centre and zoom level and draws no map.
 */
package net.daum.mf.map.api;

public class MapPoint {
    final double latitude, longitude;

    private MapPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static MapPoint mapPointWithGeoCoord(double latitude, double longitude) {
        return new MapPoint(latitude, longitude);
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
