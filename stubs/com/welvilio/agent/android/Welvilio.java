/*
 * Stand-in for the Welvilio performance-monitoring agent (an outside analytics service, not
 * served and not rebuilt): it keeps the settings the app gives and reports nothing.
 */
package com.welvilio.agent.android;

import android.content.Context;

public class Welvilio {
    private final String applicationToken;
    private boolean tcpPing;
    private int tcpPingInterval;
    private boolean started;

    private Welvilio(String applicationToken) {
        this.applicationToken = applicationToken;
    }

    public static Welvilio withApplicationToken(String applicationToken) {
        return new Welvilio(applicationToken);
    }

    public Welvilio withTCPPing(boolean enabled, int interval) {
        tcpPing = enabled;
        tcpPingInterval = interval;
        return this;
    }

    public void start(Context context) {
        started = context != null && applicationToken != null;
    }
}
