package cn.dradaria.componentsdk;

import android.os.Environment;

import java.io.File;

import cn.dradaria.componentsdk.util.AppLog;

class DeleteFileTask implements Runnable {

	final PayInstaller owner;
	
	DeleteFileTask(PayInstaller owner){
		this.owner = owner;
	}
	
	@Override
	public void run() {
		try {
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+owner.apkFileName);
			file.delete();
		} catch (Exception ex) {
			AppLog.error("pay", ex.getMessage());
		}
	}
}
