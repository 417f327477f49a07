package cn.dradaria.wear.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.model.DownloadManager;
import cn.dradaria.wear.model.DownloadStatus;

/**
 * Builds the stores' notifications on one channel, and keeps the download service's foreground
 * notification (id 16) up to date.
 */
public class NotificationBuilderFactory {

    public static final String CHANNEL_ID = "neostore";
    public static final int FOREGROUND_ID = 16;

    private static final NotificationBuilderFactory instance = new NotificationBuilderFactory();

    private NotificationManager notificationManager;

    public static NotificationBuilderFactory getInstance() {
        return instance;
    }

    public NotificationChannel getChannel() {
        Context context = AppContext.getApplication();
        return new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_LOW);
    }

    public void initChannel(NotificationManager manager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(getChannel());
        }
    }

    public void setNotificationManager(NotificationManager manager) {
        notificationManager = manager;
        initChannel(manager);
    }

    public Notification.Builder createBuilder() {
        Context context = AppContext.getApplication();
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        return builder.setSmallIcon(R.drawable.notification_icon);
    }

    public Notification.Builder newBuilder() {
        return createBuilder();
    }

    /** The foreground notification: how many downloads are running. */
    public Notification buildForegroundNotification() {
        Context context = AppContext.getApplication();
        int running = DownloadManager.getInstance().getTasksByStatus(DownloadStatus.STATUS_WAITING,
                DownloadStatus.STATUS_CONNECT, DownloadStatus.STATUS_DOWNLOADING).size();
        return createBuilder().setContentTitle(context.getString(R.string.floating_title, running))
                .setContentText(context.getString(R.string.floating_content)).setOngoing(true).build();
    }

    public void updateNotification() {
        if (notificationManager != null) {
            notificationManager.notify(FOREGROUND_ID, buildForegroundNotification());
        }
    }
}
