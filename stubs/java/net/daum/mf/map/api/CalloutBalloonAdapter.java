/*
 * Stand-in for the Daum map SDK (no registry here serves it): only the members the app calls.
 * It keeps markers, centre and zoom level and draws no map.
 */
package net.daum.mf.map.api;

import android.view.View;

public interface CalloutBalloonAdapter {
    View getCalloutBalloon(MapPOIItem poiItem);

    View getPressedCalloutBalloon(MapPOIItem poiItem);
}
