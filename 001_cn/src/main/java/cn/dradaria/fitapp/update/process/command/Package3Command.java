/*
 * Builds and sends the follow-up SyncML request of a package search, then reads the server's reply
 * for a Get command. prepareMessage repeats Package1Command's device-info Replace and
 * firmware-update alert, but first writes syncManager's pending status tags into the body and
 * resets neither counter. execute signs the message with an MD5 HMAC over the Base64-decoded
 * client nonce that an earlier challenge stored, then posts it without re-reading SrvAddr. Any
 * SyncHdr status error, a challenge included, fails the step. A Get that parses gives SUCCEEDED,
 * no Get gives NEW_PACKAGE_UNAVAILABLE, and a RespURI, when present, replaces serverUrl in every
 * case that reaches it.
 */
package cn.dradaria.fitapp.update.process.command;

import cn.dradaria.fitapp.update.process.INotifier;
import cn.dradaria.fitapp.update.process.IUpdateProcess;
import cn.dradaria.fitapp.update.process.UpdateProcess;
import cn.dradaria.fitapp.update.selfresearch.SelfResearchCommand;
import cn.dradaria.fitapp.update.selfresearch.syncml.operator.AuthenticationException;
import cn.dradaria.fitapp.update.selfresearch.syncml.operator.SyncException;
import cn.dradaria.fitapp.update.selfresearch.syncml.operator.SyncMLParserException;
import cn.dradaria.fitapp.update.util.Base64;
import cn.dradaria.fitapp.update.util.ChunkedString;
import cn.dradaria.fitapp.update.util.SecurityTools;
import cn.dradaria.fitapp.update.util.StringUtil;
import cn.dradaria.fitapp.update.util.XmlException;
import cn.dradaria.fitapp.update.util.XmlUtil;
import cn.dradaria.fitapp.utils.LogUtils;

import java.security.NoSuchAlgorithmException;

/**
 * Answers the server after authentication and turns its Get into the step's result, reusing the
 * session state that Package1Command left on syncManager.
 */
public class Package3Command extends SelfResearchCommand {

    public static final String TAG = "Package3Command";
    /**
     * Same SEARCHING_PACKAGE order value as Package1Command, so both commands belong to one stage.
     */
    public static final int belongToState =
            IUpdateProcess.StateIndicator.SEARCHING_PACKAGE.order();

    public Package3Command(final UpdateProcess process) {
        super(process);
    }

