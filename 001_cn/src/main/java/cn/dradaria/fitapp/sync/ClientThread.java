/*
 * Runs the phone side of a Bluetooth RFCOMM link to the watch. connect starts a ConnectThread that
 * opens the socket. On success, connected hands the socket to a ConnectedThread, which carries
 * traffic through the shared MessageDistributor. Outgoing text and files go through writeMessage,
 * which frames them with SyncUtils.buildPacket and routes the bytes to the ConnectedThread only
 * while SocketUtils reports the connected state. The link state lives in SocketUtils, and
 * connectedThread is static, so all instances share one data thread. stop tears down the
 * distributor, then the data thread, then the connecting socket.
 */
package cn.dradaria.fitapp.sync;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.MessageQueue;
import android.util.Log;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.calendar.DataChangeReceived;
import cn.dradaria.fitapp.utils.AppConstants;
import cn.dradaria.fitapp.utils.BluetoothHelper;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.ThreadPoolUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 蓝牙客户端：通过 RFCOMM socket 连接穿戴设备并收发数据
 */
public class ClientThread {


  /**
   * Static, so every ClientThread instance reads and replaces the same reference through
   * writeBytes, isSocketConnected, connected and stop.
   */
  private static ConnectedThread connectedThread;//处理收发数据的线程
  private BluetoothDevice device;
  private Context context;
  private ConnectThread connectThread;
  /**
   * Created by initMessageQueue in the constructor and passed to each new ConnectedThread; stop
   * destroys it, and only another initMessageQueue call creates a fresh one.
   */
  private MessageDistributor messageQueue;

  public ClientThread(Context context) {
    this.context = context;
    initMessageQueue();
  }

  /**
   * Returns the id parsed back out of the framed packet, or -1 when SocketUtils does not report
   * the connected state; sendWithCallback and sendBinWithCallback key their reply observers on
   * this id.
   */
  private int writeMessage(String dataType, String fingerPrint, byte[] bytes) {
    int id = -1;
    // 状态 3 表示已连接
    if (SocketUtils.SocketState.STATE_CONNECTED.code() == SocketUtils.getState()) {
      byte[] packet = SyncUtils.buildPacket(dataType,fingerPrint, bytes);
      writeBytes(packet);
      id = SyncUtils.parseId(packet);
    } else {
      LogUtils.error("ClientThread", "bt not connected, state=" + SocketUtils.getState());
    }

    return id;
  }

  /**
   * Reads the whole file into one buffer sized by available() and sends it as a single packet,
   * using picMD as its data type and fileName as its fingerprint. Returns -1 when the file is
   * missing, empty or unreadable, or when the link is down. The finally block closes the stream on
   * every path.
   */
  public int sendFile(String picMD, String path, String fileName) {
    FileInputStream fis = null;
    int id = -1;

    try {
      fis = new FileInputStream(path);
      byte[] bytes = new byte[fis.available()];

      if (bytes.length > 0) {
        fis.read(bytes, 0, bytes.length);
        id = writeMessage(picMD, fileName, bytes);
      } else {
        LogUtils.error("ClientThread", "write: sendFile " + picMD + " " + path);
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (fis != null) {
          fis.close();
        }
      } catch (IOException ex) {
        // 关闭失败忽略
      }
    }

    return id;
  }

  /**
   * When no data thread exists, the packet is dropped after logging.
   */
  private void writeBytes(byte[] bytes) {
    if (null != connectedThread) {
      connectedThread.routeMessage(bytes);
    } else {
      LogUtils.error("ClientThread", "mConnectedThread is null, write message fail.");
    }
  }

  // 返回蓝牙适配器
  private BluetoothAdapter getBluetoothAdapter() {
    return BluetoothHelper.getInstance().getAdapter();

  }

  public void initMessageQueue() {
    messageQueue = new MessageDistributor();
  }

