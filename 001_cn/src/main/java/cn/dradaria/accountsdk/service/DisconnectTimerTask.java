/*
 * Polls the request queue every five seconds on a Timer thread. The first time the queue is empty,
 * it releases the service connection through the handler and stops polling until start is called
 * again.
 */
package cn.dradaria.accountsdk.service;

import cn.dradaria.accountsdk.common.SDKLogUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 使用定时器，间隔时间内，取出请求队列，判断是否为空，如果为空就断开服务连接。
 *
 */
class DisconnectTimerTask {

    private Timer timer;
    private TimerTask timerTask;
    private DisconnectHandler handler;

    public DisconnectTimerTask(DisconnectHandler disconnectHandler) {
        this.handler = disconnectHandler;
        timer = new Timer();
    }

    //取消定时任务
    public void cancelTask() {
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    public void start() {
        // Cancelling the previous task first keeps repeated start calls from stacking several
        // pollers on the same Timer.
        cancelTask();
        timerTask = new DisTimerTask();
        // The first check runs 5000 ms after start and then every 5000 ms, always on the Timer's
        // own thread rather than the caller's.
        timer.scheduleAtFixedRate(timerTask, 5000, 5000);
        SDKLogUtils.logDebug("start--timer");
    }

    private class DisTimerTask extends TimerTask {
        @Override
        public void run() {
            // Only the empty case acts; cancel stops this TimerTask alone, so the Timer stays
            // usable for the next start.
            if (handler.isQueueEmpty()) {
                SDKLogUtils.logDebug("disconnect--service");
                // 断开与服务连接
                handler.disconnect();
                // 结束定时任务
                cancel();
            }
        }
    }


}
