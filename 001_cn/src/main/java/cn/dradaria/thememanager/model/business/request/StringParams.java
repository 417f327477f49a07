/*
 * A string parameter map that skips entries whose key or value is null or empty.
 */
package cn.dradaria.thememanager.model.business.request;

import android.text.TextUtils;

import java.util.HashMap;

public class StringParams extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;

    /**
     * Such entries return null and leave the map unchanged.
     */
    @Override
    public String put(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return null;
        }
        return super.put(key, value);
    }

    public void putParams(String key, String value) {
        this.put(key, value);
    }

}
