/*
 * Helpers for drawing on an AMap: a list of opaque colours blended step by step between two
 * endpoints, a pair of markers at one position, and a polyline drawn as a gradient from a list of
 * colour values.
 */
package cn.dradaria.fitapp.home.detail.chart;

import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class MapUtils {

    public static List<Integer> gradientColors(int count, int beginColor, int endColor) {
        List<Integer> result = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // The factor runs from 0 at the first entry to 1 at the last; with count 3 the factors
            // are 0, 0.5 and 1, and alpha is always fully opaque.
            float factor = (float) i / (count - 1);
            int beginRed = Color.red(beginColor);
            int beginGreen = Color.green(beginColor);
            int beginBlue = Color.blue(beginColor);
            int red = (int) (beginRed + (Color.red(endColor) - beginRed) * factor);
            int green = (int) (beginGreen + (Color.green(endColor) - beginGreen) * factor);
            int blue = (int) (beginBlue + (Color.blue(endColor) - beginBlue) * factor);
            result.add(Color.argb(0xFF, red, green, blue));
        }
        return result;
    }

    public static void addMarkers(AMap map, LatLng position, int dotResource, int sportResource) {
        // Both markers sit one level above the map's text layer; the first is a flat dot anchored
        // at its centre, and the second is the sport icon with no anchor set.
        map.addMarker(new MarkerOptions().position(position).anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(dotResource)).zIndex(map.getMapTextZIndex() + 1).setFlat(true));
        map.addMarker(new MarkerOptions().position(position).zIndex(map.getMapTextZIndex() + 1)
                .icon(BitmapDescriptorFactory.fromResource(sportResource)));
    }

    public static void drawPolyline(AMap map, List<LatLng> points, int width, List<Integer> colors) {
        // A null map, a null points list or an empty points list draws nothing.
        if (map == null || points == null) {
            return;
        }
        if (points.size() == 0) {
            return;
        }
        map.addPolyline(new PolylineOptions()
                .addAll(points).colorValues(colors).useGradient(true)
                .width(width).zIndex(map.getMapTextZIndex() + 1).lineJoinType(PolylineOptions.LineJoinType.LineJoinRound));
    }
}
