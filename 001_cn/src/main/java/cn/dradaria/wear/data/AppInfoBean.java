package cn.dradaria.wear.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import cn.dradaria.thememanager.model.data.CornerType;

import com.google.gson.Gson;

public class AppInfoBean implements Parcelable {

    private AppAdItem adItem;
    private int appFlag;
    private int awardFlag;
    private String colorAdUrl;
    private String description;
    private long downloadNumber;
    private boolean exposed;
    private String flagUrl;
    private int giftCount;
    private String name;
    private int official;
    private String oneWord;
    private String oneWordImageUrl;
    private String packageName;
    private String property;
    private float realStars;
    private int resType;
    private SoftAdItem softAdItem;
    private String softColor;
    private int softId;
    private int stars;
    private String summary;
    private VersionBean versionBean;
    private String versionSummary;
    private String warning;
    private String warningIconUrl;
    private String advIconUrl;
    private String advInfo;
    private int appType;
    private transient CornerType cornerType;
    private String date;
    private String extendedHtmlText;
    private String extendedIconUrl;
    private String extendedText;
    private String extraProperty;
    private transient Bundle extras;
    private String nbText;
    private String properties;
    private String rankTag;
    private String resource;
    private int sourceType;
    private String statProperties;
    private int status;
    private long updateTime;
    private int vipFlag;
    private boolean beauty;
    private VersionBean extraInfo;

    public AppAdItem getAdInfo() {
        return adItem;
    }

    public String getAdvIconUrl() {
        return advIconUrl;
    }

    public String getAdvInfo() {
        return advInfo;
    }

    public VersionBean getApkInfo() {
        return versionBean;
    }

    public VersionBean getAppBean() {
        return versionBean;
    }

    public VersionBean getAppDetail() {
        return versionBean;
    }

    public int getAppFlag() {
        return appFlag;
    }

    public int getAppId() {
        return softId;
    }

    public String getAppName() {
        return name;
    }

    public String getAppPackage() {
        return packageName;
    }

    public String getAppSize() {
        return String.valueOf(getSize());
    }

    public float getAppStar() {
        return realStars;
    }

    public int getAppType() {
        return appType;
    }

    public CornerType getCornerType() {
        return cornerType;
    }

    public String getDate() {
        return date;
    }

    public VersionBean getDetail() {
        return versionBean;
    }

    public String getDownloadCount() {
        return String.valueOf(downloadNumber);
    }

    public String getDownloadCountText() {
        return String.valueOf(downloadNumber);
    }

    public long getDownloadNum() {
        return downloadNumber;
    }

    public String getDownloadNumber() {
        return String.valueOf(downloadNumber);
    }

    public String getDownloadText() {
        return String.valueOf(downloadNumber);
    }

    public long getDownloadTimes() {
        return downloadNumber;
    }

    /** The long introduction of the detail page (Description). */
    public String getDescription() {
        return description;
    }

    /** The detail page's ad background colour (SoftColor), under the name its source reads. */
    public String getDownloadUrl() {
        return softColor;
    }

    public String getExtendedHtmlText() {
        return extendedHtmlText;
    }

    public String getExtendedIconUrl() {
        return extendedIconUrl;
    }

    public String getExtendedText() {
        return extendedText;
    }

    public VersionBean getExtraInfo() {
        return versionBean == null ? (versionBean = new VersionBean()) : versionBean;
    }

    public String getExtraProperty() {
        return extraProperty;
    }

