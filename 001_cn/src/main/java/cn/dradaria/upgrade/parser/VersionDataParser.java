package cn.dradaria.upgrade.parser;

import cn.dradaria.upgrade.model.VersionData;

import org.json.JSONObject;

public class VersionDataParser {

    /**
     * Reads {"code":0,"data":{...}}; null for no text, bad JSON or a non-zero code.
     */
    public static VersionData parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            if (object.optInt("code", -1) != 0) {
                return null;
            }
            JSONObject data = object.optJSONObject("data");
            if (data == null) {
                return new VersionData(false, null, null, null, null, null, null, null, 0);
            }
            return new VersionData(data.optBoolean("update"), data.optString("version"),
                    data.optString("apk_url"), data.optString("checksum_new"),
                    data.optString("checksum_patch"), data.optString("from_version_code"),
                    data.optString("to_version_code"), data.optString("description"),
                    data.optLong("file_size"));
        } catch (Exception e) {
            return null;
        }
    }
}
