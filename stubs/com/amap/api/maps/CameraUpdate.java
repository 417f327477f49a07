// Stand-in for the not-served AMap map SDK (com.amap.api.maps), a renderer: it draws nothing and
// keeps what the program gives it. Written from the project's callers, called members only.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLngBounds;

/** A camera that shows the given bounds with padding pixels on each side. */
public final class CameraUpdate {
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }
}
