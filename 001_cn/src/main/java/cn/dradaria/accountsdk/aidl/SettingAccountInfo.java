package cn.dradaria.accountsdk.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Account data as the device's account service sends it: its fields as a bundle.
 */
public class SettingAccountInfo implements Parcelable {
    private final Bundle data;

    public SettingAccountInfo(Bundle data) {
        this.data = data;
    }

    public Bundle getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(data);
    }

    public static final Creator<SettingAccountInfo> CREATOR = new Creator<SettingAccountInfo>() {
        @Override
        public SettingAccountInfo createFromParcel(Parcel in) {
            return new SettingAccountInfo(in.readBundle(SettingAccountInfo.class.getClassLoader()));
        }

        @Override
        public SettingAccountInfo[] newArray(int size) {
            return new SettingAccountInfo[size];
        }
    };
}
