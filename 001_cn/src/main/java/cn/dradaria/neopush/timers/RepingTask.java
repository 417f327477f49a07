package cn.dradaria.neopush.timers;

import android.content.Context;

import cn.dradaria.neopush.commons.NeoPushSocketManager;
import cn.dradaria.neopush.commons.NetworkUtils;
import cn.dradaria.neopush.protocol.model.message.Ping;

/**
 * Sends a heartbeat ping; when the check after it finds the link down, reconnects.
 */
public class RepingTask {
    private static final RepingTask instance = new RepingTask();

    public static RepingTask getInstance() {
        return instance;
    }

    public void start(Context context) {
        NeoPushSocketManager.INSTANCE.sendMessage(context, new Ping(NetworkUtils.getNetworkType(context)));
    }

    public void rePing(Context context) {
        if (NeoPushSocketManager.INSTANCE.isConnect()) {
            start(context);
        } else {
            NeoPushSocketManager.INSTANCE.reconnect(context);
        }
    }
}
