/*
 * Handles the Wi-Fi Direct disconnect handshake over the pack channel. readNewPack routes Confirm
 * packs to confirm, which only logs and stores them, and routes other packs to doAction. A
 * WIFI_DIRECT_DISCONNECT_BEGIN from the peer is answered with a successful
 * WIFI_DIRECT_DISCONNECT_END, and then the WifiDirectManager singleton is shut down. An END from
 * the peer is passed to the ResultHandler, and writeNewPack only lets the two disconnect actions
 * through.
 */
package cn.dradaria.fitapp.wifidirect.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.wifidirect.WifiDirectManager;
import cn.dradaria.fitapp.wifidirect.socket.ConnectionHolder;
import cn.dradaria.fitapp.wifidirect.socket.PackWriter;
import cn.dradaria.fitapp.wifidirect.pack.Confirm;
import cn.dradaria.fitapp.wifidirect.pack.End;
import cn.dradaria.fitapp.wifidirect.pack.FileOperationEnd;
import cn.dradaria.fitapp.wifidirect.pack.Pack;
import cn.dradaria.fitapp.wifidirect.pack.Pack.Action;
import cn.dradaria.fitapp.wifidirect.pack.Pack.Type;
import cn.dradaria.fitapp.wifidirect.pack.WiFiDirectOperation;

import java.io.File;

public class WiFiDirectOperator implements IDataHandler {
    public static final String TAG = "WiFiDirectOperator";
    private final Context context;
    /**
     * Last Confirm received; waitPeerResponse reports this field's success flag once it is woken.
     */
    private Confirm confirm = null;
    private final WifiDirectManager.ResultHandler handler;

    public WiFiDirectOperator(Context context, WifiDirectManager.ResultHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Logs and stores the Confirm. The switch has only a default case, so the result is true for
     * every action.
     */
    private boolean confirm(ConnectionHolder clientInfo, Object object) {
        Action action = ((Pack) object).getAction();
        confirm = (Confirm) object;
        String infoString = "last cmd execute ";
        if (confirm.isSuccess()) {
            infoString += "success.";
        } else {
            infoString += "fail.";
        }
        LogUtils.info(TAG, infoString);
        switch (action) {
            default:
                break;
        }
        return true;
    }

    /**
     * Deletes a file and, when that works and a matching audio row is removed from MediaStore,
     * broadcasts a media scan for the path. Returns false for a blank path or an exception, and
     * true when the file did not exist to begin with. Otherwise it returns whether the file is
     * gone afterwards, whatever the MediaStore step did.
     */
    private boolean deleteFileByPath(String filePath) {
        if (!SystemUtils.isNotBlank(filePath)) {
            return false;
        }
        File file = new File(filePath);
        try {
            if (file.exists()) {
                boolean deleteFileSystemSuccess = file.delete();
                if (deleteFileSystemSuccess && context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{filePath}) > 0) {
                    Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    scanIntent.setData(Uri.fromFile(file));
                    context.sendBroadcast(scanIntent);
                }
                return !file.exists();
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "delete file fail.");
            return false;
        }
        return true;
    }

    private boolean doAction(ConnectionHolder clientInfo, Object object) {
        LogUtils.info(TAG, "clientInfo = " + clientInfo.toString() + " object = " + object.toString());
        Action action = ((Pack) object).getAction();
        PackWriter writer = clientInfo.getWriter();
        boolean isSuccess;
        switch (action) {
            case WIFI_DIRECT_DISCONNECT_BEGIN:
                if (object instanceof WiFiDirectOperation) {
                    WiFiDirectOperation wiFiDirectDisconnect = (WiFiDirectOperation) object;
                    // The reply reuses the request's session id and always reports success.
                    // Shutdown runs after the write whether or not the write succeeded.
                    isSuccess = writeNewPack(clientInfo, new FileOperationEnd(wiFiDirectDisconnect.getSessionId(), Action.WIFI_DIRECT_DISCONNECT_END, true));
                    String infoString = "Release wifi direct ";
                    if (isSuccess) {
                        infoString += "success.";
                        LogUtils.info(TAG, infoString);
                    } else {
                        infoString += "fail.";
                        LogUtils.info(TAG, infoString);
                    }
                    WifiDirectManager.getInstance(context).shutdown();
                }
                break;

            case WIFI_DIRECT_DISCONNECT_END:
                // A non-FileOperationEnd object breaks out of the switch and still returns true,
                // so nothing is forwarded.
                if (!(object instanceof FileOperationEnd)) {
                    break;
                }
                handler.sendPack((End) object);
                return true;

            default:
                return true;
        }
        return true;
    }

    /**
     * Blocks on the reader's monitor until another thread calls notify on the same reader object,
     * then returns the stored Confirm's success flag. An interrupt yields false.
     */
    private boolean waitPeerResponse(Action beginCmd, ConnectionHolder clientInfo) {
        try {
            synchronized (clientInfo.getReader()) {
                LogUtils.info(TAG, "waitPeerResponse start wait.");
                clientInfo.getReader().wait();
                LogUtils.info(TAG, "waitPeerResponse exit wait.");
            }
            return confirm.isSuccess();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends WIFI_DIRECT_OPERATION packs through writeNewPack and ignores other types. The write
     * result is only logged, and true is returned either way.
     */
    @Override
    public boolean doWork(Type type, ConnectionHolder client, Object object) {
        String infoString = "Send file discovery message ";
        switch (type) {
            case WIFI_DIRECT_OPERATION:
                if (writeNewPack(client, object)) {
                    infoString += "success.";
                    LogUtils.info(TAG, infoString);
                    return true;
                }
                infoString += "fail.";
                LogUtils.info(TAG, infoString);
                return true;
            default:
                return true;
        }
    }

    /**
     * Both confirm and doAction return true for every input, so this returns true whenever no
     * exception is thrown.
     */
    @Override
    public boolean readNewPack(ConnectionHolder client, Object object) {
        LogUtils.info(TAG, "readNewPack clientInfo = " + client.toString() + " object = " + object.toString());
        if (object instanceof Confirm) {
            return confirm(client, object);
        }
        return doAction(client, object);
    }

    /**
     * Only the two disconnect actions reach the PackWriter; any other action returns false without
     * writing.
     */
    @Override
    public boolean writeNewPack(ConnectionHolder client, Object object) {
        LogUtils.info(TAG, "writeNewPack clientInfo = " + client.toString() + " object = " + object.toString());
        Action action = ((Pack) object).getAction();
        PackWriter writer = client.getWriter();
        switch (action) {
            case WIFI_DIRECT_DISCONNECT_BEGIN:
            case WIFI_DIRECT_DISCONNECT_END:
                return writer.writeObject(object);
            default:
                return false;
        }
    }
}
