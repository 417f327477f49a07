/*
 * Parcelable holder for one device's identity fields and its list of SIM entries, sent across
 * Binder as the argument of a device-info callback. Setters fill the object, writeToParcel
 * flattens the fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order, ending with the typed list of SimInfo.
 */
package com.cmcc.server.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MultiSimDeviceInfo implements Parcelable {

    /**
     * 结果码
     */
    private int resultCode;
    /**
     * 设备类型
     */
    private int deviceType;
    /**
     * IMEI
     */
    private String deviceImei;
    /**
     * 设备序列号
     */
    private String deviceSerialNumber;
    /**
     * 设备型号
     */
    private String productName;
    private String eid ;

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setSimInfoList(List<SimInfo> simInfoList) {
        this.simInfoList = simInfoList;
    }

    /**
     * SIM信息列表
     */
    private List<SimInfo> simInfoList;

    public MultiSimDeviceInfo() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering one side alone would
     * shift every later field and corrupt the object. createTypedArrayList rebuilds each element
     * with SimInfo.CREATOR and returns null when a null list was written.
     */
    protected MultiSimDeviceInfo(Parcel in) {
        resultCode = in.readInt();
        deviceType = in.readInt();
        deviceImei = in.readString();
        deviceSerialNumber = in.readString();
        productName = in.readString();
        eid = in.readString();
        simInfoList = in.createTypedArrayList(SimInfo.CREATOR);
    }

    /**
     * Used by Parcel machinery and directly by the callback Stub to rebuild an instance on the
     * receiving side.
     */
    public static final Creator<MultiSimDeviceInfo> CREATOR = new Creator<MultiSimDeviceInfo>() {
        @Override
        public MultiSimDeviceInfo createFromParcel(Parcel in) {
            return new MultiSimDeviceInfo(in);
        }

        @Override
        public MultiSimDeviceInfo[] newArray(int size) {
            return new MultiSimDeviceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because none of the fields holds a file descriptor.
        return 0;
    }

    @Override
    public String toString() {
        return "MultiSimDeviceInfo{" +
                "mResultCode=" + resultCode +
                ", mDeviceType=" + deviceType +
                ", mDeviceIMEI='" + deviceImei + '\'' +
                ", mDeviceSerialNumber='" + deviceSerialNumber + '\'' +
                ", mProductName='" + productName + '\'' +
                ", mEID='" + eid + '\'' +
                ", mSimInfoList=" + simInfoList +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        dest.writeInt(deviceType);
        dest.writeString(deviceImei);
        dest.writeString(deviceSerialNumber);
        dest.writeString(productName);
        dest.writeString(eid);
        // writeTypedList writes the element count, then each SimInfo through its own
        // writeToParcel; a null list is written as -1 and read back as null.
        dest.writeTypedList(simInfoList);
    }
}
