package cn.dradaria.wear.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.service.DownloadService;
import cn.dradaria.wear.utils.ConnectionType;

/**
 * Tells the download service when the network changes (wifi, mobile, none), so that queued
 * downloads go on, wait or pause.
 */
public class ConnectChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectionType before = AppContext.getInstance().getDeviceInfo();
        ConnectionType now = AppContext.getInstance().loadDeviceInfo();
        if (now == before) {
            return;
        }
        switch (now) {
            case TYPE_WIFI:
                DownloadService.sendAction(context, "action_net_change_wifi");
                break;
            case TYPE_MOBILE:
                DownloadService.sendAction(context, "action_net_change_mobile");
                break;
            default:
                DownloadService.sendAction(context, "action_net_change_no_net");
                break;
        }
    }
}
