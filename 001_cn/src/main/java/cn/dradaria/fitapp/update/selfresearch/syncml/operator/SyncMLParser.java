package cn.dradaria.fitapp.update.selfresearch.syncml.operator;

import cn.dradaria.fitapp.update.util.ChunkedString;
import cn.dradaria.fitapp.update.util.XmlException;
import cn.dradaria.fitapp.update.util.XmlUtil;

/**
 * Reads the server's Get and Exec commands (the bodies XmlUtil cut out of a message).
 */
public class SyncMLParser {

    /**
     * One server command: its CmdID, the LocURI of its item's target and the item's data.
     */
    public static class Command {
        private final String cmdId;
        private final String locURI;
        private final String data;

        Command(String cmdId, String locURI, String data) {
            this.cmdId = cmdId;
            this.locURI = locURI;
            this.data = data;
        }

        public String getCmdId() {
            return cmdId;
        }

        public String getLocURI() {
            return locURI;
        }

        public String getData() {
            return data;
        }
    }

    public Command parseGet(String body) throws SyncMLParserException {
        return parse(body);
    }

    public Command parseExec(String body) throws SyncMLParserException {
        return parse(body);
    }

    private Command parse(String body) throws SyncMLParserException {
        ChunkedString command = new ChunkedString(body);
        try {
            String cmdId = XmlUtil.getTagValue(command, "CmdID").toString();
            ChunkedString item = XmlUtil.getTagValue(command, "Item");
            String locURI = XmlUtil.getTagValue(XmlUtil.getTagValue(item, "Target"), "LocURI").toString();
            String data = XmlUtil.getTag(item, "Data") != -1 ? XmlUtil.getTagValue(item, "Data").toString() : "";
            return new Command(cmdId, locURI, data);
        } catch (XmlException e) {
            throw new SyncMLParserException(e.getMessage());
        }
    }
}
