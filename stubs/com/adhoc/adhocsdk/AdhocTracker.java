// Stand-in for the not-served AdHoc A/B-testing SDK (com.adhoc), an analytics service that is not
// rebuilt: with no experiment server no variant is assigned, so every flag reads as its default,
// and tracked events are counted here only. Written from the project's callers.
package com.adhoc.adhocsdk;

import com.adhoc.config.AdhocConfig;

import java.util.HashMap;
import java.util.Map;

public final class AdhocTracker {
    private static AdhocConfig config;
    private static final Map<String, Integer> counts = new HashMap<>();

    private AdhocTracker() {
    }

    public static synchronized void init(AdhocConfig adhocConfig) {
        config = adhocConfig;
    }

    /** Adds count to the event's total; nothing is sent. */
    public static synchronized void track(String eventName, int count) {
        Integer total = counts.get(eventName);
        counts.put(eventName, (total == null ? 0 : total) + count);
    }

    /** The flag's value for this user: with no experiment assigned, always the default. */
    public static Object getFlag(String key, Object defaultValue) {
        return defaultValue;
    }
}
