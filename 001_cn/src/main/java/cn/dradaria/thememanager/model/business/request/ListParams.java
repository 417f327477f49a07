/*
 * A parameter map from names to value lists that silently ignores empty keys and null or empty
 * lists.
 */
package cn.dradaria.thememanager.model.business.request;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

public class ListParams extends HashMap<String, List<String>> {

    /**
     * Rejected entries return null without touching the map.
     */
    @Override
    public List<String> put(String key, List<String> value) {
        if (TextUtils.isEmpty(key) || value == null || value.size() == 0) {
            return null;
        }
        return super.put(key, value);
    }

    public void putParams(String key, List<String> value) {
        this.put(key, value);
    }

}
