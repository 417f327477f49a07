/*
 * Holds the record of one locally stored theme: file MD5, ids, type, import time, pay and
 * authorization state, description, font path and display hue. Identity rests only on the file
 * MD5, which equals and hashCode both use. The two static helpers ask LocalFileManager for the
 * theme in use and return the answer asynchronously, posting it on the simple EventBus under the
 * caller's tag. initResInfoBean copies the theme id, the Chinese title, the THEME resource type
 * and the item id into the inherited resource info bean.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.model.business.localfile.LocalFileManager;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.ResultCode;

import java.io.Serializable;

public class LocalTheme extends ResSortableBean implements Serializable {

    private static final String TAG = "LocalTheme";

    public static final int THEME_TYPE_DEFAULT = 1; // 默认主题
    public static final int THEME_TYPE_PREDEFINED = 2; // 预置主题
    public static final int THEME_TYPE_OTHER = 3; // 其他主题
    public static final int THEME_TYPE_MIX = 4; //混搭
    /**
     * Fixed so that serialized instances stay readable by builds of this class as long as the id
     * is not changed.
     */
    private static final long serialVersionUID = 6950899077346956315L;
    private  String mModuleTypes;
    private  String mLocalId;
    private int mThemeType;
    private  String mThemeInfosPath;
    private int mThemeId;
    private int mThemeItemId;
    private  String mFileMD5;
    private long mThemeSize;
    private long mImportTime;
    private ThemeDescription themeDescriptionXML;
    private int mPriority;
    private int mPayType;
    private  String mKey;
    private  String mIv;
    private  String mPrice;
    private  String mSalePrice;
    private int mAuthStatus;
    private  String mFontPath;
    private int mAlreadyPurchase;
    private boolean mIsTrialed;
    private float mHue;

    /**
     * 获取本地正在使用的主题唯一标识
     *
     * @param tag handle event
     */
    public static void getLocalUsingTheme(final String tag) {
        ThemeLog.debug(TAG, "getLocalUsingTheme");
        // The result arrives later through this listener. Subscribers of tag get a String flag on
        // success or ResultCode.UNKNOWN_ERROR on failure, so they must tell the two apart by type.
        LocalFileManager.UsingThemeListener listener = new LocalFileManager.UsingThemeListener() {
            @Override
            public void onFlagLoaded(String uniqueFlag) {
                ThemeLog.debug(TAG, "onGetUsingThemeFlagComplete uniqueFlag: " + uniqueFlag);
                org.simple.eventbus.EventBus.getDefault().post(uniqueFlag, tag);
            }

            @Override
            public void onError() {
                ThemeLog.infoAlways(TAG, "onGetUsingThemeFlagError");
                org.simple.eventbus.EventBus.getDefault().post(ResultCode.UNKNOWN_ERROR,
                        tag);
            }
        };
        LocalFileManager.getInstance().getCurrentUsingTheme(listener);
    }

    /**
     * 获取nubia系统当前使用主题的id
     *
     * @param tag handle event
     */
    public static void getWebUsingTheme(final String tag) {
        // Works like getLocalUsingTheme, but success posts the theme id as an Integer. Every
        // failure posts ResultCode.UNKNOWN_ERROR whatever errorCode was; errorCode is only logged.
        ThemeLog.debug(TAG, "getWebUsingTheme");
        LocalFileManager.WebUsingListener listener = new LocalFileManager.WebUsingListener() {

            @Override
            public void onThemeId(int themeId) {
                ThemeLog.debug(TAG, "onGetUsingIdComplete themeId: " + themeId);
                org.simple.eventbus.EventBus.getDefault().post(themeId, tag);
            }

            @Override
            public void onError(int errorCode) {
                ThemeLog.infoAlways(TAG, "getWebUsingTheme errorCode: " + errorCode);
                org.simple.eventbus.EventBus.getDefault().post(ResultCode.UNKNOWN_ERROR,
                        tag);
            }
        };
        LocalFileManager.getInstance().getWebUsingTheme(listener);
    }

    /**
     * Equality uses the file MD5 alone, so two records with MD5 "abc" are equal even if their ids
     * or paths differ. A DownloadBean also matches when its getFileMd5() gives the same text. A
     * null or empty MD5 makes the result false for every argument, even the same object.
     */
    @Override
    public boolean equals(Object o) {
        boolean eq = false;
        if (o instanceof LocalTheme) {
            if (TextUtils.isEmpty(this.mFileMD5)) {
                eq = false;
            } else {
                LocalTheme theme = (LocalTheme) o;
                eq = this.mFileMD5.equals(theme.getFileMD5());
            }
        } else if (o instanceof DownloadBean) {
            if (TextUtils.isEmpty(this.mFileMD5)) {
                eq = false;
            } else {
                DownloadBean theme = (DownloadBean) o;
                eq = this.mFileMD5.equals(theme.getFileMd5());
            }
        }
        return eq;
    }

    @Override
    public int hashCode() {
        // Hash comes from the file MD5, matching equals; a null MD5 hashes to 0.
        return this.mFileMD5 != null ? this.mFileMD5.hashCode() : 0;
    }

    public int getAlreadyPurchase() {
        return mAlreadyPurchase;
    }

    public int getAuthStatus() {
        return mAuthStatus;
    }

    /**
     * Never returns null: with no description set it returns a new empty ThemeDescription, so
     * callers such as initResInfoBean can read its fields directly. That fresh object is not
     * stored, so changes made to it are lost.
     */
    public ThemeDescription getDescriptionXML() {
        return themeDescriptionXML != null ? themeDescriptionXML
                : new ThemeDescription();
    }

    public String getFileMD5() {
        return mFileMD5;
    }

    public String getFontPath() {
        return this.mFontPath;
    }

    public float getHue() {
        return mHue;
    }

    /**
     * Returns "" when no description is set; otherwise returns the description's unique theme
     * flag.
     */
    public String getIdetifyTag() {
        return (themeDescriptionXML == null ? ""
                : themeDescriptionXML.getThemeUniqueFlag());
    }

    public long getImportTime() {
        return mImportTime;
    }

    public String getIv() {
        return mIv;
    }

    public String getKey() {
        return mKey;
    }

    public String getLocalId() {
        return mLocalId;
    }

    /**
     * Never returns null: a module types value that was never set comes back as "".
     */
    public String getModuleTypes() {
        return (mModuleTypes != null ? mModuleTypes : "");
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

    public int getThemeId() {
        return mThemeId;
    }

    public String getThemeInfosPath() {
        return mThemeInfosPath;
    }

    public int getThemeItemId() {
        return mThemeItemId;
    }

    public long getThemeSize() {
        return mThemeSize;
    }

    public int getThemeType() {
        return mThemeType;
    }

    /**
     * @return the mIsTrialed
     */
    public boolean isTrialed() {
        return mIsTrialed;
    }

    /**
     * The resource id is the theme id as decimal text, so theme id 42 gives "42". The name goes
     * through getDescriptionXML, so a missing description does not throw here. The version id is
     * the theme item id.
     */
    @Override
    public void initResInfoBean() {
        getResInfoBean().setResId(String.valueOf(mThemeId));
        getResInfoBean().setResName(getDescriptionXML().getTitleCn());
        getResInfoBean().setResType(ThemeDataTypes.ResourceType.THEME.getType());
        getResInfoBean().setResVersionId(mThemeItemId);
    }

    public void setAlreadyPurchase(int mAlreadyPurchase) {
        this.mAlreadyPurchase = mAlreadyPurchase;
    }

    public void setAuthStatus(int mAuthStatus) {
        this.mAuthStatus = mAuthStatus;
    }

    public void setDescriptionXML(ThemeDescription themeDescriptionXML) {
        this.themeDescriptionXML = themeDescriptionXML;
    }

    public void setFileMD5(String mFileMD5) {
        this.mFileMD5 = mFileMD5;
    }

    public void setFontPath(String fontPath) {
        this.mFontPath = fontPath;
    }

    public void setHue(float mHue) {
        this.mHue = mHue;
    }

    /**
     * @param mIsTrialed the mIsTrialed to set
     */
    public void setIsTrialed(boolean mIsTrialed) {
        this.mIsTrialed = mIsTrialed;
    }

    public void setIv(String mIv) {
        this.mIv = mIv;
    }

    public void setKey(String mKey) {
        this.mKey = mKey;
    }

    public void setLocalId(String mLocalId) {
        this.mLocalId = mLocalId;
    }

    public void setModuleTypes(String mModuleTypes) {
        this.mModuleTypes = mModuleTypes;
    }

    public void setPayType(int mPayType) {
        this.mPayType = mPayType;
    }

    public void setPrice(String mPrice) {
        this.mPrice = mPrice;
    }

    public void setPriority(int mPriority) {
        this.mPriority = mPriority;
    }

    public void setSalePrice(String mSalePrice) {
        this.mSalePrice = mSalePrice;
    }

    public void setThemeId(int mThemeId) {
        this.mThemeId = mThemeId;
    }

    public void setThemeInfosPath(String mThemeInfosPath) {
        this.mThemeInfosPath = mThemeInfosPath;
    }

    public void setThemeItemId(int mThemeItemId) {
        this.mThemeItemId = mThemeItemId;
    }

    public void setThemeSize(long mThemeSize) {
        this.mThemeSize = mThemeSize;
    }

    public void setThemeType(int mThemeType) {
        this.mThemeType = mThemeType;
    }

    public void setmImportTime(long mImportTime) {
        this.mImportTime = mImportTime;
    }

    /**
     * Lists most fields for logging. It leaves out module types, the description, sale price,
     * purchase state, the trial flag and hue.
     */
    @Override
    public String toString() {
        return "LocalTheme{" +
                "mLocalId='" + mLocalId + '\'' +
                ", mThemeType=" + mThemeType +
                ", mThemeInfosPath='" + mThemeInfosPath + '\'' +
                ", mThemeId=" + mThemeId +
                ", mThemeItemId=" + mThemeItemId +
                ", mFileMD5='" + mFileMD5 + '\'' +
                ", mThemeSize=" + mThemeSize +
                ", mImportTime=" + mImportTime +
                ", mPriority=" + mPriority +
                ", mPayType=" + mPayType +
                ", mKey='" + mKey + '\'' +
                ", mIv='" + mIv + '\'' +
                ", mPrice='" + mPrice + '\'' +
                ", mAuthStatus=" + mAuthStatus +
                ", mFontPath='" + mFontPath + '\'' +
                '}';
    }

}
