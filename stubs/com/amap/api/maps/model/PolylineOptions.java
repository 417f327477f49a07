// Stand-in for the not-served AMap map SDK (com.amap.api.maps.model), a renderer: it draws nothing
// and keeps what the program gives it. Written from the project's callers, called members only.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    public enum LineJoinType {
        LineJoinRound
    }

    private final List<LatLng> points = new ArrayList<>();
    private List<Integer> colorValues = new ArrayList<>();
    private boolean useGradient;
    private float width;
    private float zIndex;
    private LineJoinType lineJoinType;

    public PolylineOptions addAll(Iterable<LatLng> latLngs) {
        for (LatLng p : latLngs) {
            points.add(p);
        }
        return this;
    }

    /** One colour per point, from the first on. */
    public PolylineOptions colorValues(List<Integer> colors) {
        colorValues = new ArrayList<>(colors);
        return this;
    }

    public PolylineOptions useGradient(boolean useGradient) {
        this.useGradient = useGradient;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public PolylineOptions lineJoinType(LineJoinType type) {
        lineJoinType = type;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public List<Integer> getColorValues() {
        return colorValues;
    }
}
