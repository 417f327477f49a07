/*
 * Builds URL query strings of device, network and SDK fields for outgoing requests, URL-encoding
 * most values with UTF-8 through getEncodeValue. appendReportDataSignParameter stamps the shared
 * nonce with the current time in seconds and returns a short string with alphabetically ordered
 * keys. appendReportDataCommonParameter returns the full report string carrying that same nonce,
 * so the sign string must be built first for the two to agree. Config's network environment picks
 * debug or release app and channel values in both report methods. appendCommonParameter gives a
 * separate, shorter field set that is meant to follow an existing query.
 */
package com.zendalia.ssp.base.core.common;

import com.zendalia.ssp.base.utils.NetworkUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 请求参数生产者
 */
public abstract class ParameterInfoProducer {

    /**
     * Seconds since the epoch, written only by appendReportDataSignParameter and read by both
     * report methods; it stays 0 until the first sign call, and each later sign call replaces it
     * for every report built afterwards.
     */
    public static long nonce;

    /**
     * Both branches emit the same keys in the same order; only channel_id, app_id and pkg differ,
     * and release takes pkg from the running context's package name instead of a fixed name.
     * Values are read from Config and NetworkUtils at call time, so two calls can differ if, for
     * example, the network changed in between.
     */
    public static String appendReportDataCommonParameter() throws UnsupportedEncodingException {

        StringBuilder result = new StringBuilder();
        // The environment is checked on every call, so switching it at run time takes effect on
        // the next report.
        if (Config.getNetEnvironment() == Config.NetEnvironment.DEBUG) {
            result.append("channel_id=").append("99999a");
            result.append("&device=").append(getEncodeValue(Config.getDevice()));
            result.append("&cuid=").append(getEncodeValue(Config.getCuid()));
            result.append("&client_id=").append(getEncodeValue(Config.getIMEI()));
            result.append("&device_id=").append(getEncodeValue(Config.getDeviceID()));
            result.append("&os_level=").append(getEncodeValue(Config.getOsVersionInt()));
            // sn is appended without encoding, unlike its neighbours, so SDK_NAME must already be
            // valid inside a query string.
            result.append("&sn=").append(Config.SDK_NAME);
            result.append("&ovr=").append(getEncodeValue(Config.getOSVersion()));
            result.append("&svr=").append(getEncodeValue(Config.SDK_VERSION));
            result.append("&os_id=").append(getEncodeValue(Config.getAndroidID()));
            // The network type is turned into a string by concatenation with an empty string
            // before encoding; dpi follows the same pattern.
            result.append("&net_type=").append(getEncodeValue(NetworkUtils.getNetworkType()+""));
            result.append("&app_id=").append("YOUR_DEBUG_APP_ID");
            result.append("&resolution=").append(getEncodeValue(Config.getResolution()));
            result.append("&info_ma=").append(getEncodeValue(Config.getMacAddress()));
            result.append("&info_ms=").append(getEncodeValue(Config.getIMSI()));
            result.append("&dpi=").append(getEncodeValue(Config.getDpi() + ""));
            result.append("&client_ip=").append(getEncodeValue(NetworkUtils.getIpAddress(true)));
            result.append("&mcc=").append(getEncodeValue(Config.getMcc()));
            result.append("&mno=").append(getEncodeValue(Config.getMno()));
            result.append("&info_la=").append(getEncodeValue(Config.getLac()));
            result.append("&info_ci=").append(getEncodeValue(Config.getCid()));

            result.append("&bssid=").append(getEncodeValue(NetworkUtils.getNetWorkID()));
            
            // The nonce is appended as a plain number and not encoded; it holds whatever the last
            // sign call stored, so building this string before appendReportDataSignParameter sends
            // a stale value or 0.
            result.append("&nonce=").append(nonce);
            result.append("&pkg=").append("com.zendalia.msdk");
        } else {
            result.append("channel_id=").append("20013a");
            result.append("&device=").append(getEncodeValue(Config.getDevice()));
            result.append("&cuid=").append(getEncodeValue(Config.getCuid()));
            result.append("&client_id=").append(getEncodeValue(Config.getIMEI()));
            result.append("&device_id=").append(getEncodeValue(Config.getDeviceID()));
            result.append("&os_level=").append(getEncodeValue(Config.getOsVersionInt()));
            result.append("&sn=").append(Config.SDK_NAME);
            result.append("&ovr=").append(getEncodeValue(Config.getOSVersion()));
            result.append("&svr=").append(getEncodeValue(Config.SDK_VERSION));
            result.append("&os_id=").append(getEncodeValue(Config.getAndroidID()));
            result.append("&net_type=").append(getEncodeValue(NetworkUtils.getNetworkType()+""));
            result.append("&app_id=").append("YOUR_APP_ID");
            result.append("&resolution=").append(getEncodeValue(Config.getResolution()));
            result.append("&info_ma=").append(getEncodeValue(Config.getMacAddress()));
            result.append("&info_ms=").append(getEncodeValue(Config.getIMSI()));
            result.append("&dpi=").append(getEncodeValue(Config.getDpi() + ""));
            result.append("&client_ip=").append(getEncodeValue(NetworkUtils.getIpAddress(true)));
            result.append("&mcc=").append(getEncodeValue(Config.getMcc()));
            result.append("&mno=").append(getEncodeValue(Config.getMno()));
            result.append("&info_la=").append(getEncodeValue(Config.getLac()));
            result.append("&info_ci=").append(getEncodeValue(Config.getCid()));
            result.append("&bssid=").append(getEncodeValue(NetworkUtils.getNetWorkID()));
            result.append("&nonce=").append(nonce);
            result.append("&pkg=").append(Utils.getContext().getPackageName());
        }


        return result.toString();
    }

