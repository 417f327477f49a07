/*
 * Maps the negative service error codes -6 through -9 to English messages, held in a static
 * SparseArray that is filled once when the class loads.
 */
package cn.dradaria.accountsdk.service;

import android.util.SparseArray;

public final  class ServiceErrorCode {

    private static final SparseArray<String> errorMessages = new SparseArray<String>();

    static {
        errorMessages.put(-6, "account not exist");
        errorMessages.put(-7, "account apk not install");
        errorMessages.put(-8, "remote service is die");
        errorMessages.put(-9, "api is not surport");
    }
}
