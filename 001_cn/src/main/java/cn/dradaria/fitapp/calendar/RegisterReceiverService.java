/*
 * Keeps a DataChangeReceived registered at runtime for ACTION_PROVIDER_CHANGED broadcasts while
 * this service is alive, and unregisters it in onDestroy.
 */
package cn.dradaria.fitapp.calendar;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class RegisterReceiverService extends Service {
    private DataChangeReceived receiver ;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        IntentFilter filter = new IntentFilter();
        receiver = new DataChangeReceived();
        filter.addAction(Intent.ACTION_PROVIDER_CHANGED);
        // Provider change broadcasts carry a content: URI. A filter without a data scheme does not
        // match intents that carry data.
        filter.addDataScheme("content");
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        if(receiver!=null){
            unregisterReceiver(receiver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_REDELIVER_INTENT;
    }

}
