/*
 * Holds one discovered Wi-Fi Direct service. The DNS-SD instance name and type stay private, while
 * the device address and name are public.
 */
package cn.dradaria.fitapp.wifidirect;

public class P2pServiceInfo {
    public String deviceAddress;
    public String deviceName;
    private String instanceName;
    private String serviceType;

    P2pServiceInfo(String instanceName, String serviceType, String deviceAddress, String deviceName) {
        this.instanceName = instanceName;
        this.serviceType = serviceType;
        this.deviceAddress = deviceAddress;
        this.deviceName = deviceName;
    }
}
