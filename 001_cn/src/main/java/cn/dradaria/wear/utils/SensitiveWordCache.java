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

    /** The words to warn of for this keyword, or null. */
    public static synchronized String getWarningWord(String keyword) {
        return words.get(keyword);
    }

    /** The warning is shown once: a later search of the keyword shows none until the server names words again. */
    public static synchronized void markWarningShown(String keyword) {
        words.remove(keyword);
    }
}
