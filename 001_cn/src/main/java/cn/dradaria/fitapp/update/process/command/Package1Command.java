/*
 * Builds the first SyncML request of a package search, sends it, and reads the server's reply to
 * obtain an authentication challenge. prepareMessage assembles one XML message: a header carrying
 * size limits, then a body with a simple alert, a Replace holding six device-info items, and an
 * alert with a firmware-update user-request item. execute restarts message numbering, signs the
 * message with an MD5 HMAC using an empty nonce, takes the server address from the stored SrvAddr
 * setting and posts the message. It then checks the reply's SyncHdr status, the header itself and
 * an optional RespURI. The result is SUCCEEDED only when the status check raises
 * AuthenticationException, whose nonce, nonce format and method are stored on syncManager for the
 * next request.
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
import cn.dradaria.fitapp.update.util.CommonUtil;
import cn.dradaria.fitapp.update.util.SecurityTools;
import cn.dradaria.fitapp.update.util.StringUtil;
import cn.dradaria.fitapp.update.util.VdmcUtil;
import cn.dradaria.fitapp.update.util.XmlException;
import cn.dradaria.fitapp.update.util.XmlUtil;
import cn.dradaria.fitapp.utils.LogUtils;

import java.security.NoSuchAlgorithmException;

/**
 * One request/response round of the package search, driven by the inherited syncManager,
 * syncConfig and syncMLFormatter.
 */
public class Package1Command extends SelfResearchCommand {
    public static final String TAG = "Package1Command";
    /**
     * Ties this command to the SEARCHING_PACKAGE stage through that state's order value;
     * Package3Command declares the same value.
     */
    public static final int belongToState =
            IUpdateProcess.StateIndicator.SEARCHING_PACKAGE.order();

    public Package1Command(final UpdateProcess process) {
        super(process);
    }

