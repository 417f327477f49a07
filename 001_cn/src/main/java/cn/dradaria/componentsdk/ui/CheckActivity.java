/*
 * Makes sure write-external-storage permission is granted before ComponentInstaller.install runs.
 * If it is already granted, the activity finishes and installs at once. Otherwise it asks, and
 * onRequestPermissionsResult either installs or reports code 127 through ComponentRouter.dispatch.
 * The activity shows nothing of its own.
 */
package cn.dradaria.componentsdk.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import cn.dradaria.componentsdk.ComponentInstaller;
import cn.dradaria.componentsdk.ComponentRouter;

public class CheckActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Request code 18 must match the case in onRequestPermissionsResult, which ignores any
			// other code.
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					18);
		} else {
			finish();
			ComponentInstaller.install();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissions == null) {
			return;
		}
		switch (requestCode) {
		case 18: {
			// Only the first result is checked because only one permission is requested.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				finish();
				ComponentInstaller.install();
			} else {
				finish();
				ComponentRouter.dispatch(127, "未获得相关权限,无法安装Acme安全支付应用");
			}
		}
		}
	}
}
