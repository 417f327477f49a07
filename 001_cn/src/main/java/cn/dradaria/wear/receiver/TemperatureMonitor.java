/*
 * Lazily created singleton whose constructor starts a background HandlerThread and posts a task
 * that reposts itself every INTERVAL. Each run reads the current ACTION_BATTERY_CHANGED intent and
 * stores the temperature with setStateCode. It pauses the auto update when hot with
 * isAutoUpdateOnLowTemperature on, and otherwise schedules it. Last, it forwards the temperature
 * to DownloadService.
 */
package cn.dradaria.wear.receiver;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.service.DownloadService;
import cn.dradaria.wear.ui.main.AutoUpdateDefaultPresenter;
import cn.dradaria.wear.utils.NeoStoreLog;

/**
 * 监控电池温度，每隔5分钟检测
 */
public class TemperatureMonitor {
    /**
     * Created on the first getInstance call. Creating it starts the repeating check, and later
     * calls return the same object.
     */
    private static TemperatureMonitor instance;
    /**
     * 每隔5分钟回调一次
     */
    private final long INTERVAL = 5 * 60 * 1000L;

    private Handler handler;

    private TemperatureMonitor() {
        HandlerThread handlerThread = new HandlerThread("MonitorTemperatureThread", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // Registering a null receiver returns the current sticky battery intent without
                // subscribing to future changes.
                Intent batteryStatus = AppContext.getApplication().registerReceiver(null, intentFilter);

                // Stays -1 when no battery intent is available. Because -1 is below 380, that case
                // schedules the update.
                int temperature = -1;
                if (batteryStatus != null) {
                    temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                }
                AppContext.peekInstance().setStateCode(temperature);
                NeoStoreLog.infoWithTag("MonitorTemperatureThread", "battery temperature = %s ", temperature);

                // Values are in tenths of a degree, so 380 is 38.0 °C. Unlike AutoUpdateReceiver,
                // there is no isAutoUpdate check here.
                if (temperature >= 380
                        && ModelDelegate.getInstance().isAutoUpdateOnLowTemperature()) {
                    AutoUpdateDefaultPresenter.pauseAutoUpdate();
                } else {
                    AutoUpdateDefaultPresenter.scheduleAutoUpdate();
                }

                reportTemperature(temperature);
                // The first run happens as soon as the thread picks it up, and each later run
                // follows 300000 ms after the previous one.
                handler.postDelayed(this, INTERVAL);
            }
        });
    }

    public static TemperatureMonitor getInstance() {
        if (instance == null) {
            instance = new TemperatureMonitor();
        }
        return instance;
    }


    private void reportTemperature(int temperature) {
        // The report is sent only when the download thread mode is 0. The value travels in the
        // bundle under the key temperature.
        if (ModelDelegate.getInstance().getDownloadThreadMode() == 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("temperature", temperature);
            DownloadService.startActionWithExtras(AppContext.getApplication(), "action_temperature_change", bundle);
        }
    }

}