    /**
     * Returns the whole request as a single string; the header draws one message ID and the body
     * draws three consecutive command IDs (say n, n+1, n+2 for the first alert, the Replace and
     * the last alert).
     */
    private String prepareMessage() throws SyncException {
        StringBuffer initMsg = new StringBuffer();

        initMsg
                .append(syncMLFormatter.formatStartXML())
                .append(syncMLFormatter.formatStartSyncML());

        // Creates Meta tag
        StringBuffer metaInfo = new StringBuffer();
        // The Meta block is built on its own because formatSyncHeader takes it as a finished
        // string; it carries the device's maximum message and object sizes.
        metaInfo.append(syncMLFormatter.formatStartMeta())
                .append(syncMLFormatter.formatMaxMsgSize(syncConfig
                        .deviceConfig.getMaxMsgSize()))
                .append(syncMLFormatter.formatMaxObjSize(syncConfig
                        .deviceConfig.getMaxObjSize()))
                .append(syncMLFormatter.formatEndMeta());

        // append header
        initMsg.append(syncMLFormatter.formatSyncHeader(syncManager.sessionID,
                syncManager.getNextMsgID(), syncConfig.deviceConfig
                        .getDevID(), syncConfig.userName,
                syncManager.serverUrl, metaInfo.toString()));

        // The reset comes after the header is formatted, so only body commands draw on the
        // restarted command counter.
        syncManager.resetCmdID();

        // append body
        initMsg.append(syncMLFormatter.formatStartSyncBody())
                .append(syncMLFormatter.formatSimpleAlert(
                        syncManager.getNextCmdID(), 1201))
                .append(syncMLFormatter.formatStartReplaceCommand())
                .append(
                        syncMLFormatter.formatCmdId(syncManager.getNextCmdID()))
                .append(syncMLFormatter.formatStartItem())
                .append(syncMLFormatter.formatItemLuid("./DevInfo/Lang"))
                .append(syncMLFormatter.formatStartMeta())
                .append(syncMLFormatter.formatItemFormat("chr"))
                .append(syncMLFormatter.formatEndMeta())
                .append(
                        syncMLFormatter.formatItemData(syncConfig
                                .getDeviceConfig().getLang()))
                .append(syncMLFormatter.formatEndItem())
                .append(syncMLFormatter.formatStartItem())
                .append(syncMLFormatter.formatItemLuid("./DevInfo/DmV"))
                .append(syncMLFormatter.formatStartMeta())
                .append(syncMLFormatter.formatItemFormat("chr"))
                .append(syncMLFormatter.formatEndMeta())
                .append(
                        syncMLFormatter.formatItemData(syncConfig
                                .getDeviceConfig().getDmv()))
                .append(syncMLFormatter.formatEndItem())
                .append(syncMLFormatter.formatStartItem())
                .append(syncMLFormatter.formatItemLuid("./DevInfo/Mod"))
                .append(syncMLFormatter.formatStartMeta())
                .append(syncMLFormatter.formatItemFormat("chr"))
                .append(syncMLFormatter.formatEndMeta())
                .append(
                        syncMLFormatter.formatItemData(syncConfig
                                .getDeviceConfig().getMod()))
                .append(syncMLFormatter.formatEndItem())
                .append(syncMLFormatter.formatStartItem())
                .append(syncMLFormatter.formatItemLuid("./DevInfo/Man"))
                .append(syncMLFormatter.formatStartMeta())
                .append(syncMLFormatter.formatItemFormat("chr"))
                .append(syncMLFormatter.formatEndMeta())
                .append(
                        syncMLFormatter.formatItemData(syncConfig
                                .getDeviceConfig().getMan()))
                .append(syncMLFormatter.formatEndItem())
                .append(syncMLFormatter.formatStartItem())
                .append(syncMLFormatter.formatItemLuid("./DevInfo/DevId"))
                .append(syncMLFormatter.formatStartMeta())
                .append(syncMLFormatter.formatItemFormat("chr"))
                .append(syncMLFormatter.formatEndMeta())
                .append(
                        syncMLFormatter.formatItemData(syncConfig
                                .getDeviceConfig().getDevID()))
                .append(syncMLFormatter.formatEndItem())
                .append(syncMLFormatter.formatStartItem())
                .append(syncMLFormatter.formatItemLuid("./DevInfo/DevMdn"))
                .append(syncMLFormatter.formatStartMeta())
                .append(syncMLFormatter.formatItemFormat("chr"))
                .append(syncMLFormatter.formatEndMeta())
                .append(
                        syncMLFormatter.formatItemData(syncConfig
                                .getDeviceConfig().getDevMdn()))
                .append(syncMLFormatter.formatEndItem())
                .append(syncMLFormatter.formatEndReplaceCommand())
                .append(syncMLFormatter.formatStartAlert())
                .append(
                        syncMLFormatter.formatCmdId(syncManager.getNextCmdID()))
                .append(syncMLFormatter.formatItemData("1226"))
                .append(syncMLFormatter.formatStartItem())
                .append(syncMLFormatter.formatStartMeta())
                .append(syncMLFormatter.formatItemFormat("int"))
                .append(
                        syncMLFormatter
                                .formatItemType("org.openmobilealliance.dm.firmwareupdate.userrequest"))
                .append(
                        syncMLFormatter
                                .formatItemMark("indeterminate"))
                .append(syncMLFormatter.formatEndMeta())
                .append(syncMLFormatter.formatItemData("0"))
                .append(syncMLFormatter.formatEndItem())
                .append(syncMLFormatter.formatEndAlert())
                .append(syncMLFormatter.formatFinal())
                .append(syncMLFormatter.formatEndSyncBody())
                .append(syncMLFormatter.formatEndSyncML());
        // The status list is cleared once the body is built; this message appends no status tags
        // of its own.
        syncManager.clearStatusList();

        return initMsg.toString();
    }

