/*
 * Polls a DisconnectHandler every five seconds. Once its request queue is empty, it asks the
 * handler to disconnect and stops polling. start swaps any running check for a new one on the same
 * Timer, so the timer can be started again after a disconnect.
 */
package cn.dradaria.oauthsdk.aidl;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

class DisconnectTimerTask {
    private DisconnectHandler handler;
    private Timer timer;
    private TimerTask timerTask;

    public DisconnectTimerTask(DisconnectHandler handler){
        this.handler=handler;
        timer = new Timer();
    }

    public void start(){
        cancelTask();
        timerTask = new DisTimerTask();
        // The first check runs 5000 ms after start, and then every 5000 ms on the Timer's thread.
        timer.scheduleAtFixedRate(timerTask,5000,5000);
        Log.i("DisconnectTimerTask","start--timer");
    }

    public void cancelTask(){
        if(timerTask!=null){
            timerTask.cancel();
        }
    }

    private class DisTimerTask extends TimerTask{
        @Override
        public void run() {
            Log.i("DisconnectTimerTask","timer-run");
            // Unbind the service once no requests are pending
            if(handler.isQueueEmpty()){
                Log.i("DisconnectTimerTask","disconnect--service");
                handler.disconnect();
                cancel();
            }
        }
    }

}
