/*
 * Callback that receives a verification code extracted from an SMS.
 */
package cn.dradaria.fitapp.home.settings.bind;

public interface SmsCodeListener {
    void onSmsCodeReceived(String smsCode);
}
