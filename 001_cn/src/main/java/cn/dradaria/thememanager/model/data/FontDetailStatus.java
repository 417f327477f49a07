/*
 * Holds the per-font state shown on a detail page, on top of the filter fields of ResFilterBean:
 * ids, hashes, applying and favorite flags, and a numeric pay type. The pay type gates three
 * inherited source checks, so those checks hold only for paid fonts.
 */
package cn.dradaria.thememanager.model.data;

public class FontDetailStatus extends ResFilterBean {

    private int fontId;
    private int fontItemId;
    private String md5;
    private boolean applying;
    private int payType;
    private boolean favorite;
    private String fontResMd5;

    /**
     * True only when payType is 1 and the parent also reports a default source; for a free font
     * (payType 0) it is false whatever the parent returns.
     */
    @Override
    public boolean isDefaultSource() {
        return isPaidType() && super.isDefaultSource();
    }

    public void setFontId(int fontId) {
        this.fontId = fontId;
    }

    @Override
    public boolean isPredefinedSource() {
        return isPaidType() && super.isPredefinedSource();
    }

    public void setFontItemId(int fontItemId) {
        this.fontItemId = fontItemId;
    }

    @Override
    public boolean isNoSource() {
        return isPaidType() && super.isNoSource();
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setFontResMd5(String fontResMd5) {
        this.fontResMd5 = fontResMd5;
    }

    public void setApplying(boolean applying) {
        this.applying = applying;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Pay type codes: 1 is paid, 0 is free and 100 is special; any other value makes all three
     * checks false.
     */
    public boolean isPaidType() { return 1 == payType; }

    public boolean isFreeType() {
        return payType == 0;
    }

    public boolean isSpecialType() {
        return 100 == payType;
    }

    public boolean isApplying() {
        return applying;
    }

    public int getFontId() {
        return fontId;
    }

    public int getFontItemId() {
        return fontItemId;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public int getPayType() {
        return payType;
    }

    public String getMd5() {
        return md5;
    }

    public String getFontResMd5() {
        return fontResMd5;
    }

    /**
     * The labels do not match the getters printed beside them; for example, mAuthStatus shows
     * getResSource() and mIsLocal shows isEnabled(), so read log output by position.
     */
    @Override
    public String toString() {
        return "FontDetailStatus{" +
                "mAuthStatus=" + getResSource() +
                ", mHasUpdate=" + isVisible() +
                ", mDownloadUrl='" + getResTitle() + '\'' +
                ", mIsApplying=" + applying +
                ", mIsLocal=" + isEnabled() +
                ", mSalePrice='" + getThumbUrl() + '\'' +
                ", mPayPrice='" + getDesc() + '\'' +
                ", mThemeStatus=" + getResWhereBean() +
                ", mFontId=" + fontId +
                ", mFontItemId=" + fontItemId +
                ", mMD5='" + md5 + '\'' +
                ", mIsAlreadyPay=" + isCached() +
                ", mIsFavorite=" + favorite +
                ", mFontResMD5='" + fontResMd5 + '\'' +
                ", mIsOnAuth=" + isLocked() +
                ", mPayType=" + payType +
                ", mCheckFileValid=" + isShowInList() +
                '}';
    }
}
