/*
 * Receives SMS broadcasts and passes six-digit verification codes to the SmsCodeListener given at
 * construction. For each PDU in the intent it builds an SmsMessage and skips the message if it has
 * no sender, no code, or neither of two fixed keywords. The listener is called once for each
 * message that passes these checks.
 */
package cn.dradaria.fitapp.home.settings.bind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import cn.dradaria.fitapp.utils.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsReceiver extends BroadcastReceiver {

    private SmsCodeListener listener;

    public SmsReceiver(SmsCodeListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the first match, or null for empty text or no match. Example: "code 123456, valid 5
     * min" yields "123456", while "1234567" yields null because the lookarounds reject a six-digit
     * run inside seven digits.
     */
    protected String extractVerificationCode(String messageContent) {
        if (TextUtils.isEmpty(messageContent)) {
            return null;
        }
        // a six-digit number that is not part of a longer digit run
        Pattern pattern=Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");
        Matcher matcher = pattern.matcher(messageContent);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.debug("SmsReceiver", "onReceive");
        Bundle bundle = intent.getExtras();
        // 短信是作为pdu 数据添加到bundle数据中的,根据pdus这个数组关键字可以获取到里面的内容
        Object[] pdus = (Object[]) bundle.get("pdus");
        if (pdus == null) {
            return;
        }
        // 有多少条短信，就会生成pdu数字
        String format = intent.getStringExtra("format");
        // The intent's format extra is passed on so that createFromPdu decodes each PDU in the
        // encoding it was sent with.
        for (Object pdu : pdus) {
            // pdu 字节数据是一个byte数组，相应的，
            byte[] pduArray = (byte[]) pdu;
            SmsMessage sms;
            // 生成SmsMessage类
            sms = SmsMessage.createFromPdu(pduArray, format);
            // 获取短信内容

            String smsContent = sms.getMessageBody();
            // 获取来自信息
            String from = sms.getOriginatingAddress();
            if (TextUtils.isEmpty(from)) {
                continue;
            }
            String code = extractVerificationCode(smsContent);
            if(TextUtils.isEmpty(code)){
                continue;
            }
            if(!smsContent.contains("acme")&& !smsContent.contains("艾克米")){
                continue;
            }
            listener.onSmsCodeReceived(code);
        }
    }
}
