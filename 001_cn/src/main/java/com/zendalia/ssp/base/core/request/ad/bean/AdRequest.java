package com.zendalia.ssp.base.core.request.ad.bean;

import android.text.TextUtils;

import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.NetworkUtils;
import com.zendalia.ssp.base.utils.SystemUtils;
import com.zendalia.ssp.base.utils.Utils;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Builds the JSON body of an ad request. All device, network and location values are read once,
 * when the constructor runs.
 */
public class AdRequest {

    // 接口版本
    private String api_version = "1.3.1";

    private App app;

    private HjDevice device;

    private AdSlot adSlot;

    private GPS gps;

    private Network network;

    // 搜索
    private Search search;

    /**
     * Every section is created here, so each null check in serializeJson always passes for objects
     * made by this constructor.
     */
    private AdRequest(AdParameter parameter) {
        app = new App(parameter.appId, parameter.pk);
        device = new HjDevice();
        adSlot = new AdSlot(parameter.adSlotId, parameter.adViewSize);
        gps = new GPS();
        network = new Network();
        search = new Search(parameter.adSearchKeyword);
    }

    public static String getParams(AdParameter parameter) {
        return serializeJson(new AdRequest(parameter));
    }

    private static String serializeJson(AdRequest adRequest) {
        // BEGIN Object
        JSONStringer jsonStringer = new JSONStringer();
        try {
            // object() returns the same stringer, so jsonObj and jsonStringer are one writer and
            // calls on either append to the same output.
            JSONStringer jsonObj = jsonStringer.object()
                    .key("api_version")
                    .value(adRequest.api_version);

            if (adRequest.app != null) {
                // BEGIN App
                jsonObj.key("app");
                jsonObj.object()
                        .key("app_id").value(adRequest.app.app_id)
                        .key("channel_id").value(adRequest.app.channel_id)
                        .key("app_version").value(adRequest.app.app_version)
                        .key("package_name").value(adRequest.app.package_name)
                        .endObject();
                LogUtils.d("request app.app_id=" + adRequest.app.app_id);
                // END App
            }

            if (adRequest.device != null) {
                // BEGIN Device
                jsonObj.key("device");
                jsonObj.object()
                        .key("device_type").value(adRequest.device.device_type)
                        .key("os_type").value(adRequest.device.os_type)
                        .key("os_version").value(adRequest.device.os_version)
                        .key("vendor").value(adRequest.device.vendor)
                        .key("model").value(adRequest.device.model)
                        .key("android_id").value(adRequest.device.android_id)
                        .key("imei_md5").value(adRequest.device.imei_md5)
                        .key("imei").value(adRequest.device.imei)
                        .key("mac").value(adRequest.device.mac)
                        .key("w").value(adRequest.device.w)
                        .key("h").value(adRequest.device.h)
                        .key("dpi").value(adRequest.device.dpi)
                        .key("ua").value(Utils.getSp().getString("UA_KEY", ""))
                        .key("por").value(adRequest.device.por)
                        .key("language").value(adRequest.device.language)
                        .key("rp").value(adRequest.device.rp)
                        .key("isroot").value(adRequest.device.isroot)
                        .key("btmac").value(adRequest.device.btmac)
                        .key("pdunid").value(adRequest.device.pdunid)
                        .key("cputy").value(adRequest.device.cputy)
                        .key("cpusn").value(adRequest.device.cpusn)
                        .key("imsi").value(adRequest.device.imsi)
                        .endObject();
                // END Device
            }

            if (adRequest.adSlot != null) {
                // BEGIN AdSlot
                jsonObj.key("adslot");
                jsonObj.object()
                        .key("adslot_id").value(adRequest.adSlot.adSlotId)
                        .key("adslot_w").value(adRequest.adSlot.adSlotW)
                        .key("adslot_h").value(adRequest.adSlot.adSlotH)
                        .endObject();
                LogUtils.d("request adSlot.adSlotId=" + adRequest.adSlot.adSlotId);
                // END AdSlot
            }

            if (adRequest.network != null) {
                // BEGIN Network
                jsonObj.key("network");
                jsonObj.object()
                        .key("ip").value(adRequest.network.ip)
                        .key("connect_type").value(adRequest.network.connect_type)
                        .key("carrier").value(adRequest.network.carrier)
                        .key("cellular_id").value(adRequest.network.cellular_id)
                        .key("lac").value(adRequest.network.lac)
                        .key("mcc").value(adRequest.network.mcc)
                        .key("bss_id").value(adRequest.network.bss_id)
                        .key("netwk_id").value(adRequest.network.net_work_id)
                        .key("ssid").value(adRequest.network.ssid)
                        .key("lksd").value(adRequest.network.lksd)
                        .key("rssi").value(adRequest.network.rssi)
                        .key("roaming").value(adRequest.network.roaming)
                        .key("stbif");
                NetworkUtils.getNeighboringCellInfo(jsonStringer);
                jsonObj.endObject();
                // END Network
            }

            if (adRequest.gps != null) {
                // BEGIN GPS
                jsonObj.key("gps");
                jsonObj.object()
                        .key("coordinate_type").value(adRequest.gps.coordinate_type)
                        .key("lon").value(adRequest.gps.location[0])
                        .key("lat").value(adRequest.gps.location[1])
                        .key("timestamp").value(adRequest.gps.timestamp)
                        .endObject();
                // END GPS
            }

            if (adRequest.search != null) {
                // BEGIN search
                jsonObj.key("search");
                jsonObj.object()
                        .key("keyword").value(adRequest.search.keyword)
                        .endObject();
                // END search
            }
            // Closes the top-level object. If an exception skips this, the returned text is
            // incomplete JSON.
            jsonStringer.endObject();
            // END Object
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStringer.toString();
    }

    /**
     * 内部静态类。App
     */
    private static class App {
        private String app_id;
        private String channel_id;
        private String app_version;
        private String package_name;

        App(String app_id, String package_name) {
            // An empty app_id falls back to Config.mAppId, and an empty package name falls back to
            // this app's own package name.
            this.app_id = TextUtils.isEmpty(app_id) ? Config.mAppId : app_id;
            if (TextUtils.isEmpty(package_name)) {
                this.package_name = Config.getAppPackageName();
            } else {
                this.package_name = package_name;
            }
            this.channel_id = Config.SDK_CHANNEL;
            this.app_version = Config.getAppVersion();
        }
    }

    /**
     * 内部静态类。AdSlot
     */
    private static class AdSlot {
        private String adSlotId;
        private int adSlotW;
        private int adSlotH;

        AdSlot(String adSlotId, int adSlotWidthHeight[]) {
            this.adSlotId = adSlotId;

            // With no size array, width and height keep their default of 0.
            if (adSlotWidthHeight == null || adSlotWidthHeight.length == 0) {
                return;
            }

            // Index 0 is width and index 1 is height.
            this.adSlotW = adSlotWidthHeight[0];
            this.adSlotH = adSlotWidthHeight[1];
        }
    }

    /**
     * 内部静态类。Device
     */
    private static class HjDevice {
        /**
         * The field initializers run before the constructor body, so all of these are read when
         * HjDevice is created.
         */
        private int device_type = Config.getDeviceType();

        private String os_type = "Android";

        private String os_version = Config.getOSVersion();

        private String vendor = Config.getVendor();

        private String model = Config.getDeviceModel();

        private String android_id = Config.getAndroidID();

        private String imei = Config.getIMEI();

        private int w;

        private int h;

        private String imei_md5 = Config.getImeiMD5();

        private String mac = Config.getMacAddress();

        private double dpi = Config.getDeviceDpi();

        /**
         * 0 is sent for portrait and 1 for any other orientation.
         */
        private int por = Utils.isPortrait() ? 0 : 1;

        private String language = Config.getLanguage();

        private String rp = Config.getResolution();

        private int isroot = Config.isRoot();

        private String btmac = Config.getBluetoothMac();

        private String pdunid = Config.getSerial();

        private String cputy = Config.getCpuModel();

        private String cpusn = Config.getCPUSerial();

        private String imsi = Config.getIMSI();

        HjDevice() {
            // Index 0 is width and index 1 is height.
            int[] screen = Utils.getScreenSize(false);
            this.w = screen[0];
            this.h = screen[1];
        }
    }

    /**
     * 内部静态类。Network
     */
    private static class Network {
        private String ip = NetworkUtils.getIpAddress(true);

        /**
         * Negative network types are clamped, so -1 is sent as 0.
         */
        private int connect_type = Math.max(0, NetworkUtils.getNetworkType());

        private int carrier = SystemUtils.getOperatorsName();

        private String cellular_id = SystemUtils.getCellularId();

        private String lac = SystemUtils.getLac();

        private String mcc = SystemUtils.getMcc();

        private String bss_id = SystemUtils.getBssId();

        private String net_work_id = NetworkUtils.getNetWorkID();

        private String ssid = NetworkUtils.getSSID();

        private int lksd = NetworkUtils.getLksd();

        private int rssi = NetworkUtils.getRssi();

        private int roaming = NetworkUtils.isRoaming();
    }

    /**
     * 内部静态类。GPS
     */
    private static class GPS {
        /**
         * Sent as a fixed value. It is never changed.
         */
        private int coordinate_type = 1;

        private double[] location = SystemUtils.getLocation();

        private long timestamp = System.currentTimeMillis();
    }

    /**
     * 内部静态类。Search
     */
    private static class Search {
        /**
         * Replaced by the constructor argument, which can be null.
         */
        private String keyword = "";

        Search(String keyword) {
            this.keyword = keyword;
        }
    }

}
