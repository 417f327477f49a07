package cn.dradaria.fitapp.update.selfresearch.syncml.operator;

import android.content.Context;

import cn.dradaria.fitapp.update.util.VdmcUtil;

/**
 * The settings of one DM session: the device's identity, the account it signs messages with
 * (vdmc settings "UserName" and "Password"), the server address and the message's HMAC header.
 */
public class SyncConfig {

    /**
     * The device nodes the client reports (./DevInfo/...), read from the watch.
     */
    public static class DeviceConfig {
        public String getDevID() {
            return "IMEI:" + VdmcUtil.getImei(VdmcUtil.getContext());
        }

        public int getMaxMsgSize() {
            return 10240;
        }

        public int getMaxObjSize() {
            return 1048576;
        }

        public String getLang() {
            return VdmcUtil.getLocale();
        }

        public String getDmv() {
            return "1.2";
        }

        public String getMod() {
            return VdmcUtil.getModel();
        }

        public String getMan() {
            return "dradaria";
        }

        public String getDevMdn() {
            return "";
        }

        public String getBasebandVersion() {
            return VdmcUtil.getBandVersion();
        }
    }

    public final DeviceConfig deviceConfig = new DeviceConfig();
    public String userName;
    private String password;
    private String syncUrl;
    private String syncmlHmac;

    public SyncConfig() {
        Context context = VdmcUtil.getContext();
        userName = VdmcUtil.readPara(context, "UserName");
        password = VdmcUtil.readPara(context, "Password");
    }

    public DeviceConfig getDeviceConfig() {
        return deviceConfig;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getSyncUrl() {
        return syncUrl;
    }

    public void setSyncUrl(String syncUrl) {
        this.syncUrl = syncUrl;
    }

    public String getSyncmlHmac() {
        return syncmlHmac;
    }

    public void setSyncmlHmac(String syncmlHmac) {
        this.syncmlHmac = syncmlHmac;
    }
}
