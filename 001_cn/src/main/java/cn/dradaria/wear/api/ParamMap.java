/*
 * String-to-Object HashMap whose with() stores a pair and returns the map for chaining.
 */
package cn.dradaria.wear.api;

import java.util.HashMap;

public class ParamMap extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    public ParamMap with(String key, Object value) {
        this.put(key, value);
        return this;
    }
}
