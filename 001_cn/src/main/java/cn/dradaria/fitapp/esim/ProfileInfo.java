/*
 * Mutable holder for one eSIM profile's details: ICCID, ISD-P AID, state, names, icon and class.
 * Every field is filled through a setter, and only the ICCID can be read back. The enums limit the
 * icon type to jpg or png, the class to test, provisioning or operational, and the state to
 * enabled or disabled. toString prints every field on its own line for logging.
 */
package cn.dradaria.fitapp.esim;

import cn.dradaria.fitapp.esim.tlv.HexUtil;

public class ProfileInfo {
    public enum IconType{
        jpg,png;
    }
    public enum ProfileClass {
        test,provisioning,operational
    }
    public enum ProfileState {
        enabled,disabled
    }
    /**
     * Raw icon bytes; toString shows them through HexUtil.bytesToHex.
     */
    private byte icon[];
    private String iccid;
    private String isdpAid;
    private ProfileState state;
    private String nickName;
    private String profileName;
    private String serviceProviderName;
    private IconType iconType;
    private ProfileClass profileClass;

    public String getIccid() {
        return iccid;
    }

    public void setProfileClass(ProfileClass profileClass) {
        this.profileClass = profileClass;
    }

    public void setIconType(IconType iconType) {
        this.iconType = iconType;
    }

    public void setState(ProfileState state) {
        this.state = state;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public void setIcon(byte[] icon) {
        this.icon = icon;
    }

    public void setIsdpAid(String isdpAid) {
        this.isdpAid = isdpAid;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setServiceProviderName(String serviceProviderName) {
        this.serviceProviderName = serviceProviderName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    /**
     * Each field goes on its own indented line, and a field never set prints as "null".
     */
    @Override
    public String toString() {
        return "ProfileInfo{" +
                "\n    iccid='" + iccid + '\'' +
                ",\n    isdpAid='" + isdpAid + '\'' +
                ",\n    state='" + state + '\'' +
                ",\n    nickName='" + nickName + '\'' +
                ",\n    serviceProviderName='" + serviceProviderName + '\'' +
                ",\n    profileName='" + profileName + '\'' +
                ",\n    iconType='" + iconType + '\'' +
                ",\n    icon='" + HexUtil.bytesToHex(icon) + '\'' +
                ",\n    profileClass='" + profileClass + '\'' +
                ",\n}";
    }
}
