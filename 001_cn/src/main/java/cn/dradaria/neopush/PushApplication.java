/*
 * Holds the process-wide static context and resources that other classes read through getContext
 * and getResource. When the build is not a debug build, it installs a crash handler. The handler
 * stops the push service, saves and trims crash logs on a worker thread, and then kills the
 * process. getNewConfiguration fetches remote configuration at most once a week. It fetches daily
 * when the heartbeat is off. The time of the last successful fetch is kept in the
 * "nubiapush_extra" preferences.
 */
package cn.dradaria.neopush;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import cn.dradaria.neopush.commons.AppUtil;
import cn.dradaria.neopush.commons.BuildConfig;
import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.configuration.Configuration;
import cn.dradaria.neopush.protocol.http.HttpRequestListener;
import cn.dradaria.neopush.protocol.http.HttpUtils;
import cn.dradaria.neopush.protocol.model.BeatHeartConfig;
import cn.dradaria.neopush.service.NeoPushService;

import java.io.File;
import java.util.Properties;

public class PushApplication extends Application {
	/**
	 * This field is set either by onCreate or by attachContext. Static callers such as
	 * getNewConfiguration return early while it is null.
	 */
	static Context mContext;
	private static Resources mRes;
	/**
	 * This is passed to AppUtil.SaveCrashInfo each time a crash is saved.
	 */
	Properties mCrashInfo = new Properties();
	/**
	 * This flag is only read and written through the static accessors below.
	 */
	private static boolean isCanUpload ;
	public static Context getContext() {
		return mContext;
	}

	public static Resources getResource(){
		return mRes;
	}
	
	public static boolean isCanUploadError() {
		return isCanUpload;
	}

	public static void setCanUploadError(boolean isCanUpload) {
		PushApplication.isCanUpload = isCanUpload;
	}

	private void setUncaughtExceptionHandler() {
		if (!BuildConfig.isDebug()) {
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

				@Override
				public void uncaughtException(Thread t, Throwable e) {
					NeoLog.i("setUncaughtExceptionHandler ");

					try {
						// The service is stopped before the logs are written, so it does not keep
						// running into the kill below.
						Intent intent = new Intent(PushApplication.this,NeoPushService.class);
						
						stopService(intent);
						
						if (AppUtil.isCanUpload(mContext)) {
							final String error = AppUtil.getErrorinfo(e);
							Thread thread = new Thread(){
								@Override
								public void run() {
									super.run();
									try {
										AppUtil.SaveCrashInfo(PushApplication.this.getApplicationContext(), error, mCrashInfo);
										
										String[] listFiles = AppUtil.getCrashLogs(mContext);
										if(listFiles!=null){
											// Only the entries before the last five are deleted.
											// For example, with 8 names, indices 0 to 2 are
											// deleted and 3 to 7 are kept.
											if(listFiles.length>5){
												for(int i=0;i<listFiles.length-5;i++){
													String file = listFiles[i];
													NeoLog.i("wenbo","delete crash log "+file);
													new File(getFilesDir(),file).delete();
												}
											}
										}
									} catch (Exception e) {
										if(e!=null){
											e.printStackTrace();
										}
									}
								}
							};
							thread.start();
						}
						// The sleep gives the log thread up to 2 seconds before the process is
						// killed. After that the kill happens whether or not the thread has
						// finished.
						Thread.sleep(2000);//让子线程抓完log后再执行 Process.killProcess 。
					} catch (Exception ex) {
						NeoLog.i("setUncaughtExceptionHandler =" + ex.getMessage());
						ex.printStackTrace();
					}
					android.os.Process.killProcess(android.os.Process.myPid());
					// This runs only if killProcess has not already ended the process.
					System.exit(10);
				}
			});
		}
	}

	/**
	 * Sets the context that onCreate would set. This class is not the program's Application, so
	 * AppContext.init, where the embedded stores start, calls this instead.
	 */
	public static void attachContext(Context context) {
		mContext = context;
		mRes = context.getResources();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mContext = this;
		mRes = this.getResources();

		setUncaughtExceptionHandler();
		
		NeoLog.i("qxr","application onCreate");
	}
	
	public static void getNewConfiguration() {
		if(mContext==null){
			return;
		}
		final SharedPreferences sharedPreferences = mContext.getSharedPreferences("nubiapush_extra", Context.MODE_PRIVATE);
		// The default of 0 means the first call ever always fetches.
		long lastConfigurationTime = sharedPreferences.getLong("last_configuration_get_time", 0);
		NeoLog.i("qxrqxr","getNewConfiguration lastConfigurationTime="+lastConfigurationTime);
		// 604800000 ms is 7 days and 86400000 ms is 1 day. For example, a fetch made 2 days ago is
		// refreshed now if the heartbeat is off, but not if it is on.
		if (System.currentTimeMillis() - lastConfigurationTime >= 604800000L || (!BeatHeartConfig.getInstance().isBeatHeartOn() && (System.currentTimeMillis() - lastConfigurationTime) >= 86400000)) {
			Configuration configuration = Configuration.getInstance();
			NeoLog.i("qxrqxr","getNewConfiguration");

			String deviceId=null;
			// A device ID that was saved before is preferred over a newly computed one.
			if(!AppUtil.isHasDeviceID(mContext)){
				deviceId = AppUtil.getDeviceId(mContext);
			}else{
				deviceId =AppUtil.getHasSavedDeviceID(mContext);
			}
			
			String deviceBrand = AppUtil.getDeviceManufature();
			String deviceModel = AppUtil.getDeviceModel();
			String imei = AppUtil.getImei(mContext);
			String uiVersion = AppUtil.getUiVersion();
			String systemVersion = AppUtil.getDeviceInternal();
			// This stays empty unless shouldUseNubiaPush is true and the package lookup succeeds.
			String pushVersion = "";
			try {
				if (AppUtil.shouldUseNubiaPush(mContext)) {
					PackageInfo info = mContext.getPackageManager()
							.getPackageInfo(mContext.getPackageName(), 0);
					pushVersion = info.versionName;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			NeoLog.i("wenbo","系统版本号 "+systemVersion);
			
			HttpUtils.requestConfiguration("1", configuration.getVersion(), deviceId, deviceBrand, deviceModel, imei, uiVersion, systemVersion, pushVersion, new HttpRequestListener() {

				@Override
				public void onError(int errorCode) {
					// No timestamp is written on error, so the next call tries again right away.
					NeoLog.i("qxrqxr","onError="+errorCode);
				}

				@Override
				public void onComplete(final String result) {
					NeoLog.i("qxrqxr","getNewConfiguration="+result);
					// An empty result is not handled, but the fetch time is still recorded below.
					if (!TextUtils.isEmpty(result)) {
						ControllerMessageHandler.handleGetNewConfiguration(result, mContext);
					}
					
					// commit writes to disk synchronously, so it runs off the callback's thread.
					new Thread() {
						@Override
						public void run() {
							super.run();
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putLong("last_configuration_get_time", System.currentTimeMillis());
							editor.commit();
						}
					}.start();
				}

				@Override
				public void onStart() {
				}
			});
		}
	}
}
