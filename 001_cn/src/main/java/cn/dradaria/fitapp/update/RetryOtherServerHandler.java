/*
 * Keeps the device-management server configuration in SharedPreferences files and counts
 * package-search retries to decide when to move to an alternate server. "vdmcs" holds the entry
 * list and the "checked" name, "vdmc1" to "vdmc5" hold candidate configs, "vdmc" is the active
 * one, and "testserver" holds the alternate config with its DestSrvAddr. isRetryFromOtherServer
 * returns a verdict and advances the shared retryCount, while setOtherServerConfig applies the
 * same thresholds without changing it. switchToDefaultServer rebuilds the candidates and clears
 * download state when the entry list is empty or the configuration changed, unless the persisted
 * status forbids it.
 */
package cn.dradaria.fitapp.update;

import android.content.Context;
import android.content.SharedPreferences;

import cn.dradaria.fitapp.update.process.UpdateManager;
import cn.dradaria.fitapp.update.process.command.ICommand;
import cn.dradaria.fitapp.update.util.CommonUtil;
import cn.dradaria.fitapp.update.util.StringUtil;
import cn.dradaria.fitapp.update.util.VdmcUtil;
import cn.dradaria.fitapp.utils.LogUtils;

import java.io.File;

//重试的包切换到其他服务器搜索包
public class RetryOtherServerHandler {
    private static final String TAG = "RetryOtherServerHandler";
    /**
     * Created on the first getInstance call; the Context given then is the one every later caller
     * gets.
     */
    private static RetryOtherServerHandler self = null;
    private Context mContext;
    /**
     * Static, so it is shared by all callers; it starts at 1, while resetRetryCount sets it to 0.
     */
    private static int retryCount = 1 ;//重试次数
    /**
     * Threshold that both isRetryFromOtherServer and setOtherServerConfig compare retryCount
     * against.
     */
    private int MAX_RETRY_TIMES = 2;//从其他服务器获取版本包信息重试次数
    /**
     * Name of the preferences file for the alternate server; configTestServerInfo also looks for
     * its XML on disk under this name.
     */
    private String mMetaFile = "testserver";
    /**
     * Opened lazily by readPara or savePara, whichever runs first, and then shared by both.
     */
    private SharedPreferences mMetaPref = null;

    private RetryOtherServerHandler(Context context) {
        mContext = context;
    }

    public static RetryOtherServerHandler getInstance(Context context) {
        LogUtils.debug(TAG, "getInstance");
        if (self == null) {
            self = new RetryOtherServerHandler(context);
        }
        return self;
    }

    /*
     * 判断是否允许切换服务器地址（下载、安装相关状态下不允许）
     */
    private boolean isAllowSwitchServerAddr(){
        LogUtils.debug(TAG, "start");
        // Returns false for the seven listed status codes and true for any other value.
        int state = PersistData.getInstance(mContext).getStatus();
        if (state == 8 || state == 20
            || state == 14 || state == 6
            || state == 7 || state == 16
            || state == 19){
            return false;
        }
        return true;
    }

    /*
     * 判断服务器地址是否改变
     */
    private boolean isServerAddrChange() {
        boolean result = false;
        // The comparison ignores case, so addresses that differ only in letter case count as
        // unchanged.
        String config_value = CommonUtil.readPara(mContext, "SrvAddr");
        String server_value = VdmcUtil.getDmServer().addr();
        if (!(config_value.equalsIgnoreCase(server_value))) {
            result = true;
        }
        return result;
    }

    private String readPara(String itemName) {
        LogUtils.debug(TAG, "readPara itemName = "+itemName);
        if(mMetaPref == null) {
            mMetaPref = mContext.getSharedPreferences(mMetaFile, Context.MODE_PRIVATE
                    | Context.MODE_MULTI_PROCESS);
        }
        // An absent key yields "" rather than null.
        return mMetaPref.getString(itemName, "");
    }

    /**
     * Static so it can be called without an instance. Starting from 0, matching calls to
     * isRetryFromOtherServer give two original-server verdicts before the other-server one,
     * against one from the initial value of 1.
     */
    public static void resetRetryCount() {
        retryCount = 0;
    }

