/*
 * Envelope carrying a list of WearAppInfo, sent under "apps" by WearTransferManager and read as a
 * STORE "result". The list is null until setAppInfoList stores the caller's list reference.
 */
package cn.dradaria.wearstore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AppListMessage extends TransferEnvelope implements Serializable {
    private static final long serialVersionUID = 8245676308484034981L;
    private ArrayList<WearAppInfo> appInfoList;

    public AppListMessage(long sessionId, TransferMessage.MessageAction action) {
        super(sessionId, action);
    }

    public ArrayList<WearAppInfo> getAppInfoList() {
        return this.appInfoList;
    }

    public void setAppInfoList(ArrayList<WearAppInfo> appInfoList) {
        this.appInfoList = appInfoList;
    }
}
