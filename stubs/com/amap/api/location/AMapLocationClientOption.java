// Stand-in for the not-served AMap location SDK (com.amap.api.location), a device: the client hands
// back the location that the host's LocationManager reports. Written from the project's callers.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving
    }

    public enum AMapLocationProtocol {
        HTTPS
    }

    private static AMapLocationProtocol protocol = AMapLocationProtocol.HTTPS;

    private boolean onceLocation;
    private AMapLocationMode locationMode = AMapLocationMode.Battery_Saving;
    private boolean killProcess;
    private boolean offset = true;

    public static void setLocationProtocol(AMapLocationProtocol locationProtocol) {
        protocol = locationProtocol;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
        return this;
    }

    public AMapLocationClientOption setKillProcess(boolean kill) {
        killProcess = kill;
        return this;
    }

    /** Offset coordinates are the map's; the stand-in map uses GPS ones, so nothing changes. */
    public AMapLocationClientOption setOffset(boolean offset) {
        this.offset = offset;
        return this;
    }
}
