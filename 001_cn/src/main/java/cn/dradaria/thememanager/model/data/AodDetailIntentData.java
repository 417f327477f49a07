/*
 * Bundles the details of one always-on-display item (id, name, source type, local file path and
 * hue) with the resource info kept by ResourceRequest, and is Serializable so it can be handed
 * whole between components. It can be filled field by field, through the four-argument
 * constructor, or from an AodBean, DownloadBean or LocalAod. Each of those three sources also
 * passes on its ResInfo, ResSetInfo and ResWhere beans.
 */
package cn.dradaria.thememanager.model.data;

import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.Serializable;

public class AodDetailIntentData extends ResourceRequest implements Serializable {
    private static final String TAG = "AodDetailIntentData";

    private int mAodId;
    private String mAodName;
    private ThemeDataTypes.ThemeSource mResType;
    /**
     * Only the four-argument constructor and the LocalAod branch fill this; every other path
     * leaves it null.
     */
    private String mFilePath; /*local aod file path*/
    /**
     * Only a DownloadBean or LocalAod source supplies a hue; an AodBean or the four-argument
     * constructor leaves it at 0.
     */
    private float mHue;

    public AodDetailIntentData() {

    }

    public AodDetailIntentData(int id, String aodName, ThemeDataTypes.ThemeSource type, String aodPath) {
        setAodId(id);
        setAodName(aodName);
        setDetailType(type);
        setFilePath(aodPath);
    }

    /**
     * Picks the branch by the runtime type of o. For null, or for any type other than the three
     * handled, this constructor sets nothing, so the id stays 0 and the name, type and path stay
     * null; callers should check these before use.
     */
    public AodDetailIntentData(Object o, ThemeDataTypes.ThemeSource type) {
        if (o == null) {
            return;
        }

        if(o instanceof AodBean) {
            AodBean aodBean = (AodBean) o;
            setAodId(aodBean.getAodId());
            setAodName(aodBean.getAodName());
            setDetailType(type);
            setResInfo(aodBean.getResInfoBean());
            setResSetInfo(aodBean.getResSetInfoBean());
            setResWhere(aodBean.getResWhereBean());
        } else if (o instanceof DownloadBean) {
            DownloadBean downloadBean = (DownloadBean) o;
            // The cast narrows the net id to int, so an id outside the int range does not survive
            // unchanged.
            setAodId((int) downloadBean.getNetId());
            setAodName(downloadBean.getTitle());
            setDetailType(type);
            setHue(downloadBean.getHue());
            setResInfo(downloadBean.getResInfoBean());
            setResSetInfo(downloadBean.getResSetInfoBean());
            setResWhere(downloadBean.getResWhereBean());
        } else if (o instanceof LocalAod) {
            LocalAod localAod = (LocalAod) o;
            setAodId(localAod.getAodId());
            setAodName(localAod.getTitleCn());
            setDetailType(type);
            ThemeLog.info(TAG, "filePath: " + localAod.getFilePath());
            setFilePath(localAod.getFilePath());
            setHue(localAod.getHue());
            setResInfo(localAod.getResInfoBean());
            setResSetInfo(localAod.getResSetInfoBean());
            setResWhere(localAod.getResWhereBean());
        }
    }


    public int getAodId() {
        return mAodId;
    }

    public String getAodName() {
        return mAodName;
    }

    public ThemeDataTypes.ThemeSource getDetailType() {
        return mResType;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setAodId(int mResId) {
        this.mAodId = mResId;
    }

    public void setAodName(String mResTitle) {
        this.mAodName = mResTitle;
    }

    public void setDetailType(ThemeDataTypes.ThemeSource mResType) {
        this.mResType = mResType;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public float getHue() {
        return mHue;
    }

    public void setHue(float mHue) {
        this.mHue = mHue;
    }

    /**
     * Null ResSetInfo, ResWhere and ResInfo beans print as empty bean text, so a partly filled
     * object can still be logged without a NullPointerException.
     */
    @Override
    public String toString() {
        return "FontDetailIntentData{" +
                "mResSetInfo=" + (getResSetInfo() != null ? getResSetInfo().toString() : "ResSetInfoBean{}") +
                ", mResWhere=" + (getResWhere() != null ? getResWhere().toString() : "ResWhereBean{}") +
                ", mResInfo=" + (getResInfo() != null ? getResInfo().toString() : "ResInfoBean{}") +
                ", mAodId=" + mAodId +
                ", mAodName='" + mAodName + '\'' +
                ", mResType=" + mResType +
                ", mFilePath='" + mFilePath + '\'' +
                '}';
    }
}
