/*
 * Builds and sends a SyncML message that carries only a header, pending status tags and a Final
 * marker, then reads the server's reply. Before sending, it computes an MD5 HMAC over the exact
 * message bytes, keyed with the user name, password and decoded client nonce, and stores it in
 * syncConfig as the credential. The reply's SyncHdr status is checked first, then the header
 * itself, then any RespURI that redirects later requests. Each step can downgrade the result to
 * FAILED, and the final result drives the FOUND_NEW_PACKAGE state's transition.
 */
package cn.dradaria.fitapp.update.process.command;

import cn.dradaria.fitapp.update.process.INotifier;
import cn.dradaria.fitapp.update.process.IUpdateProcess;
import cn.dradaria.fitapp.update.process.UpdateProcess;
import cn.dradaria.fitapp.update.selfresearch.SelfResearchCommand;
import cn.dradaria.fitapp.update.selfresearch.syncml.operator.AuthenticationException;
import cn.dradaria.fitapp.update.selfresearch.syncml.operator.SyncException;
import cn.dradaria.fitapp.update.util.Base64;
import cn.dradaria.fitapp.update.util.ChunkedString;
import cn.dradaria.fitapp.update.util.SecurityTools;
import cn.dradaria.fitapp.update.util.StringUtil;
import cn.dradaria.fitapp.update.util.VdmcUtil;
import cn.dradaria.fitapp.update.util.XmlException;
import cn.dradaria.fitapp.update.util.XmlUtil;
import cn.dradaria.fitapp.utils.LogUtils;

import java.security.NoSuchAlgorithmException;

public class Package9Command extends SelfResearchCommand {

    public static final String TAG = "Package9Command";
    /**
     * The order of the FOUND_NEW_PACKAGE indicator, which ties this command to that state.
     */
    public static final int belongToState = IUpdateProcess.StateIndicator.FOUND_NEW_PACKAGE
            .order();

    public Package9Command(UpdateProcess process) {
        super(process);
    }

    /**
     * Assembles the document in a fixed order: XML prolog, SyncML start, SyncHdr (with a Meta
     * block giving the device's max message and object sizes), and a SyncBody holding only the
     * status tags syncManager has pending plus Final.
     */
    private String prepareMessage() throws SyncException {
        StringBuffer xmlSb = new StringBuffer();
        xmlSb.append(syncMLFormatter.formatStartXML());
        xmlSb.append(syncMLFormatter.formatStartSyncML());

        // Meta is built as a separate string because formatSyncHeader takes it as one argument and
        // nests it inside the header.
        StringBuffer metaSb = new StringBuffer();
        metaSb.append(syncMLFormatter.formatStartMeta());
        metaSb.append(syncMLFormatter.formatMaxMsgSize(syncConfig.deviceConfig.getMaxMsgSize()));
        metaSb.append(syncMLFormatter.formatMaxObjSize(syncConfig.deviceConfig.getMaxObjSize()));
        metaSb.append(syncMLFormatter.formatEndMeta());

        xmlSb.append(syncMLFormatter.formatSyncHeader(syncManager.sessionID,
                syncManager.getNextMsgID(), syncConfig.deviceConfig.getDevID(),
                syncConfig.userName, syncManager.serverUrl, metaSb.toString()));

        xmlSb.append(syncMLFormatter.formatStartSyncBody());
        syncManager.appendStatusTags(xmlSb);
        xmlSb.append(syncMLFormatter.formatFinal());
        xmlSb.append(syncMLFormatter.formatEndSyncBody());
        xmlSb.append(syncMLFormatter.formatEndSyncML());
        return xmlSb.toString();
    }

