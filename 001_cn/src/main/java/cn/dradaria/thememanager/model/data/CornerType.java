/*
 * Pairs a corner name with an integer value and makes the pair Parcelable, so it can be written to
 * and rebuilt from an Android Parcel.
 */
package cn.dradaria.thememanager.model.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CornerType implements Parcelable {
    private String cornerName;
    private int cornerValue;

    public String getCornerName() {
        return cornerName;
    }

    public int getCornerValue() {
        return cornerValue;
    }

    public CornerType(String cornerName, int cornerValue) {
        this.cornerName = cornerName;
        this.cornerValue = cornerValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order must match the Parcel constructor, name first and then value; swapping
     * either side garbles what is read back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cornerName);
        dest.writeInt(this.cornerValue);
    }

    /**
     * Reads in the same order writeToParcel wrote; a null name comes back as null.
     */
    protected CornerType(Parcel in) {
        this.cornerName = in.readString();
        this.cornerValue = in.readInt();
    }

    public static final Creator<CornerType> CREATOR = new Creator<CornerType>() {
        @Override
        public CornerType createFromParcel(Parcel source) {
            return new CornerType(source);
        }

        @Override
        public CornerType[] newArray(int size) {
            return new CornerType[size];
        }
    };
}
