package cn.dradaria.componentsdk;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

	final PayInstaller owner;
	
	DismissClickListener(PayInstaller owner){
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
