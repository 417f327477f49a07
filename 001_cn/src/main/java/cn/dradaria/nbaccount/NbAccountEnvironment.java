/*
 * Switches the account, network and analytics layers between release, test and dev servers
 * together: setEnvironment picks one of three private helpers, and each one sets the HttpApis
 * server index, the NetConfig environment and the analytics run mode.
 */
package cn.dradaria.nbaccount;

import cn.dradaria.accountsdk.http.util.HttpApis;
import cn.dradaria.oauthsdk.api.NetConfig;

public class NbAccountEnvironment {
    public enum Environment {
        RELEASE,
        TEST,
        DEV
    }

    private static void useReleaseEnvironment() {
        HttpApis.setServerEnv(2);
        NetConfig.setEnvironment(NetConfig.Environment.RELEASE);

        NbAccountNative.enableReleaseMode();
    }

    /**
     * RELEASE and any value not matched above fall to the default branch. For example, TEST gives
     * server env 1, NetConfig TEST and the test run mode. A null value throws NullPointerException
     * at the switch.
     */
    public static void setEnvironment(Environment value) {
        switch (value) {
            case DEV:
                useDevEnvironment();
                break;
            case TEST:
                useTestEnvironment();
                break;
            default:
                useReleaseEnvironment();
                break;
        }
    }

    private static void useTestEnvironment() {
        HttpApis.setServerEnv(1);
        NetConfig.setEnvironment(NetConfig.Environment.TEST);

        NbAccountNative.enableTestMode();
    }

    private static void useDevEnvironment() {
        HttpApis.setServerEnv(0);
        NetConfig.setEnvironment(NetConfig.Environment.DEBUG);

        NbAccountNative.enableDevMode();
    }
}
