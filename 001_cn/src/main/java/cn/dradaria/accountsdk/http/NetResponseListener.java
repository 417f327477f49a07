/*
 * Callback that receives the result produced by an asynchronous request's loading step.
 */
package cn.dradaria.accountsdk.http;

public interface NetResponseListener<T> {
    void onResponse(T result);
}
