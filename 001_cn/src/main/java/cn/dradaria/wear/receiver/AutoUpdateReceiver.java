/*
 * Receives screen, power and battery broadcasts, records the state on AutoUpdateDefaultPresenter
 * and AppContext, and then pauses or schedules the auto update. Screen-on and power-disconnected
 * always pause and return. Screen-off, power-connected, and a battery change that passes both
 * checks fall through to a single scheduleAutoUpdate call at the end. Any other action returns
 * without touching scheduling.
 */
package cn.dradaria.wear.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.ui.main.AutoUpdateDefaultPresenter;
import cn.dradaria.wear.utils.NeoStoreLog;

/**
 * 监听亮灭屏事件，充放电事件，电池温度变化事件
 * 保存亮灭屏状态、充电状态、电量百分比和电池温度，并据此暂停或重新开启定时更新
 */
public class AutoUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored, so neither state nor scheduling changes.
        if (intent == null) {
            return;
        }
        NeoStoreLog.verboseWithTag("AutoUpdateReceiver", intent.getAction());
        // Each branch either returns early or falls through to the single scheduleAutoUpdate call
        // at the bottom.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            AutoUpdateDefaultPresenter.setScreenOn(false);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            AutoUpdateDefaultPresenter.setScreenOn(true);
            // 亮屏需要暂停之前的更新
            AutoUpdateDefaultPresenter.pauseAutoUpdate();
            return;
        } else if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
            AppContext.peekInstance().setPowerConnected(true);
        } else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
            AppContext.peekInstance().setPowerConnected(false);
            AutoUpdateDefaultPresenter.pauseAutoUpdate();
            return;
        } else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Integer percentage, truncated: level 45 of scale 100 gives 45, and level 2 of scale
            // 3 gives 66.
            int percent = level * 100 / scale;
            AppContext.peekInstance().setStatusCode(percent);
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
            NeoStoreLog.infoWithTag("AutoUpdateReceiver", "onReceive: temperature = %s percent  is %s ",temperature, percent);
            AppContext.peekInstance().setStateCode(temperature);
            // Level and temperature are stored on every battery change, but scheduling is only
            // touched while isAutoUpdate() is true.
            if (!ModelDelegate.getInstance().isAutoUpdate()) {
                return;
            }
            // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 380 is 38.0 °C. Below that,
            // or with isAutoUpdateOnLowTemperature() off, the update is scheduled.
            if (temperature >= 380 && ModelDelegate.getInstance().isAutoUpdateOnLowTemperature()) {
                AutoUpdateDefaultPresenter.pauseAutoUpdate();
                return;
            }
        } else {
            // Unrecognised actions stop here, so they never trigger a schedule.
            return;
        }
        // Reached only by screen-off, power-connected, or a battery change with auto update on
        // that is not paused for heat.
        AutoUpdateDefaultPresenter.scheduleAutoUpdate();
    }
}
