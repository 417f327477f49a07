/*
 * Discovers Wi-Fi Direct DNS-SD services of type "_pairing_p2p._tcp" and reports each match to a
 * WifiBase.WifiDirectCallback as a P2pServiceInfo. The constructor registers the response listener
 * and builds the service request, so the manager and channel must already exist, for example from
 * WifiBase.getManager and getChannel after init. start then runs remove, add and discover as one
 * asynchronous chain. clearServices drops the channel's service requests and forwards the result
 * to an optional listener. Progress and failures go to both the callback's debug method and
 * LogUtils.
 */
package cn.dradaria.fitapp.wifidirect;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceRequest;

import cn.dradaria.fitapp.utils.LogUtils;

public class ServiceSearcher {
    private final WifiBase.WifiDirectCallback listener;
    private Context context;
    private WifiP2pManager p2pManager;
    private WifiP2pManager.Channel channel;
    private WifiP2pDnsSdServiceRequest serviceRequest;

    ServiceSearcher(Context c, WifiP2pManager manager, WifiP2pManager.Channel chan, final WifiBase.WifiDirectCallback callback) {
        context = c;
        p2pManager = manager;
        channel = chan;
        listener = callback;

        // Only the DNS-SD response listener is set, and the null last argument means TXT records
        // are not listened for. Matching uses startsWith, so a reported type that continues past
        // "_pairing_p2p._tcp" still counts.
        p2pManager.setDnsSdResponseListeners(channel, (instanceName, serviceType, device) -> {
            logMessage("Service found");
            if (serviceType.startsWith("_pairing_p2p._tcp")) {
                callback.gotService(new P2pServiceInfo(instanceName, serviceType, device.deviceAddress, device.deviceName));
            }
        }, null);

        // The request asks only for this service type, which matches the filter above.
        serviceRequest = WifiP2pDnsSdServiceRequest.newInstance("_pairing_p2p._tcp");
    }

    /**
     * Sends each message to the debug callback, when one is set, and also to LogUtils.
     */
    private void logMessage(String msg) {
        if (listener != null) {
            listener.debug("WifiServiceSearcher", msg);
        }
        LogUtils.info("Service searcher", msg);
    }


    private void restartDiscovery() {
        // Each step runs only from the previous step's onSuccess, in the order remove, add,
        // discover. Any onFailure logs its reason code and ends the chain, so discovery starts
        // only when all three calls succeed.
        p2pManager.removeServiceRequest(channel, serviceRequest, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                p2pManager.addServiceRequest(channel, serviceRequest, new WifiP2pManager.ActionListener() {
                    @Override
                    public void onSuccess() {
                        p2pManager.discoverServices(channel, new WifiP2pManager.ActionListener() {
                            @Override
                            public void onSuccess() {
                                logMessage("Discover service success.");
                            }

                            @Override
                            public void onFailure(int i) {
                                logMessage("Discover service success failed, reason = " + i);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int i) {
                        logMessage("Add service request failed, reason = " + i);
                    }
                });
            }

            @Override
            public void onFailure(int i) {
                logMessage("remove service request failed, reason = " + i);
            }
        });
    }

    public void start() {
        restartDiscovery();
    }

    /**
     * Clears all service requests on the channel, not just this searcher's, then reports the
     * outcome to actionListener when it is not null.
     */
    public void clearServices(final WifiP2pManager.ActionListener actionListener) {
        p2pManager.clearServiceRequests(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                logMessage("Cleared service requests");
                if (actionListener != null) {
                    actionListener.onSuccess();
                }
            }

            @Override
            public void onFailure(int reason) {
                logMessage("Clearing service requests failed, reason = " + reason);
                if (actionListener != null) {
                    actionListener.onFailure(reason);
                }
            }
        });
    }
}
