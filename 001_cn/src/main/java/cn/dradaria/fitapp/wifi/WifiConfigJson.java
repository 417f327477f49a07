/*
 * Maps a WifiConfig to and from a flat JSON object with one key per field, and wraps it in
 * "connect_wifi" command messages. parseWifiConfig and toJson use the same key names, so the
 * output of toJson parses back into the same values. buildConnectMessage nests that output, while
 * buildCancelMessage carries only SSID and security. Every method catches JSONException itself, so
 * callers never see it and get whatever was built before the failure.
 */
package cn.dradaria.fitapp.wifi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiConfigJson {
    /**
     * Every read uses an opt getter, so a missing key gives a default (empty string, 0 or false)
     * instead of throwing. For example, JSON holding only SSID yields security 0 and zero-length
     * cert arrays.
     */
    public static WifiConfig parseWifiConfig(JSONObject json) {
        WifiConfig config = new WifiConfig();
        config.ssid = json.optString("SSID");
        config.security = json.optInt("security");
        config.password = json.optString("password");
        // WPA/WPA2-Enterprise
        config.eapMethod = json.optInt("eapMethod");
        config.eapMethodNoSim = json.optBoolean("eapMethodNoSim");
        config.phase2Method = json.optInt("phase2Method");
        // Array fields are never null after parsing, because a missing or empty JSON array becomes
        // a zero-length String array.
        config.caCerts = toStringArray(json.optJSONArray("caCerts"));
        config.selectedCaCert = json.optInt("selectedCaCert");
        config.domain = json.optString("domain");
        config.clientCerts = toStringArray(json.optJSONArray("clientCerts"));
        config.selectedClientCert = json.optInt("selectedClientCert");
        config.unspecified = json.optString("unspecified");
        config.useSystemCerts = json.optString("useSystemCerts");
        config.doNotValidate = json.optString("doNotValidate");
        config.multipleCertSet = json.optString("multipleCertSet");
        config.doNotProvide = json.optString("doNotProvide");
        config.identity = json.optString("identity");
        config.anonymousIdentity = json.optString("anonymousIdentity");
        config.simCards = toStringArray(json.optJSONArray("simCards"));
        config.selectedSimCard = json.optInt("selectedSimCard");
        // WAPI_SMS4   WAPI
        config.wapiPskType = json.optInt("wapiPskType");
        config.wapiCertPaths = toStringArray(json.optJSONArray("wapiCertPaths"));
        // This key is spelled with a lower-case w and must match the key written in toJson, or the
        // selection is lost and reads as 0.
        config.selectedWapiCertPath = json.optInt("selectedwapiCertPath");
        return config;
    }

    /**
     * Turns a null array into an empty JSON array, so list keys are always written and parse back
     * as zero-length arrays.
     */
    private static JSONArray toJsonArray(String[] strings) throws JSONException {
        return new JSONArray(strings == null ? new String[0] : strings);
    }

    public static JSONObject toJson(WifiConfig wifiConfig) {
        JSONObject json = new JSONObject();

        try {
            json.put("SSID", wifiConfig.ssid);
            json.put("security", wifiConfig.security);
            json.put("password",wifiConfig.password);
            // WPA/WPA2-Enterprise
            json.put("eapMethod", wifiConfig.eapMethod);
            json.put("eapMethodNoSim", wifiConfig.eapMethodNoSim);
            json.put("phase2Method", wifiConfig.phase2Method);
            json.put("caCerts", toJsonArray(wifiConfig.caCerts));
            json.put("selectedCaCert", wifiConfig.selectedCaCert);
            json.put("domain", wifiConfig.domain);
            json.put("clientCerts", toJsonArray(wifiConfig.clientCerts));
            json.put("selectedClientCert", wifiConfig.selectedClientCert);
            json.put("unspecified", wifiConfig.unspecified);
            json.put("useSystemCerts", wifiConfig.useSystemCerts);
            json.put("doNotValidate", wifiConfig.doNotValidate);
            json.put("multipleCertSet", wifiConfig.multipleCertSet);
            json.put("doNotProvide", wifiConfig.doNotProvide);
            json.put("identity", wifiConfig.identity);
            json.put("anonymousIdentity", wifiConfig.anonymousIdentity);
            json.put("simCards", toJsonArray(wifiConfig.simCards));
            json.put("selectedSimCard", wifiConfig.selectedSimCard);
            // WAPI_SMS4   WAPI
            json.put("wapiPskType", wifiConfig.wapiPskType);
            json.put("wapiCertPaths", toJsonArray(wifiConfig.wapiCertPaths));
            json.put("selectedwapiCertPath", wifiConfig.selectedWapiCertPath);

        } catch (JSONException e) {
            // On failure the object is returned partly filled, holding only the keys put before
            // the exception.
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Builds a cancel message that names the network only by SSID and security, with the send time
     * in milliseconds since the epoch.
     */
    public static JSONObject buildCancelMessage(String ssid, int security)
    {
        JSONObject json = new JSONObject();

        try {
            json.put("cmd", "connect_wifi");
            json.put("type", "cancel");
            json.put("SSID", ssid);
            json.put("security", security);
            json.put("timestamp", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Builds a connect message with the full config as a nested JSON object, not a string, under
     * "wifiConfig". isReenter is passed through unchanged.
     */
    public static JSONObject buildConnectMessage(boolean isReenter, WifiConfig wifiConfig)
    {
        JSONObject json = new JSONObject();

        try {
            json.put("cmd", "connect_wifi");
            json.put("type", "connect");
            json.put("isReenter", isReenter);
            json.put("wifiConfig", toJson(wifiConfig));
            json.put("timestamp", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Copies each element with optString, so every element comes out as a string. Null and empty
     * input share one result, a new zero-length array.
     */
    private static String[] toStringArray(JSONArray arr)
    {
        if(arr != null && arr.length()>0)
        {
            String[] strs = new String[arr.length()];
            for(int i=0; i<strs.length; i++)
            {
                strs[i] = arr.optString(i);
            }
            return strs;
        }
        return new String[0];
    }
}
