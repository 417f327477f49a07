/*
 * Builds preference keys and folder names that depend on the watch model, and reads and writes
 * manual state through PreferenceUtils. Every method checks SystemUtils.isV3Watch first, then
 * isV1Watch, and falls back to a default choice. A V3 result wins even if both checks are true.
 * Each save method and its matching get method pick the same key, so a value is read back only
 * while the same watch check holds.
 */
package cn.dradaria.fitapp.home.settings.manual;

import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.SystemUtils;

public class ManualPrefs {

    /**
     * V3 and V1 watches use fixed folder names; any other watch uses the model name reported by
     * SyncManager.
     */
    public static String getManualFolder() {
        // The V3, then V1, then default order used here is repeated by every key choice below, so
        // all of them must change together.
        if (SystemUtils.isV3Watch()) {
            return "SW1002_V3C";
        } else if (SystemUtils.isV1Watch()) {
            return "SW1002_V1A";
        } else {
            return SyncManager.getInstance().getModel();
        }
    }

    public static void saveManualVersion(int value) {
        String key;
        if (SystemUtils.isV3Watch()) {
            key = "user_manual_version_v3c";
        } else if (SystemUtils.isV1Watch()) {
            key = "user_manual_version_cmcc";
        } else {
            key = "user_manual_version";
        }

        PreferenceUtils.putInt(key, value);
    }

    /**
     * The default key for the path follows a different naming pattern from the V3 and V1 keys;
     * getManualFilePath must use the same three keys.
     */
    public static void saveManualFilePath(String filePath) {
        String key;
        if (SystemUtils.isV3Watch()) {
            key = "user_manual_file_path_v3c";
        } else if (SystemUtils.isV1Watch()) {
            key = "user_manual_file_path_cmcc";
        } else {
            key = "user_manual_zip_file";
        }

        PreferenceUtils.putString(key, filePath);
    }

    public static int getManualVersion() {
        String key;
        if (SystemUtils.isV3Watch()) {
            key = "user_manual_version_v3c";
        } else if (SystemUtils.isV1Watch()) {
            key = "user_manual_version_cmcc";
        } else {
            key = "user_manual_version";
        }

        // The result is -1 when nothing was stored; WearManualActivity treats -1 as meaning no
        // manual version is installed.
        return PreferenceUtils.getInt(key, -1);
    }

    public static void saveDownloadVersion(int value) {
        String key;
        if (SystemUtils.isV3Watch()) {
            key = "user_manual_version_download_v3c";
        } else if (SystemUtils.isV1Watch()) {
            key = "user_manual_version_download_cmcc";
        } else {
            key = "user_manual_version_download";
        }

        PreferenceUtils.putInt(key, value);
    }

    public static int getDownloadVersion() {
        String key;
        if (SystemUtils.isV3Watch()) {
            key = "user_manual_version_download_v3c";
        } else if (SystemUtils.isV1Watch()) {
            key = "user_manual_version_download_cmcc";
        } else {
            key = "user_manual_version_download";
        }

        return PreferenceUtils.getInt(key, -1);
    }

    public static String getManualFilePath() {
        String key;
        if (SystemUtils.isV3Watch()) {
            key = "user_manual_file_path_v3c";
        } else if (SystemUtils.isV1Watch()) {
            key = "user_manual_file_path_cmcc";
        } else {
            key = "user_manual_zip_file";
        }

        // The result is an empty string when no path was stored.
        return PreferenceUtils.getString(key, "");
    }
}
