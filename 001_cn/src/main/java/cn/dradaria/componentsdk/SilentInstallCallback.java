package cn.dradaria.componentsdk;

import cn.dradaria.componentsdk.callback.Callback;
import cn.dradaria.componentsdk.util.AppLog;

class SilentInstallCallback extends Callback {
	
	final PayInstaller owner;
	
	SilentInstallCallback(PayInstaller owner){
		this.owner = owner;
	}
	
	public void handleCallback(int status, String result) {
		if ("silent_install".equals(result)) {
			this.owner.handler.sendEmptyMessage(6);
			AppLog.debug(this.owner.logTag, "callback s = " + result);
		}
	}

	@Override
	public void callback(int type, Object obj) {
		this.handleCallback(type, (String)obj);
	}
}
