/*
 * Describes one font resource on the device: prices, ids, paths, MD5 values, size, type and
 * description. Two static queries report the font in use. Each hands a listener to
 * LocalFileManager and posts the outcome on the EventBus under pageTag. Identity rests on
 * mFileMD5, which equals compares with another LocalFont or a DownloadBean's file MD5 and which
 * hashCode also uses. initResInfoBean copies id, Chinese title, FONT type and item id into the
 * inherited resource info bean.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.model.business.localfile.LocalFileManager;
import cn.dradaria.thememanager.model.business.localfile.LocalFileManager.UsingFontListener;
import cn.dradaria.thememanager.model.business.localfile.LocalFileManager.WebUsingListener;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.Serializable;

import org.simple.eventbus.EventBus;

public class LocalFont extends ResSortableBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TAG = "LocalFont";
	/**
	 * Values meant for mFontType; setFontType itself accepts any int.
	 */
	public static final int FONT_TYPE_DEFAULT = 1;
	public static final int FONT_TYPE_PREDEFINED = 2;
	public static final int FONT_TYPE_OTHER = 3;

	private String mSalePrice;
	private String mPrice;
	private int mPriority;
	private int mPayType;
	private float mHue;
	private FontDescriptionXml mFontDescriptionXML;
	private int mFontId;
	private int mFontItemId;
	private String mFontInfosPath;
	private String mFontResMD5;
	private long mFontSize;
	private String mLocalId;
	private int mFontType;
	private long mImportTime;
	/**
	 * Key for equals and hashCode; while it is null or empty this font equals no object.
	 */
	private String mFileMD5;


	/**
	 * 异步查询当前使用的字体标识
	 *
	 * @param pageTag 事件发送的标签
	 */
	public static void getLocalUsingFont(final String pageTag) {
	    ThemeLog.debug(TAG, "getLocalUsingFont");
		UsingFontListener callback = new UsingFontListener() {

			@Override
			public void onError() {
                ThemeLog.infoAlways(TAG, "onGetUsingFontFlagError");
				// The listener's onError carries no detail, so subscribers only ever get
				// UNKNOWN_ERROR from this query.
				EventBus.getDefault().post(ResultCode.UNKNOWN_ERROR, pageTag);
			}

			@Override
			public void onFlagLoaded(String uniqueFlag) {
                ThemeLog.infoAlways(TAG, "onGetUsingFontFlagComplete " + " " +
                        "uniqueFlag: " + uniqueFlag);
				// The payload is the flag String itself, not a LocalFont.
				EventBus.getDefault().post(uniqueFlag, pageTag);
			}
		};
		LocalFileManager.getInstance().getCurrentUsingFont(callback);
	}

    /**
     * 异步查询当前使用的字体id
     *
     * @param pageTag 事件发送的标签
     */
    public static void getWebUsingFont(final String pageTag) {
        ThemeLog.debug(TAG, "getWebUsingFont");
        WebUsingListener callback = new WebUsingListener() {

            @Override
            public void onThemeId(int fontId) {
                ThemeLog.debug(TAG, "onGetUsingIdComplete " +
                        "fontId: " + fontId);
                // The int id is boxed for the event, so subscribers receive an Integer, e.g. 12
                // arrives as Integer 12.
                EventBus.getDefault().post(fontId, pageTag);
            }

            @Override
            public void onError(int errorCode) {
                ThemeLog.infoAlways(TAG, "onGetUsingIdError" + " " +
                        "errorCode: " + errorCode);
                // The error code only reaches the log; subscribers get UNKNOWN_ERROR whatever its
                // value.
                EventBus.getDefault().post(ResultCode.UNKNOWN_ERROR, pageTag);
            }
        };
        LocalFileManager.getInstance().getWebUsingFont(callback);
    }

	@Override
	public boolean equals(Object object) {
		if (object instanceof LocalFont) {
			// A null or empty MD5 makes equals return false for any argument, so two fonts without
			// an MD5 never match.
			if (TextUtils.isEmpty(mFileMD5)) {
				return false;
			}
			LocalFont that = (LocalFont) object;
			return this.mFileMD5.equals(that.getFileMD5());
		}else if(object instanceof DownloadBean){
			if (TextUtils.isEmpty(mFileMD5)) {
				return false;
			}
			// A DownloadBean is compared by its getFileMd5 value, under the same empty-MD5 rule.
			DownloadBean that = (DownloadBean) object;
			return this.mFileMD5.equals(that.getFileMd5());
		}
		// Any other type, including null, is unequal.
		return false;
	}

	public FontDescriptionXml getDescriptionXML() {
		return mFontDescriptionXML;
	}

	public String getFileMD5() {
		return mFileMD5;
	}

	public int getFontId() {
		return mFontId;
	}

	public String getFontInfosPath() {
		return mFontInfosPath;
	}

	public int getFontItemId() {
		return mFontItemId;
	}

	public String getFontResMD5() {
		return mFontResMD5;
	}

	public long getFontSize() {
		return mFontSize;
	}

	public int getFontType() {
		return mFontType;
	}

	public float getHue() {
		return mHue;
	}

	public String getIdetifyTag(){
		// With no description there is no flag, so an empty string is returned rather than null.
		if(mFontDescriptionXML == null){
			return "";
		}
		return mFontDescriptionXML.getFontUniqueFlag();
	}

	public long getImportTime() {
		return mImportTime;
	}

	public String getLocalId() {
		return mLocalId;
	}

	public int getPayType() {
		return mPayType;
	}

	public String getPrice() {
		return mPrice;
	}

	public int getPriority() {
		return mPriority;
	}

	public String getSalePrice() {
		return mSalePrice;
	}

	/**
	 * The hash comes from the file MD5, matching equals; a null MD5 hashes to 0.
	 */
	@Override
	public int hashCode() {
		return mFileMD5 != null ? mFileMD5.hashCode() : 0;
	}

	@Override
	public void initResInfoBean() {
		// Concatenation turns the int id into a string, e.g. 42 becomes "42".
		getResInfoBean().setResId(mFontId + "");
		// Needs a description to be set; with none, getDescriptionXML() returns null and this call
		// throws NullPointerException.
		getResInfoBean().setResName(getDescriptionXML().getTitleCn());
		getResInfoBean().setResType(ThemeDataTypes.ResourceType.FONT.getType());
		getResInfoBean().setResVersionId(getFontItemId());
	}

	public void setDescriptionXML(FontDescriptionXml mFontDescriptionXML) {
		this.mFontDescriptionXML = mFontDescriptionXML;
	}

	public void setFileMD5(String fileMD5) {
		this.mFileMD5 = fileMD5;
	}

	public void setFontId(int fontId) {
		this.mFontId = fontId;
	}

	public void setFontInfosPath(String fontInfosPath) {
		this.mFontInfosPath = fontInfosPath;
	}

	public void setFontItemId(int  fontItemId) {
		this.mFontItemId = fontItemId;
	}

	public void setFontResMD5(String fontResMD5) {
		this.mFontResMD5 = fontResMD5;
	}

	public void setFontSize(long fontSize) {
		this.mFontSize = fontSize;
	}

	public void setFontType(int fontType) {
		this.mFontType = fontType;
	}

	public void setHue(float hue) {
		this.mHue = hue;
	}

	public void setLocalId(String localId) {
		this.mLocalId = localId;
	}

	public void setPayType(int payType) {
		this.mPayType = payType;
	}

	public void setPrice(String price) {
		this.mPrice = price;
	}

	public void setPriority(int priority) {
		this.mPriority = priority;
	}

	public void setSalePrice(String salePrice) {
		this.mSalePrice = salePrice;
	}

	public void setmImportTime(long mImportTime) {
		this.mImportTime = mImportTime;
	}
}
