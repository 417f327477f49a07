/*
 * Holds the state of one downloadable resource: server ids, download URL, local save and store
 * paths, sizes, prices, purchase and pay flags, source information, display options and AOD
 * settings. It also carries the statistics beans inherited from ResSortableBean. It is passed
 * between components as a Parcelable: writeToParcel and readFromParcel walk the same fields in the
 * same order and with the same types, ending with the three serializable beans. equals identifies
 * a download by its file MD5 and can also match a LocalTheme or LocalFont with that MD5, while
 * hashCode is taken from netId. initResInfoBean, toStatisticsMap and putResSetInfoAndResInfo2Map
 * fill the statistics data from these fields.
 */
package cn.dradaria.thememanager.download.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dradaria.thememanager.model.data.LocalFont;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.ResInfoBean;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.ResSortableBean;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.model.data.StatisticsExtraData;

import java.util.Map;

/**
 * download bean;
 *
 */
public class DownloadBean extends ResSortableBean implements Parcelable {

	/**
	 * Resource kind, default 0. initResInfoBean reports it as type + 1 and picks the resource id
	 * by it.
	 */
	private int type = 0;
	private long netId;
	private String fileUrl;
	private int status;
	private String suffix;
	private String price;
	private String thumbnail;
	private String fileName;

	private String saveName;
	private String savePath;
	/**
	 * Sizes are floats. A consumer that converts them to long drops the fraction, so 1536.7
	 * becomes 1536.
	 */
	private float fileSize;
	private float downloadedSize;

	private String storeFilePath;
	private String iconUrl;
	private String iconUrlBg;
	private String iconUrlBig;
	private int showBg;
	private String title;
	/**
	 * Never parceled. It only appears in toString.
	 */
	private Object downloadInfo;
	private long netItemId;
	private String fileMd5;
	private long addedTime;
	private int allowMobileDownload = 0;
	/**
	 * An int flag. isUpdateDownload is true only for exactly 1, so a value of 2 reads as false.
	 */
	private int updateDownload = 0;
	private int payType;
	/**
	 * Default 0. The download success handler passes it into the import as the resource type and
	 * checks it for 1 before looking up auth data.
	 */
	private int alreadyPurchase = 0;

	private int fromType;

	private String fromTypeText;

	/**
	 * An int flag. isLottery is true only when it equals 1.
	 */
	private int lottery;

	/**
	 * Added under the key "taskId" to both statistics maps this class builds, but not written to a
	 * parcel.
	 */
	private int taskId;

	private boolean selected;
	private String salePrice;
	private float hue;
	private int aodType;

    private int aodStyle;

	private int aodTimeSetting;

	/** Last reported download speed; not stored or parceled. */
	private float speed;

    /**
     * Fields read in the same order as writeToParcel writes them. taskId, selected, salePrice and
     * downloadInfo are not parceled, so a copy built from a parcel has 0, false, null and null for them.
     */
    public DownloadBean() {
	}

	/**
	 * Used by CREATOR. All state comes from readFromParcel, so field initializers such as type = 0
	 * are overwritten by the parcel values.
	 */
	protected DownloadBean(Parcel in) {
		this.readFromParcel(in);
	}

	/**
	 * Reordering or retyping any read here shifts every later field, so it must change together
	 * with writeToParcel. The last three reads cast the serializable values to the inherited bean
	 * types.
	 */
	private void readFromParcel(Parcel source) {
		setNetId(source.readLong());
		setType(source.readInt());
		setFileUrl(source.readString());
		setStatus(source.readInt());
		setSuffix(source.readString());
		setPrice(source.readString());
		setThumbnail(source.readString());
		setSaveName(source.readString());
		setSavePath(source.readString());
		setFileSize(source.readFloat());
		setDownloadedSize(source.readFloat());
		setStoreFilePath(source.readString());
		setIconUrl(source.readString());
		setIconUrlBg(source.readString());
		setIconUrlBig(source.readString());
		setShowBg(source.readInt());
		setTitle(source.readString());
		setFileName(source.readString());
		setNetItemId(source.readLong());
		setFileMd5(source.readString());
		setAddedTime(source.readLong());
		setAllowMobileDownload(source.readInt());
		setUpdateDownload(source.readInt());
		setPayType(source.readInt());
		setAlreadyPurchase(source.readInt());
		setFromType(source.readInt());
		setFromTypeText(source.readString());

		setLottery(source.readInt());
		setHue(source.readFloat());

		setAodType(source.readInt());
		setAodStyle(source.readInt());
		setAodTimeSetting(source.readInt());
		setResInfoBean((ResInfoBean) source.readSerializable());
		setResSetInfoBean((ResSetInfoBean) source.readSerializable());
		setResWhereBean((ResWhereBean) source.readSerializable());
	}

