/*
 * Declares an initialization entry point that takes a context; its body does nothing.
 */
package cn.dradaria.wear.utils;

import android.content.Context;

public class Startup {

    /**
     * 应用初始化数据
     */
    public static void init(final Context context) {
    }
}
