package cn.dradaria.wear.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The ranked apps of the last search: its keyword and the ids of its apps with a rank tag, in
 * list order. A later search for the same keyword sends them back.
 */
public class RankSession {

    private static String token;
    private static List<Integer> ids = new ArrayList<>();

    public static synchronized void setSession(String keyword, List<Integer> rankIds) {
        token = keyword;
        ids = new ArrayList<>(rankIds);
    }

    public static synchronized boolean hasSession() {
        return token != null && !ids.isEmpty();
    }

    public static synchronized String getToken() {
        return token;
    }

    public static synchronized List<Integer> getIds() {
        return new ArrayList<>(ids);
    }
}
