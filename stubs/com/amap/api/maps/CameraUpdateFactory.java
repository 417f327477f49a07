// Stand-in for the not-served AMap map SDK (com.amap.api.maps), a renderer: it draws nothing and
// keeps what the program gives it. Written from the project's callers, called members only.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding);
    }
}
