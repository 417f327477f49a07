package cn.dradaria.componentsdk;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import cn.dradaria.componentsdk.util.AppLog;
import cn.dradaria.componentsdk.util.ShellUtils;

class SilentInstallTask implements Runnable {
	
	final PayInstaller owner;
	
	SilentInstallTask(PayInstaller owner){
		this.owner = owner;
	}

	@Override
	public void run() {
		String cmd = "pm install -r -i " + PayInstaller.context.getPackageName() + " "
				+ Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + owner.apkFileName;
		String result = ShellUtils.runShellCommand(cmd);
		AppLog.debug(owner.logTag, result);
		if (!TextUtils.isEmpty(result) && result.contains("Success"))
			owner.handler.sendEmptyMessage(4);
		else
			owner.handler.sendEmptyMessage(5);
	}
}
