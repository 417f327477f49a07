package cn.dradaria.fitapp.update.selfresearch.syncml.operator;

import cn.dradaria.fitapp.update.selfresearch.syncml.protocol.SyncMLStatus;

/**
 * Builds the pieces of a SyncML DM 1.2 message; the commands append them in document order.
 */
public class SyncMLFormatter {

    private final SyncManager syncManager;

    public SyncMLFormatter(SyncManager syncManager) {
        this.syncManager = syncManager;
    }

    public String formatStartXML() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    }

    public String formatStartSyncML() {
        return "<SyncML xmlns=\"SYNCML:SYNCML1.2\">";
    }

    public String formatEndSyncML() {
        return "</SyncML>";
    }

    public String formatSyncHeader(String sessionId, int msgId, String source, String userName,
            String target, String meta) {
        return "<SyncHdr><VerDTD>1.2</VerDTD><VerProto>DM/1.2</VerProto>"
                + "<SessionID>" + sessionId + "</SessionID><MsgID>" + msgId + "</MsgID>"
                + "<Target><LocURI>" + target + "</LocURI></Target>"
                + "<Source><LocURI>" + source + "</LocURI><LocName>" + userName + "</LocName></Source>"
                + meta + "</SyncHdr>";
    }

    public String formatStartMeta() {
        return "<Meta>";
    }

    public String formatEndMeta() {
        return "</Meta>";
    }

    public String formatMaxMsgSize(int size) {
        return "<MaxMsgSize xmlns=\"syncml:metinf\">" + size + "</MaxMsgSize>";
    }

    public String formatMaxObjSize(int size) {
        return "<MaxObjSize xmlns=\"syncml:metinf\">" + size + "</MaxObjSize>";
    }

    public String formatStartSyncBody() {
        return "<SyncBody>";
    }

    public String formatEndSyncBody() {
        return "</SyncBody>";
    }

    public String formatFinal() {
        return "<Final/>";
    }

    public String formatCmdId(int cmdId) {
        return "<CmdID>" + cmdId + "</CmdID>";
    }

    public String formatSimpleAlert(int cmdId, int code) {
        return "<Alert>" + formatCmdId(cmdId) + "<Data>" + code + "</Data></Alert>";
    }

    public String formatStartAlert() {
        return "<Alert>";
    }

    public String formatEndAlert() {
        return "</Alert>";
    }

    public String formatStartReplaceCommand() {
        return "<Replace>";
    }

    public String formatEndReplaceCommand() {
        return "</Replace>";
    }

    public String formatStartItem() {
        return "<Item>";
    }

    public String formatEndItem() {
        return "</Item>";
    }

    public String formatItemLuid(String uri) {
        return "<Source><LocURI>" + uri + "</LocURI></Source>";
    }

    public String formatItemFormat(String format) {
        return "<Format xmlns=\"syncml:metinf\">" + format + "</Format>";
    }

    public String formatItemType(String type) {
        return "<Type xmlns=\"syncml:metinf\">" + type + "</Type>";
    }

    public String formatItemMark(String mark) {
        return "<Mark xmlns=\"syncml:metinf\">" + mark + "</Mark>";
    }

    public String formatItemData(String data) {
        return "<Data>" + data + "</Data>";
    }

    public String formatStatus(SyncMLStatus status) {
        StringBuilder sb = new StringBuilder("<Status>")
                .append(formatCmdId(syncManager.getNextCmdID()))
                .append("<MsgRef>").append(status.getMsgRef()).append("</MsgRef>")
                .append("<CmdRef>").append(status.getCmdRef()).append("</CmdRef>")
                .append("<Cmd>").append(status.getCmd()).append("</Cmd>");
        if (status.getTargetRef() != null) {
            sb.append("<TargetRef>").append(status.getTargetRef()).append("</TargetRef>");
        }
        return sb.append("<Data>").append(status.getCode()).append("</Data></Status>").toString();
    }

    /**
     * The Results answering the server's Get (given by its status) with the node's value.
     */
    public String formatResultsDeviceInfo(SyncMLStatus get, String value) {
        if (get == null) {
            return "";
        }
        return "<Results>" + formatCmdId(syncManager.getNextCmdID())
                + "<MsgRef>" + get.getMsgRef() + "</MsgRef><CmdRef>" + get.getCmdRef() + "</CmdRef>"
                + "<Item><Source><LocURI>" + get.getTargetRef() + "</LocURI></Source>"
                + formatItemData(value) + "</Item></Results>";
    }
}
