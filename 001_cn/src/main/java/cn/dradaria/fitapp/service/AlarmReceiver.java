/*
 * Handles a broadcast by logging the current time and handing off to SyncStarter.startIfConnected;
 * the intent's action and extras are not checked, so any intent delivered here triggers it.
 */
package cn.dradaria.fitapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dradaria.fitapp.home.detail.a.a.chain.SyncStarter;
import cn.dradaria.fitapp.utils.LogUtils;

import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.info("AlarmReceiver", "alarmReceiver date : "+new Date());
        SyncStarter.startIfConnected();
    }
}
