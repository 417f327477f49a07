/*
 * Null-tolerant string checks: a null or zero-length string counts as empty.
 */
package com.alibaba.wlc.util;

public class StringUtils {

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isEmpty(String str) {
        return (str == null) || (str.length() == 0);
    }

}
