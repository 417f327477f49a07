/*
 * Turns system package broadcasts into start requests for NeoPushService. A replacement of another
 * app sends "PACKAGE_REPLACED", and an install sends "PACKAGE_ADDED". Both carry the broadcast's
 * data string under "packinfo". A replacement of this push package itself sends the restart action
 * instead. Removals are ignored.
 */
package cn.dradaria.neopush;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.service.NeoPushService;

public class PackageChangeReceiver extends BroadcastReceiver  {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent == null){
			return;
		}
		NeoLog.i(
			     "RebootReceiver onReceive ="+intent.getAction());
			 
		if(Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())){
			
			// The data string has the form "package:<name>". This is a substring test, so any
			// package whose name contains "cn.dradaria.neopush" counts as this package.
			if(intent.getDataString()!=null&&(!intent.getDataString().contains("cn.dradaria.neopush"))){
			Intent mChekPackIntent = new Intent("PACKAGE_REPLACED");
			
			mChekPackIntent.setComponent(new ComponentName(context.getPackageName(), "cn.dradaria.neopush.service.NeoPushService"));
	        mChekPackIntent.putExtra("packinfo", intent.getDataString());
			context.startService(mChekPackIntent);
			}
		}
		
		// This is the opposite case of the check above, so each replacement broadcast starts the
		// service exactly once.
		if(Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())&& intent.getDataString()!=null&&intent.getDataString().contains("cn.dradaria.neopush")){
			
			Intent nbintent = new Intent("cn.dradaria.neopush.RESTART_PUSH_SERVICE");
			nbintent.setClass(context, NeoPushService.class);
			context.startService(nbintent);
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())){
			// nothing to do when a package is removed
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())){
			// Unlike the replaced branch, a null data string is passed through here unchecked.
			Intent mChekPackIntent = new Intent("PACKAGE_ADDED");
			mChekPackIntent.setComponent(new ComponentName(context.getPackageName(), "cn.dradaria.neopush.service.NeoPushService"));
	        mChekPackIntent.putExtra("packinfo", intent.getDataString());
			context.startService(mChekPackIntent);
		}
		
	}
}
