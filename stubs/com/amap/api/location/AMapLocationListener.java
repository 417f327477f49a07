// Stand-in for the not-served AMap location SDK (com.amap.api.location), a device: the client hands
// back the location that the host's LocationManager reports. Written from the project's callers.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
