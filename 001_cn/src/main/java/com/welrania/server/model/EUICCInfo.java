package com.welrania.server.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EUICCInfo implements Parcelable {
    /**
     * ICCID
     */
    private String iccid;
    /**
     * IMSI
     */
    private String imsi;
    /**
     * 启用状态
     */
    private boolean enabled;

    public EUICCInfo() {}

    protected EUICCInfo(Parcel in) {
        iccid = in.readString();
        imsi = in.readString();
        enabled = in.readByte() != 0;
    }

    public static final Creator<EUICCInfo> CREATOR = new Creator<EUICCInfo>() {
        @Override
        public EUICCInfo createFromParcel(Parcel in) {
            return new EUICCInfo(in);
        }

        @Override
        public EUICCInfo[] newArray(int size) {
            return new EUICCInfo[size];
        }
    };

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }




    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(iccid);
        dest.writeString(imsi);
        dest.writeByte((byte) (enabled ? 1 : 0));
    }
}
