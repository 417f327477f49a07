/*
 * Holds a numeric result code and an optional message shared by the response types. Subclasses
 * fill both through the package-private setters while parsing JSON.
 */
package cn.dradaria.accountsdk.http.model;

import android.text.TextUtils;

import cn.dradaria.accountsdk.http.util.NetErrorCode;

public class BaseResponse {
    private int code;
    private String message;

    /**
     * Leaves code at 0 and message null until the setters run.
     */
    BaseResponse() {

    }

    BaseResponse(int code) {
        this.code = code;
        this.message = "";
    }

    BaseResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    void setMessage(String message) {
        this.message = message;
    }

    /**
     * A null or empty message falls back to NetErrorCode's text for the code, so a response built
     * with code -1 reports that code's text.
     */
    public String getErrorMessage() {
        return TextUtils.isEmpty(message) ? NetErrorCode.getErrorMessage(code) : message;
    }

    @Override
    public String toString() {
        String s = "errorCode:" + code;
        if (TextUtils.isEmpty(message)) {
            s += "";
        } else {
            s += " [" + message + "]";
        }

        return s;
    }

}
