/*
 * Envelope carrying a list of WearDialInfo, used for dial requests and DIAL results. The no-arg
 * constructor leaves session id 0, action null and the list null until setDialInfoList stores the
 * caller's list.
 */
package cn.dradaria.wearstore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DialListMessage extends TransferEnvelope implements Serializable {
    private static final long serialVersionUID = 4353928030036055347L;

    private ArrayList<WearDialInfo> dialInfoList;

    public DialListMessage() {
    }

    public DialListMessage(long sessionId, TransferMessage.MessageAction action) {
        super(sessionId, action);
    }

    public ArrayList<WearDialInfo> getDialInfoList() {
        return this.dialInfoList;
    }

    public void setDialInfoList(ArrayList<WearDialInfo> dialInfoList) {
        this.dialInfoList = dialInfoList;
    }
}
