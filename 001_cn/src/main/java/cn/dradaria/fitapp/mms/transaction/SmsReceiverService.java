package cn.dradaria.fitapp.mms.transaction;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.LogUtils;

import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsReceiverService extends Service{

    private ServiceHandler mServiceHandler;
    private Looper mServiceLooper;

    /**
     * msgs[0] supplies all metadata. The bodies of every non-null part are joined in array order.
     * A null body ends up as an empty string.
     */
    private ContentValues buildValues(Context context, SmsMessage[] msgs, int error) {

        SmsMessage sms = msgs[0];
        ContentValues values = buildMetaValues(sms);
        values.put("error_code", error);

        int pduCount = msgs.length;

        String messageBody;
        if (pduCount == 1) {
            // There is only one part, so grab the body directly.
            messageBody = (sms.getDisplayMessageBody() != null) ? sms.getDisplayMessageBody() : null;
        } else {
            // Build up the body from the parts.
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < pduCount; i++) {
                sms = msgs[i];
                if (sms != null) {
                    if (sms.getDisplayMessageBody() != null) {
                        body.append(sms.getDisplayMessageBody());
                    }
                }
            }
            messageBody = body.toString();
        }
        values.put("body", normalizeText(messageBody));

        values.getAsLong("thread_id");

        String address = values.getAsString("address");
        // Update the sender name if we have it.
        if (TextUtils.isEmpty(address)) {
            // An empty or missing originating address is stored as "unknown_sender".
            values.put("address", "unknown_sender");
        } else {
            values.put("address", address);
        }

        return values;
    }

    private ContentValues buildMetaValues(SmsMessage sms) {
        ContentValues values = new ContentValues();

        values.put("address", sms.getDisplayOriginatingAddress());

        // Use the current time unless the system clock is earlier than the cutoff date.
        GregorianCalendar oldest = new GregorianCalendar(2011, 8, 18);  // 18 Sep 2011
        GregorianCalendar nowCal = new GregorianCalendar();
        long nowMillis = System.currentTimeMillis();
        nowCal.setTimeInMillis(nowMillis);
        if (nowCal.before(oldest)) {
            // The system time is older than Sep 2011, going to use the time embedded in the PDU
            // instead.
            nowMillis = sms.getTimestampMillis();
        }
        values.put("date", nowMillis);
        // date_sent is the earlier of date and the PDU timestamp. For example, now 5000 and PDU
        // 4200 give date_sent 4200.
        values.put("date_sent",
                nowMillis > sms.getTimestampMillis() ? sms.getTimestampMillis(): nowMillis);

        values.put("protocol", sms.getProtocolIdentifier());

        values.put("read", 0);
        values.put("seen", 0);
        // The subject key is left out entirely when the pseudo subject is empty.
        if (sms.getPseudoSubject().length() > 0) {
            values.put("subject", sms.getPseudoSubject());
        }
        values.put("reply_path_present", sms.isReplyPathPresent() ? 1 : 0);
        values.put("service_center", sms.getServiceCenterAddress());
        return values;
    }

    /**
     * Returns an empty string if building the JSON fails; the caller then sends nothing.
     */
    private String buildSendResultJson(int msgId, int result) {
        JSONObject dataJson = null;
        JSONObject resultJson = null;
        try {
            dataJson = new JSONObject();
            dataJson.put("type", "sms_send_result");
            dataJson.put("result", result);
            dataJson.put("msg_id", msgId);

            resultJson = new JSONObject();
            resultJson.put("command", "mms");
            resultJson.put("timestamp", System.currentTimeMillis());
            resultJson.put("data", dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        return resultJson.toString();
    }

    public static String normalizeText(String text) {
        if (text == null) {
            return "";
        } else {
            // Form feeds become newlines; a null body becomes "".
            return text.replace('\f', '\n');
        }
    }

    private void handleSendResult(Intent intent, int errorCode) {
        // Missing "result" and "msgId" extras both default to 0.
        int result = intent.getIntExtra("result", 0);
        int msgId = intent.getIntExtra("msgId", 0);

        String resultStr = buildSendResultJson(msgId, result);
        LogUtils.debug("mms", "send result:" + resultStr);
        if (!TextUtils.isEmpty(resultStr)) {
            SyncManager.getInstance().send(resultStr);
        }
    }

    private void handleReceivedSms(Intent intent, int errorCode) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        String format = intent.getStringExtra("format");
        SmsMessage sms = messages[0];
        ContentValues values = buildValues(this, messages, errorCode);
        // Falls back to subscription index 0 when the extra is absent.
        values.put("sub_id", intent.getIntExtra("android.telephony.extra.SUBSCRIPTION_INDEX", 0));
        cn.dradaria.fitapp.mms.SmsSender.sendSmsIfDefault(values);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // All start intents are handled one at a time, in arrival order, on this thread rather
        // than the main thread.
        HandlerThread thread = new HandlerThread("SmsReceiverService");
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public void onDestroy() {
        // Messages still queued when the looper quits are discarded without being handled.
        mServiceLooper.quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flage, int startId) {
        Intent shareIntent = intent;
        if (shareIntent!=null) {
            int result = shareIntent.getIntExtra("result", 0);
        }
        Message msg = mServiceHandler.obtainMessage();
        // startId travels with the intent so the handler can report it back once processing is
        // done.
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
        // After the process is killed, the service is not restarted unless a new start request
        // arrives.
        return Service.START_NOT_STICKY;
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int serviceId = msg.arg1;
            Intent intent = (Intent) msg.obj;
            if (intent != null) {
                String action = intent.getAction();
                final int errorCode = intent.getIntExtra("errorCode",0);

                // A send result goes out as JSON through SyncManager. A received SMS is only
                // handled for SMS_RECEIVED_ACTION, and any other action is ignored.
                if ("cn.dradaria.fitapp.mms.transaction.MESSAGE_SENT".equals(intent.getAction())) {
                    handleSendResult(intent, errorCode);
                } else {
                    if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)) {
                        handleReceivedSms(intent, errorCode);
                    }
                }
            }
            // Runs for every message, including a null intent or an unrecognised action, with the
            // startId the message was queued with.
            SmsReceiver.finishStartingService(SmsReceiverService.this, serviceId);

        }
    }



}