    /**
     * Each failure path logs and returns FAILED at once, so a later step runs only after every
     * earlier step has passed.
     */
    @Override
    public Result execute(INotifier notifier) {

        // Numbering restarts before prepareMessage draws the header's message ID; Package3Command
        // does not reset and continues from the current count.
        syncManager.resetMsgID();
        String initMsg = prepareMessage();
        LogUtils.error(TAG, "postRequest  initMsg : " + initMsg);

        // These bytes, in the platform default charset, are what the HMAC covers, so the string
        // posted below must be exactly initMsg.
        byte[] sid = initMsg.getBytes();
        LogUtils.debug(TAG, "execute setSyncmlHmac");
        try {
            // The HMAC header value is stored on syncConfig before resetHttpTransportAgentConfig
            // receives syncConfig; the nonce argument is an empty byte array, because the server's
            // nonce only arrives in this step's reply.
            syncConfig
                    .setSyncmlHmac("algorithm=MD5, username=\"" + syncConfig.getUserName() + "\", mac="
                            + SecurityTools.getHMACValue("MD5",
                            sid, syncConfig.getUserName(), syncConfig.getPassword(),
                            "".getBytes()));
        } catch (NoSuchAlgorithmException e) {
            LogUtils.error(
                    TAG,
                    "getHMACValue NoSuchAlgorithmException msg = "
                            + e.getMessage());
            // When signing fails, the message is logged Base64-encoded at debug level, provided it
            // is non-empty.
            if (!StringUtil.isNullOrEmpty(initMsg)) {
                LogUtils.debug(TAG, "initMsg " + new String(Base64.encode(initMsg.getBytes())));
            }
            return Result.FAILED;
        } catch (NullPointerException e) {
            // A NullPointerException raised while the HMAC is computed or stored also ends the
            // step.
            LogUtils.error(TAG, "setSyncmlHmac NullPointerException.");
            if (!StringUtil.isNullOrEmpty(initMsg)) {
                LogUtils.debug(TAG, "initMsg " + new String(Base64.encode(initMsg.getBytes())));
            }
            return Result.FAILED;
        }

        syncManager.setRequestMethod("POST");

        // The transport target is re-read from the SrvAddr setting and written to both syncConfig
        // and syncManager; the header was already built with the earlier syncManager.serverUrl.
        String serverUrl = CommonUtil.readPara(VdmcUtil.getContext(), "SrvAddr");
        syncConfig.setSyncUrl(serverUrl);
        syncManager.serverUrl = serverUrl;
        // Called only after the URL, the POST method and the HMAC are all in place.
        syncManager.resetHttpTransportAgentConfig(syncConfig);

        // Stays FAILED unless the status check below reports a challenge.
        Result ret = Result.FAILED;
        // Starts empty so that the catch blocks, which log only a non-empty reply, skip that
        // logging when postRequest throws before any assignment.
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
        // A null reply without an exception also fails the step.
        if (resp == null) {
            LogUtils.debug(TAG, "response = null");
            return Result.FAILED;
        }

        ChunkedString chk = new ChunkedString(resp);

        // check server challenge
        if (chk != null) {
            try {
                // A challenge arrives as AuthenticationException, and that is the success path:
                // the exception and its next nonce, nonce format and authentication method are
                // kept on syncManager, and Package3Command later signs with that nonce.
                syncManager.checkStatus(chk, "SyncHdr");
            } catch (AuthenticationException e) {
                syncManager.authenticationInfo = e;
                syncManager.setClientNonce(e.getNextNonce());
                syncManager.setChalFormat(e.getNonceFormat());
                syncManager.setChalType(e.getAuthMethod());
                ret = Result.SUCCEEDED;
            } catch (SyncException e) {
                return Result.FAILED;
            } catch (NullPointerException e) {
                LogUtils.error(TAG, "checkStatus NullPointerException.");
                return Result.FAILED;
            }
        } else {
            LogUtils.error(TAG, "Cannot authenticate");
            return Result.FAILED;
        }

        try {
            // The header check still runs after a challenge, so a header error turns the SUCCEEDED
            // already held in ret into FAILED.
            syncManager.checkSyncHdr(chk);
        } catch (SyncException e) {
            LogUtils.error(TAG, e.getMessage());
            return Result.FAILED;
        } catch (NullPointerException e) {
            LogUtils.error(TAG, e.getMessage());
            return Result.FAILED;
        }

        //------ parses the response from the server to get the response URI:
        if (XmlUtil.getTag(chk, "RespURI") != -1) {
            // When the reply has a RespURI tag, its value becomes syncManager.serverUrl for later
            // requests; a tag whose value is null or cannot be read fails the step, and when the
            // tag is absent the SrvAddr URL stays.
            ChunkedString respUri = null;
            try {
                respUri = XmlUtil
                        .getTagValue(chk, "RespURI");
                if (respUri != null) {
                    syncManager.serverUrl = respUri.toString();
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
        // This is SUCCEEDED only if a challenge was caught and every later check passed; a reply
        // whose status passes without a challenge still returns FAILED.
        return ret;
    }
}
