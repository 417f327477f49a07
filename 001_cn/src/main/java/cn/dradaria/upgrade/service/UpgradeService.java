package cn.dradaria.upgrade.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that runs one download-and-install through UpgradeWork.
 */
public class UpgradeService extends Service implements UpgradeWork.WorkListener {
    private UpgradeWork work;

    @Override
    public void onCreate() {
        super.onCreate();
        work = new UpgradeWork();
        work.onCreate(this, getPackageName());
        work.setWorkListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        work.onStartCommand(intent);
        return START_NOT_STICKY;
    }

    @Override
    public void onWorkTerminated() {
        stopSelf();
    }

    @Override
    public void onDestroy() {
        work.onDestroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
