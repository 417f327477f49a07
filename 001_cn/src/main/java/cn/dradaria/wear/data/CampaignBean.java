package cn.dradaria.wear.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/** A campaign (activity): its Id is the ActivityId that its requests and pages carry. */
public class CampaignBean implements Parcelable {

    private String bannerUrl;
    private int beginTime;
    private String content;
    private String description;
    private int endTime;
    private int id;
    private String link;
    private String name;
    private int status;
    private int type;
    private String webUrl;
    private String linkUrl;

    public int getActivityId() {
        return id;
    }

    public int getCampaignId() {
        return id;
    }

    public int getCampaignType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    /** The campaign's name (Name). */
    public String getTitle() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public int getEndTime() {
        return endTime;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getDescription() {
        return description;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return webUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setActivityId(int activityId) {
        this.id = activityId;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLink(String link) {
        this.link = link;
        this.linkUrl = link;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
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

    public static final Parcelable.Creator<CampaignBean> CREATOR = new Parcelable.Creator<CampaignBean>() {
        @Override
        public CampaignBean createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), CampaignBean.class);
        }

        @Override
        public CampaignBean[] newArray(int size) {
            return new CampaignBean[size];
        }
    };
}
