/*
 * initView ties each button to one SyncManager request, a settings screen or the eSIM activity. It
 * also registers the EventCenter listener and a receiver for pairing requests. Events are reposted
 * through FitAppApplication.post to sendMessage, which forwards a string only when at least one
 * bonded device exists. onDestroy removes the event listener and then sends event 3.
 */
package cn.dradaria.fitapp.sync;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.notification.NotificationHelper;
import cn.dradaria.fitapp.utils.BluetoothHelper;
import cn.dradaria.fitapp.utils.EventCenter;
import cn.dradaria.fitapp.utils.EventListener;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.SystemUtils;

import java.util.List;

/**
 * Debug screen whose buttons each fire one SyncManager request. It also forwards event 4 strings
 * to the watch and logs Bluetooth pairing broadcasts.
 */
public class SyncTestActivity extends AppBaseActivity {

  private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


  private BluetoothDevice remoteDevice;

  @Override
  protected void initData(Bundle savedInstanceState) {

  }

  @Override
  protected void initView(Bundle savedInstanceState) {
    setContentView(R.layout.bluetooth_server);
    // Paired with removeListener in onDestroy.
    EventCenter.addListenerForEvent(syncListener, 4);
    // The helper is given the application context, which outlives this screen.
    BluetoothHelper.getInstance().setContext(FitAppApplication.getInstance());
    findViewById(R.id.esim_test).setOnClickListener(v -> startActivity(
        new Intent().setClassName("cn.dradaria.fitapp", "cn.dradaria.fitapp.esim.EsimMainActivity")
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
    findViewById(R.id.open_notification).
        setOnClickListener(v -> {
          NotificationHelper.openNotificationAccessSettings();
        });
    findViewById(R.id.bluetooth_test).
        setOnClickListener(v -> {
          SyncManager.getInstance().sendTest();
        });
    findViewById(R.id.bluetooth_connect).
        setOnClickListener(v -> {
          // Connects only when at least one device is bonded; the target comes from
          // SocketUtils.findWatch, not from this list.
          List veces = BluetoothHelper.getInstance().getBondedDevices();
          if (veces.size() > 0) {
            LogUtils.info("MainActivity", "bonded Devices size : " + veces.size());
            SyncManager.getInstance().connect(SocketUtils.findWatch(), "debug");
          }
        });
    findViewById(R.id.bluetooth_send_msg).
        setOnClickListener(v -> {
          SyncManager.getInstance().sendContactsRequest();
        });
    findViewById(R.id.bluetooth_setupwizard).
        setOnClickListener(v -> {
          // Requests a one-day range starting now: endTime is time plus 86,400,000 ms. The null
          // callback makes sendWithCallback send it untracked.
          long time = System.currentTimeMillis();
          SyncManager.getInstance()
              .sendRangeWithCallback("health", time, time + 1000 * 60 * 60 * 24,
                  "test",null);
        });
    findViewById(R.id.bluetooth_send_pic).
        setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            SyncManager.getInstance().sendQuery("picturelist", "");
          }
        });
    findViewById(R.id.bluetooth_send_mp3).
        setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            String mp3Path = Environment.getExternalStorageDirectory() + "/Music/";
            SyncManager.getInstance().requestMusicList();
          }
        });
    remoteDevice = BluetoothHelper.getInstance().getAdapter().getRemoteDevice("22:22:5C:37:5E:06");

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
    // Only the pairing-request action reaches pairingReceiver, which just logs it.
    registerReceiver(pairingReceiver, intentFilter);
  }

  @Override
  protected void initListener(Bundle savedInstanceState) {

  }

  private EventListener syncListener = new EventListener() {
    @Override
    public void onEvent(final int eventCode, final Object... data) {
      FitAppApplication.post(new Runnable() {
        @Override
        public void run() {
          switch (eventCode) {
            case 4:

              // Event 4 data must carry the message string at index 0.
              String msg = (String) data[0];

              sendMessage(msg);
              break;
            default:
              break;
          }
        }
      });
    }
  };

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      // Request code 1 maps RESULT_OK and RESULT_CANCELED to two toasts; other codes and results
      // show nothing.
      case 1:
        if (resultCode == Activity.RESULT_OK) {
          SystemUtils.showToast("bluetooth opened");
        } else if (resultCode == Activity.RESULT_CANCELED) {
          SystemUtils.showToast("can not open");
        }
        break;
      default:
        break;
    }
  }

  @Override
  protected void onDestroy() {
    EventCenter.removeListener(syncListener);
    // Event 3 is sent after this screen's listener has been removed.
    EventCenter.sendEvent(3);
    super.onDestroy();
  }

  private void sendMessage(String msg) {
    List devices = BluetoothHelper.getInstance().getBondedDevices();
    // With no bonded device the message is dropped without any log.
    if (devices.size() > 0) {
      LogUtils.info("MainActivity", "sendMsg " + devices.size());
      SyncManager.getInstance().send(msg);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  private final BroadcastReceiver pairingReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      LogUtils.error("MainActivity", "action:" + action);
      if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
        // 配对请求只记录日志
      }
    }
  };


}
