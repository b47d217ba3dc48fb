/*
 * Stand-in for the Daum map SDK (no registry here serves it): only the members the app calls.
 * It keeps markers, centre and zoom level and draws no map.
 */
package net.daum.mf.map.api;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain view group: a line with the level and centre, a row for each marker's name, and the
 * selected marker's callout balloon under it. Levels run as the real map's do: 1 is the closest.
 */
public class MapView extends LinearLayout {
    public interface MapViewEventListener {
        void onMapViewInitialized(MapView mapView);
        void onMapViewCenterPointMoved(MapView mapView, MapPoint mapPoint);
        void onMapViewZoomLevelChanged(MapView mapView, int zoomLevel);
        void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint);
        void onMapViewDoubleTapped(MapView mapView, MapPoint mapPoint);
        void onMapViewLongPressed(MapView mapView, MapPoint mapPoint);
        void onMapViewDragStarted(MapView mapView, MapPoint mapPoint);
        void onMapViewDragEnded(MapView mapView, MapPoint mapPoint);
        void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint);
    }

    public interface POIItemEventListener {
        void onPOIItemSelected(MapView mapView, MapPOIItem poiItem);
        void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem);
        void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem, MapPOIItem.CalloutBalloonButtonType buttonType);
        void onDraggablePOIItemMoved(MapView mapView, MapPOIItem poiItem, MapPoint mapPoint);
    }

    static final int MIN_LEVEL = 1, MAX_LEVEL = 14;

    final List<MapPOIItem> poiItems = new ArrayList<>();
    MapPOIItem selected;
    MapPoint center;
    int zoomLevel = 4;
    MapViewEventListener mapViewEventListener;
    POIItemEventListener poiItemEventListener;
    CalloutBalloonAdapter calloutBalloonAdapter;
    View balloon;

    public MapView(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
    }

    public void setMapViewEventListener(MapViewEventListener listener) {
        mapViewEventListener = listener;
    }

    public void setPOIItemEventListener(POIItemEventListener listener) {
        poiItemEventListener = listener;
    }

    public void setCalloutBalloonAdapter(CalloutBalloonAdapter adapter) {
        calloutBalloonAdapter = adapter;
    }

    public void addPOIItem(MapPOIItem poiItem) {
        poiItems.add(poiItem);
        refresh();
    }

    public void selectPOIItem(MapPOIItem poiItem, boolean animated) {
        selected = poiItem;
        balloon = calloutBalloonAdapter == null ? null : calloutBalloonAdapter.getCalloutBalloon(poiItem);
        refresh();
        if (poiItemEventListener != null) {
            poiItemEventListener.onPOIItemSelected(this, poiItem);
        }
    }

    public void setMapCenterPoint(MapPoint mapPoint, boolean animated) {
        center = mapPoint;
        refresh();
        if (mapViewEventListener != null) {
            mapViewEventListener.onMapViewCenterPointMoved(this, mapPoint);
        }
    }

    /**
     * Centres the bounds and takes the closest level, within the given range, at which a level's
     * span (0.0025 degrees at level 1, doubling with each level) holds them.
     */
    public void moveCamera(CameraUpdate update) {
        MapPoint a = update.bounds.bottomLeft, b = update.bounds.topRight;
        setMapCenterPoint(MapPoint.mapPointWithGeoCoord((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2), false);
        double span = Math.max(Math.abs(a.latitude - b.latitude), Math.abs(a.longitude - b.longitude));
        int level = MIN_LEVEL;
        while (0.0025 * Math.pow(2, level - 1) < span) {
            level++;
        }
        setZoomLevel(Math.max((int) Math.ceil(update.minZoomLevel), Math.min((int) update.maxZoomLevel, level)));
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public void zoomIn(boolean animated) {
        setZoomLevel(zoomLevel - 1);
    }

    public void zoomOut(boolean animated) {
        setZoomLevel(zoomLevel + 1);
    }

    void setZoomLevel(int level) {
        level = Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, level));
        if (level != zoomLevel) {
            zoomLevel = level;
            refresh();
            if (mapViewEventListener != null) {
                mapViewEventListener.onMapViewZoomLevelChanged(this, level);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mapViewEventListener != null) {
            mapViewEventListener.onMapViewInitialized(this);
        }
    }

    void refresh() {
        removeAllViews();
        addLine("level " + zoomLevel + (center == null ? "" : " @ " + center));
        for (MapPOIItem item : poiItems) {
            addLine((item == selected ? "* " : "- ") + item.getItemName());
        }
        if (balloon != null) {
            if (balloon.getParent() != null) {
                ((ViewGroup) balloon.getParent()).removeView(balloon);
            }
            addView(balloon);
        }
    }

    void addLine(String text) {
        TextView line = new TextView(getContext());
        line.setText(text);
        addView(line);
    }
}