    public Bundle getExtras() {
        return extras == null ? (extras = new Bundle()) : extras;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public String getIconUrl() {
        return versionBean == null || versionBean.getIcon() == null ? "" : versionBean.getIcon().getUrl();
    }

    public int getId() {
        return softId;
    }

    public String getIntro() {
        return summary;
    }

    public String getName() {
        return name;
    }

    public String getNbText() {
        return nbText;
    }

    public VersionBean getNewestVersionBean() {
        return versionBean;
    }

    /** The editor's one-line comment (OneWord) and its icon (OneWordImageUrl). */
    public String getOneWord() {
        return oneWord;
    }

    public String getOneWordImageUrl() {
        return oneWordImageUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProperties() {
        return properties;
    }

    public String getRankTag() {
        return rankTag;
    }

    public float getRating() {
        return realStars;
    }

    public String getResource() {
        return resource;
    }

    public int getResourceId() {
        return softId;
    }

    public String getResourceName() {
        return name;
    }

    public long getSize() {
        return versionBean == null ? 0 : versionBean.getFileSize();
    }

    public String getSizeText() {
        return cn.dradaria.wear.utils.CommonUtils.formatSize(getSize());
    }

    public int getSoftId() {
        return softId;
    }

    public VersionBean getSoftInfo() {
        return versionBean;
    }

    public VersionBean getSoftItem() {
        return versionBean;
    }

    public String getSource() {
        return versionBean == null ? null : versionBean.getSource();
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getStatProperties() {
        return statProperties;
    }

    public int getStatus() {
        return status;
    }

    public String getSummary() {
        return summary;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public VersionBean getVersion() {
        return versionBean;
    }

    public VersionBean getVersionBean() {
        return versionBean;
    }

    public int getVersionId() {
        return versionBean == null ? 0 : versionBean.getVersionId();
    }

    public VersionBean getVersionInfo() {
        return versionBean;
    }

    public String getVersionName() {
        return versionBean == null ? null : versionBean.getVersionName();
    }

    public String getVersionSummary() {
        return versionSummary;
    }

    public int getVipFlag() {
        return vipFlag;
    }

    public String getWarning() {
        return warning;
    }

    public String getWarningIconUrl() {
        return warningIconUrl;
    }

    public boolean hasBeauty() {
        return beauty;
    }

    public boolean isExposed() {
        return exposed;
    }

    public void setCornerType(CornerType cornerType) {
        this.cornerType = cornerType;
    }

    public void setAdItem(AppAdItem adItem) {
        this.adItem = adItem;
    }

    public void setAppAdItem(AppAdItem appAdItem) {
        this.adItem = appAdItem;
    }

    public void setAppFlag(int appFlag) {
        this.appFlag = appFlag;
    }

    public void setAppId(int appId) {
        this.softId = appId;
    }

    public void setAppName(String appName) {
        this.name = appName;
    }

    public void setAwardFlag(int awardFlag) {
        this.awardFlag = awardFlag;
    }

    public void setColorAdUrl(String colorAdUrl) {
        this.colorAdUrl = colorAdUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadNum(long downloadNum) {
        this.downloadNumber = downloadNum;
    }

    public void setDownloadNumber(long downloadNumber) {
        this.downloadNumber = downloadNumber;
    }

    public void setDownloadTimes(long downloadTimes) {
        this.downloadNumber = downloadTimes;
    }

    public void setExposed(boolean exposed) {
        this.exposed = exposed;
    }

    public void setFlagUrl(String flagUrl) {
        this.flagUrl = flagUrl;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOfficial(int official) {
        this.official = official;
    }

    public void setOneWord(String oneWord) {
        this.oneWord = oneWord;
    }

    public void setOneWordImageUrl(String oneWordImageUrl) {
        this.oneWordImageUrl = oneWordImageUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setRealStars(float realStars) {
        this.realStars = realStars;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public void setSoftAdItem(SoftAdItem softAdItem) {
        this.softAdItem = softAdItem;
    }

    public void setSoftColor(String softColor) {
        this.softColor = softColor;
    }

    public void setSoftId(int softId) {
        this.softId = softId;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setVersion(VersionBean version) {
        this.versionBean = version;
    }

    public void setVersionBean(VersionBean versionBean) {
        this.versionBean = versionBean;
        // A version as the parser reads it (SoftItem) has no PackageName or app name: they are its
        // soft's, as the download table's rows give both to app and version.
        if (versionBean != null && versionBean.getPackageName() == null) {
            versionBean.setPackageName(packageName);
        }
        if (versionBean != null && versionBean.getAppName() == null) {
            versionBean.setAppName(name);
        }
    }

    public void setVersionSummary(String versionSummary) {
        this.versionSummary = versionSummary;
    }

    public void setWarning(String warning) {
        this.warning = warning;
    }

    public void setWarningIconUrl(String warningIconUrl) {
        this.warningIconUrl = warningIconUrl;
    }

    public void setExtraInfo(VersionBean extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setExtraProperty(String extraProperty) {
        this.extraProperty = extraProperty;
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

    public static final Parcelable.Creator<AppInfoBean> CREATOR = new Parcelable.Creator<AppInfoBean>() {
        @Override
        public AppInfoBean createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), AppInfoBean.class);
        }

        @Override
        public AppInfoBean[] newArray(int size) {
            return new AppInfoBean[size];
        }
    };

}