    /**
     * Keys are built in ascending alphabetical order, app_id through os_id, and each field is read
     * from the same source as in the full report string, so reordering or changing a field here
     * makes the two strings disagree.
     */
    public static String appendReportDataSignParameter() throws UnsupportedEncodingException {

        // Integer division drops the milliseconds, e.g. 12345678 ms gives 12345, so two calls
        // within the same second produce the same nonce.
        nonce = System.currentTimeMillis() / 1000;
        StringBuilder result = new StringBuilder();
        if (Config.getNetEnvironment() == Config.NetEnvironment.DEBUG) {
            result.append("app_id=").append("YOUR_DEBUG_APP_ID");
            result.append("&channel_id=").append("99999a");
        } else {
            result.append("app_id=").append("YOUR_APP_ID");
            result.append("&channel_id=").append("20013a");
        }

        result.append("&client_id=").append(getEncodeValue(Config.getIMEI()));
        result.append("&client_ip=").append(getEncodeValue(NetworkUtils.getIpAddress(true)));
        result.append("&cuid=").append(getEncodeValue(Config.getCuid()));
        result.append("&device=").append(getEncodeValue(Config.getDevice()));
        result.append("&info_ma=").append(getEncodeValue(Config.getMacAddress()));
        result.append("&info_ms=").append(getEncodeValue(Config.getIMSI()));
        result.append("&nonce=").append(nonce);
        result.append("&os_id=").append(getEncodeValue(Config.getAndroidID()));

        return result.toString();
    }

    /**
     * The result starts with '&', so it must follow a query that already has at least one
     * parameter; unlike the report methods it takes channel_id from SDK_CHANNEL and client_id from
     * getClientID, and it has no app_id, no nonce and no environment switch.
     */
    public static String appendCommonParameter() throws UnsupportedEncodingException {

        StringBuilder result = new StringBuilder();

        result.append("&channel_id=").append(Config.SDK_CHANNEL);
        result.append("&device=").append(getEncodeValue(Config.getDevice()));
        result.append("&cuid=").append(getEncodeValue(Config.getCuid()));
        result.append("&client_id=").append(getEncodeValue(Config.getClientID()));
        result.append("&device_id=").append(getEncodeValue(Config.getDeviceID()));
        result.append("&os_level=").append(getEncodeValue(Config.getOsVersionInt()));
        result.append("&sn=").append(Config.SDK_NAME);
        result.append("&ovr=").append(getEncodeValue(Config.getOSVersion()));
        result.append("&svr=").append(getEncodeValue(Config.SDK_VERSION));
        result.append("&os_id=").append(getEncodeValue(Config.getAndroidID()));
        result.append("&net_type=").append(getEncodeValue(NetworkUtils.getNetworkType()+""));

        return result.toString();
    }

    /**
     * Form encoding keeps letters and digits, turns a space into '+' and other characters into
     * UTF-8 percent escapes, e.g. 'a b/c' becomes 'a+b%2Fc'. The checked exception cannot occur
     * here because every Java platform supports UTF-8.
     */
    public static String getEncodeValue(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "utf-8");
    }

    public ParameterInfoProducer() {
    }
}
