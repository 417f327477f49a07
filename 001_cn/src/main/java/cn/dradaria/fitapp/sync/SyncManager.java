/*
 * A singleton front end over ClientThread that sends requests to the watch and routes its replies.
 * Incoming packets arrive from EventCenter as event 6 and are reposted through
 * FitAppApplication.post. dispatch then sends text packets to handleText and commonfile packets to
 * the single fileListener. handleText parses the JSON command and passes the body to the first
 * matching CommandListener, then to every NamedCallback with that name, and finally handles
 * postdata and deviceinfo itself. The last deviceinfo body is kept in memory and in preferences,
 * and the getters read keys from its nested data object.
 */
package cn.dradaria.fitapp.sync;

import android.app.ActivityManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.MessageQueue;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.contact.ContactManager;
import cn.dradaria.fitapp.esim.EsimMessageHandler;
import cn.dradaria.fitapp.filetransfer.FileTransferBinaryHandler;
import cn.dradaria.fitapp.input.InputHandler;
import cn.dradaria.fitapp.mms.SmsSender;
import cn.dradaria.fitapp.music.MusicListHandler;
import cn.dradaria.fitapp.phone.PhoneSync;
import cn.dradaria.fitapp.picture.PictureSyncHandler;
import cn.dradaria.fitapp.sportsdata.SportsBleHandler;
import cn.dradaria.fitapp.sportsdata.SportsDataHandler;
import cn.dradaria.fitapp.utils.EventCenter;
import cn.dradaria.fitapp.utils.EventListener;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncManager {

  /**
   * getInstance creates this lazily with double-checked locking on the class. destroy sets it back
   * to null, so a later getInstance builds a new manager with a new ClientThread.
   */
  public static SyncManager instance = null;

  private ClientThread clientThread;
  private Context context;
  private String deviceInfo;
  private ArrayList<CommandListener> commandListeners = new ArrayList<>();
  /**
   * Static but assigned per instance: each init replaces it with a new list. After destroy sets it
   * to null, handleText stops at its null check and addMsgListener ignores new callbacks.
   */
  private static ArrayList<NamedCallback> msgListeners;
  /**
   * Holds one file callback at a time; each sendFile replaces it, and destroy leaves it set.
   */
  private static DataListener fileListener;

  public SyncManager() {
    init();
  }

  /**
   * The watch's id in stored and uploaded data: its bonded Bluetooth address.
   */
  public static String getDeviceId() {
    return SocketUtils.getBondedAddress();
  }

  public static SyncManager getInstance() {
    if (instance == null) {
      synchronized (SyncManager.class) {
        if (instance == null) {
          instance = new SyncManager();
        }
      }
    }
    return instance;
  }

  /**
   * Handles only text and commonfile packets. A commonfile packet is dropped when no file callback
   * has been set, and any other packet name is ignored.
   */
  private synchronized void dispatch(final String packet_name, String status_fingerprint,
      final byte[] data_body) {
    if ("text".equals(packet_name)) {
      handleText(new String(data_body));
    } else if ("commonfile".equals(packet_name) && fileListener != null) {
      fileListener.onDataReceived(packet_name, status_fingerprint, data_body);
    }
  }

  /**
   * A body that is not JSON leaves command as an empty string and jsonObject null. command is
   * never null, because optString returns an empty string for a missing key. The postdata branch,
   * which reads jsonObject, is reached only after a successful parse.
   */
  private synchronized void handleText(final String dataBody) {
    JSONObject jsonObject = null;
    String command = "";

    try {
      jsonObject = new JSONObject(dataBody);
      command = jsonObject.optString("command");

      LogUtils.debug("ClientSyncManager", "msgRecv command=" + command);

      // Packets whose command is commonreply stop here and reach no listener.
      if ("commonreply".equals(command)) {
        return;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }


    // Only the first CommandListener whose command matches handles the body. The registration
    // order in init decides which one wins when two share a command, and the boolean returned by
    // handle is ignored.
    for (CommandListener commandListener:commandListeners) {
      if (commandListener.getCommand().equals(command)) {
        commandListener.handle(dataBody);
        break;
      }
    }

    if (null == msgListeners) {
      LogUtils.debug("ClientSyncManager", "recvText amMsgListenerList = null");

      return;
    } else {
      LogUtils.debug("ClientSyncManager",
          "recvText amMsgListenerList = " + System.identityHashCode(msgListeners));
    }

    // Unlike the command listeners, every NamedCallback whose name matches is called, in list
    // order.
    for (int idx = 0; idx < msgListeners.size(); ++idx) {
      if (msgListeners.get(idx).name.equals(command)) {
        msgListeners.get(idx).handle(dataBody);
      }
    }

    // The inner data field is itself a JSON string; it is parsed a second time and published as
    // event 7.
    if (command.equals("postdata")) {

      LogUtils.info("ClientSyncManager", "data = " + jsonObject.optString("data").toString());
      JSONObject data = null;
      try {
        data = new JSONObject(jsonObject.optString("data"));
        EventCenter.dispatchEvent(7, data);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else if (command.equals("deviceinfo")) {
      // 保存配置信息
      PreferenceUtils.putString("nubia_deviceinfo", dataBody);
      // Only the raw body is cached, so getDeviceInfo parses it again on every getter call.
      deviceInfo = dataBody;

      // getProductModel reads the deviceInfo field, so this must follow the assignment above to
      // store the new model rather than the old one.
      PreferenceUtils.putString("WEARABLE_PRODUCT_MODEL_KEY", getProductModel());

      LogUtils.info("ClientSyncManager", "recvText deviceInfoJson : " + deviceInfo);
      // 可用空间随配置信息一起同步上来
      String avail = getAvail();
      // avail is compared as text. Any value containing MB sends the low-space broadcast: 500MB
      // does, while 2GB or the default dash does not.
      if (avail.contains("MB")) {
        //手表端可用空间不足，发送本地广播
        Intent localIntent = new Intent("LOW_SPACE_TIP");
        LocalBroadcastManager.getInstance(FitAppApplication.getInstance().getApplicationContext())
            .sendBroadcast(localIntent);
      }
    }
  }

  /**
   * Expects the cached body to be a JSON object whose data field holds another JSON string with
   * the keys. An unset cache, bad JSON or a missing key all yield an empty string.
   */
  private String getDeviceInfo(String key) {
    try {
      JSONObject dataInfo = new JSONObject(deviceInfo);

      String data = dataInfo.optString("data");
      JSONObject info = new JSONObject(data);
      return info.optString(key);
    } catch (Exception e) {
      LogUtils.error("ClientSyncManager", "getDeviceInfo Exception : " + e.getMessage());
      return "";
    }
  }

  // 初始化维护
  private void init() {
    // Runs from the constructor. dataListener is a field initializer, so it is already assigned
    // when it is registered for event 6 below. The command listeners are added in a fixed order,
    // and handleText relies on that order to pick the first match.
    context = FitAppApplication.getInstance();
    msgListeners = new ArrayList<>();

    LogUtils.debug("ClientSyncManager", "new a mMsgListenerList " + System.identityHashCode(msgListeners));

    clientThread = new ClientThread(context);
    EventCenter.addListenerForEvent(dataListener, 6);

    deviceInfo = PreferenceUtils.getString("nubia_deviceinfo");

    commandListeners.add(new EsimMessageHandler());
    commandListeners.add(new InputHandler());
    commandListeners.add(new SportsDataHandler());
    commandListeners.add(new SportsBleHandler());
    ContactManager contactManager = ContactManager.getInstance();
    commandListeners.add(contactManager);
    commandListeners.add(new PictureSyncHandler());
    commandListeners.add(new MusicListHandler());
    commandListeners.add(new MessageSyncHandler());
    commandListeners.add(new SmsSender());
    commandListeners.add(new PhoneSync());
    commandListeners.add(new FileTransferBinaryHandler());
  }

  /**
   * Reposts each event through FitAppApplication.post before dispatching. For event 6, data must
   * hold the packet name, the fingerprint and the body bytes at indices 0 to 2.
   */
  private EventListener dataListener = (eventCode, data) -> FitAppApplication.post(new Runnable() {

    @Override
    public void run() {
      switch (eventCode) {
        case 6:
          dispatch((String) data[0], (String) data[1], (byte[]) data[2]);
          break;

        default:
          break;
      }
    }

  });


  public void sendFlag(int eisFeature, boolean en) {
    clientThread.sendText(SyncMessageBuilder.buildBtNetSwitchMessage(eisFeature, en));
  }

  public void connect(BluetoothDevice mRemoterDevice, String reason) {
    clientThread.connect(mRemoterDevice, reason);
  }

  public void addIdleHandler(MessageQueue.IdleHandler idleHandler) {
    if (null != clientThread) {
      clientThread.addIdleHandler(idleHandler);
    }
  }

  /**
   * Skips duplicates, and does nothing once destroy has nulled the list.
   */
  public synchronized void addMsgListener(NamedCallback lNamedCallback) {
    if (null != msgListeners && !msgListeners.contains(lNamedCallback)) {
      msgListeners.add(lNamedCallback);
      LogUtils.debug("ClientSyncManager", "addMsgListener command = " + lNamedCallback.name);

      LogUtils.debug("ClientSyncManager",
          "addMsgListener amMsgListenerList = " + System.identityHashCode(msgListeners));
    }
  }

  /**
   * 发送text形式
   */
  public void send(String msg) {
    clientThread.sendText(msg);
  }

  /**
   * 发送int形式
   */

  public void sendInt(String cmd, int num) {
    clientThread.sendText(SyncMessageBuilder.buildPostDataMessage(cmd, num));
  }

  /**
   * 发送文件请求，并设置文件数据回调
   */
  public void sendFile(String path, int picMDS, DataListener callback) {
    // The callback is stored before the request goes out, so a reply that comes back quickly still
    // finds it.
    fileListener = callback;
    clientThread.sendText(SyncMessageBuilder.buildMediaThumbnailRequest(picMDS, path));
  }

  public void sendRecordsWithCallback(String action, long startTime, long endTime,
      int start_index, int total, String serialNumber,
      StateListener callback) {
    String request =
        SyncMessageBuilder.buildSportsBleIndexRequest(action, startTime, endTime, start_index, total,
            serialNumber);
    sendWithCallback(request, callback);
  }

  public void sendRangeWithCallback(String func, long startTime, long endTime, String serialNumber,
      StateListener callback) {
    String request = SyncMessageBuilder.buildSportsRequest(func, startTime, endTime, serialNumber);
    sendWithCallback(request, callback);
  }

  /**
   * 符合标准的接口函数，发送会有监听会回调
   */
  public void sendWithCallback(String message, StateListener callback) {
    // With no callback there is nothing to report to, so the message goes out untracked through
    // send.
    if (null == callback) {
      LogUtils.error("ClientSyncManager", "sendMsg, null == callback");
      send(message);
      return;
    }

    // -1 means the link was down and nothing was written.
    final int id = clientThread.sendTextWithId(message);
    LogUtils.debug("ClientSyncManager", "sendMsg(),id=" + id + ", messge:" + message);

    if (-1 == id) {
      callback.onStateChanged(1);
    }

    // REPLIED reports 0 and removes the observer. DISCARD, ABORT or a null message or status
    // report 1 and remove the observer. Any other status returns and keeps the observer waiting
    // for a later change.
    MessageDistributor.getLiveMessage().observeMessage(id, messageInfo -> {
      MessageDistributor.MessageStatus messageDistributeStatus = null;

      if (null != messageInfo && null != messageInfo.getStatus()) {
        messageDistributeStatus = messageInfo.getStatus();

        if (null == messageDistributeStatus) {
          LogUtils.debug("ClientSyncManager", "sendMsg ,messageDistributeStatus is null");

          MessageDistributor.getLiveMessage().removeMessageObserver(id);
          callback.onStateChanged(1);
          return;
        }

        LogUtils.debug("ClientSyncManager",
            "onChanged ,id=" + id + "#,messageDistributeStatus" + messageDistributeStatus.name());

        if (MessageDistributor.MessageStatus.REPLIED == messageDistributeStatus) {
          MessageDistributor.getLiveMessage().removeMessageObserver(id);
          callback.onStateChanged(0);
          return;
        } else if (MessageDistributor.MessageStatus.DISCARD == messageDistributeStatus ||
            MessageDistributor.MessageStatus.ABORT == messageDistributeStatus) {
          //返回失败
        } else {
          return;
        }
      } else {
        LogUtils.debug("ClientSyncManager", "sendMsg ,messageInfo is null");
      }

      //错误或者超时会都到此
      MessageDistributor.getLiveMessage().removeMessageObserver(id);
      callback.onStateChanged(1);
    });
  }

  public void sendPair(final String manager, final String wechat) {
    clientThread.sendText(SyncMessageBuilder.buildInputMessage(manager, wechat));
  }

  public void sendBinWithCallback(String path, String fileName, StateListener callback) {
    if (null == callback) {
      LogUtils.error("ClientSyncManager", "sendBin, null == callback");
      sendBin(path, fileName);
      return;
    }

    // Tracks the packet the same way as sendWithCallback, but the payload is the file at path,
    // sent as a bin packet; -1 here also covers a missing, empty or unreadable file.
    final int id = clientThread.sendFile("bin", path, fileName);
    LogUtils.debug("ClientSyncManager", "sendBin(),id=" + id + ", fileName:" + fileName);

    if (-1 == id) {
      callback.onStateChanged(1);
    }

    MessageDistributor.getLiveMessage().observeMessage(id, messageInfo -> {
      MessageDistributor.MessageStatus messageDistributeStatus = null;

      if (null != messageInfo && null != messageInfo.getStatus()) {
        messageDistributeStatus = messageInfo.getStatus();

        if (null == messageDistributeStatus) {
          LogUtils.debug("ClientSyncManager", "sendBin ,messageDistributeStatus is null");

          MessageDistributor.getLiveMessage().removeMessageObserver(id);
          callback.onStateChanged(1);
          return;
        }

        LogUtils.debug("ClientSyncManager",
            "onChanged ,id=" + id + "#,messageDistributeStatus" + messageDistributeStatus.name());

        if (MessageDistributor.MessageStatus.REPLIED == messageDistributeStatus) {
          MessageDistributor.getLiveMessage().removeMessageObserver(id);
          callback.onStateChanged(0);
          return;
        } else if (MessageDistributor.MessageStatus.DISCARD == messageDistributeStatus ||
            MessageDistributor.MessageStatus.ABORT == messageDistributeStatus) {
          //返回失败
        } else {
          return;
        }
      } else {
        LogUtils.debug("ClientSyncManager", "sendBin ,messageInfo is null");
      }

      //错误或者超时会都到此
      MessageDistributor.getLiveMessage().removeMessageObserver(id);
      callback.onStateChanged(1);
    });
  }

  public void sendBytes(byte[] data) {
    // Goes out as a contact packet through sendContacts, not as text.
    clientThread.sendContacts(data);
  }

  public void destroy() {
    // Locks the same class monitor that getInstance takes before creating. Because instance is
    // cleared inside this block, a new manager cannot be created until teardown finishes. The
    // event listener is removed before stopService, so no further event 6 reaches the stopping
    // client.
    synchronized (SyncManager.class) {
      EventCenter.removeListener(dataListener);
      clientThread.stopService();
      EventCenter.clearAll();
      if (null != msgListeners) {
        msgListeners.clear();
        msgListeners = null;
      }

      instance = null;
      commandListeners.clear();
    }
  }

  public synchronized void removeMsgListener(NamedCallback lNamedCallback) {
    if (null != msgListeners && msgListeners.contains(lNamedCallback)) {
      msgListeners.remove(lNamedCallback);
      LogUtils.debug("ClientSyncManager", "removeMsgListener command = " + lNamedCallback.name);

      LogUtils.debug("ClientSyncManager",
          "removeMsgListener amMsgListenerList = " + System.identityHashCode(msgListeners));
    }
  }

  /**
   * 发送消息
   */
  public void sendCommand(final String consloeData) {
    clientThread.sendText(SyncMessageBuilder.buildSetupWizardMessage(consloeData));
  }

  public void sendRangeByTime(String func, long startTime, long endTime, String push,
      StateListener lStateListener) {
    String request =
        SyncMessageBuilder.buildSportsBleRequest(func, startTime, endTime, push);
    sendWithCallback(request, lStateListener);
  }

  public void sendQuery(String uploadPic, String query) {
    final String pictureMessage = SyncMessageBuilder.buildPictureMessage(uploadPic, query);
    clientThread.sendText(pictureMessage);
  }

  public void disconnect() {
    if (null != clientThread) {
      clientThread.disconnectConnected();
    }
  }

  public void sendSimple(final String queryComleted) {
    clientThread.sendText(SyncMessageBuilder.buildEsimMessage(queryComleted));
  }

  public void sendBin(String path, String fileName) {
    clientThread.sendFile("bin", path, fileName);
  }

  /**
   * 获取电量信息
   */
  public int getBattery() {
    // An empty or missing battery value yields 0; any other value is parsed as a decimal int.
    String battery = getDeviceInfo("battery");
    if (TextUtils.isEmpty(battery)) {
      return 0;
    } else {
      return Integer.parseInt(battery);
    }
  }

  public void sendRequest(final String connectComleted) {
    clientThread.sendText(SyncMessageBuilder.buildMarqueeMessage(connectComleted));
  }

  /**
   * 获取国家码
   */
  public String getCountryCode() {
    String countryCode = getDeviceInfo("countrycode");
    if (TextUtils.isEmpty(countryCode)) {
      return "";
    } else {
      return countryCode;
    }
  }

  /**
   * 获取是否国际版
   */
  public String isInternational() {
    String isInternational = getDeviceInfo("isinternational");
    if (TextUtils.isEmpty(isInternational)) {
      return "";
    } else {
      return isInternational;
    }
  }

  /**
   * 获取国际版本信息
   */
  public String getInternationalVersion() {
    String internationalVersionInfo = getDeviceInfo("internationalversion");
    if (TextUtils.isEmpty(internationalVersionInfo)) {
      return "";
    } else {
      return internationalVersionInfo;
    }
  }

  /**
   * 获取可用空间
   */
  public String getAvail() {
    // The dash default never contains MB, so a missing value never sends the low-space broadcast.
    String avail = getDeviceInfo("avail");
    if (TextUtils.isEmpty(avail)) {
      return "-";
    } else {
      return avail;
    }
  }

  /**
   * 获取版本信息
   */
  public String getVersion() {
    String versionInfo = getDeviceInfo("version");
    if (TextUtils.isEmpty(versionInfo)) {
      // A missing version reads as 1.0.
      return "1.0";
    } else {
      return versionInfo;
    }
  }

  /**
   * 获取名称
   */
  public String getName() {
    String nameInfo = getDeviceInfo("name");
    if (TextUtils.isEmpty(nameInfo)) {
      return "nubia watch";
    } else {
      return nameInfo;
    }
  }

  /**
   * 获取imei
   */
  public String getImei() {
    return getDeviceInfo("imei");
  }

  /**
   * 获取sn
   */
  public String getSn() {
    return getDeviceInfo("sn");
  }

  /**
   * 获取model
   */
  public String getModel() {
    return getDeviceInfo("model");
  }

  /**
   * 获取RomVersion
   */
  public String getRomVersion() {
    return getDeviceInfo("romversion");
  }

  /**
   * 获取ProductModel
   */
  public String getProductModel() {
    return getDeviceInfo("productmodel");
  }

  public boolean isConnected() {
    return clientThread.isConnectedState();
  }

  public void requestStatus() {
    clientThread.sendText(SyncMessageBuilder.buildHomeMessage());
  }

  public void sendContactsRequest() {
    // Sends the device-info message from SyncMessageBuilder; handleText caches the deviceinfo
    // reply.
    clientThread.sendText(SyncMessageBuilder.buildDeviceInfoMessage());
  }

  public void resetConnection() {
    clientThread.release();
  }

  public void requestMusicList() {
    clientThread.sendText(SyncMessageBuilder.buildMusicListRequest());
  }

  public void sendTest() {
    // Nothing is sent while ActivityManager.isUserAMonkey reports an automated monkey run.
    if (!ActivityManager.isUserAMonkey()) {
      clientThread.sendText(SyncMessageBuilder.buildFactoryResetMessage());
    }
  }

  public void sendNetworkState() {
    // With no active network, the message carries an empty type name and the ordinal of
    // DISCONNECTED. Otherwise it carries the active network's type name and the ordinal of its
    // state.
    ConnectivityManager conn =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = conn.getActiveNetworkInfo();
    String typeName = "";
    int state = NetworkInfo.State.DISCONNECTED.ordinal();

    if (null != networkInfo) {
      typeName = networkInfo.getTypeName();
      state = networkInfo.getState().ordinal();
    }

    clientThread.sendText(SyncMessageBuilder.buildNetworkInfoMessage(typeName, state));
  }

  public void sendInit() {
    clientThread.sendText(SyncMessageBuilder.buildClearWearMacMessage());
  }
}