  /**
   * Synchronized on this instance, so checking and replacing connectThread happens for one caller
   * at a time. A connect already in progress returns at once. A live socket to the same address
   * (compared case-insensitively) only restores the connected state and resends the network state
   * on the thread pool. A live link to a different device is first dropped through
   * SyncManager.disconnect, which cancels the data thread.
   */
  public synchronized void connect(BluetoothDevice device, String reason) {
    LogUtils.debug("ClientThread",
        "connect to: " + device.getName() + " from:" + reason + " state = " + SocketUtils.getState());
    // 正在连接中
    if (connectThread != null && SocketUtils.getState() == SocketUtils.SocketState.STATE_CONNECTING.code()) {
      return;
    }
    if (connectThread != null && connectThread.isSocketConnected()) {
      if (device.getAddress().equalsIgnoreCase(connectThread.getRemoteAddress())) {
        LogUtils.error("ClientThread", "already connected");
        SocketUtils.setState(SocketUtils.SocketState.STATE_CONNECTED.code());
        ThreadPoolUtil.execute(new Runnable() {
          @Override
          public void run() {
            SyncManager.getInstance().sendNetworkState();
          }
        });
        return;
      }
      SyncManager.getInstance().disconnect();
    }
    // The ConnectThread constructor sets the connecting state right away, so a second connect that
    // arrives before run() finishes returns at the first check above.
    connectThread = new ConnectThread(device);
    connectThread.start();
  }

  // 该线程用于在一个蓝牙设备上发出连接
  private class ConnectThread extends Thread {

    private final BluetoothSocket socket;// 与服务端通信的Socket

    // 用于连接服务器的蓝牙Socket，创建蓝牙socket
    public ConnectThread(BluetoothDevice device) {
      // Set before the socket is created, so the connecting state is visible as soon as this
      // object exists.
      SocketUtils.setState(SocketUtils.SocketState.STATE_CONNECTING.code());
      BluetoothSocket tempBlueSocket = null;

      ClientThread.this.device = device;

      try {
        tempBlueSocket = device.createRfcommSocketToServiceRecord(AppConstants.uuid);
      } catch (IOException e) {
        e.printStackTrace();
        LogUtils.error("ClientThread", "create() failed");
      }

      // Stays null when socket creation failed; run() turns that into an IOException.
      socket = tempBlueSocket;
      LogUtils.info("ClientThread", "ConnectThread mmSocket=" + socket);
    }

    /**
     * Judges the link by the shared static data thread, not by this thread's own socket.
     */
    public boolean isSocketConnected() {
      if (null != connectedThread) {
        return connectedThread.isConnected();
      } else {
        return false;
      }
    }

    /**
     * connect compares this address against the requested device; null when the socket or its
     * remote device is missing.
     */
    public String getRemoteAddress() {
      if (null != socket && null != socket.getRemoteDevice()) {
        return socket.getRemoteDevice().getAddress();
      } else {
        return null;
      }
    }

    public void closeSocket() {
      try {
        if (socket != null) {
          socket.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
        LogUtils.error("ClientThread", "close() socket failed");
      }
    }

    @Override
    public void run() {
      LogUtils.info("ClientThread", "BEGIN mConnectThread");
      setName("ConnectThread");
      //停止搜索设备，不然很消耗资源
      if (ClientThread.this.getBluetoothAdapter().isDiscovering()) {
        ClientThread.this.getBluetoothAdapter().cancelDiscovery();
      }

      try {
        // 通过socket连接服务器，请求服务
        LogUtils.info("ClientThread", "ConnectThread run=" + socket);
        // A missing socket is thrown as an IOException so it takes the same path as a refused
        // connect: onConnectFail, then closeSocket.
        if (socket == null) {
          throw new IOException("socket not created");
        }
        // BluetoothSocket.connect blocks until the link is up or fails, which is why this runs on
        // its own thread.
        socket.connect();
        // connected is synchronized on the outer instance, so it waits for any stop or connect
        // that currently holds that lock.
        ClientThread.this.connected(socket);
      } catch (IOException e) {
        SocketUtils.onConnectFail();
        closeSocket();
        LogUtils.error("ClientThread", "unable to connect,e= " + e.getMessage());
      }
    }
  }