    /**
     * Seeds the testserver file only when its XML does not yet exist, so values already stored are
     * never overwritten here.
     */
    public void configTestServerInfo() {
        LogUtils.debug(TAG, "configTestServerInfo");
        File mSharedPrefDir = new File("/data/data/"
            + "cn.dradaria.systemupdate" + "/shared_prefs/");
        File mSharedPrefFile = new File(mSharedPrefDir + "/" + mMetaFile + ".xml");

        if (!mSharedPrefFile.exists()) {
            LogUtils.debug(TAG, "configTestServerInfo testserver file not found, create it");
        // Each savePara call commits with apply, so the values are visible in memory at once and
        // reach disk later.
        savePara("DMApn","");
        savePara("SRSAddr","1065840409");
        savePara("SrvPort","80");
        savePara("IMSI", "");
        savePara("SrvAddr","http://dmtest.dm-partner.example/zxmdmp/dm");
        savePara("DMPort","");
        savePara("DMProxy","");
        savePara("SRSPort","4266");
        savePara("DestSrvAddr","http://fota.usa-partner.example/zxmdmp/dm");
        savePara("DestSrvPort","80");
        }
    }

    //获取默认服务器
    public String getDefaultServerAddr() {
        LogUtils.debug(TAG, "getDefaultServerAddr");
        SharedPreferences vdmcsPref = mContext.getSharedPreferences("vdmcs", Context.MODE_PRIVATE);
        LogUtils.debug(TAG, "getDefaultServerAddr vdmcs Pref = " + vdmcsPref);
        Object checkedObject = vdmcsPref.getString("checked", "");
        String checked = checkedObject.toString();
        LogUtils.debug(TAG, "getDefaultServerAddr checked = " + checked);
        SharedPreferences vdmcPref = mContext.getSharedPreferences(checked, Context.MODE_PRIVATE);
        return vdmcPref.getString("SrvAddr", "");
    }

    public String getRetryServerAddr() {
        // Reads from the testserver file, not from the active vdmc config.
        return readPara("SrvAddr");
    }

    //初始化VDM相关配置
    public void initConfigs() {
        LogUtils.debug(TAG, "initConfigs");
        SharedPreferences vdmcsCfglSharedPrefre = mContext.getSharedPreferences("vdmcs", Context.MODE_PRIVATE);
        // Read only to be logged; nothing below depends on it.
        String vdmcsSharedPrefreCfglStr = vdmcsCfglSharedPrefre.getString("entries", "").trim();
        LogUtils.debug(TAG, "entries = "+vdmcsSharedPrefreCfglStr);

        SharedPreferences vdmc1CfglSharedPrefre = mContext.getSharedPreferences("vdmc1", Context.MODE_PRIVATE);
        SharedPreferences vdmc2CfglSharedPrefre = mContext.getSharedPreferences("vdmc2", Context.MODE_PRIVATE);
        SharedPreferences vdmc3CfglSharedPrefre = mContext.getSharedPreferences("vdmc3", Context.MODE_PRIVATE);
        SharedPreferences vdmc4CfglSharedPrefre = mContext.getSharedPreferences("vdmc4", Context.MODE_PRIVATE);
        SharedPreferences vdmc5CfglSharedPrefre = mContext.getSharedPreferences("vdmc5", Context.MODE_PRIVATE);
        SharedPreferences vdmcDefaultSharedPrefre = mContext.getSharedPreferences("vdmc", Context.MODE_PRIVATE);

        // Starts with a default address that stays in place when the switch matches none of its
        // cases.
        String serverAddr = "http://fota.cn.update.example/zxmdmp/dm";
        String serverAddrCN = "http://dmcn.dm-partner.example/zxmdmp/dm";
        final String serverAddrHK = "http://dms.dm-partner.example/zxmdmp/dm";
        final String serverAddrUSA= "http://dmusa.dm-partner.example/zxmdmp/dm";
        final String serverAddrNubiaUSA= "http://fotausa.update.example/zxmdmp/dm";
        final String serverAddrNubiaEU= "http://fotaeu.update.example/zxmdmp/dm";
        final String serverAddrNubiaHK= "http://fotahk.update.example/zxmdmp/dm";
        final String serverAddrdev = "http://fota-dev.cn.update.example/zxmdmp/dm";
        final String serverAddrTest = "http://fota-test.cn.update.example/zxmdmp/dm";
        final String serverAddrTSE = "http://dmtest.dm-partner.example/zxmdmp/dm";
        final String srvSubscriberId = "1065840409";
        final String srsServerPort = "4266";
        VdmcUtil.DMServer destVDMServer = VdmcUtil.getDmServer();
        // Chooses the address for vdmc1 from the current DM server; each case overrides the
        // default set above.
        switch (destVDMServer) {
            case ZTE_NANJING_SERVER:
                serverAddr = serverAddrCN;
                break;
            case ZTE_HONGKONG_SERVER:
                serverAddr = serverAddrHK;
                break;
            case ZTE_USA_SERVER:
                serverAddr = serverAddrUSA;
                break;
            case NUBIA_HONGKONG_SERVER:
                serverAddr = serverAddrNubiaHK;
                break;
            case NUBIA_USA_SERVER:
                serverAddr = serverAddrNubiaUSA;
                break;
            case NUBIA_EU_SERVER:
                serverAddr = serverAddrNubiaEU;
                break;
        }

        VdmcSettingPrefHelper.genConfig(vdmc1CfglSharedPrefre, serverAddr, 80, srvSubscriberId, srsServerPort);
        // vdmc2 gets serverAddrCN for every server but the first case of the switch; for that case
        // it gets the same address serverAddr was given as its default, so vdmc1 and vdmc2 never
        // both hold serverAddrCN.
        VdmcSettingPrefHelper.genConfig(vdmc2CfglSharedPrefre,
                destVDMServer != VdmcUtil.DMServer.ZTE_NANJING_SERVER ? serverAddrCN
                : "http://fota.cn.update.example/zxmdmp/dm", 80, srvSubscriberId, srsServerPort);
        // vdmc3 to vdmc5 get fixed addresses whatever the server; all five share port 80 and the
        // same subscriber id and SRS port.
        VdmcSettingPrefHelper.genConfig(vdmc3CfglSharedPrefre, serverAddrdev, 80, srvSubscriberId, srsServerPort);
        VdmcSettingPrefHelper.genConfig(vdmc4CfglSharedPrefre, serverAddrTest, 80, srvSubscriberId, srsServerPort);
        VdmcSettingPrefHelper.genConfig(vdmc5CfglSharedPrefre, serverAddrTSE, 80, srvSubscriberId, srsServerPort);
        // Writes the five entry names and "vdmc1" into vdmcs; getDefaultServerAddr and
        // restoreToDefaultServerConfig read the "checked" name from this same file.
        VdmcSettingPrefHelper.updateVdmcsConfig(vdmcsCfglSharedPrefre,"vdmc1,vdmc2,vdmc3,vdmc4,vdmc5","vdmc1");
        // Runs last so the active vdmc config is built from vdmc1 after vdmc1 has been written.
        VdmcSettingPrefHelper.updateConfig(vdmcDefaultSharedPrefre, vdmc1CfglSharedPrefre);
    }

