package cn.dradaria.componentsdk;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SwallowKeyListener implements DialogInterface.OnKeyListener {

	final PayInstaller owner;
	
	SwallowKeyListener(PayInstaller owner){
		this.owner = owner;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}
}
