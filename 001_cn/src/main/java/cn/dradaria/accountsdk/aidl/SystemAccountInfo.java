package cn.dradaria.accountsdk.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Account data as the device's account service sends it: its fields as a bundle.
 */
public class SystemAccountInfo implements Parcelable {
    private final Bundle data;

    public SystemAccountInfo(Bundle data) {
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

    public static final Creator<SystemAccountInfo> CREATOR = new Creator<SystemAccountInfo>() {
        @Override
        public SystemAccountInfo createFromParcel(Parcel in) {
            return new SystemAccountInfo(in.readBundle(SystemAccountInfo.class.getClassLoader()));
        }

        @Override
        public SystemAccountInfo[] newArray(int size) {
            return new SystemAccountInfo[size];
        }
    };
}
