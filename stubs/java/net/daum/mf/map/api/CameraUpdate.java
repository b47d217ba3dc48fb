/*
 * Stand-in for the Daum map SDK (no registry here serves it): only the members the app calls.
 * It keeps markers, centre and zoom level and draws no map.
 */
package net.daum.mf.map.api;

public class CameraUpdate {
    final MapPointBounds bounds;
    final float minZoomLevel, maxZoomLevel;

    CameraUpdate(MapPointBounds bounds, float minZoomLevel, float maxZoomLevel) {
        this.bounds = bounds;
        this.minZoomLevel = minZoomLevel;
        this.maxZoomLevel = maxZoomLevel;
    }
}
