/*
 * Maps a category sign to a fixed Chinese related-recommendation title; the static enabled flag is
 * shared state that this class does not read.
 */
package cn.dradaria.wear.view;

import android.text.TextUtils;

/**
 * 按分类返回相关推荐的标题
 */
public class RecommendTitles {
    public static boolean enabled = false;
    static String getRecommendTitle(String categorySign) {
        if (TextUtils.equals(categorySign, "recommend")) {
            return "推荐页相关推荐";
        } else if (TextUtils.equals(categorySign, "app")) {
            return "应用页相关推荐";
        } else if (TextUtils.equals(categorySign, "game")) {
            return "游戏页相关推荐";
        } else if (TextUtils.equals(categorySign, "search")) {
            return "搜索结果页相关推荐";
        }
        // Any other sign, including null, falls back to an empty string, since none of the keys is
        // null.
        return "";
    }
}
