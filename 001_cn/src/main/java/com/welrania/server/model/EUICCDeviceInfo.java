package com.welrania.server.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class EUICCDeviceInfo implements Parcelable {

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

    public void setEuiccInfoList(List<EUICCInfo> euiccInfoList) {
        this.euiccInfoList = euiccInfoList;
    }

    /**
     * SIM信息列表
     */
    private List<EUICCInfo> euiccInfoList;

    public EUICCDeviceInfo() {}

    protected EUICCDeviceInfo(Parcel in) {
        resultCode = in.readInt();
        deviceType = in.readInt();
        deviceImei = in.readString();
        deviceSerialNumber = in.readString();
        productName = in.readString();
        eid = in.readString();
        euiccInfoList = in.createTypedArrayList(EUICCInfo.CREATOR);
    }

    public static final Creator<EUICCDeviceInfo> CREATOR = new Creator<EUICCDeviceInfo>() {
        @Override
        public EUICCDeviceInfo createFromParcel(Parcel in) {
            return new EUICCDeviceInfo(in);
        }

        @Override
        public EUICCDeviceInfo[] newArray(int size) {
            return new EUICCDeviceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "EUICCDeviceInfo{" +
                "mResultCode=" + resultCode +
                ", mDeviceType=" + deviceType +
                ", mDeviceIMEI='" + deviceImei + '\'' +
                ", mDeviceSerialNumber='" + deviceSerialNumber + '\'' +
                ", mProductName='" + productName + '\'' +
                ", mEID='" + eid + '\'' +
                ", mEuiccInfoList=" + euiccInfoList +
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
        dest.writeTypedList(euiccInfoList);
    }
}
