package cn.dradaria.trafficcontrol.interfaces;

/**
 * The vendor traffic-control service's answer whether this app may send data.
 */
public interface WhiteSheetCallback {
    void onResult(boolean deny, String reason);
}