	public int getFromType() {
		return fromType;
	}

	public String getFromTypeText() {
		return fromTypeText;
	}

	public boolean isLottery() {
		return lottery == 1;
	}

	public int getLottery() {
		return lottery;
	}

	public int getTaskId() {
		return taskId;
	}

	public boolean isSelected() {
		return selected;
	}

	public int getAodType() {
		return aodType;
	}

    public int getAodStyle() {
        return aodStyle;
    }

	public int getAodTimeSetting() {
		return aodTimeSetting;
	}

	public float getHue() {
		return hue;
	}

	/**
	 * Overwrites this bean's inherited ResInfo, ResSetInfo and ResWhere beans with those of
	 * extraData before building the map, so calling it changes this object. extraData must not be
	 * null. The result is extraData's own map with taskId added.
	 */
	public Map<String, Object> toStatisticsMap(StatisticsExtraData extraData) {
		setResInfoBean(extraData.getResInfo());
		setResSetInfoBean(extraData.getResSetInfo());
		setResWhereBean(extraData.getResWhere());

		Map<String, Object> map = extraData.toMap();
		map.put("taskId", taskId);

		return map;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setHue(float hue) {
		this.hue = hue;
	}

	public void setAlreadyPurchase(int alreadyPurchase) {
		this.alreadyPurchase = alreadyPurchase;
	}

	public void setNetItemId(long netItemId) {
		this.netItemId = netItemId;
	}

	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getAlreadyPurchase() {
		return alreadyPurchase;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setDownloadedSize(float downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public void setAllowMobileDownload(int allowMobileDownload) {
		this.allowMobileDownload = allowMobileDownload;
	}

	public void setNetId(long netId) {
		this.netId = netId;
	}

	public int getAllowMobileDownload() {
		return allowMobileDownload;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setFileSize(float fileSize) {
		this.fileSize = fileSize;
	}

	public void setShowBg(int showBg) {
		this.showBg = showBg;
	}

	public void setAddedTime(long addedTime) {
		this.addedTime = addedTime;
	}

	public long getNetItemId() {
		return netItemId;
	}

	public void setIconUrlBig(String iconUrlBig) {
		this.iconUrlBig = iconUrlBig;
	}

	public void setUpdateDownload(int updateDownload) {
		this.updateDownload = updateDownload;
	}

	/**
	 * Returns 0 because nothing written to the parcel is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public String getFileMd5() {
		return fileMd5;
	}

	public void setIconUrlBg(String iconUrlBg) {
		this.iconUrlBg = iconUrlBg;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public boolean equals(Object o) {
		if (null == fileMd5) {
			return false;
		}
		if (o instanceof DownloadBean) {
			DownloadBean downloadBean = (DownloadBean) o;
			return fileMd5.equals(downloadBean.getFileMd5());
		} else if (o instanceof LocalTheme) {
			LocalTheme localTheme = (LocalTheme) o;
			return fileMd5.equals(localTheme.getFileMD5());
		} else if (o instanceof LocalFont) {
			LocalFont localFont = (LocalFont) o;
			return fileMd5.equals(localFont.getFileMD5());
		} else {
			return false;
		}
	}

	public String getFileName() {
		return fileName;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIconUrlBig() {
		return iconUrlBig;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public void setStoreFilePath(String storeFilePath) {
		this.storeFilePath = storeFilePath;
	}

	public String getIconUrlBg() {
		return iconUrlBg;
	}

	public void setFromType(int fromType) {
		this.fromType = fromType;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}

	/** The trial flag is the selected flag, which ThemeDetailPresenter sets and reads as trialed. */
	public void setTrialed(boolean trialed) {
		this.selected = trialed;
	}

	/**
	 * Narrows netId to int, so the high bits are discarded: a netId of 4294967297 hashes to 1.
	 */
	@Override
	public int hashCode() {
		return (int) netId;
	}

	public int getShowBg() {
		return showBg;
	}

	public void setLottery(int lottery) {
		this.lottery = lottery;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	@Override
	public void initResInfoBean() {
		getResInfoBean().setResType(type + 1);
		getResInfoBean().setResName(fileName);
		if (type == 1) {
			getResInfoBean().setResId(fileMd5);
		} else {
			getResInfoBean().setResId(String.valueOf(netId));
			if (type != 3) {
				getResInfoBean().setResVersionId((int) netItemId);
			}
		}
	}

	public String getTitle() {
		return title;
	}

	public void setSaveName(String saveName) {
		this.saveName = saveName;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	/**
	 * Unlike the other setters, the three AOD setters return this so they can be chained.
	 */
	public DownloadBean setAodType(int aodType) {
		this.aodType = aodType;
		return this;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public int getUpdateDownload() {
		return updateDownload;
	}

	public DownloadBean setAodStyle(int aodStyle) {
		this.aodStyle = aodStyle;
		return this;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getStoreFilePath() {
		return storeFilePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public DownloadBean setAodTimeSetting(int aodTimeSetting) {
		this.aodTimeSetting = aodTimeSetting;
		return this;
	}

	public boolean isUpdateDownload() {
		return updateDownload == 1;
	}

	public long getNetId() {
		return netId;
	}

	public void setFromTypeText(String text) {
		this.fromTypeText = text;
	}

	public int getType() {
		return type;
	}

	public String getPrice() {
		return price;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getSaveName() {
		return saveName;
	}

	public float getDownloadedSize() {
		return downloadedSize;
	}

	public int getStatus() {
		return status;
	}

	public String getSuffix() {
		return suffix;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public float getFileSize() {
		return fileSize;
	}

	public long getAddedTime() {
		return addedTime;
	}

	/**
	 * Builds instances through the protected parcel constructor and makes arrays of the requested
	 * size for Parcelable arrays.
	 */
	public static final Parcelable.Creator<DownloadBean> CREATOR = new Parcelable.Creator<DownloadBean>() {
		@Override
		public DownloadBean createFromParcel(Parcel source) {
			return new DownloadBean(source);
		}

		@Override
		public DownloadBean[] newArray(int size) {
			return new DownloadBean[size];
		}
	};

	public int getPayType() {
		return payType;
	}

	@Override
	public Map<String, Object> putResSetInfoAndResInfo2Map() {
		Map<String, Object> map = super.putResSetInfoAndResInfo2Map();
		map.put("taskId", taskId);
		return map;
	}

	@Override
	public String toString() {
		return "DownloadBean{" + "mNetId=" + netId + ", mType=" + type + ", mFileUrl='" + fileUrl + '\'' + ", mStatus=" + status + ", mSuffix='" + suffix + '\''
				+ ", mPrice='" + price + '\'' + ", mFileName='" + fileName + '\'' + ", mSaveName='" + saveName + '\'' + ", mSavePath='" + savePath + '\''
				+ ", mFileSize=" + fileSize + ", mDownloadedSize=" + downloadedSize + ", mStoreFilePath='" + storeFilePath + '\'' + ", mIconUrl='" + iconUrl
				+ '\'' + ", mIconUrlBg='" + iconUrlBg + '\'' + ", mIconUrlBig='" + iconUrlBig + '\'' + ", mIsShowBg='" + showBg + '\'' + ", mTitle='" + title
				+ '\'' + ", mDownloadInfo=" + downloadInfo + ", mNetItemId=" + netItemId + ", mFileMD5='" + fileMd5 + '\'' + ", mAddedTime=" + addedTime
				+ ", mAllowMobileDownload=" + allowMobileDownload + ", mIsUpdateDownload=" + updateDownload + ", mPayType=" + payType + ", mAlreadyPurchase="
				+ alreadyPurchase + ", mFromType=" + fromType + ", mFromTypeText='" + fromTypeText + '\'' + ", mIsLottery=" + lottery + ", mTaskId=" + taskId
				+ ", hue=" + hue + ", aodType=" + aodType + ", aodStyle=" + aodStyle + ", aodTimeSetting=" + aodTimeSetting + ", ResInfoBean="
				+ getResInfoBean().toString() + ", ResSetInfoBean=" + getResSetInfoBean().toString() + ", ResWhereBean=" + getResWhereBean().toString() + '}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(netId);
		dest.writeInt(type);
		dest.writeString(fileUrl);
		dest.writeInt(status);
		dest.writeString(suffix);
		dest.writeString(price);
		dest.writeString(thumbnail);
		dest.writeString(saveName);
		dest.writeString(savePath);
		dest.writeFloat(fileSize);
		dest.writeFloat(downloadedSize);
		dest.writeString(storeFilePath);
		dest.writeString(iconUrl);
		dest.writeString(iconUrlBg);
		dest.writeString(iconUrlBig);
		dest.writeInt(showBg);
		dest.writeString(title);
		dest.writeString(fileName);
		dest.writeLong(netItemId);
		dest.writeString(fileMd5);
		dest.writeLong(addedTime);
		dest.writeInt(allowMobileDownload);
		dest.writeInt(updateDownload);
		dest.writeInt(payType);
		dest.writeInt(alreadyPurchase);
		dest.writeInt(fromType);
		dest.writeString(fromTypeText);
		dest.writeInt(lottery);
		dest.writeFloat(hue);
		dest.writeInt(aodType);
		dest.writeInt(aodStyle);
		dest.writeInt(aodTimeSetting);
		dest.writeSerializable(getResInfoBean());
		dest.writeSerializable(getResSetInfoBean());
		dest.writeSerializable(getResWhereBean());
	}
}
