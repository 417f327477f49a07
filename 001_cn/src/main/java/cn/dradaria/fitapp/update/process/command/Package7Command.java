/*
 * Sends a SyncML message holding only the pending statuses, signed with an MD5 HMAC header, and
 * reads the reply for an Exec command. An Exec with a non-empty LocURI is answered with status
 * 202, and its correlator and the device IMEI are recorded through VdmcUtil; an empty LocURI gets
 * status 500 and fails. The reply is checked in order: header status, SyncHdr, Exec, then RespURI,
 * with later steps able to overwrite the result. Nonce, authentication info, server URL and the
 * status list are shared through syncManager with the other commands.
 */
package cn.dradaria.fitapp.update.process.command;

import android.content.Context;

import cn.dradaria.fitapp.update.process.INotifier;
import cn.dradaria.fitapp.update.process.IUpdateProcess;
import cn.dradaria.fitapp.update.process.UpdateProcess;
import cn.dradaria.fitapp.update.selfresearch.SelfResearchCommand;
import cn.dradaria.fitapp.update.selfresearch.syncml.operator.AuthenticationException;
import cn.dradaria.fitapp.update.selfresearch.syncml.operator.SyncException;
import cn.dradaria.fitapp.update.selfresearch.syncml.operator.SyncMLParserException;
import cn.dradaria.fitapp.update.selfresearch.syncml.protocol.SyncMLStatus;
import cn.dradaria.fitapp.update.util.Base64;
import cn.dradaria.fitapp.update.util.ChunkedString;
import cn.dradaria.fitapp.update.util.SecurityTools;
import cn.dradaria.fitapp.update.util.StringUtil;
import cn.dradaria.fitapp.update.util.VdmcUtil;
import cn.dradaria.fitapp.update.util.XmlException;
import cn.dradaria.fitapp.update.util.XmlUtil;
import cn.dradaria.fitapp.utils.LogUtils;

import java.security.NoSuchAlgorithmException;

public class Package7Command extends SelfResearchCommand {

    public static final String TAG = "Package7Command";

    /**
     * Ties this command to the FOUND_NEW_PACKAGE stage through that stage's order value.
     */
    public static final int belongToState = IUpdateProcess.StateIndicator.FOUND_NEW_PACKAGE.order();

    public Package7Command(UpdateProcess context) {
        super(context);
    }

    /**
     * Builds header and Meta as in the device-info message, but the body carries only the pending
     * status tags and Final, with no Results block.
     */
    private String prepareMessage() throws SyncException {
        StringBuffer sb = new StringBuffer();
        sb.append(syncMLFormatter.formatStartXML());
        sb.append(syncMLFormatter.formatStartSyncML());
        StringBuffer buffer = new StringBuffer();
        buffer.append(syncMLFormatter.formatStartMeta());
        buffer.append(syncMLFormatter.formatMaxMsgSize(syncConfig.deviceConfig.getMaxMsgSize()));
        buffer.append(syncMLFormatter.formatMaxObjSize(syncConfig.deviceConfig.getMaxObjSize()));
        buffer.append(syncMLFormatter.formatEndMeta());
        sb.append(syncMLFormatter.formatSyncHeader(syncManager.sessionID,
                syncManager.getNextMsgID(),
                syncConfig.deviceConfig.getDevID(),
                syncConfig.userName,
                syncManager.serverUrl,
                buffer.toString()));

        sb.append(syncMLFormatter.formatStartSyncBody());
        // The status list is not cleared after appending, unlike in the Package5 message.
        syncManager.appendStatusTags(sb);

        sb.append(syncMLFormatter.formatFinal());
        sb.append(syncMLFormatter.formatEndSyncBody());
        sb.append(syncMLFormatter.formatEndSyncML());
        return sb.toString();
    }

