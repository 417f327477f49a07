/*
 * Sends and receives text-message packs. doWork writes an outgoing Message through the
 * connection's PackWriter. readNewPack sends an incoming Confirm to confirm(), which records it.
 * Any other pack goes to doAction, which passes a SEND_MESSAGE Message to the ResultHandler and
 * replies with a success Confirm. The confirm field is shared between those paths and
 * waitPeerResponse, which blocks on the connection's reader monitor and then reads it.
 */
package cn.dradaria.fitapp.wifidirect.handler;

import android.content.Context;

import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.wifidirect.WifiDirectManager;
import cn.dradaria.fitapp.wifidirect.pack.Confirm;
import cn.dradaria.fitapp.wifidirect.pack.Message;
import cn.dradaria.fitapp.wifidirect.pack.Pack;
import cn.dradaria.fitapp.wifidirect.socket.ConnectionHolder;
import cn.dradaria.fitapp.wifidirect.socket.PackWriter;

public class MessageTransfer implements IDataHandler {
    public static final String TAG = "MessageTransfer";
    private final Context context;
    private final WifiDirectManager.ResultHandler handler;
    /**
     * Last confirmation received from the peer; null until one arrives.
     */
    private Confirm confirm = null;

    public MessageTransfer(Context context, WifiDirectManager.ResultHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public boolean readNewPack(ConnectionHolder clientInfo, Object object) {
        if (object instanceof Confirm) {
            return confirm(clientInfo, object);
        } else {
            return doAction(clientInfo, object);
        }
    }

    /**
     * Stores and returns the peer's success flag only for SEND_MESSAGE confirms; a confirm for any
     * other action is not stored and yields true.
     */
    private boolean confirm(ConnectionHolder clientInfo, Object object) {
        Pack.Action action = ((Pack)object).getAction();
        switch (action) {
            case SEND_MESSAGE:
                confirm = (Confirm)object;
                LogUtils.info(TAG, confirm.isSuccess()? "last cmd execute success." : "last cmd execute fail.");
                return confirm.isSuccess();
            default:break;
        }
        return true;
    }

    @Override
    public boolean writeNewPack(ConnectionHolder clientInfo, Object object) {
        LogUtils.info(TAG, "writeNewPack clientInfo = "+clientInfo.toString() + " object = "+object.toString());
        // The object must be a Pack, or the cast throws ClassCastException.
        Pack.Action action = ((Pack)object).getAction();
        switch (action) {
            case SEND_MESSAGE:
                if (object instanceof Message) {
                    Message biz = (Message)object;
                    PackWriter writer = clientInfo.getWriter();
                    return writer.writeObject(biz);
                }
                break;
            default: break;
        }
        // Reached when the action is not SEND_MESSAGE or the pack is not a Message, so nothing was
        // written.
        return false;
    }

    @Override
    public boolean doWork(Pack.Type packType, ConnectionHolder clientInfo, Object object) {
        switch (packType) {
            case MESSAGE:
                // The write result is only logged; doWork returns true either way, and for any
                // type other than MESSAGE it sends nothing.
                boolean ret = writeNewPack(clientInfo, object);
                LogUtils.info(TAG, ret? "Send message success." : "Send message fail.");
                return true;
        }
        return true;
    }

    private boolean doAction(ConnectionHolder clientInfo,Object object) {
        Pack p = (Pack)object;
        Pack.Action action = p.getAction();
        switch (action) {
            case SEND_MESSAGE:
                if (object instanceof Message) {
                    Message biz = (Message)object;
                    handler.sendPack(biz);
                } else if (object instanceof Confirm) {
                    confirm = (Confirm)object;
                    LogUtils.info(TAG, confirm.isSuccess()? "last cmd execute success." : "last cmd execute fail.");
                }
                break;
            default: break;
        }
        // Acknowledge every pack that is not itself a confirmation
        if (!(object instanceof Confirm)) {
            // The reply echoes the pack's session id and action with success always true, for any
            // action, and the write result is ignored.
            Confirm response = new Confirm(p.getSessionId(), action, true);
            PackWriter writer = clientInfo.getWriter();
            writer.writeObject(response);
        }
        return true;
    }

    /**
     * Blocks until another thread calls notify on the same reader object, then reports the stored
     * confirm's flag; the notifier must set confirm first. An interrupt returns false.
     */
    private boolean waitPeerResponse(Pack.Action action, ConnectionHolder clientInfo) {
        try {
            synchronized (clientInfo.getReader()) {
                LogUtils.info(TAG, "waitPeerResponse start wait.");
                clientInfo.getReader().wait();
                LogUtils.info(TAG, "waitPeerResponse exit wait.");
            }
            return confirm.isSuccess();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }
}
