package cn.dradaria.wear.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class BeautyBean implements Parcelable {

    private String content;
    private String digest;
    private int id;
    private String picUrl;
    private int recommendDate;
    private String subTitle;
    private String title;
    private String iconUrl;
    private int apkId;

    public String getBigImageUrl() {
        return picUrl;
    }

    public String getContent() {
        return content;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getId() {
        return id;
    }

    public String getSummary() {
        return digest;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getRecommendDate() {
        return recommendDate;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setRecommendDate(int recommendDate) {
        this.recommendDate = recommendDate;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setApkId(int apkId) {
        this.apkId = apkId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The bean travels whole, as its JSON form. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Parcelable.Creator<BeautyBean> CREATOR = new Parcelable.Creator<BeautyBean>() {
        @Override
        public BeautyBean createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), BeautyBean.class);
        }

        @Override
        public BeautyBean[] newArray(int size) {
            return new BeautyBean[size];
        }
    };

}
