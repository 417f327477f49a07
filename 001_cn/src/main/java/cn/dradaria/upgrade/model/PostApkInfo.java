package cn.dradaria.upgrade.model;

import cn.dradaria.upgrade.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * What a version check tells the upgrade server about the installed package and the device.
 */
public class PostApkInfo {
    private final Map<String, Object> info = new HashMap<String, Object>();

    public PostApkInfo(String packageName, int versionCode, String versionName, String apkMd5,
            String model, int sdkInt) {
        info.put("package_name", packageName);
        info.put("version_code", versionCode);
        info.put("version_name", versionName);
        info.put("apk_md5", apkMd5);
        info.put("model", model);
        info.put("sdk_int", sdkInt);
    }

    public String getEncryptParams(String appkey, String secret) {
        try {
            return CommonUtils.getInstance().encodeParam(info, appkey, secret);
        } catch (Exception e) {
            return "";
        }
    }
}