    /**
     * No resetCmdID happens here, so command IDs continue from the current counter; the status
     * tags are appended before the first alert draws its ID.
     */
    private String prepareMessage() throws SyncException {
        StringBuffer message = new StringBuffer();
        message.append(syncMLFormatter.formatStartXML());
        message.append(syncMLFormatter.formatStartSyncML());
        // The size limits go into a separate Meta string because formatSyncHeader takes the Meta
        // block as finished text.
        StringBuffer metainfo = new StringBuffer();

        metainfo.append(syncMLFormatter.formatStartMeta());
        metainfo.append(syncMLFormatter.formatMaxMsgSize(syncConfig
                .deviceConfig.getMaxMsgSize()));
        metainfo.append(syncMLFormatter.formatMaxObjSize(syncConfig
                .deviceConfig.getMaxObjSize()));
        metainfo.append(syncMLFormatter.formatEndMeta());

        // The message ID continues from the previous message because execute does not call
        // resetMsgID.
        message.append(syncMLFormatter.formatSyncHeader(syncManager.sessionID,
                syncManager.getNextMsgID(), syncConfig.deviceConfig
                        .getDevID(), syncConfig.userName,
                syncManager.serverUrl, metainfo.toString()));

        message.append(syncMLFormatter.formatStartSyncBody());

        // The statuses syncManager holds at this point go ahead of every command in the body; the
        // list is cleared at the end of this method, so the next message starts with only statuses
        // added after that.
        syncManager.appendStatusTags(message);

        // Alert code 1201 is passed unchanged, as in Package1Command, so the server sees the same
        // opening commands as in the first request.
        message.append(syncMLFormatter.formatSimpleAlert(
                syncManager.getNextCmdID(), 1201));
        message.append(syncMLFormatter.formatStartReplaceCommand());
        message.append(syncMLFormatter.formatCmdId(syncManager.getNextCmdID()));
        message.append(syncMLFormatter.formatStartItem());
        message.append(syncMLFormatter.formatItemLuid("./DevInfo/Lang"));
        message.append(syncMLFormatter.formatStartMeta());
        message.append(syncMLFormatter.formatItemFormat("chr"));
        message.append(syncMLFormatter.formatEndMeta());
        message.append(syncMLFormatter.formatItemData(syncConfig
                .getDeviceConfig().getLang()));
        message.append(syncMLFormatter.formatEndItem());

        message.append(syncMLFormatter.formatStartItem());
        message.append(syncMLFormatter.formatItemLuid("./DevInfo/DmV"));
        message.append(syncMLFormatter.formatStartMeta());
        message.append(syncMLFormatter.formatItemFormat("chr"));
        message.append(syncMLFormatter.formatEndMeta());
        message.append(syncMLFormatter.formatItemData(syncConfig
                .getDeviceConfig().getDmv()));
        message.append(syncMLFormatter.formatEndItem());

        message.append(syncMLFormatter.formatStartItem());
        message.append(syncMLFormatter.formatItemLuid("./DevInfo/Mod"));
        message.append(syncMLFormatter.formatStartMeta());
        message.append(syncMLFormatter.formatItemFormat("chr"));
        message.append(syncMLFormatter.formatEndMeta());
        message.append(syncMLFormatter.formatItemData(syncConfig
                .getDeviceConfig().getMod()));
        message.append(syncMLFormatter.formatEndItem());

        message.append(syncMLFormatter.formatStartItem());
        message.append(syncMLFormatter.formatItemLuid("./DevInfo/Man"));
        message.append(syncMLFormatter.formatStartMeta());
        message.append(syncMLFormatter.formatItemFormat("chr"));
        message.append(syncMLFormatter.formatEndMeta());
        message.append(syncMLFormatter.formatItemData(syncConfig
                .getDeviceConfig().getMan()));
        message.append(syncMLFormatter.formatEndItem());

        message.append(syncMLFormatter.formatStartItem());
        message.append(syncMLFormatter.formatItemLuid("./DevInfo/DevId"));
        message.append(syncMLFormatter.formatStartMeta());
        message.append(syncMLFormatter.formatItemFormat("chr"));
        message.append(syncMLFormatter.formatEndMeta());
        message.append(syncMLFormatter.formatItemData(syncConfig
                .getDeviceConfig().getDevID()));
        message.append(syncMLFormatter.formatEndItem());

        message.append(syncMLFormatter.formatStartItem());
        message.append(syncMLFormatter.formatItemLuid("./DevInfo/DevMdn"));
        message.append(syncMLFormatter.formatStartMeta());
        message.append(syncMLFormatter.formatItemFormat("chr"));
        message.append(syncMLFormatter.formatEndMeta());
        message.append(syncMLFormatter.formatItemData(syncConfig
                .getDeviceConfig().getDevMdn()));
        message.append(syncMLFormatter.formatEndItem());

        message.append(syncMLFormatter.formatEndReplaceCommand());

        message.append(syncMLFormatter.formatStartAlert());
        message.append(syncMLFormatter.formatCmdId(syncManager.getNextCmdID()));
        // The 1226 data sits directly in the Alert, before its item, with the same layout as in
        // Package1Command.
        message.append(syncMLFormatter.formatItemData("1226"));
        message.append(syncMLFormatter.formatStartItem());
        message.append(syncMLFormatter.formatStartMeta());
        message.append(syncMLFormatter.formatItemFormat("int"));
        message.append(syncMLFormatter
                .formatItemType("org.openmobilealliance.dm.firmwareupdate.userrequest"));
        message.append(syncMLFormatter
                .formatItemMark("indeterminate"));
        message.append(syncMLFormatter.formatEndMeta());
        message.append(syncMLFormatter.formatItemData("0"));
        message.append(syncMLFormatter.formatEndItem());
        message.append(syncMLFormatter.formatEndAlert());

        // Final marks this message as complete for the round.
        message.append(syncMLFormatter.formatFinal());

        message.append(syncMLFormatter.formatEndSyncBody());
        message.append(syncMLFormatter.formatEndSyncML());
        // Clearing here runs even if posting later fails, so those statuses are not written into
        // any later message.
        syncManager.clearStatusList();

        return message.toString();
    }

