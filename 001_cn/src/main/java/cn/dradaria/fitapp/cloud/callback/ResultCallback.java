/*
 * Carries a cloud call's outcome: an error code and message, or parsed data.
 */
package cn.dradaria.fitapp.cloud.callback;

public interface ResultCallback {
    void onError(int code, String message);

    void onSuccess(Object data);
}
