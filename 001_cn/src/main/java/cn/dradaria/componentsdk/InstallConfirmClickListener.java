package cn.dradaria.componentsdk;

import android.content.DialogInterface;

class InstallConfirmClickListener implements DialogInterface.OnClickListener {

	final PayInstaller owner;
	
	InstallConfirmClickListener(PayInstaller owner){
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		owner.handler.sendEmptyMessage(3);
	}
}
