/*
 * Shows BasicDialog as soon as the activity is created, and keeps the latest instance in a static
 * field.
 */
package cn.dradaria.componentsdk.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

public class ShowActivity extends Activity {
	public static ShowActivity instance;


	private void showUpdateDialog() {
		FragmentTransaction ft = this.getFragmentManager().beginTransaction();
		DialogFragment newFragment = new BasicDialog();
		Bundle bundle = new Bundle();
		// The dialog reads its text under key MSG. When the intent has no msg extra,
		// getStringExtra yields null, not the fallback text.
		bundle.putString(
				"MSG", getIntent() != null ? getIntent().getStringExtra("msg") : "正在检测新版本");
		newFragment.setArguments(bundle);
		newFragment.show(ft, "dialog");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		showUpdateDialog();
	}
}
