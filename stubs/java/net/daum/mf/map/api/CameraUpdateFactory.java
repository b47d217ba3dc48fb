/*
 * Stand-in for the Daum map SDK (no registry here serves it): only the members the app calls.
 * It keeps markers, centre and zoom level and draws no map.
 */
package net.daum.mf.map.api;

public class CameraUpdateFactory {
    public static CameraUpdate newMapPointBounds(MapPointBounds bounds, int padding, float minZoomLevel, float maxZoomLevel) {
        return new CameraUpdate(bounds, minZoomLevel, maxZoomLevel);
    }
}
