/*
 * Receives a result code, already translated by ComponentRouter.dispatch, with its text.
 */
package cn.dradaria.componentsdk;

public interface ResultListener {
     void onResult(int code, String result);
}
