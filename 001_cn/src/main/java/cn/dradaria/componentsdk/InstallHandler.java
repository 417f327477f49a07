package cn.dradaria.componentsdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

class InstallHandler extends Handler {

	final PayInstaller owner;
	
	InstallHandler(PayInstaller owner, Looper looper){
		super(looper);
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			owner.showInstallConfirm();
			break;
		case 2:
			owner.showProgress("正在安装示例安全支付控件");
			break;
		case 4:
			owner.hideProgress();
			Toast.makeText(PayInstaller.context, "安装完成！", Toast.LENGTH_SHORT).show();
			if(owner.callback!=null){
				owner.notifyCallback(owner.callback);
			}else{
				ComponentRouter.dispatch(-102, "静默安装完成，丢失数据");
			}
			owner.finishInstall();
			break;
		case 5:
			owner.hideProgress();
			Toast.makeText(PayInstaller.context, "安全支付控件安装失败！", Toast.LENGTH_SHORT).show();
			ComponentRouter.dispatch(-110, "静默安装失败");
			owner.finishInstall();
			break;
		case 3:
			owner.startInstall();
			break;
		case 6:// 执行升级操作
			owner.prepareUpgrade();
			owner.showProgress("正在升级安全支付控件");
			owner.countDownTimer = new UpgradeCountDownTimer(owner, 12000L, 2000L);
			owner.countDownTimer.start();
			break;
		case 7:// 升级完成时
			owner.countDownTimer.cancel();
			owner.hideProgress();
			owner.cancelUpgradeTimer();
			Toast.makeText(PayInstaller.context, "升级完成！", Toast.LENGTH_SHORT).show();
			if(owner.callback!=null){
				owner.notifyCallback(owner.callback);
			}else{
				ComponentRouter.dispatch(-102, "升级完成，请重新发起支付");
			}
			break;
		default:
			break;
		}
	}
}
