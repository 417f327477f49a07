package cn.dradaria.fitapp.notification;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import cn.dradaria.fitapp.mms.SmsSender;

/**
 * This app's notification listener: the system lists it for notification access and binds it once
 * the user grants that. Each notification posted by an app that the notification screen allows
 * goes on to the watch.
 */
public class NotificationMonitorService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (!NotificationHelper.isPushAllowed(sbn.getPackageName())) {
            return;
        }
        Bundle extras = sbn.getNotification().extras;
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        SmsSender.sendNotificationMessage(this, sbn.getId(),
                (title != null ? title + " " : "") + (text != null ? text : ""));
    }
}
