/*
 * Bundles three statistics beans, covering the resource, the resource set and the position, so
 * they can pass through a Parcel and be flattened into a report map. The constructors accept the
 * beans directly, a DownloadBean to copy them from, or a Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order. toMap hands each bean to a BigDataReporter builder
 * that fills one shared HashMap.
 */
package cn.dradaria.thememanager.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.util.BigDataReporter;

import java.util.HashMap;
import java.util.Map;

public class StatisticsExtraData implements Parcelable {
    private ResInfoBean resInfo;
    private ResSetInfoBean resSetInfo;
    private ResWhereBean resWhere;

    public StatisticsExtraData() {
        // no-op
    }

    /**
     * Any input other than a DownloadBean, including null, leaves all three beans null.
     */
    public StatisticsExtraData(Object data) {
        if (data == null) {
            return;
        }
        if (data instanceof DownloadBean) {
            DownloadBean downloadBean = (DownloadBean) data;
            resInfo = downloadBean.getResInfoBean();
            resSetInfo = downloadBean.getResSetInfoBean();
            resWhere = downloadBean.getResWhereBean();
        }
    }

    public StatisticsExtraData(ResInfoBean resInfoBean, ResSetInfoBean resSetInfoBean, ResWhereBean resWhereBean) {
        this.resInfo = resInfoBean;
        this.resSetInfo = resSetInfoBean;
        this.resWhere = resWhereBean;
    }

    /**
     * Reads resInfo, resSetInfo and resWhere in that order to match writeToParcel; each bean is
     * written as a Serializable, so reordering either side breaks the casts.
     */
    public StatisticsExtraData(Parcel in) {
        setResInfo((ResInfoBean) in.readSerializable());
        setResSetInfo((ResSetInfoBean) in.readSerializable());
        setResWhere((ResWhereBean) in.readSerializable());
    }

    public ResInfoBean getResInfo() {
        return resInfo;
    }

    public void setResInfo(ResInfoBean resInfo) {
        this.resInfo = resInfo;
    }

    public void setResSetInfo(ResSetInfoBean resSetInfo) {
        this.resSetInfo = resSetInfo;
    }

    public void setResWhere(ResWhereBean resWhere) {
        this.resWhere = resWhere;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ResSetInfoBean getResSetInfo() {
        return resSetInfo;
    }

    public ResWhereBean getResWhere() {
        return resWhere;
    }

    /**
     * A null bean is printed as {} rather than null.
     */
    @Override
    public String toString() {
        return "StatisticsExtraData{" +
                "mResInfoBean=" + (resInfo == null ? "{}" : resInfo.toString()) +
                ", mResSetInfoBean=" + (resSetInfo == null ? "{}" : resSetInfo.toString()) +
                ", mResWhereBean=" + (resWhere == null ? "{}" : resWhere.toString()) +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.resInfo);
        dest.writeSerializable(this.resSetInfo);
        dest.writeSerializable(this.resWhere);
    }

    public static final Creator<StatisticsExtraData> CREATOR = new Creator<StatisticsExtraData>() {
        @Override
        public StatisticsExtraData createFromParcel(Parcel source) {
            return new StatisticsExtraData(source);
        }

        @Override
        public StatisticsExtraData[] newArray(int size) {
            return new StatisticsExtraData[size];
        }
    };

    /**
     * The builders run in the order resource, set, position on one map, so if two of them use the
     * same key, the later one wins.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        BigDataReporter.buildResMap(map, resInfo);
        BigDataReporter.buildResSetMap(map, resSetInfo);
        BigDataReporter.buildPositionMap(map, resWhere);
        return map;
    }
}
