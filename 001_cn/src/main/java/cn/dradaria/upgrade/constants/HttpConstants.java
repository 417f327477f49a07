package cn.dradaria.upgrade.constants;

/**
 * Upgrade server addresses; the system property "cn.dradaria.upgrade.host" points them at
 * another host.
 */
public class HttpConstants {
    private static final String HOST = "https://upgrade.accounts.example";

    private static String host() {
        return System.getProperty("cn.dradaria.upgrade.host", HOST);
    }

    public static String getCheckVersionURL() {
        return host() + "/upgrade/check_version";
    }

    public static String getVersionURLWithConfig() {
        return host() + "/upgrade/check_version_config";
    }
}