  // 添加空闲handler
  public void addIdleHandler(MessageQueue.IdleHandler idleHandler) {
    messageQueue.addIdleHandler(idleHandler);
  }

  /**
   * The returned id is dropped; sendTextWithId keeps it for tracking.
   */
  public void sendText(String message) {
    int id = writeMessage("text", "", message.getBytes());
  }

  public void sendContacts(byte[] bytes) {
    Log.i("contacts_sync","ClientThread,sendContacts()");
    int id = writeMessage("contact", "", bytes);
  }

  /**
   * Same as sendText but returns the packet id, or -1 when not connected, so SyncManager can
   * observe the reply.
   */
  public int sendTextWithId(String message) {
    return writeMessage("text", "", message.getBytes());
  }

  /**
   * Does nothing; SyncManager.resetConnection is its caller.
   */
  public void release() {
  }

  //关闭所有连接
  public synchronized void stopService() {
    LogUtils.debug("ClientThread", "stopService");
    stop();
  }

  //关闭已连接的socket
  public synchronized void disconnectConnected() {
    // Cancels only the data thread. connectThread stays, and its isSocketConnected then returns
    // false because connectedThread is null.
    if (connectedThread != null) {
      connectedThread.cancel();
      connectedThread = null;
    }
  }

  public synchronized void stop() {
    LogUtils.debug("ClientThread", "stop");

    // The distributor is destroyed first, and this instance then has no live distributor until
    // initMessageQueue runs again.
    messageQueue.destroy();

    if (connectedThread != null) {
      connectedThread.cancel();
      connectedThread = null;
    }

    if (connectThread != null) {
      connectThread.closeSocket();
      connectThread = null;
    }
  }

  // 连接成功后开启线程传输消息到服务器端
  public synchronized void connected(BluetoothSocket socket) {
    LogUtils.debug("ClientThread", "connected");

    // Any previous data thread is cancelled before the new one takes the socket, so only one data
    // thread is active.
    if (connectedThread != null) {
      connectedThread.cancel();
      connectedThread = null;
    }

    connectedThread = new ConnectedThread(socket, messageQueue);

    connectedThread.start();

    // The two delayed tasks run 1 s and 3 s after the data thread starts: first sendConnectedMsg,
    // then the network state.
    ThreadPoolUtil.postDelayed(new Runnable() {

      @Override
      public void run() {
        sendConnectedMsg();
      }
    }, 1000L);
    // 连接上服务器后，告知穿戴设备手机的网络状态
    ThreadPoolUtil.postDelayed(new Runnable() {

      @Override
      public void run() {
        SyncManager.getInstance().sendNetworkState();
      }
    }, 3000L);
  }

  /**
   * Reads the state kept in SocketUtils rather than probing the socket, so it reflects whatever
   * the connect paths last set.
   */
  public synchronized boolean isConnectedState() {
    return SocketUtils.SocketState.STATE_CONNECTED.code() == SocketUtils.getState();
  }

  /**
   * Always sends the device-info message. The data-change sync, scheduled 3 s later, and
   * resetConnection run only when the stored bonded flag in preferences is true (default false).
   */
  private void sendConnectedMsg() {
    SyncManager.getInstance().sendContactsRequest();

    boolean isLogined = PreferenceUtils.getBoolean("nubia_guide_bonded", false);

    if (isLogined) {
      FitAppApplication.postDelayed(new Runnable() {
        @Override
        public void run() {
          DataChangeReceived.syncIfDataChanged(FitAppApplication.getInstance().getApplicationContext());
        }
      }, 3000L);

      Log.i("contacts_sync","ClientThread,sendConnectedMsg()");
      SyncManager.getInstance().resetConnection();
    }
  }
}