    @Override
    public Result execute(INotifier notifier) {
        String initMsg = null;
        // The message must be complete before the HMAC is computed, because the MAC covers these
        // exact bytes; any change to initMsg after this point would make the sent body differ from
        // what was signed.
        initMsg = prepareMessage();
        LogUtils.error(TAG, "postRequest  initMsg : " + initMsg);
        byte[] initMsgByte = initMsg.getBytes();
        Result res = Result.SUCCEEDED;

        try {
            // The stored value has the form algorithm=MD5, username="<user>", mac=<hmac>. The
            // client nonce is Base64-decoded before it is used as HMAC input.
            syncConfig
                    .setSyncmlHmac("algorithm=MD5, username=\"" + syncConfig.getUserName() + "\", mac="
                            + SecurityTools
                            .getHMACValue(
                                    "MD5",
                                    initMsgByte,
                                    syncConfig.getUserName(),
                                    syncConfig.getPassword(),
                                    Base64.decode(syncManager.getClientNonce().getBytes())));
        } catch (NoSuchAlgorithmException e) {
            LogUtils.error(TAG, "getHMACValue NoSuchAlgorithmException msg = " + e.getMessage());
            if (!StringUtil.isNullOrEmpty(initMsg)) {
                LogUtils.debug(TAG, "initMsg " + new String(Base64.encode(initMsg.getBytes())));
            }
            return Result.FAILED;
        } catch (NullPointerException e) {
            LogUtils.error(TAG, "setSyncmlHmac NullPointerException.");
            if (!StringUtil.isNullOrEmpty(initMsg)) {
                LogUtils.debug(TAG, "initMsg " + new String(Base64.encode(initMsg.getBytes())));
            }
            e.printStackTrace();
            return Result.FAILED;
        }

        // Runs after the HMAC has been stored, so the transport is reset from a config that
        // already holds the new credential.
        syncManager.resetHttpTransportAgentConfig(syncConfig);

        // Starts empty so the catch branches skip logging a body when postRequest throws before
        // assigning one.
        String response = "";
        try {
            response = syncManager.postRequest(initMsg);
            LogUtils.debug(TAG, "postRequest response : " + response);
        } catch (SyncException e) {
            LogUtils.error(TAG,
                    "postRequest error :  code = " + e.getCode() + " msg = " + e.getMessage());
            if (!StringUtil.isNullOrEmpty(response)) {
                LogUtils.debug(TAG, "response " + new String(Base64.encode(response.getBytes())));
            }
            return Result.FAILED;
        } catch (NullPointerException e) {
            LogUtils.error(TAG, "response NullPointerException.");
            if (!StringUtil.isNullOrEmpty(response)) {
                LogUtils.debug(TAG, "response " + new String(Base64.encode(response.getBytes())));
            }
            e.printStackTrace();
            res = Result.FAILED;
        }

        if (response != null) {
            ChunkedString respStr = new ChunkedString(response);
            try {
                // On success, the current client nonce is persisted for the next session. An
                // AuthenticationException counts as success: the exception is kept as
                // authenticationInfo, and its next nonce replaces the client nonce for the
                // following message. Note that this assignment also overwrites a FAILED set by the
                // post branch above.
                syncManager.checkStatus(respStr, "SyncHdr");
                String lastClientNonce = syncManager.getClientNonce();
                if (StringUtil.isNullOrEmpty(lastClientNonce)) {
                    LogUtils.debug(TAG, "can't get last nonce.");
                }else {
                    VdmcUtil.recordUpdateNonce(VdmcUtil.getContext(), lastClientNonce);
                }
            } catch (AuthenticationException e) {
                syncManager.authenticationInfo = e;
                syncManager.setClientNonce(e.getNextNonce());
                res = Result.SUCCEEDED;
            } catch (SyncException e) {
                res = Result.FAILED;
            } catch (NullPointerException e) {
                LogUtils.error(TAG, "checkStatus NullPointerException.");
                e.printStackTrace();
                res = Result.FAILED;
            }

            // Runs whatever checkStatus produced, so a header failure here turns an earlier
            // SUCCEEDED (including the authentication case) into FAILED.
            try {
                syncManager.checkSyncHdr(respStr);
            } catch (SyncException e) {
                LogUtils.error(TAG, e.getMessage());
                res = Result.FAILED;
            } catch (NullPointerException e) {
                LogUtils.error(TAG, "checkSyncHdr NullPointerException.");
                e.printStackTrace();
                res = Result.FAILED;
            }

            // With no RespURI tag, serverUrl is left unchanged. If the tag exists but its value is
            // null or cannot be parsed, the method returns FAILED at once, overriding any result
            // so far.
            if (XmlUtil.getTag(respStr, "RespURI") != -1) {
                try {
                    ChunkedString url = XmlUtil.getTagValue(respStr, "RespURI");
                    if (url != null) {
                        syncManager.serverUrl = url.toString();
                    } else {
                        LogUtils.error(TAG, "serverUrl is null");
                        return Result.FAILED;
                    }
                } catch (XmlException e) {
                    LogUtils.error(TAG, "Cannot find the Response URI in server response.");
                    e.printStackTrace();
                    return Result.FAILED;
                } catch (NullPointerException e) {
                    LogUtils.error(TAG, "serverUrl NullPointerException.");
                    e.printStackTrace();
                    return Result.FAILED;
                }
            }

        } else {
            LogUtils.debug(TAG, "response = null");
            return Result.FAILED;
        }


        // Example: checkStatus throws AuthenticationException and checkSyncHdr passes, so
        // SUCCEEDED is returned and the state moves to IDLE.
        return res;
    }

}
