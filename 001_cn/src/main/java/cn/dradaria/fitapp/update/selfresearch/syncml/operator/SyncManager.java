package cn.dradaria.fitapp.update.selfresearch.syncml.operator;

import cn.dradaria.fitapp.update.selfresearch.syncml.protocol.SyncMLStatus;
import cn.dradaria.fitapp.update.util.ChunkedString;
import cn.dradaria.fitapp.update.util.StringUtil;
import cn.dradaria.fitapp.update.util.VdmcUtil;
import cn.dradaria.fitapp.update.util.XmlException;
import cn.dradaria.fitapp.update.util.XmlUtil;
import cn.dradaria.fitapp.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The client side of one OMA-DM session: message and command ids, the statuses owed to the
 * server, the nonce of its last challenge, and the HTTP exchange with the DM server.
 */
public class SyncManager {

    private static final String TAG = "SyncManager";

    public String sessionID;
    public String serverUrl;
    public AuthenticationException authenticationInfo;

    private final SyncConfig config;
    private final SyncMLFormatter formatter;
    private final SyncMLParser parser;
    private final List<SyncMLStatus> statusList = new ArrayList<>();
    private int msgID;
    private int cmdID;
    private String clientNonce;
    private String chalFormat;
    private String chalType;
    private String requestMethod = "POST";
    private String ddFileUrl = "";

    public SyncManager(SyncConfig config) {
        this.config = config;
        this.formatter = new SyncMLFormatter(this);
        this.parser = new SyncMLParser();
    }

    /**
     * Starts a session: a new session id, and the nonce stored from the last session.
     */
    public void init() {
        sessionID = Long.toHexString(System.currentTimeMillis() & 0xffff);
        resetState();
        clientNonce = VdmcUtil.readPara(VdmcUtil.getContext(), "NONCE");
    }

    public void resetState() {
        resetMsgID();
        resetCmdID();
        clearStatusList();
        authenticationInfo = null;
    }

    public SyncConfig getConfig() {
        return config;
    }

    public SyncMLFormatter getFormatter() {
        return formatter;
    }

    public SyncMLParser getParser() {
        return parser;
    }

    public int getNextMsgID() {
        return ++msgID;
    }

    public String getCurrentMsgID() {
        return String.valueOf(msgID);
    }

    public void resetMsgID() {
        msgID = 0;
    }

    public int getNextCmdID() {
        return ++cmdID;
    }

    public void resetCmdID() {
        cmdID = 0;
    }

    public String getClientNonce() {
        return clientNonce == null ? "" : clientNonce;
    }

    public void setClientNonce(String clientNonce) {
        this.clientNonce = clientNonce;
    }

    public void setChalFormat(String chalFormat) {
        this.chalFormat = chalFormat;
    }

