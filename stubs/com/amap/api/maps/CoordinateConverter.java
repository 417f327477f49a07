// Stand-in for the not-served AMap map SDK (com.amap.api.maps), a renderer: it draws nothing and
// keeps what the program gives it. Written from the project's callers, called members only.
// The stand-in map works in GPS (WGS-84) coordinates, so converting from GPS leaves them as given.
package com.amap.api.maps;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

public class CoordinateConverter {

    public enum CoordType {
        GPS
    }

    private CoordType from = CoordType.GPS;
    private LatLng source;

    public CoordinateConverter(Context context) {
    }

    public CoordinateConverter from(CoordType type) {
        from = type;
        return this;
    }

    public CoordinateConverter coord(LatLng latLng) {
        source = latLng;
        return this;
    }

    /** The source position in the map's coordinates; null before coord() is given one. */
    public LatLng convert() {
        if (source == null) {
            return null;
        }
        return new LatLng(source.latitude, source.longitude);
    }
}
