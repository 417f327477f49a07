// Stand-in for the not-served AMap map SDK (com.amap.api.maps.model), a renderer: it draws nothing
// and keeps what the program gives it. Written from the project's callers, called members only.
package com.amap.api.maps.model;

/** A marker that a map holds. */
public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }
}
