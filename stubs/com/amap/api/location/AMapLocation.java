// Stand-in for the not-served AMap location SDK (com.amap.api.location), a device: the client hands
// back the location that the host's LocationManager reports. Written from the project's callers.
package com.amap.api.location;

import android.location.Location;

/** A fix with its street address; a non-zero error code means that no fix was had. */
public class AMapLocation extends Location {
    private final int errorCode;
    private final String address;

    AMapLocation(Location fix, String address) {
        super(fix);
        this.errorCode = 0;
        this.address = address;
    }

    AMapLocation(int errorCode) {
        super("");
        this.errorCode = errorCode;
        this.address = "";
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAddress() {
        return address;
    }
}
