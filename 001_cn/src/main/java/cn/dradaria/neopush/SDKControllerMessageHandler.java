package cn.dradaria.neopush;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;

import cn.dradaria.neopush.commons.NeoLog;

import org.json.JSONObject;

public class SDKControllerMessageHandler {
	public static void handlePassthroughMessage(final String data,final Context context){
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					NeoLog.i("qxr","handlePassthroughMessage="+data);
					JSONObject jo = new JSONObject(data);
					// optInt returns 0 when "type" is missing, so such messages do nothing.
					int type = jo.optInt("type");
					if (type==99){ //升级
						
						// The handler is bound to the main looper, so requestUpgrade runs on the
						// main thread rather than on this worker thread.
						Handler handler =new Handler(context.getMainLooper());
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								requestUpgrade(context);
							}
						}, (long)(Math.random()*30L*60L*1000L*1000L));
						return;
					}
				}catch(Exception e){
					e.printStackTrace();
				}	
			}
		});
		thread.start();
	}
	
	 static void requestUpgrade(Context context) {
		
		 if (context!=null){
		int packageCode = getPackageCode(context,"cn.dradaria.neopush");
			// getPackageCode returns 0 for a missing package, and 0 falls outside 119 to 155, so
			// nothing is sent.
			boolean canUseNewUpgrateContract = packageCode<=155&&packageCode>=119;
			if (canUseNewUpgrateContract ){
				try{
					Intent intent = new Intent();
					intent.setAction("cn.dradaria.neopush.CHECK_UPDATE");
					NeoLog.i("wenbo","wenbo have send update broadcast");
					// The version code is looked up again here instead of reusing packageCode.
					if(getPackageCode(context,"cn.dradaria.neopush")>=124){
						Uri uri=Uri.parse("package://");
						intent.setData(uri);
					}
				context.sendBroadcast(intent);
				}catch (Exception e){
	
				}
			}
		 }
	}
	
	
	/**
	 * The method returns 0 when the package is not found, and logs the stack trace.
	 */
	private static int getPackageCode(Context context,String packagenanme){
		PackageManager pm = context.getPackageManager();
		PackageInfo packageinfo = null;
		int code=0;
		try {
			packageinfo = pm.getPackageInfo(packagenanme,
					PackageManager.GET_CONFIGURATIONS);
			code = packageinfo.versionCode;
			NeoLog.i("wenbo", "neopush packageinfo  "+packageinfo.versionCode+"   "+packageinfo.packageName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}

}
