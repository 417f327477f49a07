/*
 * Single callback that shows a message with its int code.
 */
package cn.dradaria.wear.viewinterface;

public interface ToastView {
    void showCodeMessage(int code, String message);
}
