/*
 * Plain mutable record of extra details about one theme: its resource and version ids, file size
 * and MD5 checksum, pay, auth and trial states, price, resource type, hue and a free-form extra
 * info string. Fields start at 0, null or false until a setter runs, and no setter checks its
 * input.
 */
package cn.dradaria.thememanager.model.data;

public class ThemeExtraInfoBean {

    /** 主题的资源ID */
    private int themeId;

    /** 主题的版本ID */
    private int themeItemId;

    /**
     * Holds the checksum string exactly as given to setFileMd5; nothing here computes or compares
     * it.
     */
    private String fileMd5;

    /**
     * Stored as a long so that sizes beyond the int range fit.
     */
    private long themeSize;

    /** 主题的支付状态 */
    private int payTheme;

    private String price;

    /**
     * Opaque string that is stored and returned unchanged; toString leaves it out.
     */
    private String extraInfo;

    /** 主题的授权状态 */
    private int hasAuth;

    /** 主题的试用状态 */
    private boolean trialed;

    /**
     * Resource type code. No value is checked here, and it is also left out of toString.
     */
    private int resType;

    private float hue;

    public float getHue() {
        return hue;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    /**
     * 获取主题的资源ID
     *
     * @return
     */
    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    /**
     * 获取主题的文件大小
     *
     * @return
     */
    public long getThemeSize() {
        return themeSize;
    }

    /**
     * 设置主题的文件大小
     *
     * @param themeSize
     */
    public void setThemeSize(long themeSize) {
        this.themeSize = themeSize;
    }

    /**
     * 获取主题文件的校验值
     *
     * @return
     */
    public String getFileMd5() {
        return fileMd5;
    }

    /**
     * 设置主题文件的校验值
     *
     * @param fileMd5
     */
    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    /**
     * 主题是否为试用主题
     *
     * @return
     */
    public boolean isTrialed() {
        return trialed;
    }

    /**
     * 设置主题是否为试用主题
     *
     * @param trialed
     */
    public void setTrialed(boolean trialed) {
        this.trialed = trialed;
    }

    /**
     * 获取主题的版本ID
     *
     * @return
     */
    public int getThemeItemId() {
        return themeItemId;
    }

    /**
     * 设置主题的版本ID
     *
     * @param themeItemId
     */
    public void setThemeItemId(int themeItemId) {
        this.themeItemId = themeItemId;
    }

    /**
     * 获取主题的支付状态
     *
     * @return
     */
    public int getPayTheme() {
        return payTheme;
    }

    /**
     * 设置主题的支付状态
     *
     * @param payTheme
     */
    public void setPayTheme(int payTheme) {
        this.payTheme = payTheme;
    }

    /**
     * 获取主题的售价
     *
     * @return
     */
    public String getPrice() {
        return price;
    }

    /**
     * 设置主题的当前售价
     *
     * @param price
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * 获取主题的授权状态
     * 
     * @return
     */
    public int getHasAuth() {
        return hasAuth;
    }

    /**
     * 设置主题的授权状态
     * 
     * @param hasAuth
     */
    public void setHasAuth(int hasAuth) {
        this.hasAuth = hasAuth;
    }

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    @Override
    public String toString() {
        // The printed labels use m-prefixed names that differ from the field names. extraInfo,
        // resType and hue are not printed, so two beans that differ only in those fields look the
        // same in logs.
        return "ThemeExtraInfoBean{" + "mThemeId=" + themeId
                + ", mThemeItemId=" + themeItemId + ", mFileMD5='" + fileMd5
                + '\'' + ", mThemeSize=" + themeSize + ", mIsPayTheme="
                + payTheme + ", mPrice='" + price + '\'' + ", mHasAuth="
                + hasAuth + ", mIsTrialed=" + trialed + '}';
    }
}
