package cn.dradaria.componentsdk;

import android.os.CountDownTimer;
import android.widget.Toast;

import cn.dradaria.componentsdk.util.AppLog;

class UpgradeCountDownTimer extends CountDownTimer {

	final PayInstaller owner;
	
	public UpgradeCountDownTimer(PayInstaller owner, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.owner = owner;
	}

	@Override
	public void onFinish() {
		ComponentRouter.dispatch(-110, "升级失败");
		this.owner.countDownTimer.cancel();
		this.owner.cancelUpgradeTimer();
		this.owner.hideProgress();
		Toast.makeText(PayInstaller.context, "升级失败，请稍后重试！", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		AppLog.debug(this.owner.logTag, " silentInstall timer run" + millisUntilFinished);
	}
}
