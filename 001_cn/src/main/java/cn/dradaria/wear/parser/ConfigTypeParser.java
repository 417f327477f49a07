/*
 * Reads a version config from a JSON object. Total, default type and version code are copied over
 * directly. The TypeMap string is kept as raw text and is also parsed as a JSON array. Each object
 * in that array becomes a VersionEntry holding its Name and Type, added to the config's type list
 * in array order.
 */
package cn.dradaria.wear.parser;

import android.text.TextUtils;

import cn.dradaria.wear.data.VersionConfig;
import cn.dradaria.wear.data.VersionEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigTypeParser extends BaseParser {

    private VersionConfig config;

    @Override
    public Object getResult() {
        return config;
    }

    @Override
    protected void parseObject(JSONObject data) throws JSONException {
        if(data != null) {
            config = new VersionConfig();

            int total = data.optInt("Total");
            // TypeMap arrives as a string that holds JSON, not as a nested array, so it is read
            // with optString and parsed later with new JSONArray.
            String map = data.optString("TypeMap");
            String defaultType = data.optString("DefaultType");
            int versionCode = data.optInt("VersionCode");
            config.setTotal(total);
            config.setDefaultType(defaultType);
            config.setVersionCode(versionCode);

            // A missing TypeMap gives an empty string from optString, which skips both storing the
            // raw text and building entries.
            if (!TextUtils.isEmpty(map)) {
                config.setTypeMap(map);
                // Malformed text makes this constructor throw a JSONException, which leaves
                // parseObject.
                JSONArray types = new JSONArray(map);
                JSONObject obj;
                VersionEntry entry;
                for (int i = 0; i < types.length(); i++) {
                    // getJSONObject throws a JSONException when an element is not an object, which
                    // stops the whole parse.
                    obj = types.getJSONObject(i);
                    if (obj != null) {
                        entry = new VersionEntry();
                        String title = obj.optString("Name");
                        String type = obj.optString("Type");
                        entry.setName(title);
                        entry.setType(type);
                        config.getTypes().add(entry);
                    }
                }
            }
        }
    }

}
