/*
 * Builds one SyncML client message that carries the pending statuses and a device-info result,
 * signs it with an MD5 HMAC header, posts it and reads the reply to learn whether a new package
 * URL was offered. prepareMessage produces the XML, and execute computes the MAC over those exact
 * bytes, stores it in syncConfig and then posts through syncManager. The reply is checked in a
 * fixed order: header status, SyncHdr, Replace, then RespURI, and a later step can overwrite the
 * result an earlier one chose. The client nonce, authentication info, download descriptor URL,
 * server URL and status list all live in syncManager, shared with the other commands.
 */
package cn.dradaria.fitapp.update.process.command;

import cn.dradaria.fitapp.update.process.INotifier;
import cn.dradaria.fitapp.update.process.IUpdateProcess;
import cn.dradaria.fitapp.update.process.UpdateProcess;
import cn.dradaria.fitapp.update.selfresearch.SelfResearchCommand;
import cn.dradaria.fitapp.update.selfresearch.syncml.operator.AuthenticationException;
import cn.dradaria.fitapp.update.selfresearch.syncml.operator.SyncException;
import cn.dradaria.fitapp.update.selfresearch.syncml.protocol.SyncMLStatus;
import cn.dradaria.fitapp.update.util.Base64;
import cn.dradaria.fitapp.update.util.ChunkedString;
import cn.dradaria.fitapp.update.util.SecurityTools;
import cn.dradaria.fitapp.update.util.StringUtil;
import cn.dradaria.fitapp.update.util.XmlException;
import cn.dradaria.fitapp.update.util.XmlUtil;
import cn.dradaria.fitapp.utils.LogUtils;

import java.security.NoSuchAlgorithmException;

public class Package5Command extends SelfResearchCommand {
    public static final String TAG = "Package5Command";
    /**
     * Ties this command to the SEARCHING_PACKAGE stage through that stage's order value.
     */
    public static final int belongToState = IUpdateProcess.StateIndicator.SEARCHING_PACKAGE.order();

        public Package5Command(UpdateProcess context) {
            super(context);
        }

