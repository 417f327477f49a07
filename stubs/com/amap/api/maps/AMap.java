// Stand-in for the not-served AMap map SDK (com.amap.api.maps), a renderer: it draws nothing and
// keeps what the program gives it. Written from the project's callers, called members only.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The map of one MapView: its settings, camera, markers and lines. */
public class AMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    /** The layer that the map's own labels sit on; callers place their marks above it. */
    private static final float MAP_TEXT_Z_INDEX = 2f;

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private OnMapClickListener onMapClickListener;
    private CameraUpdate camera;

    AMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public CameraUpdate getCamera() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    public float getMapTextZIndex() {
        return MAP_TEXT_Z_INDEX;
    }

    void clear() {
        markers.clear();
        polylines.clear();
    }

    /** A tap at (x, y) of a width x height view: the listener gets the position under it. */
    void click(float x, float y, int width, int height) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(fromScreen(x, y, width, height));
        }
    }

    /** Linear over the camera's bounds less its padding; (0, 0) before any camera is set. */
    private LatLng fromScreen(float x, float y, int width, int height) {
        if (camera == null) {
            return new LatLng(0, 0);
        }
        LatLngBounds b = camera.bounds;
        int pad = camera.padding;
        float fx = Math.max(0f, Math.min(1f, (x - pad) / Math.max(1, width - 2 * pad)));
        float fy = Math.max(0f, Math.min(1f, (y - pad) / Math.max(1, height - 2 * pad)));
        return new LatLng(b.northeast.latitude - fy * (b.northeast.latitude - b.southwest.latitude),
                b.southwest.longitude + fx * (b.northeast.longitude - b.southwest.longitude));
    }
}