    /**
     * Only acts when the checked default address equals DestSrvAddr from testserver. Trace from
     * the initial count of 1 with MAX_RETRY_TIMES 2: the first call gives
     * NEED_RETRY_ORIGINAL_SERVER and sets the count to 2; the second gives NEED_RETRY_OTHER_SERVER
     * and sets it to 3; the third gives NO_NEED_RETRY_OTHER_SERVER and resets it to 0.
     */
    public ICommand.Result isRetryFromOtherServer() {
        LogUtils.debug(TAG, "isRetryFromOtherServer");
        String srvAddr = getDefaultServerAddr();
        LogUtils.debug(TAG, "searchPackageFromOtherServer srvAddr = " + srvAddr);

        String destSrvAddr = readPara("DestSrvAddr");
        LogUtils.debug(TAG, "searchPackageFromOtherServer " + destSrvAddr);

        if(srvAddr!=null){
            if (srvAddr.equals(destSrvAddr)){
                if(retryCount > MAX_RETRY_TIMES){
                    LogUtils.debug(TAG, "isRetryFromOtherServer retryCount > MAX_RETRY_TIMES");
                    // Resetting here lets the next run of matching calls start a new cycle,
                    // beginning from 0.
                    resetRetryCount();
                    return ICommand.Result.NO_NEED_RETRY_OTHER_SERVER;
                }else if(retryCount == MAX_RETRY_TIMES){
                    LogUtils.debug(TAG, "isRetryFromOtherServer retryCount == MAX_RETRY_TIMES");
                    recordRetryCount();
                    return ICommand.Result.NEED_RETRY_OTHER_SERVER;
                }else{
                    LogUtils.debug(TAG, "isRetryFromOtherServer retryCount != MAX_RETRY_TIMES");
                    recordRetryCount();
                    return ICommand.Result.NEED_RETRY_ORIGINAL_SERVER;
                }
            }else {
                // Different addresses mean no retry is counted and retryCount is left as it is.
                LogUtils.debug(TAG, "isRetryFromOtherServer srvAddr not equals(srvAddrtest)");
                return ICommand.Result.NO_NEED_RETRY_OTHER_SERVER;
            }
        }else {
            LogUtils.debug(TAG, "isRetryFromOtherServer srvAddr == null");
            return ICommand.Result.NO_NEED_RETRY_OTHER_SERVER;
        }
    }