    @Override
    public Result execute(INotifier notifier) {

        // The message is built before signing, so the statuses and command IDs it uses are fixed
        // before the HMAC is computed over it.
        String initMsg = prepareMessage();
        LogUtils.error(TAG, "postRequest  initMsg : " + initMsg);

        // The HMAC covers these bytes in the platform default charset, so the posted string must
        // stay initMsg.
        byte[] sid = initMsg.getBytes();
        try {
            // The nonce is the one Package1Command stored through setClientNonce from the server's
            // challenge; it is Base64-decoded before it is passed to getHMACValue.
            syncConfig
                    .setSyncmlHmac("algorithm=MD5, username=\"" + syncConfig.getUserName() + "\", mac="
                            + SecurityTools.getHMACValue("MD5",
                            sid, syncConfig.getUserName(), syncConfig.getPassword(),
                            Base64.decode(syncManager.getClientNonce())));
        } catch (NoSuchAlgorithmException e) {
            LogUtils.error(
                    TAG,
                    "getHMACValue NoSuchAlgorithmException msg = "
                            + e.getMessage());
            // The unsent message is logged Base64-encoded at debug level, and only when it is
            // non-empty.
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

        // This step sets neither the request method nor the URL, so the transport keeps whatever
        // syncManager and syncConfig already hold, including a RespURI taken from the previous
        // reply.
        syncManager.resetHttpTransportAgentConfig(syncConfig);

        // Provisional result. The Get handling below sets it once the header checks have passed.
        Result ret = Result.FAILED;

        // Starts empty so that the error logging in the catch blocks is skipped when postRequest
        // throws before any assignment.
        String resp = "";
        try {
            resp = syncManager.postRequest(initMsg);
            LogUtils.debug(TAG, "postRequest response : " + resp);
        } catch (SyncException e) {
            LogUtils.error(
                    TAG,
                    "postRequest error :  code = " + e.getCode() + " msg = "
                            + e.getMessage());
            if (!StringUtil.isNullOrEmpty(resp)) {
                LogUtils.debug(TAG, "response " + new String(Base64.encode(resp.getBytes())));
            }

            return Result.FAILED;
        } catch (NullPointerException e) {
            LogUtils.error(TAG, "response NullPointerException.");
            if (!StringUtil.isNullOrEmpty(resp)) {
                LogUtils.debug(TAG, "response " + new String(Base64.encode(resp.getBytes())));
            }
            e.printStackTrace();
            return Result.FAILED;
        }

        // A null reply without an exception also ends the step as FAILED.
        if (resp == null) {
            LogUtils.debug(TAG, "response = null");
            return Result.FAILED;
        }

        // Wraps the reply for the tag searches that decide the result.
        ChunkedString result = new ChunkedString(resp);

        if (result != null) {
            try {
                // A second challenge or any other status error ends the step at once.
                syncManager.checkStatus(result, "SyncHdr");
            } catch (AuthenticationException e) {
                // Here a challenge means failure, the opposite of Package1Command, where it is the
                // expected outcome.
                return Result.FAILED;
            } catch (SyncException e) {
                return Result.FAILED;
            } catch (NullPointerException e) {
                LogUtils.error(TAG, "checkStatus NullPointerException.");
                e.printStackTrace();
                return Result.FAILED;
            }

            // Runs only after the status check passed.
            try {
                // A SyncHdr error ends the step too, so the Get handling never runs.
                syncManager.checkSyncHdr(result);
            } catch (SyncException e) {
                LogUtils.error(TAG, e.getMessage());
                return Result.FAILED;
            } catch (NullPointerException e) {
                LogUtils.error(TAG, "checkSyncHdr NullPointerException.");
                e.printStackTrace();
                return Result.FAILED;
            }
        } else {
            LogUtils.error(TAG, "Cannot authenticate");
            return Result.FAILED;
        }

        // A Get tag anywhere in the reply decides the outcome: when one is present, the server has
        // sent a command that must be answered, and when it is absent the result is
        // NEW_PACKAGE_UNAVAILABLE.
        if (XmlUtil
                .getTag(result, "Get") != -1) {
            // Let's handle the get command we received from the server.
            String commandID = syncManager.getCurrentMsgID();
            // commandID is the current message ID, read once before parsing and passed to every
            // status generated for this Get, so all of them name the same message.
            ChunkedString getTag = null;
            String debuggingMessage;
            try {
                getTag = XmlUtil.getTagValue(result, "Get");
                // An empty or null value skips both branches, which leaves ret FAILED with no
                // status generated.
                if (getTag != null && getTag.length() > 0) {
                    // A non-null parse result counts as success and produces status 200 for the
                    // Get; a null result produces 500.
                    if (syncMLParser.parseGet(getTag
                            .toString()) != null) {
                        syncManager
                                .generateStatusForCommand(getTag,
                                        "Get", 200, commandID);
                        ret = Result.SUCCEEDED;

                    } else {
                        syncManager
                                .generateStatusForCommand(getTag,
                                        "Get", 500, commandID);
                        // A parse that returns null fails the step but still falls through to the
                        // RespURI update.
                        ret = Result.FAILED;
                    }
                }
            } catch (XmlException e) {
                debuggingMessage = "Cannot extract get command" + e;
                LogUtils.error(TAG, debuggingMessage);
                e.printStackTrace();

                ret = Result.FAILED;

            } catch (SyncMLParserException e) {
                debuggingMessage = "Cannot parse get command " + e;
                LogUtils.error(TAG, debuggingMessage);
                e.printStackTrace();

                // Status 500 is written only when getTag was already extracted before the parse
                // threw; a failure while writing it is logged, and the step still ends FAILED.
                if (getTag != null) {
                    try {
                        // Write Status of get Response:
                        syncManager.generateStatusForCommand(getTag,
                                "Get", 500, commandID);
                    } catch (XmlException e1) {
                        debuggingMessage = "Cannot generateStatusFor get Command";
                        LogUtils.error(TAG, debuggingMessage);
                        e1.printStackTrace();
                    } catch (NullPointerException e3) {
                        debuggingMessage = "generateStatusForCommand NullPointerException.";
                        LogUtils.error(TAG, debuggingMessage);
                        e3.printStackTrace();
                        // Unlike the XmlException case, this returns at once and skips the RespURI
                        // update.
                        return Result.FAILED;
                    }
                }

                ret = Result.FAILED;
            } catch (NullPointerException e) {
                LogUtils.error(TAG, "getTagValue NullPointerException.");
                e.printStackTrace();
                return Result.FAILED;
            } catch (Exception e) {
                debuggingMessage = "Generic error parsing get command ";
                LogUtils.error(TAG, debuggingMessage);
                e.printStackTrace();

                // Any other exception from extraction, parsing or status generation lands here,
                // and when getTag is known a 500 status is written; if writing that status throws
                // XmlException, it is only logged.
                if (getTag != null) {
                    try {
                        // Write Status of get Response:
                        syncManager.generateStatusForCommand(getTag, "Get",
                                500, commandID);
                    } catch (XmlException e1) {
                        debuggingMessage = "Cannot generateStatusFor get Command";
                        LogUtils.error(TAG, debuggingMessage);
                        e1.printStackTrace();
                    }
                }

                ret = Result.FAILED;
            }

        } else {
            // No GET command was received from the server.
            ret = Result.NEW_PACKAGE_UNAVAILABLE;
        }

        // ------ parses the response from the server to get the response URI:
        if (XmlUtil.getTag(result, "RespURI") != -1) {
            // This runs after every Get outcome that did not return early, so even a failed Get
            // updates serverUrl; a RespURI whose value is null or cannot be read overrides the
            // result with FAILED.
            try {
                ChunkedString resUri = XmlUtil.getTagValue(
                        result, "RespURI");

                if (resUri != null) {
                    syncManager.serverUrl = resUri.toString();
                } else {
                    LogUtils.error(TAG, "serverUrl is null");
                    return Result.FAILED;
                }
            } catch (XmlException e) {
                LogUtils.error(TAG, "Cannot find the Response URI in server response.");
                e.printStackTrace();
                return Result.FAILED;
            } catch (NullPointerException e) {
                LogUtils.error(TAG, "getTagValue NullPointerException.");
                e.printStackTrace();
                return Result.FAILED;
            }
        }

        // This is SUCCEEDED, FAILED or NEW_PACKAGE_UNAVAILABLE as the Get handling set it, unless
        // the RespURI step failed.
        return ret;
    }

}
