package cn.dradaria.wear.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The sensitive words that the server named for each searched keyword.
 */
public class SensitiveWordCache {

    private static final Map<String, String> words = new HashMap<>();

    public static synchronized void put(String keyword, String sensitiveWords) {
        words.put(keyword, sensitiveWords);
    }
}
