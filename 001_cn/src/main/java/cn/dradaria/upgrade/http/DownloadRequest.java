/*
 * Holds the parameters of one APK download (URL, source and target versions, target directory,
 * size, checksums, patch flag and storage limit) together with its current progress state, and
 * lets the whole request travel through an Android Parcel. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, so the two must always be changed together. The
 * state is not written to the Parcel, so a copy rebuilt from a Parcel starts at PREPARE.
 */
package cn.dradaria.upgrade.http;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class DownloadRequest implements Parcelable {

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances from a Parcel;
     * each rebuild goes through the Parcel constructor below.
     */
    public static final Parcelable.Creator<DownloadRequest> CREATOR = new Parcelable.Creator<DownloadRequest>() {
        public DownloadRequest createFromParcel(Parcel in) {
            return new DownloadRequest(in);
        }

        public DownloadRequest[] newArray(int size) {
            return new DownloadRequest[size];
        }
    };

    /**
     * Stays -1 until setStorageLimit is called, and is sent through the Parcel unchanged.
     */
    private long mDownloadStorageLimit = -1;
    private String mApkUrl;
    private String mDstVersion;
    private String mFromVersion;
    private String mAppName;
    private String mDownLoadPath;
    private long mFileSize;
    private String mCheckSumNew;
    private String mCheckSumPatch;
    private boolean mIsPatch = false;
    /**
     * Public and also written directly by HttpDownloadManager when it restarts a request;
     * HttpDownloadManager reads it to refuse a new download while this is RUNNING or PREPARE.
     */
    public State mState = State.PREPARE;

    public DownloadRequest() {
    }

    public DownloadRequest(Parcel source) {
        mApkUrl = source.readString();
        mDstVersion = source.readString();
        mFromVersion = source.readString();
        mAppName = source.readString();
        mDownLoadPath = source.readString();
        mCheckSumNew = source.readString();
        mCheckSumPatch = source.readString();
        // Any non-zero int counts as true, matching the 1 or 0 written by writeToParcel.
        mIsPatch = source.readInt() == 0 ? false : true;
        mDownloadStorageLimit = source.readLong();
        mFileSize = source.readLong();

    }

    public int describeContents() {
        return 0;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getCheckSumNew() {
        return mCheckSumNew;
    }

    public String getCheckSumPatch() {
        return mCheckSumPatch;
    }

    /**
     * Ensures a trailing separator so a file name can be appended directly: "/sdcard/dl" becomes
     * "/sdcard/dl/", while "/sdcard/dl/" and null come back as they are.
     */
    public String getDownloadPath() {
        if (mDownLoadPath != null && !mDownLoadPath.endsWith(File.separator)) {
            return mDownLoadPath + File.separator;
        }
        return mDownLoadPath;
    }

    public String getDstVersion() {
        return mDstVersion;
    }

    public String getFileName() {
        return null;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public String getFromVersion() {
        return mFromVersion;
    }

    public boolean getIsPatch() {
        return mIsPatch;
    }

    /**
     * The saved file is named after the new checksum, so a request without one has a null save
     * name.
     */
    public String getSaveFileName() {
        return mCheckSumNew;
    }

    public State getState() {
        return mState;
    }

    public long getStorageLimit() {
        return mDownloadStorageLimit;
    }

    public String getUrl() {
        return mApkUrl;
    }

    public void setApkUrl(String url) {
        mApkUrl = url;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setCheckSumNew(String checkSum) {
        mCheckSumNew = checkSum;
    }

    public void setCheckSumPatch(String checkSumPatch) {
        mCheckSumPatch = checkSumPatch;
    }

    public void setDownLoadPath(String downLoadPath) {
        mDownLoadPath = downLoadPath;
    }

    public void setDstVersion(String dstVersion) {
        mDstVersion = dstVersion;
    }

    public void setFileSize(long fileSize) {
        mFileSize = fileSize;
    }

    public void setFromVersion(String fromVersion) {
        mFromVersion = fromVersion;
    }

    public void setIsPatch(boolean isPatch) {
        mIsPatch = isPatch;
    }

    public void setState(State state) {
        mState = state;
    }

    public void setStorageLimit(long storageLimit) {
        mDownloadStorageLimit = storageLimit;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mApkUrl);
        dest.writeString(mDstVersion);
        dest.writeString(mFromVersion);
        dest.writeString(mAppName);
        dest.writeString(mDownLoadPath);
        dest.writeString(mCheckSumNew);
        // When this is not a patch an empty string takes the patch checksum's slot, keeping the
        // field order fixed; the rebuilt copy then holds "" rather than the original value.
        if (mIsPatch) {
            dest.writeString(mCheckSumPatch);
        } else {
            dest.writeString("");
        }
        dest.writeInt(mIsPatch ? 1 : 0);
        dest.writeLong(mDownloadStorageLimit);
        dest.writeLong(mFileSize);
    }

    /**
     * Progress states of a request; only PREPARE is set inside this class, as the field default.
     */
    public enum State {
        PREPARE,
        RUNNING,
        PAUSE,
        COMPLETE,
        ERROR,
    }
}
