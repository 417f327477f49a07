/*
 * Turns a Wi-Fi Direct socket to the watch into phone-side operations: syncing pictures and
 * videos, reading, applying, adding and deleting dials, installing and uninstalling apps, and
 * importing or deleting music, pictures and videos. Most public operations pass their work as a
 * callback to initWiFiDirect, which checks Bluetooth and asks the manager whether the socket is
 * live. If it is, the callback runs at once. If not, a 6-second timer steps through creating the
 * access point, discovering the service and connecting, until the socket callback reports a
 * connection and runs the stored callback. Progress and failures are posted to stateLive as
 * SocketState values, and close() stops the timer, the link and the dispatcher thread.
 */
package cn.dradaria.fitapp.home.detail.devicedata;

import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.settings.music.LocalMusicManager;
import cn.dradaria.fitapp.home.settings.music.MusicListResult;
import cn.dradaria.fitapp.home.settings.picture.LocalPictureManager;
import cn.dradaria.fitapp.utils.BluetoothHelper;
import cn.dradaria.fitapp.utils.ImageUtil;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.MusicLiveData;
import cn.dradaria.fitapp.utils.SingleLiveEvent;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.wifidirect.PackListener;
import cn.dradaria.fitapp.wifidirect.WifiDirectManager;
import cn.dradaria.fitapp.wifidirect.connection.FileUtils;
import cn.dradaria.fitapp.wifidirect.connection.SocketState;
import cn.dradaria.fitapp.wifidirect.pack.AppInfo;
import cn.dradaria.fitapp.wifidirect.pack.AppOperationEnd;
import cn.dradaria.fitapp.wifidirect.pack.Confirm;
import cn.dradaria.fitapp.wifidirect.pack.DialInfo;
import cn.dradaria.fitapp.wifidirect.pack.DialOperationEnd;
import cn.dradaria.fitapp.wifidirect.pack.End;
import cn.dradaria.fitapp.wifidirect.pack.FileOperationEnd;
import cn.dradaria.fitapp.wifidirect.pack.MultipleAppInfo;
import cn.dradaria.fitapp.wifidirect.pack.MultipleDialInfo;
import cn.dradaria.fitapp.wifidirect.pack.MultipleMusicInfo;
import cn.dradaria.fitapp.wifidirect.pack.MultiplePictureInfo;
import cn.dradaria.fitapp.wifidirect.pack.MultipleVideoInfo;
import cn.dradaria.fitapp.wifidirect.pack.MusicInfo;
import cn.dradaria.fitapp.wifidirect.pack.Pack;
import cn.dradaria.fitapp.wifidirect.pack.PictureInfo;
import cn.dradaria.fitapp.wifidirect.pack.VideoDataChunk;
import cn.dradaria.fitapp.wifidirect.pack.VideoInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class WiFiDirectDataAdapter {

  private static final String TAG = "WiFiDirectDataAdapter";
  /**
   * Starting values for the retry counters below: retryBudget begins at maxConnectRetries (5) and
   * spareRetryCount at maxInitRetries (3), and resetState puts retryBudget back to 5 on each
   * connection.
   */
  private final int maxInitRetries = 3;
  private final int maxDiscoveryRetries = 15;
  private final int maxConnectRetries = 5;

  private final int firstMessageCode = 100;
  private final int secondMessageCode = 101;
  /**
   * Assigned on the first initWiFiDirect call, which is why isSocketEstablished, isWorking,
   * disconnect and close all check it for null first.
   */
  private WifiDirectManager manager = null;
  private Context appContext;
  private StateDeviceDataSource dataSource;
  private Timer timer = null;
  private TimerTask timerTask = null;
  /**
   * Only the callback from the most recent initWiFiDirect call is kept; it runs when either the
   * connection check or the socket callback reports a connected socket.
   */
  private WifiDirectManager.SimpleCallBack initCallback = null;
  /**
   * These three listeners are fields rather than locals because each lambda passes itself to the
   * next transfer call, which a lambda cannot do through a local variable that it is still
   * initialising.
   */
  private PackListener dialListener;
  private PackListener uninstallListener;
  private PackListener installListener;
  private MessageDispatcher dispatcher;

  /**
   * The application context is kept so the adapter does not hold on to an activity, and stateLive
   * is created here so getStateLive returns a usable object before any operation starts.
   */
  public WiFiDirectDataAdapter(Context context, StateDeviceDataSource dataSource) {
    appContext = context.getApplicationContext();
    this.dataSource = dataSource;
    stateLive = new MusicLiveData<>();
  }

  /**
   * Type of the resource argument that the socket work-status callback passes to release.
   */
  public interface ReleasableResource {}

  /**
   * Enum singleton that owns a HandlerThread whose handler maps message codes 272, 273 and 274 to
   * the three connection steps of the adapter it was first bound to.
   */
  public enum MessageDispatcher {
    INSTANCE;

    private boolean isInit = false;
    private DispatcherThread worker = null;
    private Handler handler = null;

    private WiFiDirectDataAdapter adapter = null;

    /**
     * The adapter argument is only stored on the first call after start-up or after cleanup; later
     * calls return the same instance still bound to the first adapter.
     */
    public static MessageDispatcher getInstance(WiFiDirectDataAdapter adapter) {
      synchronized (MessageDispatcher.class) {
        if (!INSTANCE.isInit) {
          INSTANCE.adapter = adapter;
          INSTANCE.initHandlerThread();
          INSTANCE.isInit = true;
        }
        return INSTANCE;
      }
    }

    /**
     * start() must come before bindHandler, because HandlerThread.getLooper returns null for a
     * thread that has not been started, and the handler is built on that looper.
     */
    private void initHandlerThread() {
      worker = new DispatcherThread("WorkerHandler");
      worker.start();
      worker.bindHandler();
    }

    /**
     * Does nothing when no handler is bound, so messages sent before initialisation or after
     * cleanup are dropped without error.
     */
    private void sendMessage(int what) {
      if (handler != null) {
        Message msg = Message.obtain();
        msg.what = what;
        handler.sendMessage(msg);
      }
    }

    private void sendMessageDelayed(int what, long delayMillis) {
      if (handler != null) {
        Message msg = Message.obtain();
        msg.what = what;
        handler.sendMessageDelayed(msg, delayMillis);
      }
    }

    /**
     * Clears the references and the init flag so the next getInstance starts a new thread; close
     * calls stop first, because once worker is null its looper can no longer be quit through this
     * class.
     */
    public synchronized void cleanup() {
      worker = null;
      handler = null;
      INSTANCE.isInit = false;
    }

    /**
     * Reports false when no handler is bound, the same as an empty queue.
     */
    public boolean hasMessage(int what) {
      if (handler != null) {
        return handler.hasMessages(what);
      }
      return false;
    }

    void removeMessage(int what) {
      if (handler != null) {
        handler.removeMessages(what);
      }
    }

    /**
     * Looper.quit discards messages still queued, so any pending connection step is dropped rather
     * than run.
     */
    public void stop() {
      if (worker != null && worker.getLooper() != null) {
        worker.getLooper().quit();
        worker.quit();
      }
    }

    /**
     * The handler is built on this thread's looper, so the connection steps it dispatches run on
     * this thread and not on the caller's.
     */
    class DispatcherThread extends HandlerThread {

      DispatcherThread(String name) {
        super(name);
      }

      synchronized void bindHandler() {
        // Returning true marks every message as handled; codes other than the three listed are
        // ignored.
        handler = new Handler(getLooper(), message -> {
          switch (message.what) {
            case 272:
              INSTANCE.adapter.createAccessPoint();
              break;
            case 273:
              INSTANCE.adapter.startServiceDiscovery();
              break;
            case 274:
              INSTANCE.adapter.connectToWatch();
              break;
          }
          return true;
        });
      }
    }
  }

  /**
   * Shared by syncPictures and syncPicturesAndVideos; each resets it before a transfer and after a
   * matching End pack.
   */
  private int pictureExportCount = 0;

  private int syncCounter = 0;
  /**
   * Shared by importMusicFiles and importPicturesAndVideos; each sets it to zero before it starts
   * transferring.
   */
  private int importCount = 0;

  /**
   * Reset to zero by resetState each time a socket connection is reported.
   */
  private int serviceSearchCount = 0;
  private int socketRetryCount = 0;
  /**
   * Set by close and cleared by initWiFiDirect; while it is set, a socket drop is treated as
   * expected, so no state is posted and no cleanup runs.
   */
  private boolean disconnectRequested = false;
  /**
   * Set just before the idle teardown in initWiFiDirect and cleared by the next onDisconnected, so
   * exactly one drop after an idle status is absorbed.
   */
  private boolean closingConnection = false;
  private int retryBudget = maxConnectRetries;
  private int spareRetryCount = maxInitRetries;
  private MusicLiveData<SocketState> stateLive;
  /**
   * Filled from the wakeup reply in createAccessPoint, then matched against discovered devices and
   * used as the connection target.
   */
  private String watchAddress = null;

  /**
   * Keeps the low-storage failure in syncPicturesAndVideos from being posted more than once per
   * sync.
   */
  private boolean picSyncFailed = false;

  /**
   * Drops the manager's link to the watch and does nothing before the first operation has created
   * the manager.
   */
  private void release(ReleasableResource res) {
    if (manager != null) {
      LogUtils.info(TAG, "start  releaseWiFiDirectResource");
      manager.disconnectToWatch();
    }
  }

  /**
   * The callback is stored before the Bluetooth check, so when Bluetooth is off only
   * STATE_SOCKET_BLUETOOTH_NOT_CONNECTED is posted, and the callback waits until a later
   * connection runs it.
   */
  private void initWiFiDirect(WifiDirectManager.SimpleCallBack callBack) {
    LogUtils.error("time WiFiDirectDataAdapter", "start initWiFiDirect");
    initCallback = callBack;
    manager = WifiDirectManager.getInstance(appContext);
    if (!BluetoothHelper.getInstance().isEnabled()) {
      stateLive.postValue(SocketState.STATE_SOCKET_BLUETOOTH_NOT_CONNECTED);
      return;
    }
    dispatcher = MessageDispatcher.getInstance(this);
    disconnectRequested = false;
    // The result goes to connectionCheckCallback: a live socket runs initCallback at once, and a
    // dead one starts the timer-driven reconnect.
    manager.checkSocketStatus(connectionCheckCallback);
    // When the manager reports STATE_SOCKET_IDLE while the socket is still up, the link is torn
    // down; closingConnection is set first so the resulting onDisconnected does not report it as
    // an error.
    manager.setSocketWorkStatusCallBack((status, res) -> {
      switch (status) {
        case STATE_SOCKET_IDLE:
          if (isSocketEstablished()) {
            closingConnection = true;
            LogUtils.info(TAG, "start closeWiFiDirectConnection");
            release(res);
            disconnect();
          }
          break;
      }
    });
  }

  /**
   * Reads the watch's picture list, drops the ones already on the phone, then pulls the rest in
   * full and saves them to the export folder. The callback is reached through the End pack, or at
   * once when no picture needs to be pulled.
   */
  public void syncPictures(SportDataRepository.SyncCallback callback) {
    int maxSize = SystemUtils.dipToPx(appContext, 10000.0F);
    initWiFiDirect(() -> manager.getPictureInfo(
        new String[] {"image/jpeg", "image/png"}, maxSize, pack -> {
          if (pack instanceof MultiplePictureInfo) {
            MultiplePictureInfo mine = (MultiplePictureInfo) pack;
            ArrayList<PictureInfo> thumbList = mine.getPictureInfoList();
            // An empty list on the watch ends the sync successfully without any transfer.
            if (thumbList.size() > 0) {
              // The phone's own pictures are listed with the same MIME types and size limit as the
              // watch query, so both lists are compared on the same terms.
              MultiplePictureInfo info = new MultiplePictureInfo(0L, null,
                  new String[] {"image/jpeg", "image/png"}, maxSize, null);
              info = ImageUtil.loadPictureInfos(this.appContext, info);
              // With no local pictures there is nothing to filter, and every picture on the watch
              // is pulled.
              if (info.getPictureInfoList().size() > 0) {
                // filterNewPictures calls back before returning, so thumbList already holds only
                // the new pictures when total is read on the next line.
                filterNewPictures(info, mine, pictures -> {
                  thumbList.clear();
                  thumbList.addAll(pictures);
                });
              }
              // total is captured here and compared with pictureExportCount when End arrives; for
              // 5 pictures with one IO error the count reaches 4, so onError is called with both
              // numbers.
              int total = thumbList.size();
              if (total > 0) {
                pictureExportCount = 0;
                long session = manager.getSessionId();
                // Each thumbnail entry is turned into a full-transfer request: it gets the
                // transfer action and the current session, loses its thumbnail data, takes its
                // file name from its path and has the thumbnail flag cleared.
                for (PictureInfo picture : thumbList) {
                  picture.setAction(Pack.Action.PICTURE_IN_MEMORY_FILE_TRANSFER_BEGIN);
                  picture.setSessionId(session);
                  picture.setData(null);
                  picture.setName(FileUtils.getFileName(picture.getPath()));
                  picture.setThumbnail(false);
                }
                MultiplePictureInfo query = new MultiplePictureInfo(session,
                    Pack.Action.PICTURE_IN_MEMORY_FILE_TRANSFER_BEGIN, null, -1, thumbList);
                manager.getPictures(query, pack1 -> {
                  if (pack1 instanceof PictureInfo) {
                    PictureInfo mtPic = (PictureInfo) pack1;
                    byte[] data = mtPic.getData();
                    FileUtils.ExportResult result = FileUtils.saveFileToStorage(this.appContext, data,
                        this.appContext.getString(R.string.export_from_watch),
                        mtPic.getName(), mtPic.getSize());
                    // A file that already exists counts as exported, so pulling the same picture
                    // again does not make the sync fail.
                    if (result == FileUtils.ExportResult.FILE_EXPORT_SUCCESSFUL ||
                        result == FileUtils.ExportResult.FILE_EXPORT_FILE_ALREADY_EXIST) {
                      pictureExportCount++;
                      LogUtils.info(TAG, "pictureExportCount = " + pictureExportCount);
                    } else if (result == FileUtils.ExportResult.FILE_EXPORT_IO_ERROR) {
                      LogUtils.error(TAG, "picture save io error !!!");
                    }
                  } else if (pack1 instanceof End) {
                    LogUtils.info(TAG, pack1.toString());
                    if (total != pictureExportCount) {
                      callback.onError(-1, "sync file size = " + total + " pictureExportCount = " + pictureExportCount);
                      LogUtils.error(TAG, "size = " + total + " pictureExportCount = " + pictureExportCount);
                    } else {
                      callback.onSuccess();
                      LogUtils.info(TAG, "picture sync successful !!!");
                    }
                    // Cleared after End so the next sync starts counting from zero even on the
                    // error path.
                    pictureExportCount = 0;
                  }
                });
              } else {
                LogUtils.info(TAG, "no picture need to sync");
                callback.onSuccess();
              }
            } else {
              LogUtils.info(TAG, "no picture found on watch");
              callback.onSuccess();
            }
          }
        }));
  }

  /**
   * Compares every remote entry with every local one and keeps a remote entry only when no local
   * entry has both the same name and the same size; a.jpg of 100 bytes on the watch and a.jpg of
   * 120 bytes on the phone counts as new. The loop index ends equal to the local size only when no
   * match was found.
   */
  private void filterNewPictures(MultiplePictureInfo local, MultiplePictureInfo remote,
                                 PictureFilterCallback callback) {
    ArrayList<PictureInfo> pictures = new ArrayList<>();
    ArrayList<PictureInfo> localList = local.getPictureInfoList();
    ArrayList<PictureInfo> remoteList = remote.getPictureInfoList();
    for (int i = 0; i < remoteList.size(); i++) {
      PictureInfo pic = remoteList.get(i);
      int j = 0;
      while (j < localList.size()) {
        PictureInfo default_pic = localList.get(j);
        if (default_pic.getName().equals(pic.getName()) &&
            default_pic.getSize() == pic.getSize()) {
          break;
        }
        j++;
      }
      if (j == localList.size()) {
        pictures.add(pic);
      }
    }
    callback.filter(pictures);
  }

  /**
   * Only an End pack whose result is a MultipleVideoInfo is used; its list is delivered through
   * postValue, so observers get it on the main thread, and any other result posts nothing.
   */
  public void loadPictureAndVideoThumbnails(final int maxSize, SingleLiveEvent<ArrayList<VideoInfo>> liveData) {
    LogUtils.error("WiFiDirectDataAdaptersync_time", "start getPictureAndVideoThumbnails " + System.currentTimeMillis());

    initWiFiDirect(() ->
            manager.getPictureAndVideoInfo(
                new String[]{"image/jpeg", "image/png"},
                maxSize,
                pack -> {
                  if (pack instanceof End) {
                    LogUtils.error("WiFiDirectDataAdaptersync_time", "start getPictureAndVideoThumbnails pic " + System.currentTimeMillis());
                    End endPack = (End) pack;
                    if (endPack.getResult() instanceof MultipleVideoInfo) {
                      MultipleVideoInfo result = (MultipleVideoInfo) endPack.getResult();
                      LogUtils.error("WiFiDirectDataAdaptersync_time", "end getPictureAndVideoThumbnails " + System.currentTimeMillis());

                      liveData.postValue(result.getVideoInfoList());
                    }
                  }
                }));
  }

  /**
   * Installed on both branches of the connection check, so the socket's later connect and
   * disconnect events always reach this adapter.
   */
  private void setupSocketCallback() {
    manager.setSocketStatusCallBack(new WifiDirectManager.SocketStatusCallBack() {
      @Override
      public void onConnected() {
        LogUtils.info(TAG, "onSocketReady " + System.currentTimeMillis());
        // On connect, the retry counters, the queued dispatcher steps and service discovery are
        // cleared before the state is marked CONNECTED and the waiting operation runs.
        clearSocketState();
        resetState();
        manager.setConnectionState(WifiDirectManager.ConnectState.CONNECTED);
        stateLive.postValue(SocketState.STATE_SOCKET_PIPE_ESTABLISHMENT);
        if (initCallback != null) {
          LogUtils.info(TAG, "do onInitializeDone  " + System.currentTimeMillis());
          initCallback.onDone();
        }
      }

      @Override
      public void onDisconnected(SocketState state) {
        LogUtils.error(TAG, "socket error");
        //We suppose that we request disconnect
        if(disconnectRequested || closingConnection){
        }else{
          stateLive.postValue(state);
          manager.cleanCallBacks();
          disconnect();
          manager.setConnectionState(WifiDirectManager.ConnectState.RELEASED);
        }
        // Cleared in both cases, so a single expected drop is absorbed and a later one is
        // reported.
        closingConnection = false;
      }


    });
  }

  /**
   * Receives the answer to checkSocketStatus from initWiFiDirect.
   */
  WifiDirectManager.ConnectionCheckCallBack connectionCheckCallback =
      new WifiDirectManager.ConnectionCheckCallBack() {
        @Override
        public void onConnected() {
          //socket connection is already established.
          LogUtils.info(TAG, "socket status good.");
          // The socket is already live, so the waiting operation runs straight away; the socket
          // callback is installed after it.
          resetState();
          manager.setConnectionState(WifiDirectManager.ConnectState.CONNECTED);
          initCallback.onDone();
          setupSocketCallback();
        }

        @Override
        public void onDisconnected() {
          LogUtils.info(TAG, "socket status bad.");
          //socket connection is fault, means need reset the soft-ap and wifi socket.
          setupSocketCallback();

          if (manager.getConnectionState() == WifiDirectManager.ConnectState.RELEASING
              && manager.getConnectionState() == WifiDirectManager.ConnectState.CONNECTING) {
            LogUtils.info(TAG, "state = " + manager.getConnectionState());
            return;
          } else {
            manager.setConnectionState(WifiDirectManager.ConnectState.CONNECTING);
          }
          // Posts the connecting state, then starts the step timer, which is a no-op while a timer
          // already exists.
          stateLive.postValue(SocketState.STATE_SOCKET_CONNECTING);
          startTimer();

        }
      };

  /**
   * Read in this order by each timer tick; set by the asynchronous results of createAccessPoint,
   * startServiceDiscovery and connectToWatch, and cleared by resetFlags when a new timer task is
   * built.
   */
  protected boolean accessPointReady = false;
  private boolean serviceFound = false;
  private boolean watchConnected = false;

  /**
   * Returns at once while a timer exists, so operations started during a reconnect share one
   * cycle, and each of them replaces initCallback.
   */
  private synchronized void startTimer() {
    if (timer == null) {
      LogUtils.info(TAG, "new timer");
      timer = new Timer();
    } else {
      return;
    }

    if (timerTask == null) {
      //Avoid the last time flag is on.
      resetFlags();
      LogUtils.info(TAG, "new TimerTask");
      timerTask = new TimerTask() {

        // The budgets are decremented before the test, so a budget of 10 gives 9 attempts: with
        // ticks at 0, 6, … 48 seconds trying, the tenth tick at 54 seconds posts the failure and
        // stops the timer.
        private int accessPointRetries = 10;
        private int serviceRetries = 10;
        private int connectRetries = 6;

        // Each tick retries only the first unfinished stage. Its result arrives through a callback
        // that sets the stage's flag, and the next tick, 6 seconds later, moves on to the
        // following stage.
        @Override
        public void run() {
          if (!accessPointReady) {
            if (--accessPointRetries > 0) {
              //Start to create access point
              LogUtils.info(TAG, "start createAccessPoint.");
              createAccessPoint();
              return;
            } else {
              stateLive.postValue(SocketState.STATE_SOCKET_CREATE_ACCESS_POINT_FAIL);
            }
          } else if (!serviceFound) {
            if (--serviceRetries > 0) {
              //Start scan service
              LogUtils.info(TAG, "start serviceDiscovery.");
              startServiceDiscovery();
              return;
            } else {
              stateLive.postValue(SocketState.STATE_SOCKET_NOT_FOUND_SERVICE);
            }
          } else if (!watchConnected) {
            if (--connectRetries > 0) {
              //Start connect to watch
              LogUtils.info(TAG, "start connect to watch.");
              connectToWatch();
              return;
            } else {
              stateLive.postValue(SocketState.STATE_SOCKET_CONNECT_TO_WATCH_FAIL);
            }
          } else {
            LogUtils.info(TAG, "connected to watch.");
          }
          // Reached when a stage runs out of attempts or all three flags are set; after that no
          // retry happens until another operation calls initWiFiDirect.
          stopTimer();
        }
      };
    }

    if (timer != null && timerTask != null) {
      LogUtils.info(TAG, "schedule");
      // Runs the first tick at once and then every 6000 ms.
      timer.schedule(timerTask, 0, 6 * 1000);
    }
  }

  private void resetFlags() {
    accessPointReady = false;
    serviceFound = false;
    watchConnected = false;
  }

  /**
   * Both references are nulled because a cancelled java.util.Timer cannot schedule again, so the
   * next startTimer has to build a new timer and task.
   */
  private synchronized void stopTimer() {
    LogUtils.info(TAG, "stop timer");
    if (timer != null) {
      timer.cancel();
      timer = null;
    }

    if (timerTask != null) {
      timerTask.cancel();
      timerTask = null;
    }
  }

  /**
   * Reset the retry state once the socket is connected.
   */
  private void resetState() {
    retryBudget = maxConnectRetries;
    serviceSearchCount = 0;
    socketRetryCount = 0;
    // Discovery is no longer needed once the socket is up, and the queued step messages are
    // removed so none runs after the connection exists.
    manager.stopDiscoveryService();
    dispatcher.removeMessage(272);
    dispatcher.removeMessage(273);
    dispatcher.removeMessage(274);
  }

  public void clearSocketState() {
  }

  /**
   * A reply counts as an address only if it contains a colon; other replies are only logged, and
   * the timer tries again on its next tick.
   */
  private void createAccessPoint() {
    LogUtils.info(TAG, "create Watch wifi access point");
    dataSource.queryWakeupResult((AddressCallback) address -> {
      if (address.contains(":")) {
        LogUtils.info(TAG, "result = " + address);
        if (!SystemUtils.isNotBlank(address)) {
          return;
        }
        watchAddress = address;
        // Setting the flag lets the next timer tick move on to service discovery.
        accessPointReady = true;
        stateLive.postValue(SocketState.STATE_SOCKET_CREATE_ACCESS_POINT_SUCCESS);
        stateLive.postValue(SocketState.STATE_SOCKET_START_FOUND_SERVICE);
        LogUtils.info(TAG, "create watch wifi access point success.");
      } else {
        LogUtils.error(TAG, "not get address, result = " + address);
      }
    });
  }

  /**
   * Every device the manager reports is compared with watchAddress ignoring case; a match stops
   * discovery, and serviceFound is only set if watchAddress is not blank.
   */
  private void startServiceDiscovery() {
    LogUtils.info(TAG, "start discovery service");
    manager.startDiscoveryService(device -> {
      LogUtils.info(TAG, "result = " + watchAddress + " device address = " + device.deviceAddress);
      if (device.deviceAddress.equalsIgnoreCase(watchAddress)) {
        manager.stopDiscoveryService();
        stateLive.postValue(SocketState.STATE_SOCKET_FOUND_SERVICE);
        LogUtils.info(TAG, "found service success.");
        if (SystemUtils.isNotBlank(watchAddress)) {
          LogUtils.info(TAG, "start connect to watch");
          stateLive.postValue(SocketState.STATE_SOCKET_START_CONNECT_TO_WATCH);
          serviceFound = true;
        }
      } else {
        LogUtils.error(TAG, "not equal not found watch.");
      }
    });
  }

  /**
   * The lambda parameter has the same name as the field, so the result is written through
   * this.watchConnected; a blank address records a failure without calling the manager.
   */
  private void connectToWatch() {
    if (SystemUtils.isNotBlank(watchAddress)) {
      manager.connectToWatch(watchAddress, watchConnected -> {
        if (watchConnected) {
          LogUtils.info(TAG, "connected to watch.");
          this.watchConnected = true;
        } else {
          this.watchConnected = false;
          LogUtils.error(TAG, "connect to watch failed !!!");
        }
      });
    } else {
      watchConnected = false;
      LogUtils.error(TAG, "watchWFDAddress is null.");
    }
  }

  /**
   * Reports false before the first operation has created the manager.
   */
  public boolean isSocketEstablished() {
    if (manager != null) {
      return manager.isSocketEstablish();
    }
    return false;
  }

  /**
   * Only MultipleDialInfo packs reach the callback; any other pack the manager sends to this
   * listener is ignored.
   */
  public void fetchDialList(SportDataRepository.DialInfoListListener callback) {
    initWiFiDirect(() -> {
      DialInfo packet = new DialInfo(manager.getSessionId(),
          Pack.Action.GET_DIAL_INFO_BEGIN, "name", "path", "uri", 0L, "md5", "dialName");
      manager.getWatchDialList(packet, pack -> {
        if (pack instanceof MultipleDialInfo) {
          callback.onResult(((MultipleDialInfo) pack).getDialInfoList());
        }
      });
    });
  }

  /**
   * Used as the explicit lambda type in createAccessPoint when querying the wakeup result.
   */
  public interface AddressCallback {
    void onAddress(String address);
  }

  public void fetchDialName(SportDataRepository.StringCallback callback) {
    initWiFiDirect(new WifiDirectManager.SimpleCallBack() {
      @Override
      public void onDone() {
        DialInfo dialInfo = new DialInfo(manager.getSessionId(),
            Pack.Action.GET_CURRENT_DIAL_INFO_BEGIN, "name", "path", "uri", 0L, "md5", "dialName");
        manager.getWatchCurrentDial(dialInfo, new PackListener() {
          @Override
          public void handlePack(Pack pack) {
            if (pack instanceof MultipleDialInfo) {
              ArrayList<DialInfo> list = ((MultipleDialInfo) pack).getDialInfoList();
              // Returns the first entry's dial name, or an empty string when the list is null,
              // empty or starts with a null entry.
              callback.onResult(list != null && list.size() > 0 && list.get(0) != null ? list.get(0).getDialName() : "");
            }
          }
        });
      }
    });
  }

  /**
   * Passes on the app list from a MultipleAppInfo pack; other packs are ignored.
   */
  public void fetchAppInfo(SportDataRepository.AppInfoCallback callback) {
    initWiFiDirect(() -> {
      manager.getAppInfo(pack -> {
        if (pack instanceof MultipleAppInfo) {
          callback.onResult(((MultipleAppInfo) pack).getAppInfoList());
        }
      });
    });
  }

  /**
   * Only an End pack whose result is a MultipleMusicInfo is used: the watch's list is handed to
   * LocalMusicManager first and the local music is then reloaded with the watch as its source.
   */
  public void fetchMusic(MutableLiveData<MusicListResult> live) {
    initWiFiDirect(() -> {
      MusicInfo query = new MusicInfo(manager.getSessionId(),
          Pack.Action.MUSIC_IN_MEMORY_FILE_TRANSFER_BEGIN, "", "", null, -1L,
          0L, "", true, null);
      manager.getMusic(query, pack -> {
        if (pack instanceof End) {
          End end = (End) pack;
          if (end.getResult() instanceof MultipleMusicInfo) {
            MultipleMusicInfo res = (MultipleMusicInfo) end.getResult();
            ArrayList<MusicInfo> list = res.getMusicInfoList();
            LocalMusicManager.getInstance(appContext).postSyncedMusic(list);
            LocalMusicManager.getInstance(appContext)
                .loadLocalMusic(MusicListResult.Source.SOURCE_WATCH);
          }
        }
      });
    });
  }

  /**
   * Reports false before the first operation has created the manager.
   */
  public boolean isWorking() {
    if (manager != null) {
      return manager.isDoingWork();
    }
    return false;
  }

  public MusicLiveData<SocketState> getStateLive() {
    return stateLive;
  }

  /**
   * Shuts the manager down and drops its link to the watch, but keeps the reference, so the next
   * initWiFiDirect fetches it again through getInstance.
   */
  public void disconnect() {
    if (manager != null) {
      clearSocketState();
      LogUtils.info(TAG, "disconnect to watch");
      if (manager != null) {
        manager.shutdown();
        manager.disconnectToWatch();
      }
    }
  }

  public void close() {
    // Set first so the disconnect below is treated as expected by onDisconnected, and the timer is
    // stopped before disconnecting so no stage retry reconnects.
    disconnectRequested = true;
    clearSocketState();
    stopTimer();

    if (manager != null) {
      manager.disconnectToWatch();
      manager.cleanup();
    }

    // stop must run before cleanup, because cleanup drops the worker whose looper stop quits.
    if (dispatcher != null) {
      dispatcher.stop();
      dispatcher.cleanup();
    }
  }

  /**
   * Does not call initWiFiDirect and uses manager directly, so it relies on a connection made by
   * the caller, as installApps does inside its init callback. A successful transfer Confirm starts
   * the install with the current session; a failed one is passed to the listener.
   */
  public void installApp(AppInfo info, PackListener listener) {
    Log.i(TAG, "start transfer app " + info.getPkgName());
    manager.transferFileByPath(info.getPath(), pack -> {
      if (pack instanceof Confirm) {
        Confirm confirm = (Confirm) pack;
        boolean isSuccess = confirm.isSuccess();
        if (isSuccess) {
          // 继续安装逻辑
          Log.i(TAG, "transfer app " + info.getPkgName() + " successed, start install");
          info.setSessionId(manager.getSessionId());
          manager.installApp(info, listener);
        } else {
          // 终止安装逻辑
          Log.i(TAG, "transfer app failed");
          listener.handlePack(pack);
        }
      }
    });
  }

  public void applyDial(String dialName, SportDataRepository.BooleanCallback callback) {
    initWiFiDirect(() -> {
      DialInfo info = new DialInfo(manager.getSessionId(), Pack.Action.APPLY_DIAL_BEGIN, "Filename", "path", "uri", 0L, "md5", dialName);
      manager.applyWatchDial(info, pack -> {
        if (pack instanceof DialOperationEnd) {
          callback.onResult(((DialOperationEnd) pack).isSuccess());
        }
      });
    });
  }

  /**
   * Transfers the dial files one at a time: each successful Confirm sends the next file, and after
   * the last one all entries go to addWatchDial. For two dials that is transfer, Confirm,
   * transfer, Confirm, add. A failed Confirm only logs, and an empty list starts nothing.
   */
  public void sendDialInfos(ArrayList<DialInfo> dialInfos, SportDataRepository.DialInfoResultCallback callback) {
    Iterator<DialInfo> iterator = dialInfos.iterator();
    dialListener = pack -> {
      if (pack instanceof Confirm) {
        Confirm confirm = (Confirm) pack;
        if (confirm.isSuccess()) {
          if (iterator.hasNext()) {
            manager.transferFileByPath(iterator.next().getPath(), dialListener);
          } else {
            MultipleDialInfo infos = new MultipleDialInfo(manager.getSessionId(), Pack.Action.ADD_DIAL_BEGIN);
            infos.setDialInfoList(dialInfos);
            manager.addWatchDial(infos, result -> {
              if (result instanceof MultipleDialInfo) {
                callback.onResult(((MultipleDialInfo) result).getDialInfoList());
              }
            });
          }
        } else {
          LogUtils.error(TAG, "transfer file error when add dial");
        }
      }
    };
    if (iterator.hasNext()) {
      initWiFiDirect(() -> manager.transferFileByPath(iterator.next().getPath(), dialListener));
    }
  }

  /**
   * Posts the success flag from the FileOperationEnd reply to the given live data.
   */
  public void deleteMusic(String filepath, MediatorLiveData<Boolean> liveData) {
    initWiFiDirect(() -> {
      MusicInfo delMusic = new MusicInfo(manager.getSessionId(), Pack.Action.FILE_DELETE_BEGIN, "", filepath, null, -1L, 0L, "", true, null);
      manager.deleteMusic(delMusic, p -> {
        if (p instanceof FileOperationEnd) {
          liveData.postValue(((FileOperationEnd) p).isSuccess());
        }
      });
    });
  }

  /**
   * Uninstalls one app at a time: each AppOperationEnd is recorded in list and starts the next
   * uninstall, and after the last one the collected results go to the callback. A failed Confirm
   * stops the chain without calling the callback.
   */
  public void uninstallApps(ArrayList<AppInfo> infos, SportDataRepository.MultipleAppInfoCallback callback) {
    Iterator<AppInfo> iterator = infos.iterator();
    ArrayList<AppInfo> list = new ArrayList<>();
    uninstallListener = new PackListener() {
      @Override
      public void handlePack(Pack pack) {
        if (pack instanceof Confirm) {
          Confirm confirm = (Confirm) pack;
          if (!confirm.isSuccess()) {
            // 终止卸载逻辑
            LogUtils.info(TAG, "isSuccess false");
            return;
          }
        } else if (pack instanceof AppOperationEnd) {
          AppOperationEnd end = (AppOperationEnd) pack;
          AppInfo info = new AppInfo(end.getSessionId(), end.getAction(),"","","", end.getSize(), "",
              end.getAppId(), end.getPkgName(), end.getLabelName(), end.getVersionName(), end.getVersionCode(), end.getCheckSum(), end.isSuccess());
          LogUtils.info(TAG, "add a info");
          list.add(info);
          if (iterator.hasNext()) {
            LogUtils.info(TAG, "hasNext");
            // 继续卸载逻辑
            manager.unInstallApp(iterator.next(), pack1 -> uninstallListener.handlePack(pack1));
          } else {
            LogUtils.info(TAG, "! hasNext list size = " + list.size());
            // 终止卸载逻辑
            MultipleAppInfo appInfo = new MultipleAppInfo(info.getSessionId(), info.getAction());
            appInfo.setAppInfoList(list);
            callback.onResult(appInfo);
          }
        }
      }
    };
    if (iterator.hasNext()) {
      initWiFiDirect(() -> manager.unInstallApp(iterator.next(), pack -> uninstallListener.handlePack(pack)));
    }
  }

  /**
   * Builds one DialInfo per name with session 0 and no action; the name is the only field that
   * varies.
   */
  public void deleteDials(ArrayList<String> dialNameList, SportDataRepository.DialInfoListCallback callback) {
    initWiFiDirect(() -> {
      MultipleDialInfo info = new MultipleDialInfo(
          manager.getSessionId(),
          Pack.Action.DELETE_DIAL_BEGIN);
      ArrayList<DialInfo> infos = new ArrayList<>();
      for (String name : dialNameList) {
        infos.add(new DialInfo(0L, null, "fileName", "path", "url", 100L, "md5", name));
      }
      info.setDialInfoList(infos);
      manager.deleteWatchDial(info, pack -> {
        if (pack instanceof MultipleDialInfo) {
          callback.onResult(((MultipleDialInfo) pack).getDialInfoList());
        }
      });
    });
  }

  public void installApps(ArrayList<AppInfo> infos, SportDataRepository.MultipleAppInfoReceiver callback) {
    Iterator<AppInfo> iterator = infos.iterator();
    // Installs one app at a time: each AppOperationEnd starts installApp for the next entry, and
    // the last one calls the callback. A failed transfer counts as a failed AppOperationEnd.
    installListener = new PackListener() {
      // Counts along with the iterator, so infos.get(index) is the app being transferred; if the
      // third app's transfer fails, index is 2 and a failed AppOperationEnd is built from that
      // entry.
      int index = 0;

      @Override
      public void handlePack(Pack pack) {
        if (pack instanceof Confirm) {
          boolean isSuccess = ((Confirm) pack).isSuccess();
          Log.i(TAG, "pack instanceof Confirm");
          if (!isSuccess) {
            AppInfo app = infos.get(index);
            pack = new AppOperationEnd(pack.getSessionId(), Pack.Action.APP_INSTALL_END, app.getAppId(), app.getPkgName(),
                app.getLabelName(), app.getSize(), app.getCheckSum(), app.getVersionName(), app.getVersionCode(), false);
          }
        }
        if (pack instanceof AppOperationEnd) {
          Log.i(TAG, "pack instanceof AppOperationEnd");
          AppOperationEnd end = (AppOperationEnd) pack;
          ArrayList<AppInfo> list = new ArrayList<>();
          AppInfo info = new AppInfo(end.getSessionId(), end.getAction(),"","","", end.getSize(), "",
              end.getAppId(), end.getPkgName(), end.getLabelName(), end.getVersionName(), end.getVersionCode(), end.getCheckSum(), end.isSuccess());
          list.add(info);
          if (iterator.hasNext()) {
            Log.i(TAG, "install another app");
            // 继续安装逻辑
            index++;
            installApp(iterator.next(), installListener);
          } else {
            Log.i(TAG, "it not hasNext()");
            // 终止安装逻辑
            MultipleAppInfo infoList = new MultipleAppInfo(end.getSessionId(), end.getAction());
            infoList.setAppInfoList(list);
            callback.onResult(infoList);
          }
        }
      }
    };
    if (iterator.hasNext()) {
      initWiFiDirect(() -> installApp(iterator.next(), installListener));
    }
  }

  /**
   * Resets all six live values before transferring. Each successful Confirm posts the new count,
   * and a failed one posts the error and broadcasts it under IMPORT_MUSIC_ERROR. On End, a total
   * that differs from the count marks a failure: with 4 paths and 3 successes, 4 != 3 posts
   * failed.
   */
  public void importMusicFiles(ArrayList<String> paths, StateRepository.MusicImportState liveData) {
    initWiFiDirect(() -> {
      liveData.getTotal().postValue(paths.size());
      liveData.getImported().postValue(0);
      liveData.getFailed().postValue(false);
      liveData.getImporting().postValue(true);
      liveData.getFinished().postValue(false);
      liveData.getErrorCode().postValue(0);
      importCount = 0;
      manager.transferMusicFile(paths, pack -> {
        if (pack instanceof Confirm) {
          Confirm confirm = (Confirm) pack;
          if (confirm.isSuccess()) {
            liveData.getImported().postValue(++importCount);
            LogUtils.info(TAG, "import file successful, code : " + confirm.getErrorCode());
          } else {
            LogUtils.info(TAG, "import file fail, code : " + confirm.getErrorCode());
            liveData.getFailed().postValue(true);
            liveData.getImporting().postValue(false);
            liveData.getErrorCode().postValue(confirm.getErrorCode());

            //广播发送错误信息
            Intent errorIntent = new Intent("IMPORT_MUSIC_ERROR");
            int errorCode = confirm.getErrorCode();
            errorIntent.putExtra("IMPORT_MUSIC_ERROR_CODE",errorCode);

            LocalBroadcastManager.getInstance(FitAppApplication.getInstance().getApplicationContext()).sendBroadcast(errorIntent);
          }
        } else if (pack instanceof End) {
          // The total is read back from the live data, so this check depends on the total posted
          // at the start having already been applied.
          if (liveData.getTotal().getValue() != importCount) {
            liveData.getFailed().postValue(true);
            liveData.getImporting().postValue(false);
          } else {
            liveData.getImporting().postValue(false);
            liveData.getTotal().postValue(paths.size());
            liveData.getImported().postValue(0);
            // On success the imported count is reset to 0 and finished is set, so the next import
            // starts from a clean state.
            liveData.getFinished().postValue(true);
            importCount = 0;
          }
        }
      });
    });
  }

  /**
   * Works the same way as importMusicFiles for pictures and videos, and reports errors under the
   * same broadcast action and extra key.
   */
  public void importPicturesAndVideos(ArrayList<String> paths, StateRepository.PictureImportState liveData) {
    initWiFiDirect(() -> {
      liveData.getTotal().postValue(paths.size());
      liveData.getImported().postValue(0);
      liveData.getFailed().postValue(false);
      liveData.getImporting().postValue(true);
      liveData.getFinished().postValue(false);
      liveData.getErrorCode().postValue(0);
      importCount = 0;
      manager.transferPictureAndVideoFile(paths, pack -> {
        if (pack instanceof Confirm) {
          Confirm confirm = (Confirm) pack;
          if (confirm.isSuccess()) {
            liveData.getImported().postValue(++importCount);
            LogUtils.info(TAG, "import file successful, code : " + confirm.getErrorCode());
          } else {
            LogUtils.info(TAG, "import file fail, code : " + confirm.getErrorCode());
            liveData.getFailed().postValue(true);
            liveData.getImporting().postValue(false);
            liveData.getErrorCode().postValue(confirm.getErrorCode());

            //广播发送错误信息
            Intent errorIntent = new Intent("IMPORT_MUSIC_ERROR");
            int errorCode = confirm.getErrorCode();
            errorIntent.putExtra("IMPORT_MUSIC_ERROR_CODE",errorCode);

            LocalBroadcastManager.getInstance(FitAppApplication.getInstance().getApplicationContext()).sendBroadcast(errorIntent);
          }
        } else if (pack instanceof End) {
          if (liveData.getTotal().getValue() != importCount) {
            liveData.getFailed().postValue(true);
            liveData.getImporting().postValue(false);
          } else {
            liveData.getImporting().postValue(false);
            liveData.getTotal().postValue(paths.size());
            liveData.getImported().postValue(0);
            liveData.getFinished().postValue(true);
            importCount = 0;
          }
        }
      });
    });
  }

  /**
   * Receives the remote entries that have no local match from filterNewPictures, before it
   * returns.
   */
  interface PictureFilterCallback {
    void filter(ArrayList<PictureInfo> pictures);

  }

  /**
   * Pulls the watch's videos that are not yet on the phone. It posts the total, the exported count
   * and the syncing, failed and finished flags to exportState.
   */
  public void syncPicturesAndVideos(StateRepository.PictureExportState exportState){
    int maxSize = SystemUtils.dipToPx(appContext, 10000.0F);


    LogUtils.error("WiFiDirectDataAdaptersync_time", "start syncPicturesAndVideoToPhone pic " + System.currentTimeMillis());
    initWiFiDirect(() -> manager.getPictureAndVideoInfo(new String[]{"image/jpeg", "image/png"},
            maxSize, pack -> {
                    if (pack instanceof End) {
                      LogUtils.error("WiFiDirectDataAdaptersync_time", "start getPictureAndVideoThumbnails pic " + System.currentTimeMillis());
                      End endPack = (End) pack;
                      if (endPack.getResult() instanceof MultipleVideoInfo) {
                        MultipleVideoInfo result = (MultipleVideoInfo) endPack.getResult();

                        LogUtils.error("WiFiDirectDataAdaptersync_time", "end getPictureAndVideoThumbnails " + System.currentTimeMillis());
                        if (result == null) {
                          return;
                        }
                        ArrayList<VideoInfo> totalList = new ArrayList<>(result.getVideoInfoList());
                        // LocalPictureManager decides which of the watch's entries are new; only
                        // those are counted and transferred.
                        ArrayList<VideoInfo> newVideos = LocalPictureManager.getInstance(appContext).filterNewVideos(totalList);
                        int total = newVideos.size();
                        exportState.getTotal().postValue(total);
                        // With nothing new, the sync is posted as finished and not failed without
                        // opening a transfer.
                        if (total == 0) {
                          LogUtils.debug("WiFiDirectDataAdaptersync_time", "begin time" + System.currentTimeMillis());
                          exportState.getFailed().postValue(false);
                          exportState.getFinished().postValue(true);
                          exportState.getSyncing().postValue(false);
                          return;
                        }
                        // Free space is checked for the whole batch before any transfer starts,
                        // and again on every pack during the transfer.
                        if (!LocalPictureManager.getInstance(appContext).checkEnoughSpace(newVideos)) {
                          exportState.getFailed().postValue(true);
                          exportState.getSyncing().postValue(false);
                          LogUtils.debug("WiFiDirectDataAdaptersync_time", "local storage is not enough for sync");
                          return;
                        }

                        exportState.getSyncing().postValue(true);

                        pictureExportCount = 0;
                        long session = manager.getSessionId();
                        ArrayList<VideoInfo> videoInfos = new ArrayList<>();
                        // Each new entry becomes a full-transfer request: it gets the transfer
                        // action and session, loses its thumbnail data, takes its file name from
                        // its path and has the thumbnail flag cleared.
                        for (VideoInfo videoInfo : newVideos) {
                          videoInfo.setAction(Pack.Action.VIDEO_IN_MEMORY_FILE_TRANSFER_BEGIN);
                          videoInfo.setSessionId(session);
                          videoInfo.setData(null);
                          videoInfo.setName(FileUtils.getFileName(videoInfo.getPath()));
                          videoInfo.setThumbnail(false);
                          videoInfos.add(videoInfo);
                        }

                        LogUtils.debug("WiFiDirectDataAdaptersync_time", "manager.getPictureAndVideo size = " + total + "time" + System.currentTimeMillis());
                        ArrayList<VideoInfo> syncedList = new ArrayList<>();
                        picSyncFailed = false;
                        MultipleVideoInfo videoInfoWrapper = new MultipleVideoInfo(session, Pack.Action.VIDEO_IN_MEMORY_FILE_TRANSFER_BEGIN, null, -1, videoInfos);

                        manager.getPictureAndVideo(videoInfoWrapper, pack1 -> {
                                // Once storage runs low, the first such pack posts the failure and
                                // zeroes the progress; every later pack, End included, is then
                                // dropped, so the count check below does not run.
                                if (!LocalPictureManager.getInstance(appContext).isSpaceEnough()) {
                                  LogUtils.debug("WiFiDirectDataAdaptersync_time", " storage low isSyncPicFail =" + picSyncFailed);
                                  if (!picSyncFailed) {
                                    picSyncFailed = true;
                                    exportState.getFailed().postValue(true);
                                    exportState.getTotal().postValue(0);
                                    exportState.getExported().postValue(0);
                                    exportState.getSyncing().postValue(false);

                                  }
                                  return;
                                }
                                // A file delivered whole counts once when it arrives, and is
                                // restored on the decode handler's thread rather than inside the
                                // pack callback.
                                if (pack1 instanceof VideoInfo) {
                                  VideoInfo video = (VideoInfo) pack1;
                                  pictureExportCount++;
                                  LogUtils.debug("WiFiDirectDataAdaptersync_time", "getpicnum" + pictureExportCount + "begin time" + System.currentTimeMillis());
                                  exportState.getTotal().postValue(total);
                                  exportState.getExported().postValue(pictureExportCount);
                                  syncedList.add(video);
                                  LocalPictureManager.getInstance(appContext).getDecodeHandler().post(new Runnable() {
                                    @Override
                                    public void run() {

                                      LocalPictureManager.getInstance(appContext).restoreMedia(video);
                                    }
                                  });
                                  return;
                                } else if (pack1 instanceof VideoDataChunk) {
                                  VideoDataChunk chunk = (VideoDataChunk) pack1;

                                  // Chunks go to the restore handler in the order they arrive, so
                                  // handleVideoChunk sees each file's begin, middle and end chunks
                                  // in sequence.
                                  LocalPictureManager.getInstance(appContext).getRestoreHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                      LocalPictureManager.getInstance(appContext).handleVideoChunk(chunk);
                                    }
                                  });

                                  switch (chunk.getAction()) {
                                    // A chunked file counts once, on its first chunk, so for 3 new
                                    // files, two whole and one chunked, the count reaches 3 and
                                    // matches total at End.
                                    case VIDEO_IN_MEMORY_FILE_TRANSFER_BEGIN:
                                      pictureExportCount++;
                                      break;

                                    case VIDEO_IN_MEMORY_FILE_TRANSFERRING:

                                      break;

                                    // Progress for a chunked file is only posted when its last
                                    // chunk arrives.
                                    case VIDEO_IN_MEMORY_FILE_TRANSFER_END:

                                      exportState.getTotal().postValue(total);
                                      exportState.getExported().postValue(pictureExportCount);
                                      LogUtils.debug("WiFiDirectDataAdaptersync_time", "syncvideo end " + chunk.getFilename() + "begin time" +System.currentTimeMillis());
                                      break;
                                  }
                                } else if (pack1 instanceof End) {
                                  LogUtils.info(TAG, pack1.toString());
                                  // On success the progress values are zeroed and the counter
                                  // reset, so the next sync starts from a clean state.
                                  if (total != pictureExportCount) {
                                    LogUtils.error(TAG, " observer.getTotal().getValue() = "+ String.valueOf(exportState.getTotal().getValue())+"pictureExportCount = " + pictureExportCount);
                                    exportState.getFailed().postValue(true);
                                  } else {
                                    LogUtils.error(TAG, "getTotal == getExported");
                                    exportState.getSyncing().postValue(false);
                                    exportState.getFinished().postValue(true);
                                    exportState.getTotal().postValue(0);
                                    exportState.getExported().postValue(0);
                                    pictureExportCount = 0;
                                  }
                                }
                              }
                      );
                    }
                  }
          }
  ));

  }
}
