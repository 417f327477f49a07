/*
 * Carries what a dial detail screen needs: id, name, source type, file path and hue, plus the
 * ResInfo, ResSetInfo and ResWhere beans set through inherited setters. The source type is read
 * and written through getDetailType and setDetailType. toString prints these values with
 * placeholders for absent beans.
 */
package cn.dradaria.thememanager.model.data;

import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ThemeSource;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.Serializable;

/**
 * Serializable request for a dial's detail page, built from given values or from a DialInfo,
 * DownloadBean or LocalDial.
 */
public class DialDetailIntentData extends ResourceRequest implements Serializable {
    private static final String TAG = "DialDetailIntentData";

    /**
     * 表盘的id
     */
    private int mDialId;

    /**
     * 表盘的名字
     */
    private String mDialName;

    /**
     * 表盘的来源类型
     */
    private ThemeSource mResType;

    /**
     * 表盘的路径
     */
    private String mFilePath;

    /**
     * 本地表盘的色值
     */
    private float mHue;

    /**
     * Leaves every field at its default: id 0, hue 0 and null references.
     */
    public DialDetailIntentData() {
    }

    /**
     * Sets only the four given values; hue stays 0 and the resource beans are not set here.
     */
    public DialDetailIntentData(int dialId, String dialName, ThemeSource resType, String filePath) {
        setDialId(dialId);
        setDialName(dialName);
        setDetailType(resType);
        setFilePath(filePath);
    }

    /**
     * An object of any type other than DialInfo, DownloadBean or LocalDial is ignored just like
     * null, so even resType stays unset.
     */
    public DialDetailIntentData(Object object, ThemeSource resType) {
        // A null object leaves every field at its default, including resType.
        if (null == object) {
            return;
        }
        // Only the LocalDial branch sets a file path. Hue comes only from DownloadBean or
        // LocalDial, so a DialInfo gives hue 0.
        if (object instanceof DialInfo) {
            DialInfo info = (DialInfo) object;
            setDialId(info.getDialId());
            setDialName(info.getDialName());
            setDetailType(resType);
            setResInfo(info.getResInfoBean());
            setResSetInfo(info.getResSetInfoBean());
            setResWhere(info.getResWhereBean());
        } else if (object instanceof DownloadBean) {
            DownloadBean info = (DownloadBean) object;
            // The net id is narrowed to int with a cast.
            setDialId((int) info.getNetId());
            // Both DownloadBean and LocalDial supply their title as the dial name.
            setDialName(info.getTitle());
            setDetailType(resType);
            setHue(info.getHue());
            setResInfo(info.getResInfoBean());
            setResSetInfo(info.getResSetInfoBean());
            setResWhere(info.getResWhereBean());
        } else if (object instanceof LocalDial) {
            LocalDial info = (LocalDial) object;
            setDialId(info.getDialId());
            setDialName(info.getTitle());
            setDetailType(resType);
            ThemeLog.debug(TAG, "filePath: " + info.getFilePath());
            setFilePath(info.getFilePath());
            setHue(info.getHue());
            setResInfo(info.getResInfoBean());
            setResSetInfo(info.getResSetInfoBean());
            setResWhere(info.getResWhereBean());
        }
    }

    public ThemeSource getDetailType() {
        return mResType;
    }

    public int getDialId() {
        return mDialId;
    }

    public String getDialName() {
        return mDialName;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public float getHue() {
        return mHue;
    }

    public void setDetailType(ThemeSource resType) {
        mResType = resType;
    }

    public void setDialId(int dialId) {
        mDialId = dialId;
    }

    public void setDialName(String dialName) {
        mDialName = dialName;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public void setHue(float hue) {
        mHue = hue;
    }

    @Override
    public String toString() {
        // mHue is not printed; a null resource bean prints as an empty placeholder such as
        // ResSetInfoBean{}.
        return "DialDetailIntentData{" +
                "mResSetInfo=" + (getResSetInfo()!=null ? getResSetInfo().toString() : "ResSetInfoBean{}") +
                ", mResWhere=" + (getResWhere()!=null ? getResWhere().toString() : "ResWhereBean{}") +
                ", mResInfo=" + (getResInfo()!=null ? getResInfo().toString() : "ResInfoBean{}") +
                ", mDialId=" + mDialId +
                ", mDialName='" + mDialName + '\'' +
                ", mResType=" + mResType +
                ", mFilePath='" + mFilePath + '\'' +
                '}';
    }
}
