package cn.dradaria.accountsdk.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Account data as the device's account service sends it: its fields as a bundle.
 */
public class ThirdAccountBindInfo implements Parcelable {
    private final Bundle data;

    public ThirdAccountBindInfo(Bundle data) {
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

    public static final Creator<ThirdAccountBindInfo> CREATOR = new Creator<ThirdAccountBindInfo>() {
        @Override
        public ThirdAccountBindInfo createFromParcel(Parcel in) {
            return new ThirdAccountBindInfo(in.readBundle(ThirdAccountBindInfo.class.getClassLoader()));
        }

        @Override
        public ThirdAccountBindInfo[] newArray(int size) {
            return new ThirdAccountBindInfo[size];
        }
    };
}
