/*
 * Service that, as soon as it is created, posts a low-importance notification titled with the
 * scanning string and promotes itself to the foreground with it. Destroying the service cancels
 * that notification. Binding returns a binder with no methods of its own. From Android O on, a
 * notification channel is created first and the notification is attached to it by id.
 */
package cn.sellelin.qrcode.zxing;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.utils.LogUtils;

/**
 * 显示通知的服务
 */

public class ScanNotificationService extends Service {

    /**
     * A string resource id serves as the notification id. startForeground passes the same value,
     * so both calls refer to one notification.
     */
    private int notificationId = R.string.zxing_scanning;
    private NotificationManager notificationManager;

    /**
     * Declares no members, so a bound client gets nothing extra to call.
     */
    public class ServiceBinder extends Binder {
    }

    /**
     * 显示通知
     */
    private void showNotification() {
        Notification notification;
        // From API 26 a notification must belong to a channel; creating a channel whose id already
        // exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Intent mainActivityIntent = new Intent(this, ScanNotificationService.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainActivityIntent, 0);

            String channelId = "cn.dradaria.fitapps";
            String channelName = "fitapp";
            // IMPORTANCE_LOW shows the notification without sound.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(notificationChannel);

            Notification.Builder builder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.picture)
                    .setTicker(getString(R.string.zxing_scanning))
                    .setContentTitle(getText(R.string.zxing_scanning))
                    .setContentIntent(pendingIntent)
                    .setChannelId(channelId);
            notification = builder.build();
        } else {
            Intent mainActivityIntent = new Intent(this, ScanNotificationService.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainActivityIntent, 0);
            Notification.Builder builder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.picture)
                    .setTicker(getString(R.string.zxing_scanning))
                    .setContentTitle(getText(R.string.zxing_scanning))
                    .setContentIntent(pendingIntent);
            notification = builder.build();
        }
        LogUtils.debug("NotificationService", "scanning");
        // notify and then startForeground with the same id leave a single notification on screen.
        notificationManager.notify(notificationId, notification);
        startForeground(R.string.zxing_scanning,notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.debug("NotificationService", "onBind");
        return new ServiceBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager must be fetched before showNotification, which uses it.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        showNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The same id was used by notify and startForeground, so this removes that notification.
        notificationManager.cancel(notificationId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
