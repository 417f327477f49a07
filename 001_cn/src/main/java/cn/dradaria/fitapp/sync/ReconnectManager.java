/*
 * Schedules reconnect attempts on a dedicated handler thread, with a growing delay between them.
 * startReconnect enables attempts and replaces any pending message 1 with one delayed by the next
 * backoff step. When that message fires, reconnectDevice calls SocketUtils.establishConnection if
 * Bluetooth is on, and otherwise stops. Each attempt runs once; another is scheduled only when
 * startReconnect runs again, which SocketUtils.setState does on connect failure or disconnect.
 * stopReconnect, triggered by a connected state, cancels everything and resets the backoff.
 */
package cn.dradaria.fitapp.sync;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cn.dradaria.fitapp.utils.BluetoothHelper;
import cn.dradaria.fitapp.utils.LogUtils;

public class ReconnectManager {

    private static ReconnectManager instance;
    /**
     * Overwritten by nextDelayMillis before every use.
     */
    private int delayMillis = 20000;
    /**
     * Attempts scheduled since the last stopReconnect; it picks the backoff step.
     */
    private int attemptCount = 0;
    private Handler reconnectHandler = null;
    /**
     * Starts true, so a queued attempt does nothing until startReconnect has run.
     */
    private boolean isCancelled = true;             // true while reconnecting is stopped.
    private  HandlerThread handlerThread = null;

    public static ReconnectManager getInstance() {
        // Created on first use; construction also starts the handler thread, so every caller
        // shares one thread and one queue.
        if (instance == null) {
            synchronized (ReconnectManager.class) {
                if (instance == null) {
                    instance = new ReconnectManager();
                }
            }
        }
        return instance;
    }

    private ReconnectManager() {
        startThread();
    }

    private void startThread() {
        handlerThread = new HandlerThread("ReconnectManager");
        handlerThread.start();
        reconnectHandler = new ReconnectHandler(handlerThread.getLooper());
    }

    private class ReconnectHandler extends Handler{
        public ReconnectHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtils.info("ReconnectManager", "mReconnectHandler receive msg:"+ msg.what);
            // Only what == 1 triggers an attempt; other codes are logged and ignored.
            switch (msg.what) {
                case 1:
                    reconnectDevice();
                    break;
            }
        }
    }

    /**
     * Backs off 1, 2, 4, 8, 16 and 32 s for attempts 0 to 5, then stays at 60 s. Only
     * stopReconnect resets the count.
     */
    private  int nextDelayMillis(){
        if (attemptCount < 6){
            delayMillis= 1000*(1<<attemptCount);
        }else {
            delayMillis = 1000*60;
        }
        attemptCount += 1;
        LogUtils.info("ReconnectManager","getReconnectDelayMillis(): mDelayMillis = " + delayMillis);
        return delayMillis;
    }

    private  void reconnectDevice(){
        LogUtils.info("ReconnectManager","Enter reconnectDeviceDelay() "+" with mIsCancel = "+isCancelled);
        // Covers a message that fires after stopReconnect; stopping again also resets the backoff.
        if (isCancelled){  //device already connected so stop reconnect
            LogUtils.error("ReconnectManager","device already connected so stop reconnect.");
            stopReconnect();
            return;
        }

        if (BluetoothHelper.getInstance().isEnabled()) {
            LogUtils.info("ReconnectManager","BT switch is on.");
            SocketUtils.establishConnection("autoReConnect");

        }else{
            LogUtils.info("ReconnectManager","BT switch is not on.");
            stopReconnect();
        }
    }

    public  void startReconnect(){
        LogUtils.info("ReconnectManager", "Enter startReconnect().");

        // With Bluetooth off, the attempt is still scheduled, but when it fires it reaches the
        // stop branch in reconnectDevice.
        if (!BluetoothHelper.getInstance().isEnabled()){
            LogUtils.info("ReconnectManager","inform BT is off");
            SocketUtils.broadcastBluetoothOff();
        }

        isCancelled = false;

        // Keeps at most one attempt pending. Each call still advances the backoff: three calls in
        // a row schedule 1 s, then 2 s, then 4 s, and only the last remains.
        reconnectHandler.removeMessages(1);

        long delayMillisBle = nextDelayMillis();
        Message msgBle = reconnectHandler.obtainMessage(1);
        LogUtils.info("ReconnectManager"," start to connect wanted device."+"delayMillisBle="+delayMillisBle);
        reconnectHandler.sendMessageDelayed(msgBle,delayMillisBle);
    }

    public  void stopReconnect(){
        LogUtils.info("ReconnectManager","Enter stopReconnect().");
        isCancelled = true;
        delayMillis = 2000 * 10;        //after stop reconnect, reset params as default.
        attemptCount = 0;
        reconnectHandler.removeMessages(1);
    }
}
