/*
 * Gathers device, zone, network and installed-app details into string-keyed maps. Every value is
 * read from DeviceNetInfo, DeviceInfo and InstalledAppsLoader against the application held by
 * AppContext. buildDeviceInfoMap returns a fresh HashMap of flat prefixed keys, and
 * buildInfoItemMap returns one keyed by package name. Neither method keeps state between calls, so
 * each call re-reads every source.
 */
package cn.dradaria.wear.utils;

import android.text.TextUtils;

import cn.dradaria.wear.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeviceInfoCollector {

    /**
     * Keys are grouped by prefix: device_info_ for hardware and OS, zone_info_ for country, time
     * zone, IP and language, and net_info_ for access type and carrier, plus user_info for the
     * chosen device id. Values are stored exactly as returned, so a source that returns null
     * leaves its key present with a null value.
     */
    public static Map<String, Object> buildDeviceInfoMap() {
        String deviceId = DeviceNetInfo.getNubiaId(AppContext.getApplication());
        // Falls back to getDeviceId when the nubia id is empty or equals DeviceInfo.defaultValue.
        if (TextUtils.isEmpty(deviceId) || DeviceInfo.defaultValue.equals(deviceId)) {
            deviceId = DeviceNetInfo.getDeviceId(AppContext.getApplication());
        }

        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("device_info_imei", DeviceNetInfo.getImei(AppContext.getApplication()));
        paramsMap.put("device_info_mac_address",
                DeviceNetInfo.getMacAddress(AppContext.getApplication()));
        paramsMap.put("device_info_device_brand", DeviceInfo.getBrand());
        paramsMap.put("device_info_device_manufacturer",
                DeviceInfo.getManufacturer());
        paramsMap.put("device_info_model",
                DeviceInfo.getModel());
        paramsMap.put("device_info_device_internal",
                DeviceInfo.getInternalRomId());
        paramsMap.put("device_info_device_manutime",
                DeviceInfo.getBuildTime());
        paramsMap.put("device_info_os", DeviceInfo.getPlatformName());
        paramsMap.put("device_info_os_version",
                DeviceInfo.getOsVersion());
        paramsMap.put("device_info_ui_version", DeviceInfo.getRomId());
        paramsMap.put("device_info_rom_version",
                DeviceNetInfo.getRomInternalId());
        // getScreenSize is called twice, once per index: index 0 is stored as the width and index
        // 1 as the height, so the returned array needs at least two entries.
        paramsMap.put("device_info_screenwidth",
                DeviceNetInfo.getScreenSize(AppContext.getApplication())[0]);
        paramsMap.put("device_info_screenheight",
                DeviceNetInfo.getScreenSize(AppContext.getApplication())[1]);
        paramsMap.put("device_info_cpu", DeviceInfo.getCpuInfo());
        paramsMap.put("device_info_device_board",
                DeviceInfo.getHardwareName());
        paramsMap.put("device_info_telephone", DeviceInfo.getPhoneNumber());
        paramsMap.put("zone_info_country", DeviceNetInfo.getCountry(AppContext.getApplication()));
        paramsMap.put("zone_info_time_zone", DeviceNetInfo.getTimeZoneOffset());
        paramsMap.put("zone_info_ip", DeviceNetInfo.getIpAddress(AppContext.getApplication()));
        paramsMap.put("zone_info_language", DeviceNetInfo.getLanguage());
        paramsMap.put("net_info_access_type",
                DeviceNetInfo.getNetworkTypeName(AppContext.getApplication()));
        paramsMap.put("net_info_carrier", DeviceNetInfo.getCarrier(AppContext.getApplication()));
        paramsMap.put("net_info_access_subtype",
                DeviceNetInfo.getNetworkType(AppContext.getApplication()));
        // user_info holds the id chosen at the top of the method, which is the getDeviceId result
        // whenever the nubia id was unusable.
        paramsMap.put("user_info", deviceId);
        return paramsMap;
    }



    /**
     * Returns an empty map, not null, when the loader yields null or an empty list.
     */
    public static HashMap<String, Object> buildInfoItemMap() {
        HashMap<String, Object> infoItemsMap = new HashMap<String, Object>();
        ArrayList<InstalledAppInfo> appInfoList = InstalledAppsLoader.
                getInstalledApps(AppContext.getApplication());
        if (appInfoList == null) {
            return infoItemsMap;
        }
        if (appInfoList.size() == 0) {
            return infoItemsMap;
        }
        for (int i = 0; i < appInfoList.size(); i++) {
            InstalledAppInfo appInfo = appInfoList.get(i);
            // Keyed by package name, so a later entry with the same package name replaces an
            // earlier one; each value is that entry's toJson result.
            infoItemsMap.put(appInfo.getPackageName(), appInfo.toJson());
        }
        return infoItemsMap;

    }
}
