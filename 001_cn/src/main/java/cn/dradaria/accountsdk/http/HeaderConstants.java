package cn.dradaria.accountsdk.http;

import android.content.Context;

import cn.dradaria.accountsdk.common.PhoneInfo;
import cn.dradaria.accountsdk.http.util.MD5Util;

public class HeaderConstants {

    /**
     * The device id sent with account requests: the MD5 of the device's unique id.
     */
    public static String getDeviceId(Context context) {
        return MD5Util.encode(PhoneInfo.getUniqueId(context));
    }
}
