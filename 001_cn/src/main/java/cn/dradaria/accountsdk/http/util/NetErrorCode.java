package cn.dradaria.accountsdk.http.util;

public class NetErrorCode {

    public static String getErrorMessage(int code) {
        switch (code) {
            case -1:
                return "network error";
            case -2:
                return "response parse error";
            default:
                return "error " + code;
        }
    }
}
