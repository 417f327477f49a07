/*
 * Callback that receives an HttpAsyncTask result on the task's looper thread; the result may be
 * null.
 */
package cn.dradaria.oauthsdk.api;

public interface NetResponseListener<T> {

    void onResult(T result);

}
