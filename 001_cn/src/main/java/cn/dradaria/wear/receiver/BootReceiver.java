/*
 * Broadcast receiver whose onReceive ignores every intent it gets.
 */
package cn.dradaria.wear.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
