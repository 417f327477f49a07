/*
 * Manual test screen for the push connection. onCreate binds eight buttons to this one listener.
 * onClick maps each button id to a single action: connecting through the shared
 * NeoPushSocketManager, sending a ping, device, register, subscription or activation message, or
 * fetching new configuration.
 */
package cn.dradaria.neopush;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.dradaria.neopush.commons.AppUtil;
import cn.dradaria.neopush.commons.BuildConfig;
import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.commons.NeoPushSocketManager;
import cn.dradaria.neopush.protocol.model.message.Active;
import cn.dradaria.neopush.protocol.model.message.Ping;
import cn.dradaria.neopush.protocol.model.message.RegisterMsg;
import cn.dradaria.neopush.protocol.model.message.SettingMsg;
import cn.dradaria.neopush.protocol.model.message.SubScribeMsg;
import cn.dradaria.neopush.sdk.SDKUtils;

import java.util.List;

public class AppstartActivity extends Activity implements
		android.view.View.OnClickListener {
	private Button connect;
	private Button reg;
	private Button setdevice;
	private Button getsubcribe;
	private Button disconnect;
	private Button ping;
	private Button active;
	private Button configuration;

	@Override
	public void onClick(View view) {
		// Dispatch is by view id, so each id here must exist in activity_app. An id that is not
		// listed falls to default and does nothing.
		switch (view.getId()) {
		case R.id.connect:
			NeoPushSocketManager.INSTANCE.connectControlToServer(this);
			NeoLog.i("test", AppUtil.getDeviceInternal());
			break;
		case R.id.ping:
			NeoPushSocketManager.INSTANCE.sendMessage(this, new Ping(1));
			break;
		case R.id.setdevice:
			// When the IMEI list comes back empty, the single IMEI from getImei is added, so
			// SetDevice carries at least one entry. The returned list must therefore accept add.
			List<String> imeis = AppUtil.getAllImei(this);
			if (imeis.size() == 0) {
				imeis.add(AppUtil.getImei(this));
			}
			SettingMsg.SetDevice msg = new SettingMsg.SetDevice(
					AppUtil.getUiVersion(), String.valueOf(AppUtil.getNubiaId(this)),
					AppUtil.getDeviceManufature(),
					AppUtil.getDeviceModel(),
					imeis, AppUtil.getMEID(this),
					AppUtil.getDeviceInternal());
			String info = msg.toString();
			NeoLog.i("jdoe", info);

			NeoPushSocketManager.INSTANCE.sendMessage(this, msg);
			break;
		// The disconnect button is wired up but has no action.
		case R.id.disconnect:

			break;
		case R.id.reg:
			// The registration id is derived from this context plus the control app id and key.
			// The getsubcribe and active branches regenerate it the same way instead of reusing a
			// stored value.
			String regId = SDKUtils.generateRegId(this,
					BuildConfig.CONTROL_APP_ID, BuildConfig.CONTROL_APP_KEY);

			NeoPushSocketManager.INSTANCE.sendMessage(this,
					new RegisterMsg.Register(getPackageName(), "demo_user", null, regId,
							BuildConfig.CONTROL_APP_ID,
							BuildConfig.CONTROL_APP_KEY));
			break;
		case R.id.getsubcribe:
			NeoPushSocketManager.INSTANCE.sendMessage(this, new SubScribeMsg.GetSubScribe(
					getPackageName(), SDKUtils.generateRegId(this,
							BuildConfig.CONTROL_APP_ID,
							BuildConfig.CONTROL_APP_KEY)));
			break;
		case R.id.active:

			NeoPushSocketManager.INSTANCE.sendMessage(this, new Active(
					getPackageName(), SDKUtils.generateRegId(this,
							BuildConfig.CONTROL_APP_ID,
							BuildConfig.CONTROL_APP_KEY)));
			break;
		case R.id.configuration:
			// Fetches configuration through a static PushApplication method rather than through
			// the socket manager.
			PushApplication.getNewConfiguration();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app);
		// findViewById returns null when an id is missing from activity_app, and the
		// setOnClickListener calls below would then throw NullPointerException.
		connect = (Button) findViewById(R.id.connect);
		reg = (Button) findViewById(R.id.reg);
		setdevice = (Button) findViewById(R.id.setdevice);
		getsubcribe = (Button) findViewById(R.id.getsubcribe);
		disconnect = (Button) findViewById(R.id.disconnect);
		ping = (Button) findViewById(R.id.ping);
		active = (Button) findViewById(R.id.active);
		configuration = (Button) findViewById(R.id.configuration);
		connect.setOnClickListener(this);
		reg.setOnClickListener(this);
		getsubcribe.setOnClickListener(this);
		setdevice.setOnClickListener(this);
		disconnect.setOnClickListener(this);
		ping.setOnClickListener(this);
		active.setOnClickListener(this);
		configuration.setOnClickListener(this);
	}

	/**
	 * Only defers to the superclass; this activity never closes the socket connection when it
	 * stops.
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}
}
