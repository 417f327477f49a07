/*
 * Parcelable entry for one SIM holding two strings and an enabled flag; writeToParcel and the
 * Parcel constructor use the same field order, and MultiSimDeviceInfo carries a list of these as
 * typed Parcelables.
 */
package com.cmcc.server.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SimInfo implements Parcelable {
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

    public SimInfo() {}

    protected SimInfo(Parcel in) {
        iccid = in.readString();
        imsi = in.readString();
        // The boolean travels as a byte: true is written as 1 and false as 0, and any nonzero byte
        // reads back as true.
        enabled = in.readByte() != 0;
    }

    public static final Creator<SimInfo> CREATOR = new Creator<SimInfo>() {
        @Override
        public SimInfo createFromParcel(Parcel in) {
            return new SimInfo(in);
        }

        @Override
        public SimInfo[] newArray(int size) {
            return new SimInfo[size];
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
