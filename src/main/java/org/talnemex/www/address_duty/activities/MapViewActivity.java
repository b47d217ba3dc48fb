/*
 * Shows a Daum map with a pin for each qualifying row of the local addresschurch table. The pin
 * whose name matches the name passed in the launching intent is selected and the camera moves to
 * it. Three buttons zoom in, zoom out, and add a pin at the intent's own coordinates. Tapping a
 * pin opens a custom balloon that shows the name at once and fills in an address fetched from a
 * web service in the background. The current zoom level is shown in a text view.
 */
package org.talnemex.www.address_duty.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import net.daum.mf.map.api.CalloutBalloonAdapter;
import net.daum.mf.map.api.CameraUpdateFactory;
import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapPointBounds;
import net.daum.mf.map.api.MapView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.talnemex.www.address_duty.R;
import org.talnemex.www.address_duty.db.DBHandler;
import org.talnemex.www.address_duty.utils.RequestHttpURLConnection;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapViewActivity extends AppCompatActivity implements MapView.POIItemEventListener,
                                                                  MapView.MapViewEventListener {

    /**
     * Defaults used only when there is no launching intent. Otherwise all three are replaced by
     * the intent's extras.
     */
    String name = " ";
    String lat = "37.54892296550104";
    String lng = "126.99089033876304";
    MapView mapView;
    TextView level;
    SQLiteDatabase db;
    DBHandler dbHandler;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        setContentView(R.layout.map_view_layout);

        Intent intent = getIntent();
        if (intent != null) {
            // Coordinates arrive as strings and are parsed only when the add-marker button is
            // pressed.
            name = intent.getStringExtra("name");
            lat = intent.getStringExtra("lat");
            lng = intent.getStringExtra("lng");
        }
        mapView = new MapView(this);
        ViewGroup mapViewContainer = findViewById(R.id.map_view);

        level = findViewById(R.id.level);
        ImageView zoomIn = findViewById(R.id.button1);
        ImageView zoomOut = findViewById(R.id.button2);
        ImageView addMarker = findViewById(R.id.button3);

        // Both listeners and the balloon adapter are registered before the query loop below, which
        // may already select a pin.
        mapView.setMapViewEventListener(this);
        // MapView 마커 클릭 이벤트 설정.
        mapView.setPOIItemEventListener(this);
        // 커스텀말풍선 등록(마커를 선택 했을때 정보창이 보여짐)
        mapView.setCalloutBalloonAdapter(new CustomCalloutBalloonAdapter());

        dbHandler = DBHandler.openDB(this);
        db = dbHandler.getWritableDB();

        // Keeps rows with the given nacode and enable values and a non-empty lat, so every lat
        // that reaches parseDouble below has text.
        String sql = "select name, lat, lng  " +
                     "from addresschurch " +
                     "where nacode = '082' " +
                     "and enable = 11 " +
                     "and lat != ''";

        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()){
            String name_ = cursor.getString(cursor.getColumnIndex("name"));
            String lat_ = cursor.getString(cursor.getColumnIndex("lat"));
            String lng_ = cursor.getString(cursor.getColumnIndex("lng"));

            // The stored coordinate text is parsed to doubles. Every pin gets tag 1 and the same
            // custom image, and anchor (0.5, 1.0) puts the bottom centre of the pin image on the
            // point.
            MapPoint mapPoint = MapPoint.mapPointWithGeoCoord(Double.parseDouble(lat_), Double.parseDouble(lng_));
            MapPOIItem poiItem = new MapPOIItem();
            // The "교회" suffix added here is stripped again in the balloon to rebuild the search
            // keyword.
            poiItem.setItemName(name_ + "교회");
            poiItem.setTag(1);
            poiItem.setMapPoint(mapPoint);
            poiItem.setMarkerType(MapPOIItem.MarkerType.CustomImage);
            poiItem.setCustomImageResourceId(R.drawable.pin);
            poiItem.setCustomImageAutoscale(false);
            poiItem.setCustomImageAnchor(0.5f, 1.0f);

            mapView.addPOIItem(poiItem);

            // This is an exact string match against the intent's name. If several rows match, each
            // one is selected and the camera is moved for each, so it ends on the last match.
            if (name.equals(name_)) {
                mapView.selectPOIItem(poiItem, true);
                mapView.setMapCenterPoint(mapPoint, true);

                // The bounds shrink to the single point, so the camera fits just that pin.
                MapPointBounds newBounds = new MapPointBounds(mapPoint, mapPoint);

                mapView.moveCamera(CameraUpdateFactory.newMapPointBounds(
                        newBounds, 20, 3.0f, 10.0f));
            }
        }
        cursor.close();

        // The map view joins the layout only after all pins from the database have been added.
        mapViewContainer.addView(mapView);

        zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.zoomIn(true);
            }
        });

        zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.zoomOut(true);
            }
        });

        // Each press registers a fresh balloon adapter and adds another pin at the intent's
        // coordinates. Repeated presses stack pins at the same point, and the newest one is
        // selected and centred.
        addMarker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 커스텀말풍선 등록(마커를 선택 했을때 정보창이 보여짐)
                mapView.setCalloutBalloonAdapter(new CustomCalloutBalloonAdapter());

                // A lat or lng that is not a number fails here, at the press, not when the screen
                // opens.
                MapPoint mapPoint = MapPoint.mapPointWithGeoCoord(Double.parseDouble(lat), Double.parseDouble(lng));
                MapPOIItem poiItem = new MapPOIItem();
                poiItem.setItemName(name + "교회");
                poiItem.setTag(1);
                poiItem.setMapPoint(mapPoint);
                poiItem.setMarkerType(MapPOIItem.MarkerType.CustomImage);
                poiItem.setCustomImageResourceId(R.drawable.pin);
                poiItem.setCustomImageAutoscale(false);
                poiItem.setCustomImageAnchor(0.5f, 1.0f);

                mapView.addPOIItem(poiItem);

                mapView.selectPOIItem(poiItem, true);
                mapView.setMapCenterPoint(mapPoint, true);

                MapPointBounds newBounds = new MapPointBounds(mapPoint, mapPoint);

                mapView.moveCamera(CameraUpdateFactory.newMapPointBounds(
                        newBounds, 20, 3.0f, 10.0f));
            }
        });
    }

    /**
     * This callback and the other map and marker callbacks below only log their own name under the
     * tag MapView####. onMapViewZoomLevelChanged is the one that does more.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        Log.e("MapView####", "onPointerCaptureChanged");
    }

    // 마커 클릭 이벤트 콜백 함수
    @Override
    public void onPOIItemSelected(MapView mapView, MapPOIItem mapPOIItem) {
        Log.e("MapView####", "onPOIItemSelected");
    }

    // 말풍선 클릭 이벤트 콜백함수
    @Override
    public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem mapPOIItem) {
        Log.e("MapView####", "onCalloutBalloonOfPOIItemTouched");
    }

    // 말풍선 클릭 이벤트 콜백함수
    @Override
    public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem mapPOIItem, MapPOIItem.CalloutBalloonButtonType calloutBalloonButtonType) {
        Log.e("MapView####", "onCalloutBalloonOfPOIItemTouched");
    }

    @Override
    public void onDraggablePOIItemMoved(MapView mapView, MapPOIItem mapPOIItem, MapPoint mapPoint) {
        Log.e("MapView####", "onDraggablePOIItemMoved");
    }

    @Override
    public void onMapViewInitialized(MapView mapView) {
        Log.e("MapView####", "onMapViewInitialized");
    }

    // 중심점 변경 콜백 함수
    @Override
    public void onMapViewCenterPointMoved(MapView mapView, MapPoint mapPoint) {
        Log.e("MapView####", "onMapViewCenterPointMoved");
    }

    // 줌레벨 변경 콜백 함수
    @Override
    public void onMapViewZoomLevelChanged(MapView mapView, int i) {
        // Writes the new integer zoom level into the level text view, for example "3".
        level.setText("" + i);
    }

    @Override
    public void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint) {
        Log.e("MapView####", "onMapViewSingleTapped");
    }

    @Override
    public void onMapViewDoubleTapped(MapView mapView, MapPoint mapPoint) {
        Log.e("MapView####", "onMapViewDoubleTapped");
    }

    @Override
    public void onMapViewLongPressed(MapView mapView, MapPoint mapPoint) {
        Log.e("MapView####", "onMapViewLongPressed");
    }

    @Override
    public void onMapViewDragStarted(MapView mapView, MapPoint mapPoint) {
        Log.e("MapView####", "onMapViewDragStarted");
    }

    @Override
    public void onMapViewDragEnded(MapView mapView, MapPoint mapPoint) {
        Log.e("MapView####", "onMapViewDragEnded");
    }

    @Override
    public void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint) {
        Log.e("MapView####", "onMapViewMoveFinished");
    }

    // 마커 클릭 시 보여지는 말풍선 커스텀 뷰
    class CustomCalloutBalloonAdapter implements CalloutBalloonAdapter {

        // 말풍선으로 사용할 custom_callout_balloon에 대한 inflate
        private final View mCalloutBalloon;
        /**
         * Each adapter owns its own connection helper, used only from the background lookup below.
         */
        RequestHttpURLConnection requestHttpURLConnection = new RequestHttpURLConnection();

        /**
         * One balloon view is inflated per adapter and reused for every pin. getCalloutBalloon
         * overwrites its texts on each call.
         */
        public CustomCalloutBalloonAdapter() {
            mCalloutBalloon = getLayoutInflater().inflate(R.layout.custom_callout_balloon, null);
        }

        @Override
        public View getCalloutBalloon(MapPOIItem poiItem) {
            // 마커 클릭시 나오는 말풍선
            TextView placeName = mCalloutBalloon.findViewById(R.id.title);
            placeName.setText(poiItem.getItemName());
            final TextView placeAddress = mCalloutBalloon.findViewById(R.id.desc);
            // Cleared first, so the address of a previously shown pin does not linger while the
            // new lookup runs.
            placeAddress.setText("");
            // The search keyword is the marker name with "교회" removed, because markers were named
            // with that suffix appended. The address is looked up in the background and set on the
            // balloon when it arrives.
            new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... keyword) {
                    // Starts empty. If the request fails, returns nothing, or yields an empty
                    // array, "" is returned and the balloon's address stays blank.
                    String result = "";
                    String address = "";

                    try {
                        // The keyword is URL-encoded as UTF-8, so Korean text and spaces travel
                        // correctly in the query string.
                        result = requestHttpURLConnection.request("https://api.site.example/ex/bible_seminar.php?" +
                                "dev_name=seminary&tokenId=YOUR_SEMINAR_TOKEN_ID&keyword=" + URLEncoder.encode(keyword[0], "UTF-8"));

                        Log.e("RequestHttpURLConnect", "address_church_json ######## 1");
                        // No answer (no network) reads as no match.
                        JSONArray address_church_json = new JSONArray(result == null ? "[]" : result);

                        // Each element overwrites address, so the last element's address wins. If
                        // an element has no "address" key, getString throws, the catch keeps the
                        // value from earlier elements, and that value is returned.
                        for (int i = 0; i < address_church_json.length(); i++) {
                            Log.e("RequestHttpURLConnect", "address_church_json ######## 2");
                            JSONObject jsonObject = address_church_json.getJSONObject(i);
                            address = jsonObject.getString("address");
                        }
                        Log.e("RequestHttpURLConnect", "address_church_json ######## 3");
                    } catch (JSONException | UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return address;
                }

                @Override
                protected void onPostExecute(String address) {
                    // Runs on the UI thread. The balloon view is shared, so when lookups overlap,
                    // the one that finishes last sets the text.
                    placeAddress.setText(address);
                }
            }.execute(poiItem.getItemName().replace("교회",""));
            // Returned at once with only the name filled in. The address appears when the
            // background lookup completes.
            return mCalloutBalloon;
        }

        @Override
        public View getPressedCalloutBalloon(MapPOIItem poiItem) {
            // 말풍선 클릭시
            return null;
        }
    }
}
