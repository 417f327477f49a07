/*
 * Declares a broadcast receiver whose onReceive handler takes no action on any intent it receives.
 */
package cn.dradaria.thememanager.model.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    
    public BootReceiver() {
        
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
