package cn.dradaria.wear.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.dradaria.wear.model.Icon;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionBean implements Parcelable {

    private DownloadUrl downloadUrlInfo;

    private String adIconUrl;
    private int antiyState;
    private String apkUrl;
    private String appName;
    private int baiduSafeState;
    private String brandShowName;
    private boolean collected;
    private String dbPackageName;
    private String deviceTypeList;
    private String downloadFileUrl;
    private long downloadNumber;
    private String downloadUrl;
    private String embedInfo;
    private String extra;
    private String fileMd5;
    private String fileRelativeUrl;
    private long fileSize;
    private int firstPublish;
    private int isAd;
    private int isSafe;
    private String itemName;
    private int itemSrc;
    private int jinshanState;
    private String language;
    private Luck luck;
    private int marketId;
    private String marketName;
    private int naturalAdFlag;
    private int needAddInfo2DownloadUrl;
    private int newVersionCode;
    private String newVersionName;
    private String packageName;
    private String parentType;
    private int payPrice;
    private int payType;
    private String permission;
    private long pushTime;
    private String[] screenshots;
    private String signature;
    private String[] smallScreenshots;
    private int softItemId;
    private String source;
    private int targetVersion;
    private String updateDescription;
    private int updateRate;
    private int versionCode;
    private String versionDescription;
    private String versionName;
    private String wap;
    private ActivityBean activity;
    private String adId;
    private int appId;
    private String appKey;
    private long appSize;
    private String checkSum;
    private int distributeFlag;
    private long downloadedSize;
    private String expansionBean;
    private int externalFlag;
    private String externalValue;
    private String fileOriginalUrl;
    private Icon icon;
    private int installedVersionCode;
    private String installedVersionName;
    private String md5;
    private String packageMd5;
    private int packageType;
    private int patchFlag;
    private long patchSize;
    private int position;
    private String property;
    private int selectedFlag;
    private int signatureType;
    private int softId;
    private String sourceInfo;
    private long totalSize;
    private String trackId;
    private String trackInfo;
    private String versionDesc;
    private int versionNumber;
    private boolean ad;
    private String adInfo;
    private int appType;
    private int channelType;
    private String developer;
    private int downloadCount;
    private String extraJson;
    private int installState;
    private int labelType;
    private int officialType;
    private int ratingCount;
    private String sourcePage;
    private String statExtras;
    private int appFlag;

    public ActivityBean getActivity() {
        return activity;
    }

    public String getAdId() {
        return adId;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppName() {
        return appName;
    }

    public long getAppSize() {
        return appSize;
    }

    public String getCheckSum() {
        return checkSum;
    }

    public int getDistributeFlag() {
        return distributeFlag;
    }

    /** The property JSON that the version's download reports carry: its property. */
    public String getDownloadProperty() {
        return property;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public String getEmbedInfo() {
        return embedInfo;
    }

    public Luck getExpansionBean() {
        return luck;
    }

    public int getExternalFlag() {
        return externalFlag;
    }

    public String getExternalValue() {
        return externalValue;
    }

    public String getExtra() {
        return extra;
    }

    public String getFileOriginalUrl() {
        return fileOriginalUrl;
    }

    public String getFileRelativeUrl() {
        return fileRelativeUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public Icon getIcon() {
        return icon;
    }

    /** The version's SoftItemId, also read as getVersionId / getSoftItemId. */
    public int getId() {
        return softItemId;
    }

    public Icon getImage() {
        return icon;
    }

    public int getInstalledVersionCode() {
        return installedVersionCode;
    }

    public String getInstalledVersionName() {
        return installedVersionName;
    }

    public String getMd5() {
        return md5;
    }

    public String getName() {
        return itemName;
    }

    public int getNaturalAdFlag() {
        return naturalAdFlag;
    }

    public String getPackageMd5() {
        return packageMd5;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPackageType() {
        return packageType;
    }

    public int getPatchFlag() {
        return patchFlag;
    }

    public long getPatchSize() {
        return patchSize;
    }

    public int getPosition() {
        return position;
    }

    public String getProperty() {
        return property;
    }

    public int getSelectedFlag() {
        return selectedFlag;
    }

    public String getSignature() {
        return signature;
    }

    public int getSignatureType() {
        return signatureType;
    }

    /** The package's size, as the parser sets it (FileSize). */
    public long getSize() {
        return fileSize;
    }

    public int getSoftId() {
        return softId;
    }

    public int getSoftItemId() {
        return softItemId;
    }

    public String getSource() {
        return source;
    }

    public String getSourceInfo() {
        return sourceInfo;
    }

    /** The source part of its download task's key (DownloadManager.getTask). */
    public String getTaskKey() {
        return source;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getTrackId() {
        return trackId;
    }

    public String getTrackInfo() {
        return trackInfo;
    }

    /** The partner tracker's key, as its other calls take it: the package name. */
    public String getTrackingId() {
        return packageName;
    }

    public String getUpdateDescription() {
        return updateDescription;
    }

    public int getUpdateRate() {
        return updateRate;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public int getVersionId() {
        return softItemId;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    public boolean isAd() {
        return ad;
    }

    public boolean isCollected() {
        return collected;
    }

    /** Puts one key into the extra JSON text. */
    public void putExtra(String key, Object value) {
        try {
            JSONObject json = TextUtils.isEmpty(extra) ? new JSONObject() : new JSONObject(extra);
            json.put(key, value);
            extra = json.toString();
        } catch (JSONException e) {
            // extra that is no JSON object stays as it is
        }
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdIconUrl(String adIconUrl) {
        this.adIconUrl = adIconUrl;
    }

    public void setAntiyState(int antiyState) {
        this.antiyState = antiyState;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setBaiduSafeState(int baiduSafeState) {
        this.baiduSafeState = baiduSafeState;
    }

    public void setBrandShowName(String brandShowName) {
        this.brandShowName = brandShowName;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public void setDbPackageName(String dbPackageName) {
        this.dbPackageName = dbPackageName;
    }

    public void setDeviceTypeList(String deviceTypeList) {
        this.deviceTypeList = deviceTypeList;
    }

    public void setDownloadFileUrl(String downloadFileUrl) {
        this.downloadFileUrl = downloadFileUrl;
    }

    public void setDownloadNumber(long downloadNumber) {
        this.downloadNumber = downloadNumber;
    }

    public void setEmbedInfo(String embedInfo) {
        this.embedInfo = embedInfo;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public void setFileRelativeUrl(String fileRelativeUrl) {
        this.fileRelativeUrl = fileRelativeUrl;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /** The version's package (FileUrl) is its apk url, as history rows and the update table keep it. */
    public void setFileUrl(String fileUrl) {
        this.apkUrl = fileUrl;
    }

    public void setFirstPublish(int firstPublish) {
        this.firstPublish = firstPublish;
    }

    public void setId(int id) {
        this.softItemId = id;
    }

    public void setInstalledVersionCode(int installedVersionCode) {
        this.installedVersionCode = installedVersionCode;
    }

    public void setInstalledVersionName(String installedVersionName) {
        this.installedVersionName = installedVersionName;
    }

    public void setIsAd(int isAd) {
        this.isAd = isAd;
    }

    public void setIsSafe(int isSafe) {
        this.isSafe = isSafe;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemSrc(int itemSrc) {
        this.itemSrc = itemSrc;
    }

    public void setJinshanState(int jinshanState) {
        this.jinshanState = jinshanState;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLuck(Luck luck) {
        this.luck = luck;
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public void setNaturalAdFlag(int naturalAdFlag) {
        this.naturalAdFlag = naturalAdFlag;
    }

    public void setNeedAddInfo2DownloadUrl(int needAddInfo2DownloadUrl) {
        this.needAddInfo2DownloadUrl = needAddInfo2DownloadUrl;
    }

    public void setNewVersionCode(int newVersionCode) {
        this.newVersionCode = newVersionCode;
    }

    public void setNewVersionName(String newVersionName) {
        this.newVersionName = newVersionName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setParentType(String parentType) {
        this.parentType = parentType;
    }

    public void setPayPrice(int payPrice) {
        this.payPrice = payPrice;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setPushTime(long pushTime) {
        this.pushTime = pushTime;
    }

    public void setScreenshots(String[] screenshots) {
        this.screenshots = screenshots;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSmallScreenshots(String[] smallScreenshots) {
        this.smallScreenshots = smallScreenshots;
    }

    public void setSoftItemId(int softItemId) {
        this.softItemId = softItemId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTargetVersion(int targetVersion) {
        this.targetVersion = targetVersion;
    }

    public void setUpdateDescription(String updateDescription) {
        this.updateDescription = updateDescription;
    }

    public void setUpdateRate(int updateRate) {
        this.updateRate = updateRate;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionDescription(String versionDescription) {
        this.versionDescription = versionDescription;
    }

    public void setVersionId(int versionId) {
        this.softItemId = versionId;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setWap(String wap) {
        this.wap = wap;
    }

    /** The item's statistics property (pageType...) as JSON; empty when it has none. */
    public JSONObject getAction() {
        try {
            return TextUtils.isEmpty(property) ? new JSONObject() : new JSONObject(property);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public String getAdInfo() {
        return adInfo;
    }

    public int getAppType() {
        return appType;
    }

    public int getChannelType() {
        return channelType;
    }

    /** The third scan state the detail page shows with the other two (BaiduSafeState). */
    public int getDefaultAction() {
        return baiduSafeState;
    }

    public String getDeveloper() {
        return developer;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public String getDownloadFileUrl() {
        return downloadFileUrl;
    }

    public String getExtraJson() {
        return extraJson;
    }

    public int getInstallState() {
        return installState;
    }

    public int getLabelType() {
        return labelType;
    }

    public int getOfficialType() {
        return officialType;
    }

    public String getPermissions() {
        return permission;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public String[] getScreenShots() {
        return screenshots;
    }

    public String[] getScreenShotsLittle() {
        return smallScreenshots;
    }

    public long getPushTime() {
        return pushTime;
    }

    public String getBrandShowName() {
        return brandShowName;
    }

    /** The overall safety state of the scans (IsSafe): 0 and 3 open the scan details. */
    public int getIsSafe() {
        return isSafe;
    }

    public int getAntiyState() {
        return antiyState;
    }

    public int getJinshanState() {
        return jinshanState;
    }

    public int getBaiduSafeState() {
        return baiduSafeState;
    }

    public String getSourcePage() {
        return sourcePage;
    }

    public String getStatExtras() {
        return statExtras;
    }

    public int getTargetVersion() {
        return targetVersion;
    }

    public void setActivity(ActivityBean activity) {
        this.activity = activity;
    }

    public void setAppFlag(int appFlag) {
        this.appFlag = appFlag;
    }

    /** The addresses of the version's package; the download starts from its url. */
    public void setDownloadUrl(DownloadUrl downloadUrl) {
        this.downloadUrlInfo = downloadUrl;
        this.downloadUrl = downloadUrl == null ? null : downloadUrl.getDownloadUrl();
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public void setProperty(String property) {
        this.property = property;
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

    public static final Parcelable.Creator<VersionBean> CREATOR = new Parcelable.Creator<VersionBean>() {
        @Override
        public VersionBean createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), VersionBean.class);
        }

        @Override
        public VersionBean[] newArray(int size) {
            return new VersionBean[size];
        }
    };

}
