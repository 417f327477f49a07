// Stand-in for the not-served AMap map SDK (com.amap.api.maps.model), a renderer: it draws nothing
// and keeps what the program gives it. Written from the project's callers, called members only.
package com.amap.api.maps.model;

/** A position in degrees. */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
