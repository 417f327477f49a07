/*
 * Stand-in for the maker's common codec library (not served by any registry): the one member the
 * health cloud client calls, Base64 of a request body, done by android.util.Base64.
 */
package com.dradaria.common.utils.codec;

import android.util.Base64;

public final class Base64Utils {
    private Base64Utils() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