    @Override
    public Result execute(INotifier notifier) {
        // Built once so that the bytes signed below are the same ones posted.
        String initMsg = prepareMessage();

        LogUtils.error(TAG, "postRequest  initMsg : " + initMsg);

        byte[] msg = initMsg.getBytes();
        String syncmlHmacHeader = null;

        try {
            // MAC over the message bytes keyed with user name, password and the Base64-decoded
            // client nonce; the nonce is normally the one stored from an earlier authentication
            // challenge.
            syncmlHmacHeader = "algorithm="
                    + "MD5"
                    + ", username=\"" + syncConfig.getUserName() + "\""
                    + ", mac="
                    + SecurityTools.getHMACValue("MD5", msg,
                            syncConfig.getUserName(),
                            syncConfig.getPassword(),
                            Base64.decode(syncManager.getClientNonce().getBytes()));
            // Stored on syncConfig before the transport reset below receives that config.
            syncConfig.setSyncmlHmac(syncmlHmacHeader);

        } catch (NoSuchAlgorithmException e) {
            LogUtils.error(TAG, "getHMACValue NoSuchAlgorithmException msg = " + e.getMessage());
            if (!StringUtil.isNullOrEmpty(initMsg)) {
                LogUtils.debug(TAG, "initMsg " + new String(Base64.encode(initMsg.getBytes())));
            }
            return Result.FAILED;
        } catch (NullPointerException e) {
            LogUtils.error(TAG, "setSyncmlHmac NullPointerException.");
            // The message is logged Base64 encoded at debug level before failing.
            if (!StringUtil.isNullOrEmpty(initMsg)) {
                LogUtils.debug(TAG, "initMsg " + new String(Base64.encode(initMsg.getBytes())));
            }
            e.printStackTrace();
            return Result.FAILED;
        }

        syncManager.resetHttpTransportAgentConfig(syncConfig);

        // FAILED until a reply check sets otherwise.
        Result result = Result.FAILED;

        String response = "";

        try {
            response = syncManager.postRequest(initMsg);
            LogUtils.debug(TAG, "postRequest response : " + response);
        } catch (SyncException e) {
            LogUtils.error(TAG, "postRequest error :  code = " + e.getCode() + " msg = "
                    + e.getMessage());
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
            return Result.FAILED;
        }

        // A null reply without an exception also ends the command.
        if (response == null) {
            LogUtils.debug(TAG, "response = null");
            return Result.FAILED;
        }

        ChunkedString xml = new ChunkedString(response);
        if (xml == null) {
            LogUtils.error(TAG, "Cannot authenticate");
            return Result.FAILED;
        }

        // some checking begins

        try {
            // An authentication challenge counts as success and supplies the nonce for the next
            // MAC. A failed status or a null pointer here ends the command at once.
            syncManager.checkStatus(xml, "SyncHdr");
        } catch (AuthenticationException e) {
            syncManager.authenticationInfo = e;
            syncManager.setClientNonce(e.getNextNonce());
            result = Result.SUCCEEDED;
        } catch (SyncException e) {
            return Result.FAILED;
        } catch (NullPointerException e) {
            LogUtils.error(TAG, "checkStatus NullPointerException.");
            e.printStackTrace();
            return Result.FAILED;
        }

        // A SyncException from the SyncHdr check ends the command, while a null pointer only sets
        // FAILED and lets the Exec and RespURI steps run.
        try {
            syncManager.checkSyncHdr(xml);
        } catch (SyncException e) {
            LogUtils.error(TAG, e.getMessage());
            return Result.FAILED;
        } catch (NullPointerException e) {
            LogUtils.error(TAG, "checkSyncHdr NullPointerException.");
            e.printStackTrace();
            result = Result.FAILED;
        }

        // <SyncBody> <Exec>
        if (XmlUtil.getTag(xml, "Exec") != -1) {
            // The current message ID is used as correlator of the status generated for the Exec.
            String correlator = syncManager.getCurrentMsgID();
            String state;
            ChunkedString replaceCommand = null;
            int statusCode = 200;

            try {
                replaceCommand = XmlUtil.getTagValue(xml, "Exec");
                if (replaceCommand != null && replaceCommand.length() > 0) {
                    // parseExec reads the Exec's XML, and an empty or null LocURI is answered with
                    // status 500 and fails the step.
                    if (StringUtil.isNullOrEmpty(syncMLParser.parseExec(replaceCommand.toString()).getLocURI())) {
                        statusCode = 500;
                        syncManager.generateStatusForCommand(replaceCommand, "Exec", statusCode,
                                correlator);
                        result = Result.FAILED;
                    } else {
                        // Status 202 accepts the Exec, and the correlator of the returned status
                        // is what gets recorded.
                        statusCode = 202;
                        SyncMLStatus exec = syncManager.generateStatusForCommand(replaceCommand, "Exec", statusCode,
                                correlator);
                        // Recording happens only when VdmcUtil has a context; without one the Exec
                        // is still accepted and the step succeeds.
                        Context vdmcContext = VdmcUtil.getContext();
                        if (vdmcContext != null) {
                            VdmcUtil.recordUpdateCorrelator(vdmcContext, exec.getCorrelator());
                            VdmcUtil.recordUpdateImei(vdmcContext, VdmcUtil.getImei(vdmcContext));
                        }
                        result = Result.SUCCEEDED;
                    }
                }
            } catch (XmlException e) {
                state = "Cannot extract get command" + e;
                LogUtils.error(TAG, state);
                e.printStackTrace();
                result = Result.FAILED;
            } catch (SyncMLParserException e) {
                LogUtils.error(TAG, "Cannot parse get command " + e);
                e.printStackTrace();
                result = Result.FAILED;
                if (replaceCommand != null) {
                    try {
                        statusCode = 500;
                        syncManager.generateStatusForCommand(replaceCommand, "Replace", statusCode,
                                correlator);
                    } catch (XmlException e1) {
                        state = "Cannot generateStatusFor get Command";
                        LogUtils.error(TAG, state);
                        e1.printStackTrace();
                        result = Result.FAILED;
                    } catch (NullPointerException e1) {
                        LogUtils.error(TAG, "generateStatusForCommand NullPointerException.");
                        e1.printStackTrace();
                        result = Result.FAILED;
                    }
                }
            } catch (NullPointerException e) {
                LogUtils.error(TAG, "parseExec NullPointerException.");
                e.printStackTrace();
                result = Result.FAILED;
            } catch (Exception e) {
                LogUtils.error(TAG, "Generic error parsing get command ");
                e.printStackTrace();
                if (replaceCommand != null) {
                    try {
                        statusCode = 500;
                        syncManager.generateStatusForCommand(replaceCommand, "Exec", statusCode,
                                correlator);
                    } catch (XmlException e2) {
                        state = "Cannot generateStatusFor get Command";
                        LogUtils.error(TAG, state);
                        e2.printStackTrace();
                        result = Result.FAILED;
                    } catch (NullPointerException e2) {
                        LogUtils.error(TAG, "generateStatusForCommand NullPointerException.");
                        e2.printStackTrace();
                        result = Result.FAILED;
                    }
                }
            }

        }

        // <SyncBody> <RespURI>
        if (XmlUtil.getTag(xml, "RespURI") != -1) {
            try {
                ChunkedString serverUrlChunk = XmlUtil.getTagValue(xml,
                        "RespURI");
                if (serverUrlChunk != null) {
                    syncManager.serverUrl = serverUrlChunk.toString();
                } else {
                    LogUtils.error(TAG, "serverUrl is null");
                    result = Result.FAILED;
                }
            } catch (XmlException e) {
                LogUtils.error(TAG, "Cannot find the Response URI in server response.");
                e.printStackTrace();
                result = Result.FAILED;
            } catch (NullPointerException e) {
                LogUtils.error(TAG, "serverUrl NullPointerException.");
                e.printStackTrace();
                result = Result.FAILED;
            }
        }

        // The result reflects the last step that set it.
        return result;
    }
}