    public void recordRetryCount(){
        LogUtils.debug(TAG, "recordRetryCount retryCount = " + retryCount);
        // Logs the value before the increment.
        retryCount ++;
    }

    /**
     *  Reset Download Status
     */
    public void resetDownloadStatus(){
        try{
            LogUtils.debug(TAG, "start");
            File sharePrefDir = new File("/data/data/","cn.dradaria.systemupdate" + "/shared_prefs/");
            File destfile = new File(sharePrefDir, "vdmc" + ".xml");
            if (destfile.exists()) {
                LogUtils.debug(TAG, "restoreToDefaultServerConfig delete file vdmc.xml");
                destfile.delete();
            }
            File dmValueFileDir = new File("/data/data/","cn.dradaria.systemupdate" + "/files/");
            File dmValueFile = new File(dmValueFileDir, "dm_values");
            if (dmValueFile.exists()) {
                LogUtils.debug(TAG, "restoreToDefaultServerConfig delete file dm_values");
                dmValueFile.delete();
            }
            VdmcUtil.cancelIconNotification(mContext);
            VdmcUtil.deleteFile(UpdateManager.sUpFileStr);
            VdmcUtil.deleteFile(UpdateManager.sDlresume);
            // Status is set before the size, and for all observer types.
            PersistData.getInstance(mContext).setStatus(1, ObserverInfo.ObserverType.ALL);
            PersistData.getInstance(mContext).setDownloadedSize(0L);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Deletes the active config and tree.xml, clears download state unless the status is 8, and
     * then copies the config named by "checked" in vdmcs into vdmc. Exceptions are printed and
     * swallowed.
     */
    public void restoreToDefaultServerConfig(){
        LogUtils.debug(TAG, "restoreToDefaultServerConfig");
        try{
            File sharePrefDir = new File("/data/data/","cn.dradaria.systemupdate" + "/shared_prefs/");
            File destfile = new File(sharePrefDir, "vdmc" + ".xml");
            if (destfile.exists()) {
            LogUtils.debug(TAG, "restoreToDefaultServerConfig delete file vdmc.xml");
            destfile.delete();
            }
            File treefileDir = new File("/data/data/","cn.dradaria.systemupdate" + "/files/");
            File treefile = new File(treefileDir, "tree" + ".xml");
            if (treefile.exists()) {
                LogUtils.debug(TAG, "restoreToDefaultServerConfig delete file tree.xml");
                treefile.delete();
            }
            // Status 8 keeps dm_values, the update and resume files, the status and the downloaded
            // size; only the config files are removed.
            if(!(PersistData.getInstance(mContext).getStatus()==8)){
                File dmValueFileDir = new File("/data/data/","cn.dradaria.systemupdate" + "/files/");
                File dmValueFile = new File(dmValueFileDir, "dm_values");
                if (dmValueFile.exists()) {
                LogUtils.debug(TAG, "restoreToDefaultServerConfig delete file dm_values");
                dmValueFile.delete();
                }
                VdmcUtil.deleteFile(UpdateManager.sUpFileStr);
                VdmcUtil.deleteFile(UpdateManager.sDlresume);
                PersistData.getInstance(mContext).setStatus(1, ObserverInfo.ObserverType.ALL);
                PersistData.getInstance(mContext).setDownloadedSize(0L);
            }
            SharedPreferences vdmcs = mContext.getSharedPreferences("vdmcs", Context.MODE_PRIVATE);
            LogUtils.debug(TAG, "vdmcsPref :" +vdmcs);
            Object checkedObject = vdmcs.getString("checked", "");
            String checked = checkedObject.toString();
            LogUtils.debug(TAG, "checked = " + checked);
            // Opens the preferences file whose name is the checked entry, for example "vdmc1"
            // after initConfigs, as the source copied into vdmc.
            SharedPreferences temp = mContext.getSharedPreferences(checked, Context.MODE_PRIVATE);
            VdmcSettingPrefHelper.updateConfig(mContext.getSharedPreferences("vdmc",Context.MODE_PRIVATE),
            temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //testserver writeSharePreference
    public void savePara(String itemName, String value) {
        LogUtils.debug(TAG, "savePara");
        if(mMetaPref == null){
            mMetaPref = mContext.getSharedPreferences(mMetaFile, Context.MODE_PRIVATE
                    | Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences.Editor editor = mMetaPref.edit();
        editor.putString(itemName, value);
        editor.apply();
    }

    //设置配置文件，切换到另一个服务器
    public void setOtherServerConfig() {
        LogUtils.debug(TAG, "searchPackageFromOtherServer");
        String srvAddr = getDefaultServerAddr();
        LogUtils.debug(TAG, "searchPackageFromOtherServer srvAddr = " + srvAddr);
        String destSrvAddr = readPara("DestSrvAddr");
        LogUtils.debug(TAG, "searchPackageFromOtherServer " + destSrvAddr);
        LogUtils.debug(TAG, "searchPackageFromOtherServer retryCount = "+retryCount);

        if(srvAddr!=null){
            if (srvAddr.equals(destSrvAddr)){
                if(retryCount > MAX_RETRY_TIMES){
                    LogUtils.debug(TAG, "searchPackageFromOtherServer retryCount > MAX_RETRY_TIMES");
                    restoreToDefaultServerConfig();
                }else if(retryCount == MAX_RETRY_TIMES){
                    LogUtils.debug(TAG, "searchPackageFromOtherServer retryCount == MAX_RETRY_TIMES");
                    // At exactly the threshold, testserver becomes the active vdmc config.
                    switchToTestServerConfig();
                }else{
                    // Below the threshold the active config is left unchanged.
                    try{
                        LogUtils.debug(TAG, "searchPackageFromOtherServer inner else");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else {
                LogUtils.debug(TAG, "searchPackageFromOtherServer outer else");
            }
        }
    }

    //将服务地址切换到测试服务器地址。
    public void switchToTestServerConfig() {
        LogUtils.debug(TAG, "switchToTestServerConfig");
        try {
            String whichChecked = "testserver";
            LogUtils.debug(TAG, "whichChecked :" +whichChecked );
            // Same file as mMetaFile, opened here without MODE_MULTI_PROCESS.
            SharedPreferences mMainTestRadioSharePreference = mContext.getSharedPreferences(
                    whichChecked, Context.MODE_PRIVATE);

            // The testserver values are copied into vdmc, replacing the active configuration.
            VdmcSettingPrefHelper.updateConfig(mContext.getSharedPreferences("vdmc",Context.MODE_PRIVATE),
                mMainTestRadioSharePreference);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //将服务地址切换到默认服务器。
    public void switchToDefaultServer() {
        String messageInfo = "";
        LogUtils.debug(TAG, "switchToDefaultServer");
        SharedPreferences vdmcs = mContext.getSharedPreferences("vdmcs", Context.MODE_PRIVATE);
        if(StringUtil.isNullOrEmpty(vdmcs.getString("entries", "").trim())
            || VdmcUtil.isConfigurationsChange(mContext)) {
            if(isAllowSwitchServerAddr()){
                resetDownloadStatus();
                initConfigs();
                // The change flag is cleared only after a successful rebuild; when switching is
                // refused it stays set, so a later call tries again.
                VdmcUtil.setConfigurationsChangeStatus(mContext,false);
                return;
            }else {
                messageInfo= "current in download completely status cancel reset download status.";
            }
        } else {
            VdmcUtil.ConfigurationsChangeSource source = VdmcUtil.getConfigurationsChangeSource(mContext);
            LogUtils.debug(TAG, "source = " + source);

            if(source == VdmcUtil.ConfigurationsChangeSource.APK) {
                if(isServerAddrChange()) {
                    resetDownloadStatus();
                    initConfigs();
                    // The source is set to APK again, as in the forced-server branch below, so
                    // both rebuild paths leave APK as the recorded source.
                    VdmcUtil.setConfigurationsChangeSource(mContext, VdmcUtil.ConfigurationsChangeSource.APK);
                    return;
                }else {
                    messageInfo= "ServerAddr not change";
                }
            } else if(source == VdmcUtil.ConfigurationsChangeSource.SERVER
                && VdmcUtil.isForceUseApkServerAddr()) {
                //handle when user force use apk initiate server address in Server Config Setting
                if(isServerAddrChange()) {
                    resetDownloadStatus();
                    initConfigs();
                    // Records APK as the source, so a later call takes the APK branch instead of
                    // this one.
                    VdmcUtil.setConfigurationsChangeSource(mContext, VdmcUtil.ConfigurationsChangeSource.APK);
                    return;
                }else {
                    messageInfo= "ServerAddr not change";
                }
            } else {
                messageInfo= "ServerAddr no need change";
            }
        }
        // Reached only when no rebuild happened, since every rebuild path returns early.
        LogUtils.debug(TAG, messageInfo);
    }
}
