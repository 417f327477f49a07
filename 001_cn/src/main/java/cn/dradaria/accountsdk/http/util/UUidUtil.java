package cn.dradaria.accountsdk.http.util;

import java.util.UUID;

public class UUidUtil {

    public static String randomUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
