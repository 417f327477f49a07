package cn.dradaria.fitapp.mms.transaction;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.provider.Telephony;
import android.util.Base64;
import android.util.Log;

import cn.dradaria.fitapp.utils.LogUtils;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.NotificationInd;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduParser;

import java.io.ByteArrayInputStream;

public class PushReceiver extends BroadcastReceiver {

    private static final Uri CANONICAL_ADDRESS_URI =
            Uri.parse("content://mms-sms/canonical-addresses");
    private static final String[] ADDRESS_PROJECTION = new String[] {BaseColumns._ID, Telephony.Sms.ADDRESS};

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Telephony.Sms.Intents.WAP_PUSH_RECEIVED_ACTION)) {
            // Parsing and the provider query run on a background task. The application context is
            // passed because the task outlives this onReceive call.
            new PduParseTask(context.getApplicationContext()).execute(intent);
        }
    }

    private static class PduParseTask extends AsyncTask<Intent, Void, Void> {
        private final Context context;

        public PduParseTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Intent... intents) {
            Intent intent = intents[0];
            byte[] pushData = intent.getByteArrayExtra("data");
            LogUtils.debug("mms","mms data types length result:"+pushData.length);
            String address = null;
            Cursor cursor = null;
            try (ByteArrayInputStream bais = new ByteArrayInputStream(pushData)){
                GenericPdu pdu = new PduParser(pushData, true).parse();
                if (pdu == null) {
                    LogUtils.error("mms", "no pdu");
                } else if (pdu.getMessageType() == PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND) {
                    // The sender comes from the From header when present. Otherwise it is looked
                    // up through the stored PDU with the same transaction id.
                    NotificationInd notificaitonInd = (NotificationInd) pdu;
                    EncodedStringValue from = notificaitonInd.getFrom();
                    if (from != null) {
                        address = from.getString();
                    } else {
                        byte[] transactionId = notificaitonInd.getTransactionId();
                        if (transactionId == null || transactionId.length <= 0) {
                            LogUtils.error("mms", "no transation id");
                        } else {
                            String tid = new String(transactionId);
                            // Short pause before looking up the sender by transaction id
                            try {
                                // An interrupt only cuts the pause short; the lookup still runs.
                                Thread.sleep(100);
                            } catch (InterruptedException ie) {
                            }
                            // Finds the canonical addresses of the recipients of the thread
                            // holding a PDU with this transaction id.
                            cursor = context.getContentResolver().query(CANONICAL_ADDRESS_URI,
                                    ADDRESS_PROJECTION, "_id IN (SELECT recipient_ids " +
                                            "FROM threads WHERE _id IN (SELECT thread_id FROM pdu " +
                                            "WHERE tr_id = ?))", new String[] {tid}, null);
                            if (cursor != null && cursor.moveToNext()) {
                                // Only the first matching row is used. Column 1 is
                                // Telephony.Sms.ADDRESS per ADDRESS_PROJECTION.
                                address = cursor.getString(1);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A parse or query failure leaves address null, but the push data is still
                // forwarded below.
                LogUtils.error("mms", android.util.Log.getStackTraceString(e));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Only whether an address was found is logged, never its value.
            LogUtils.debug("mms", "address is "+ (address != null?"xxxxxx":null));

            ContentValues values = new ContentValues();
            // Falls back to subscription index 0 when the extra is absent.
            values.put("subscription", intent.getIntExtra("android.telephony.extra.SUBSCRIPTION_INDEX", 0));
            values.put("mms_message", intent.getType());
            values.put("address", address);
            // Flag 0 is Base64.DEFAULT, so the encoded text contains line breaks.
            values.put("mms_data", Base64.encodeToString(pushData, 0));
            cn.dradaria.fitapp.mms.SmsSender.sendMmsIfDefault(values);
            return null;
        }
    }
}
