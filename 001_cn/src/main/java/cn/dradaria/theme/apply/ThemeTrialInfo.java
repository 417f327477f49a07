package cn.dradaria.theme.apply;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Trial state handed to the system apply service (IThemeApplyService.startTrial/cancelTrial).
 */
public class ThemeTrialInfo implements Parcelable {
    private int resType;
    private int trialEnable;
    private String resName;
    private int trialState;
    private int statusFlag;
    private String extraInfo;

    public ThemeTrialInfo() {
    }

    protected ThemeTrialInfo(Parcel in) {
        resType = in.readInt();
        trialEnable = in.readInt();
        resName = in.readString();
        trialState = in.readInt();
        statusFlag = in.readInt();
        extraInfo = in.readString();
    }

    public static final Creator<ThemeTrialInfo> CREATOR = new Creator<ThemeTrialInfo>() {
        @Override
        public ThemeTrialInfo createFromParcel(Parcel in) {
            return new ThemeTrialInfo(in);
        }

        @Override
        public ThemeTrialInfo[] newArray(int size) {
            return new ThemeTrialInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resType);
        dest.writeInt(trialEnable);
        dest.writeString(resName);
        dest.writeInt(trialState);
        dest.writeInt(statusFlag);
        dest.writeString(extraInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** 1 when the apply service may handle the trial (the trial enable flag). */
    public int getTrialType() { return trialEnable; }

    public void setResType(int resType) { this.resType = resType; }
    public void setTrialEnable(int trialEnable) { this.trialEnable = trialEnable; }
    public void setResName(String resName) { this.resName = resName; }
    public void setTrialState(int trialState) { this.trialState = trialState; }
    public void setStatusFlag(int statusFlag) { this.statusFlag = statusFlag; }
    public void setExtraInfo(String extraInfo) { this.extraInfo = extraInfo; }
}
