package cn.dradaria.fitapp.mms;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.mms.transaction.PrivilegedSmsReceiver;
import cn.dradaria.fitapp.notification.NotificationHelper;
import cn.dradaria.fitapp.sync.CommandListener;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class SmsSender extends CommandListener {
  public SmsSender() {
    initialize();
  }

  public static String buildJsonMessage(ContentValues smsValues, String type) {
    try {
      JSONObject dataJson = new JSONObject();
      dataJson.put("type", type);

      String key;
      for (Iterator<String> keys = smsValues.keySet().iterator(); keys.hasNext();) {
        key = keys.next();
        dataJson.put(key, smsValues.get(key));
      }
      JSONObject json = new JSONObject();
      json.put("command", "mms");
      json.put("timestamp", System.currentTimeMillis());
      json.put("data", dataJson);
      return json.toString();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  public static void sendMmsIfDefault(ContentValues smsValues) {
    String defaultApp = Telephony.Sms.getDefaultSmsPackage(FitAppApplication.getInstance()
        .getApplicationContext());
    if (NotificationHelper.isPushAllowed(defaultApp)) {
      dispatchJson(buildJsonMessage(smsValues, "mms"));
    }
  }

  public static void sendNotificationMessage(Context context, int id, String body) {
    ContentValues values = new ContentValues();
    values.put("notification_id", id);
    values.put("body", body);
    sendSmsIfDefault(values);
  }

  private void sendSms(JSONObject smsJson) {
    if (smsJson == null) {
      return;
    }

    int msgId;
    String body;
    String address;
    int subId;

    SmsManager smsManager = null;
    body = smsJson.optString("body");
    address = smsJson.optString("address");
    msgId = smsJson.optInt("_id");
    subId = smsJson.optInt("sub_id");

    if (subId >= 0 && isSubscriptionActive(subId)) {
      smsManager = SmsManager.getSmsManagerForSubscriptionId(subId);
    } else {
      // fall back to the default data subscription, else the default manager
      subId = SubscriptionManager.getDefaultDataSubscriptionId();
      if(subId != SubscriptionManager.INVALID_SUBSCRIPTION_ID){
         smsManager = SmsManager.getSmsManagerForSubscriptionId(subId);
      }else{
         smsManager = SmsManager.getDefault();
      }
      
    }

    ArrayList<String> parts = smsManager.divideMessage(body);
    int smsCount = parts.size();
    ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(smsCount);
    for (int i = 0; i < smsCount; i++) {
      Intent intent = new Intent(FitAppApplication.getInstance()
          .getApplicationContext(), PrivilegedSmsReceiver.class);
      intent.setAction("cn.dradaria.fitapp.mms.transaction.MESSAGE_SENT");
      intent.putExtra("msgId", msgId);
      PendingIntent sentIntent = PendingIntent
          .getBroadcast(FitAppApplication.getInstance()
              .getApplicationContext(), 0, intent,
              PendingIntent.FLAG_UPDATE_CURRENT);
      sentIntents.add(sentIntent);
    }
    smsManager.sendMultipartTextMessage(address, null, parts, sentIntents, null);

  }

  private boolean isSubscriptionActive(int subId) {
    SubscriptionManager subscriptionManager = SubscriptionManager.from(FitAppApplication
        .getInstance().getApplicationContext());
    List<SubscriptionInfo> list = subscriptionManager.getActiveSubscriptionInfoList();
    if (list != null) {
      for (SubscriptionInfo info : list) {
        LogUtils.debug("mms", "isActive subId:" + subId + ",active sub:"
            + info.getSubscriptionId());
        if (subId == info.getSubscriptionId()) {
          return true;
        }
      }
    }
    return false;
  }

  public static void sendSmsIfDefault(ContentValues smsValues) {
    String defaultApp = Telephony.Sms.getDefaultSmsPackage(FitAppApplication.getInstance()
        .getApplicationContext());
    if (NotificationHelper.isPushAllowed(defaultApp)) {
      dispatchJson(buildJsonMessage(smsValues, "sms"));
    }
  }

  public static void dispatchJson(String jsonStr) {
    LogUtils.debug("mms", "jsonStr:" + jsonStr);
    if (!TextUtils.isEmpty(jsonStr)) {
      SyncManager.getInstance().send(jsonStr);
    }
  }

  public void initialize() {
  }

  @Override
  public boolean handle(String jsonStr) {
    try {
      LogUtils.debug("mms", "Send json:" + jsonStr);
      JSONObject json = new JSONObject(jsonStr);
      JSONObject dataJson = json.getJSONObject("data");
      String strType = dataJson.optString("type");

      if (strType.equals("sms")) {
        LogUtils.debug("mms", "Send dataJson:" + dataJson.toString());
        sendSms(dataJson);
      }
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  @Override
  public String getCommand() {
    return "mms";
  }
}
