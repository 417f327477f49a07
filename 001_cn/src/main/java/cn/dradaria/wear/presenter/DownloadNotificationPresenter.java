/*
 * Keeps one system notification per non-auto-update app download in step with its task, using the
 * package name as tag and the app id as id so each post replaces the last. A
 * "download_state_changed" event records a new task, shows a notification when it is active and
 * attaches a NotificationListener, whose callbacks then refresh or cancel it. When
 * LauncherDownloadSupport is available, only success and discard events act and no listener is
 * attached. Install and "remove_apk" events clear or change matching tasks. The maps
 * downloadTasks, listeners and builders all share the key from getTaskKey.
 */
package cn.dradaria.wear.presenter;

import android.app.Notification;
import android.app.Notification.Builder;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.db.LauncherDownloadSupport;
import cn.dradaria.wear.notification.NotificationBuilderFactory;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.model.DownloadManager;
import cn.dradaria.wear.model.DownloadStatus;
import cn.dradaria.wear.model.TaskListener;
import cn.dradaria.wear.model.UpdateStatus;
import cn.dradaria.wear.ui.manage.ManageActivity;
import cn.dradaria.wear.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class DownloadNotificationPresenter extends BasePresenter {

    private final NotificationManager notificationManager;
    /**
     * Tasks already seen. A key present here makes onDownloadStatusChanged skip the task in its
     * non-launcher branch.
     */
    private HashMap<String, AppDownloadTask> downloadTasks = new HashMap<>();
    /**
     * The listener attached to each task, kept so appUpdate can pass the same instance back to
     * revokeTaskAction.
     */
    private HashMap<String, NotificationListener> listeners = new HashMap<>();
    /**
     * The last builder posted per task. onProgress edits and reposts it and does nothing when no
     * entry exists.
     */
    private HashMap<String, Builder> builders = new HashMap<>();
    
    public DownloadNotificationPresenter(){
        notificationManager = (NotificationManager) AppContext.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification must belong to a channel, so the factory's channel is
        // registered before anything is posted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            notificationManager.createNotificationChannel(NotificationBuilderFactory.getInstance().getChannel());
        }
    }
    
    /**
     * Builds a fresh notification with the current time, the app name as title, grouping and the
     * "Z0" sort key, then lets applyStatus add text, progress and the tap action.
     */
    private Builder createBuilder(AppDownloadTask task,DownloadStatus status){
        Builder builder = NotificationBuilderFactory.getInstance().newBuilder();
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(task.getAppName());
        builder.setSmallIcon(R.drawable.nubia_fit_logo);
        setNotificationGroup(builder, "Notify");
        builder.setSortKey("Z0");
        applyStatus(builder,task,status);
        return builder;
    }
    
    /**
     * Tapping opens ManageActivity. The app id is the request code, so each app gets its own
     * PendingIntent, and FLAG_UPDATE_CURRENT updates an existing one with that code.
     */
    private PendingIntent createPendingIntent(int appId){
        Intent intent = new Intent(AppContext.getApplication(),ManageActivity.class);
        return PendingIntent.getActivity(AppContext.getApplication(), appId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * Joins app id, package name and source into one string. For example, app id 12, package "a.b"
     * and source 3 give "12a.b3".
     */
    private String getTaskKey(AppDownloadTask task){
        return task.getAppId() + task.getPackageName() + task.getSource();
    }
    
    /**
     * Progress uses a maximum of 100, so getProgress is read as a percentage. Statuses without a
     * case return early and leave the builder with no content intent.
     */
    private void applyStatus(Builder builder,AppDownloadTask task,DownloadStatus status){
        PendingIntent pendingIntent = null;
        switch (status){
            case STATUS_DOWNLOADING:{
                builder.setAutoCancel(false);
                // Ongoing and not auto-cancel, so a running download cannot be swiped away.
                builder.setOngoing(true);
                String downloadTrack = CommonUtils.formatSize(task.getCurrentSize()) + "/" + CommonUtils.formatSize(task.getTotalSize());
                builder.setContentText(downloadTrack);
                builder.setProgress(100,task.getProgress(),false);
                pendingIntent = createPendingIntent(task.getAppId());
                break;
            }
            case STATUS_PAUSE:{
                builder.setAutoCancel(true);
                builder.setOngoing(false);
                String pauseText = AppContext.getResources().getString(R.string.app_pause);
                builder.setContentText(pauseText);
                builder.setProgress(100, task.getProgress(), false);
                pendingIntent = createPendingIntent(task.getAppId());
                break;
            }
            case STATUS_SUCCESS:{
                builder.setAutoCancel(true);
                builder.setOngoing(false);
                // A 0/0 determinate progress removes the bar.
                builder.setProgress(0,0,false);
                String waitText = AppContext.getResources().getString(R.string.app_wait_install);
                builder.setContentText(waitText);
                Uri apkUri = CommonUtils.getFileUriFromPath(AppContext.getApplication(), task.getApkPath());
                // The ACTION_VIEW intent with the package-archive type opens the downloaded APK
                // for installation. The read grant lets the receiving app open the URI from
                // getFileUriFromPath.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, "cn.dradaria.wear");
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                pendingIntent = PendingIntent.getActivity(AppContext.getApplication(), task.getAppId(),
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            }
            case STATUS_IN_INSTALLTION:{
                builder.setAutoCancel(true);
                builder.setOngoing(false);
                builder.setProgress(0,0,false);
                String installing = AppContext.getResources().getString(R.string.app_installing);
                builder.setContentText(installing);
                pendingIntent = createPendingIntent(task.getAppId());
                break;
            }
            default:
                return;
        }
        builder.setContentIntent(pendingIntent);
    }

    private void setNotificationGroup(Builder builder,String key) {
        if(builder == null) {
            return;
        }
        // Below O the key becomes the builder's group. From O it goes into a fresh extras Bundle
        // instead, which replaces any extras set before, and no group is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setGroup(key);
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("nubiaSort", key);
        builder.setExtras(extras);
    }
    
    /**
     * A per-task listener registered with DownloadManager. It drives only its own task's
     * notification and ignores every callback for auto-update tasks.
     */
    private class NotificationListener implements TaskListener{
        private AppDownloadTask task;
        
        public NotificationListener(AppDownloadTask task){
            this.task = task;
        }
        
        @Override
        public void onProgress(int progress, long speed) {
            if(task.isAutoUpdate()){
                return;
            }
            // Only refreshes a notification that already has a stored builder; progress arriving
            // before one was stored is dropped.
            Builder builder = builders.get(getTaskKey(task));
            if(builder != null){
                String downloadTrack = CommonUtils.formatSize(task.getCurrentSize()) + "/" + CommonUtils.formatSize(task.getTotalSize());
                builder.setContentText(downloadTrack);
                builder.setProgress(100,task.getProgress(),false);
                notificationManager.notify(task.getPackageName(),task.getAppId(), builder.build());
            }
        }

        @Override
        public void onTaskChanged(DownloadStatus status) {
            if(task.isAutoUpdate()){
                return;
            }
            Builder builder = null;
            // Downloading and installing always build a notification. Success builds one only when
            // the install state is not STATUS_ILLEGAL_APPLICATION; otherwise it falls through into
            // the cancel cases, because its break sits inside the if. Statuses not listed change
            // nothing.
            switch (status){
                case STATUS_DOWNLOADING:
                case STATUS_IN_INSTALLTION:{
                    builder = createBuilder(task, status);
                    break;
                }
                case STATUS_SUCCESS:{
                    if(task.getInstallState() != UpdateStatus.STATUS_ILLEGAL_APPLICATION){
                        builder = createBuilder(task,status);
                        break;
                    }
                }
                case STATUS_PAUSE:
                case STATUS_INSTALL_FINISH:
                case STATUS_IDL:
                case STATUS_APPOINT:
                case STATUS_DISCARD:{
                    cancelNotification(task);
                    break;
                }
            }
            // The new builder replaces the stored one, so later onProgress calls edit the current
            // content.
            if(builder != null){
                builders.put(getTaskKey(task),builder);
                notificationManager.notify(task.getPackageName(),task.getAppId(),builder.build());
            }
        }
        
    }
    
    /**
     * True only for a succeeded task with a local file that needs uninstall and whose package name
     * equals the given one.
     */
    private boolean isSameAppSucceeded(AppDownloadTask task,String packageName){
        return TextUtils.equals(task.getPackageName(), packageName) && task.hasLocalFile() && 
                task.needsUninstall() && task.getStatus() == DownloadStatus.STATUS_SUCCESS;
    }

    /**
     * The same cases onTaskChanged builds a notification for: downloading, installing, or
     * succeeded with a legal install state.
     */
    private boolean isActive(AppDownloadTask task) {
        return task.getStatus() == DownloadStatus.STATUS_DOWNLOADING
                || (task.getStatus() == DownloadStatus.STATUS_SUCCESS
                && task.getInstallState() != UpdateStatus.STATUS_ILLEGAL_APPLICATION)
                || task.getStatus() == DownloadStatus.STATUS_IN_INSTALLTION;
    }
    
    private void cancelNotification(AppDownloadTask task){
        // Cancels with the tag and id used when posting, and drops the builder so onProgress stops
        // reposting.
        notificationManager.cancel(task.getPackageName(),task.getAppId());
        if(builders.containsKey(getTaskKey(task))){
            builders.remove(getTaskKey(task));
        }
    }
    
    @Subscriber(tag = "app_install_update")
    public void appUpdate(String packageName) {
        // Iterates a copy because matching tasks are removed from downloadTasks inside the loop;
        // removing through the map's own view while iterating would throw
        // ConcurrentModificationException.
        List<AppDownloadTask> tasks = new ArrayList<AppDownloadTask>(downloadTasks.values());
        for (AppDownloadTask task : tasks) {
            // Every task with this package is handled, since different sources give separate keys
            // for one package.
            if (packageName.equals(task.getPackageName())) {
                cancelNotification(task);
                if(downloadTasks.containsKey(getTaskKey(task))){
                    downloadTasks.remove(getTaskKey(task));
                }
                NotificationListener listener = listeners.get(getTaskKey(task));
                if(listener != null){
                    DownloadManager.getInstance().revokeTaskAction(task,listener);
                }
            }
        }
    }
    
    @Subscriber(mode = ThreadMode.MAIN, tag = "download_state_changed")
    void onDownloadStatusChanged(AppDownloadTask task){
        // In this branch a success with a legal install state posts the install notification and
        // records the task, and a discard cancels it. Other statuses do nothing.
        if(LauncherDownloadSupport.isAvailable()){
            if(task.getStatus() == DownloadStatus.STATUS_SUCCESS && task.getInstallState() != UpdateStatus.STATUS_ILLEGAL_APPLICATION){
                Builder builder = createBuilder(task,task.getStatus());
                Notification notification = builder.build();
                builders.put(getTaskKey(task),builder);
                notificationManager.notify(task.getPackageName(),task.getAppId(), notification);
                downloadTasks.put(getTaskKey(task), task);
            } else if (task.getStatus() == DownloadStatus.STATUS_DISCARD) {
                cancelNotification(task);
            }
        } else {
            // Each key is handled once: the first event records the task, posts a notification if
            // it is active and not an auto-update, and attaches a listener. Later events for that
            // key do nothing here.
            if (downloadTasks.get(getTaskKey(task)) == null){
                downloadTasks.put(getTaskKey(task), task);
                if(!task.isAutoUpdate()){
                    if(isActive(task)){
                        Builder builder = createBuilder(task,task.getStatus());
                        Notification notification = builder.build();
                        builders.put(getTaskKey(task),builder);
                        notificationManager.notify(task.getPackageName(),task.getAppId(), notification);
                    }
                }
                NotificationListener listener = new NotificationListener(task);
                listeners.put(getTaskKey(task),listener);
                DownloadManager.getInstance().applyTaskAction(task, listener);
            }
        }
    }
    
    @Subscriber(tag = "remove_apk")
    public void removeApk(String packageName){
        // Acts only on the first task in DownloadManager's list that matches isSameAppSucceeded,
        // then stops.
        List<AppDownloadTask> tasks = DownloadManager.getInstance().getTaskList();
        for(AppDownloadTask task : tasks){
            if(isSameAppSucceeded(task,packageName)){
                task.notifyStatus(true, false, true);
                task.setMustUninstall(false);
                break;
            }
        }
    }
}