        /**
         * Assembles the message from the XML start through header, body and closing tags. The Meta
         * block with the device's maximum message and object sizes is built in a separate buffer
         * and passed to formatSyncHeader as the header's meta content.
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
            // Pending statuses from the previous exchange go into the body before the device-info
            // Results, and the list is cleared at the end of this method so they are not sent
            // again.
            syncManager.appendStatusTags(sb);

            // The stored status for the server's Get command is handed to formatResultsDeviceInfo
            // together with the baseband version, so the Results block is tied to that Get.
            SyncMLStatus statusFromCluster = syncManager.getStatusTagsByName("Get");
            sb.append(syncMLFormatter.formatResultsDeviceInfo(statusFromCluster,
                    syncConfig.getDeviceConfig().getBasebandVersion()));

            // Final marks this as the last message of the client's package, after which the server
            // answers.
            sb.append(syncMLFormatter.formatFinal());
            sb.append(syncMLFormatter.formatEndSyncBody());
            sb.append(syncMLFormatter.formatEndSyncML());

            syncManager.clearStatusList();

            return sb.toString();
        }

        @Override
        public Result execute(INotifier notifier) {

            // The message is built once, and the same string is both signed and posted, so the MAC
            // matches what the server receives.
            String initMsg = prepareMessage();

            LogUtils.error(TAG, "postRequest  initMsg : " + initMsg);

            // getBytes uses the platform default charset, and these are the bytes the MAC is
            // computed over.
            byte[] msg = initMsg.getBytes();
            String syncmlHmacHeader = null;

            try {
                // The header has the form algorithm=MD5, username="<user>", mac=<value>. The MAC
                // key material combines user name, password and the client nonce after Base64
                // decoding, so a missing nonce or credential surfaces as a NullPointerException
                // and fails the step.
                syncmlHmacHeader = "algorithm=" + "MD5" + ", username=\"" + syncConfig.getUserName() + "\""
                        + ", mac="
                        + SecurityTools.getHMACValue("MD5", msg,
                                syncConfig.getUserName(),
                                syncConfig.getPassword(),
                                Base64.decode(syncManager.getClientNonce()
                                        .getBytes()));
                // Stored before the transport is reset with syncConfig below, so the reset is
                // given a config that already holds this header.
                syncConfig.setSyncmlHmac(syncmlHmacHeader);
            } catch (NoSuchAlgorithmException e) {
                LogUtils.error(TAG, "getHMACValue NoSuchAlgorithmException msg = " + e.getMessage());
                if (!StringUtil.isNullOrEmpty(initMsg)) {
                    // On a failure the whole message is logged Base64 encoded at debug level.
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

            syncManager.resetHttpTransportAgentConfig(syncConfig);

            // Starts as FAILED, and only the reply checks below can raise it.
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

            // postRequest can also return null without throwing, which ends the step.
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

            // <SyncBody> <Status>
            try {
                syncManager.checkStatus(xml, "SyncHdr");
            } catch (AuthenticationException e) {
                // An authentication challenge is kept on syncManager and its next nonce becomes
                // the client nonce for the next MAC, and the step counts as succeeded so far.
                syncManager.authenticationInfo = e;
                syncManager.setClientNonce(e.getNextNonce());
                result = Result.SUCCEEDED;
            } catch (SyncException e) {
                // A failed header status ends the step, so the Replace below cannot change it.
                return Result.FAILED;
            } catch (NullPointerException e) {
                LogUtils.error(TAG, "checkStatus NullPointerException.");
                // Unlike a SyncException, a null pointer here only marks failure, and processing
                // continues, so the Replace and RespURI steps can still overwrite the result.
                result = Result.FAILED;
                e.printStackTrace();
            }

            // <SyncHdr>
            try {
                syncManager.checkSyncHdr(xml);
            } catch (SyncException e) {
                LogUtils.error(TAG, e.getMessage());
                return Result.FAILED;
            } catch (NullPointerException e) {
                LogUtils.error(TAG, "checkSyncHdr NullPointerException.");
                // As with the status check, a null pointer only sets FAILED and lets the later
                // steps run.
                result = Result.FAILED;
                e.printStackTrace();
            }

            // <SyncBody> <Replace>
            if (XmlUtil.getTag(xml, "Replace") != -1) {
                // The current message ID becomes the correlator of the status generated for the
                // Replace.
                String correlator = syncManager.getCurrentMsgID();
                String state;
                ChunkedString replaceCommand = null;
                int statusCode = 200;

                try {
                    replaceCommand = XmlUtil.getTagValue(xml, "Replace");
                    if (replaceCommand != null && replaceCommand.length() > 0) {
                        ChunkedString dataChunk = XmlUtil.getTagValue(replaceCommand, "Data");
                        if (dataChunk != null) {
                            String url = dataChunk.toString();
                            // The URL is stored even when empty, replacing any earlier value.
                            syncManager.setDdFileUrl(url);
                            // This SUCCEEDED is always replaced by one of the two outcomes just
                            // below.
                            result = Result.SUCCEEDED;
                            if (StringUtil.isNullOrEmpty(url)) {
                                statusCode = 500;
                                syncManager.generateStatusForCommand(replaceCommand, "Replace", statusCode,
                                        correlator);
                                result = Result.NEW_PACKAGE_UNAVAILABLE;
                            } else {
                                syncManager.generateStatusForCommand(replaceCommand, "Replace", statusCode,
                                        correlator);
                                result = Result.NEW_PACKAGE_AVAILABLE;
                            }
                        } else {
                            LogUtils.error(TAG, "dataChunk is null");
                            result = Result.FAILED;
                        }
                    }
                } catch (XmlException e) {
                    state = "Cannot extract get command" + e;
                    LogUtils.error(TAG, state);
                    e.printStackTrace();
                    result = Result.FAILED;
                } catch (NullPointerException e) {
                    LogUtils.error(TAG, "getTagValue NullPointerException.");
                    e.printStackTrace();
                    result = Result.FAILED;
                } catch (Exception e) {
                    LogUtils.error(TAG, "Generic error parsing get command ");
                    e.printStackTrace();
                    if (replaceCommand != null) {
                        try {
                            statusCode = 500;
                            syncManager.generateStatusForCommand(replaceCommand, "Replace", statusCode,
                                    correlator);
                        } catch (XmlException e1) {
                            state = "Cannot generateStatusFor get Command";
                            LogUtils.error(TAG, state);
                            e1.printStackTrace();
                        }
                    }
                    result = Result.FAILED;
                }
            } else {
                // With no Replace the stored URL is cleared and no package is reported.
                syncManager.setDdFileUrl("");
                result = Result.NEW_PACKAGE_UNAVAILABLE;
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

            // The result reflects the last check that set it, not the first failure.
            return result;
        }
    }
