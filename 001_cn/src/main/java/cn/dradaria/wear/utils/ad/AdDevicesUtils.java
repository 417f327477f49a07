/*
 * Builds the JSON strings that describe the app, device, network and location for ad requests, and
 * keeps each one once it passes a key check. buildRequestJson gathers nested app, device, network
 * and gps objects from the private builders. buildAdExtendJson builds a flat object of SDK version
 * and device identifiers. Each piece is filled inside its own try, so a failing getter only leaves
 * keys out. The result is stored in a static cache only when isRequestValid or isExtendValid finds
 * every required key. prefetch runs both builds early so that later callers get the cached
 * strings.
 */
package cn.dradaria.wear.utils.ad;

import android.text.TextUtils;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.PackageUtils;

import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.utils.CuidUtils;
import com.zendalia.ssp.base.utils.KeyUtil;
import com.zendalia.ssp.base.utils.NetworkUtils;
import com.zendalia.ssp.base.utils.SystemUtils;
import com.zendalia.ssp.base.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AdDevicesUtils {

    private static final String TAG = "AdDevicesUtils";

    /**
     * Set only when a built request passes isRequestValid. Once it is non-empty, buildRequestJson
     * returns it unchanged, so values such as the gps timestamp stay fixed for the life of the
     * process.
     */
    private static String cachedRequestJson;
    /**
     * Same caching rule as cachedRequestJson, applied by buildAdExtendJson after isExtendValid.
     */
    private static String cachedExtendJson;


    /**
     * Return values are discarded; the only effect is filling the two caches when the builds
     * validate.
     */
    public static void prefetch() {
        buildRequestJson();
        buildAdExtendJson();
    }

    /**
     * Checks only that keys are present, not their values, so an empty string still passes. gps,
     * os_type, cellular_id and ip are not required, so a request without a location can still be
     * cached. Android's JSONObject.put drops a key whose value is null, so a getter that returns
     * null fails this check. A section that is not a JSONObject makes getJSONObject throw, which
     * is turned into false.
     */
    private static boolean isRequestValid(JSONObject json) {
        if (json == null) {
            return false;
        }
        if (!json.has("app")) {
            return false;
        }
        try {
            JSONObject tmp = json.getJSONObject("app");
            if (!tmp.has("app_id") || !tmp.has("app_version")) {
                return false;
            }
            if (!tmp.has("package_name")) {
                return false;
            }
        } catch (JSONException e) {
            return false;
        }
        if (!json.has("device")) {
            return false;
        }
        try {
            JSONObject tmp = json.getJSONObject("device");
            if (!tmp.has("device_type") || !tmp.has("os_version") || !tmp.has("vendor") || !tmp.has("model")) {
                return false;
            }
            if (!tmp.has("idfa") || !tmp.has("android_id") || !tmp.has("imei") || !tmp.has("imei_md5")) {
                return false;
            }
            if (!tmp.has("mac") || !tmp.has("w") || !tmp.has("h") || !tmp.has("dpi")) {
                return false;
            }
            if (!tmp.has("ua")) {
                return false;
            }
        } catch (JSONException e) {
            return false;
        }
        if (!json.has("network")) {
            return false;
        }
        try {
            JSONObject tmp = json.getJSONObject("network");
            if (!tmp.has("connect_type") || !tmp.has("carrier") || !tmp.has("lac")) {
                return false;
            }
            if (!tmp.has("mcc") || !tmp.has("bss_id")) {
                return false;
            }
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * When nothing is cached, a new request is built on every call. An invalid result is still
     * returned to the caller but is not cached, so the next call rebuilds it.
     */
    public static String buildRequestJson() {
        NeoStoreLog.debugWithTag(TAG, "buildRequestJson: start");
        if (!TextUtils.isEmpty(cachedRequestJson)) {
            return cachedRequestJson;
        }
        JSONObject req = new JSONObject();

        // app case important !
        try {
            req.put("app", buildAppJson());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // device case important !
        try {
            req.put("device", buildDeviceJson());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // network case important !
        try {
            req.put("network", buildNetworkJson());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // gps case important !
        try {
            req.put("gps", buildGpsJson());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The string is taken before validation, so the same text is logged, returned and, when
        // valid, cached.
        String reqJson = req.toString();
        if (isRequestValid(req)) {
            cachedRequestJson = reqJson;
        }
        NeoStoreLog.debugWithTag(TAG, "buildRequestJson:= %s", reqJson);
        return reqJson;
    }

    /**
     * The same presence-only check over the six flat keys. If the shared try in buildAdExtendJson
     * fails early, several of these keys are missing together.
     */
    private static boolean isExtendValid(JSONObject json) {
        if (json == null) {
            return false;
        }
        if (!json.has("svr") || !json.has("device") ||
                !json.has("cuid") ||
                !json.has("client_id") ||
                !json.has("device_id") ||
                !json.has("os_level")) {
            return false;
        }
        return true;
    }

    public static String buildAdExtendJson() {

        NeoStoreLog.debugWithTag(TAG, "buildAdExtendJson: start");
        if (!TextUtils.isEmpty(cachedExtendJson)) {
            return cachedExtendJson;
        }

        JSONObject json = new JSONObject();

        try {
            json.put("svr", Config.SDK_VERSION);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // important
        try {
            // These four calls share one try. If getClientID throws, device is already set, but
            // client_id, device_id and os_level stay missing, and the result is not cached.
            json.put("device", SystemUtils.getDevice());
            json.put("client_id", SystemUtils.getClientID());
            json.put("device_id", SystemUtils.getDeviceID());
            json.put("os_level", SystemUtils.getOSVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // important
        try {
            json.put("cuid", CuidUtils.getCuid());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String jsonStr = json.toString();
        if (isExtendValid(json)) {
            cachedExtendJson = jsonStr;
        }

        NeoStoreLog.debugWithTag(TAG, "buildAdExtendJson:= %s", jsonStr);
        return jsonStr;
    }


    /**
     * Each field has its own try, so one failing call removes only its own key and leaves the
     * other two.
     */
    private static JSONObject buildAppJson() {
        JSONObject app = new JSONObject();
        try {
            app.put("app_id", AdManagerProxy.getAppId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            app.put("app_version", PackageUtils.getStoredDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            app.put("package_name", AppContext.getApplication().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return app;
    }

    /**
     * The three constant fields are put outside any try. After that the getters run in groups, and
     * each group shares one try. If getIMEI throws, mac and ua are also never put, and
     * isRequestValid then rejects the whole request.
     */
    private static JSONObject buildDeviceJson() throws JSONException {
        JSONObject device = new JSONObject();

        device.put("device_type", 4);
        device.put("os_type", "android");  // default android
        // Always an empty string here. The key still satisfies isRequestValid, which checks
        // presence only.
        device.put("idfa", "");

        try {
            device.put("os_version", SystemUtils.getOSVersion());
            device.put("vendor", SystemUtils.getVendor());
            device.put("model", SystemUtils.getDeviceModel());
            device.put("android_id", SystemUtils.getAndroidID());
            device.put("dpi", SystemUtils.getDeviceDPI());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            device.put("imei", NetworkUtils.getIMEI(3));
            device.put("mac", NetworkUtils.getMacAddress());
            device.put("ua", Utils.getSp().getString("UA_KEY", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Width and height come from the app's current display metrics, in pixels.
            device.put("w", AppContext.getResources().getDisplayMetrics().widthPixels);
            device.put("h", AppContext.getResources().getDisplayMetrics().heightPixels);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // getIMEI(3) is called again and hashed in a separate try, so a hashing failure drops
            // only imei_md5.
            device.put("imei_md5", KeyUtil.getMD5(NetworkUtils.getIMEI(3)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return device;
    }

    /**
     * Two tries split the fields. A failure in getOperatorsName leaves out all five SIM and cell
     * fields but still allows ip and connect_type.
     */
    private static JSONObject buildNetworkJson() {
        JSONObject network = new JSONObject();
        try {
            network.put("carrier", SystemUtils.getOperatorsName());
            network.put("cellular_id", SystemUtils.getCellularId());
            network.put("lac", SystemUtils.getLac());
            network.put("mcc", SystemUtils.getMcc());
            network.put("bss_id", SystemUtils.getBssId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            network.put("ip", NetworkUtils.getIpAddress(true));
            // Negative network types are clamped to zero, so -1 is sent as 0.
            network.put("connect_type", Math.max(0, NetworkUtils.getNetworkType()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return network;
    }

    /**
     * timestamp and coordinate_type are always set. If getLocation returns null or an array that
     * is too short, the exception is swallowed and the coordinates are missing. With a one-element
     * array, only lon is set.
     */
    private static JSONObject buildGpsJson() throws JSONException {
        JSONObject gps = new JSONObject();
        gps.put("timestamp", CommonUtils.getCurrentTimeSeconds());
        gps.put("coordinate_type", 1);
        try {
            double[] locations = SystemUtils.getLocation();
            gps.put("lon", locations[0]);
            gps.put("lat", locations[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gps;
    }
}