    public void setChalType(String chalType) {
        this.chalType = chalType;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public String getDdFileUrl() {
        return ddFileUrl;
    }

    public void setDdFileUrl(String ddFileUrl) {
        this.ddFileUrl = ddFileUrl;
    }

    /**
     * The next request goes to the config's address, signed with its HMAC header.
     */
    public void resetHttpTransportAgentConfig(SyncConfig syncConfig) {
        if (!StringUtil.isNullOrEmpty(syncConfig.getSyncUrl())) {
            serverUrl = syncConfig.getSyncUrl();
        }
    }

    /**
     * Sends the message (a GET sends none) to serverUrl and returns the response body.
     */
    public String postRequest(String message) throws SyncException {
        if (StringUtil.isNullOrEmpty(serverUrl)) {
            throw new SyncException(-1, "no server address");
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod(requestMethod);
            if ("POST".equals(requestMethod)) {
                byte[] body = message.getBytes();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/vnd.syncml.dm+xml");
                if (!StringUtil.isNullOrEmpty(config.getSyncmlHmac())) {
                    connection.setRequestProperty("x-syncml-hmac", config.getSyncmlHmac());
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new SyncException(code, "HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } catch (IOException e) {
            LogUtils.error(TAG, "postRequest " + e.getMessage());
            throw new SyncException(-1, e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Checks the server's status for the client's command cmd (CmdRef 0 for SyncHdr): 200 and
     * 212 pass, 401 and 407 carry a challenge, any other code fails. A challenge's next nonce
     * is kept for the next message whatever the code.
     */
    public void checkStatus(ChunkedString xml, String cmd) throws SyncException {
        String text = xml.toString();
        int from = 0;
        while (true) {
            int start = text.indexOf("<Status>", from);
            if (start < 0) {
                throw new SyncException(-1, "no status for " + cmd);
            }
            int end = text.indexOf("</Status>", start);
            if (end < 0) {
                throw new SyncException(-1, "unterminated status");
            }
            ChunkedString status = new ChunkedString(text.substring(start, end + "</Status>".length()));
            from = end;
            try {
                if (!cmd.equals(XmlUtil.getTagValue(status, "Cmd").toString())) {
                    continue;
                }
                int code = Integer.parseInt(XmlUtil.getTagValue(status, "Data").toString().trim());
                String nextNonce = null;
                String format = null;
                String type = null;
                if (XmlUtil.getTag(status, "Chal") != -1) {
                    ChunkedString chal = XmlUtil.getTagValue(status, "Chal");
                    nextNonce = XmlUtil.getTagValue(chal, "NextNonce").toString();
                    format = XmlUtil.getTag(chal, "Format") != -1 ? XmlUtil.getTagValue(chal, "Format").toString() : null;
                    type = XmlUtil.getTag(chal, "Type") != -1 ? XmlUtil.getTagValue(chal, "Type").toString() : null;
                }
                if (code == 401 || code == 407) {
                    throw new AuthenticationException(code, nextNonce, format, type);
                }
                if (nextNonce != null) {
                    setClientNonce(nextNonce);
                }
                if (code != 200 && code != 212) {
                    throw new SyncException(code, cmd + " status " + code);
                }
                return;
            } catch (XmlException | NumberFormatException e) {
                throw new SyncException(-1, "bad status: " + e.getMessage());
            }
        }
    }

    /**
     * Checks that the response belongs to this session and owes the server a status for its
     * header.
     */
    public void checkSyncHdr(ChunkedString xml) throws SyncException {
        try {
            ChunkedString header = XmlUtil.getTagValue(xml, "SyncHdr");
            String session = XmlUtil.getTagValue(header, "SessionID").toString();
            if (!session.equals(sessionID)) {
                throw new SyncException(-1, "session " + session + " is not " + sessionID);
            }
            String serverMsgId = XmlUtil.getTagValue(header, "MsgID").toString();
            statusList.add(new SyncMLStatus(serverMsgId, "0", "SyncHdr", null, 200));
        } catch (XmlException e) {
            throw new SyncException(-1, "bad header: " + e.getMessage());
        }
    }

    /**
     * Records the status owed for a server command (its CmdID and target taken from its body).
     */
    public SyncMLStatus generateStatusForCommand(ChunkedString command, String cmd, int code,
            String msgRef) throws XmlException {
        String cmdRef = XmlUtil.getTagValue(command, "CmdID").toString();
        String target = null;
        if (XmlUtil.getTag(command, "Target") != -1) {
            target = XmlUtil.getTagValue(XmlUtil.getTagValue(command, "Target"), "LocURI").toString();
        }
        SyncMLStatus status = new SyncMLStatus(msgRef, cmdRef, cmd, target, code);
        if (XmlUtil.getTag(command, "Correlator") != -1) {
            status.setCorrelator(XmlUtil.getTagValue(command, "Correlator").toString());
        }
        statusList.add(status);
        return status;
    }

    public SyncMLStatus getStatusTagsByName(String cmd) {
        for (SyncMLStatus status : statusList) {
            if (status.getCmd().equals(cmd)) {
                return status;
            }
        }
        return null;
    }

    public void appendStatusTags(StringBuffer sb) {
        for (SyncMLStatus status : statusList) {
            sb.append(formatter.formatStatus(status));
        }
    }

    public void clearStatusList() {
        statusList.clear();
    }
}
