/*
 * Carries a designer's profile as plain Serializable fields, set and read through paired accessors
 * with no checks; the company is a nested DeveloperInfo object. No serialVersionUID is declared,
 * so Java computes one from the class's members, and adding or removing a field changes it.
 */
package cn.dradaria.thememanager.model.data;

import java.io.Serializable;

/**
 * 设计者信息
 *
 *
 */
public class Designer implements Serializable{
    // 设计者ID
    private int mID;

    // 设计者姓名
    private String mName;

    /**
     * The web site is stored as given; nothing checks its format.
     */
    private String mWebSite;

    /**
     * Serializing a Designer also serializes this object, so a non-null DeveloperInfo that is not
     * Serializable makes writeObject throw NotSerializableException.
     */
    private DeveloperInfo mCompany;

    // 手机号
    private String mMobile;

    // 邮箱
    private String mEmail;

    // 是否验证
    private String mVerfied;

    // 简介
    private String mSummary;

    // 新浪微博账号
    private String mWeibo;

    /**
     * 获取属性company
     *
     * @return 属性company
     */
    public DeveloperInfo getCompany() {
        return mCompany;
    }

    /**
     * 获取属性email
     *
     * @return 属性email
     */
    public String getEmail() {
        return mEmail;
    }

    /**
     * 获取属性ID
     *
     * @return 属性ID
     */
    public int getID() {
        // The id is 0 until setID is called.
        return mID;
    }

    /**
     * 获取属性mobile
     *
     * @return 属性mobile
     */
    public String getMobile() {
        return mMobile;
    }

    /**
     * 获取属性name
     *
     * @return 属性name
     */
    public String getName() {
        return mName;
    }

    /**
     * 获取属性summary
     *
     * @return 属性summary
     */
    public String getSummary() {
        return mSummary;
    }

    /**
     * 获取属性verfied
     *
     * @return 属性verfied
     */
    public String getVerified() {
        // The verified flag is a String, not a boolean, and is returned exactly as set, possibly
        // null.
        return mVerfied;
    }

    /**
     * 获取属性website
     *
     * @return 属性website
     */
    public String getWebSite() {
        return mWebSite;
    }

    /**
     * 获取属性weibo
     *
     * @return 属性weibo
     */
    public String getWeibo() {
        return mWeibo;
    }

    /**
     * 设置属性company
     */
    public void setCompany(DeveloperInfo company) {
        // The reference is stored, not copied, so later changes to the DeveloperInfo show through
        // getCompany.
        this.mCompany = company;
    }

    /**
     * 设置属性email
     */
    public void setEmail(String email) {
        this.mEmail = email;
    }

    /**
     * 设置属性ID
     */
    public void setID(int iD) {
        this.mID = iD;
    }

    /**
     * 设置属性mobile
     */
    public void setMobile(String mobile) {
        this.mMobile = mobile;
    }

    /**
     * 设置属性name
     */
    public void setName(String name) {
        this.mName = name;
    }

    /**
     * 设置属性summary
     */
    public void setSummary(String summary) {
        this.mSummary = summary;
    }

    /**
     * 设置属性verfied
     */
    public void setVerified(String verfied) {
        this.mVerfied = verfied;
    }

    /**
     * 设置属性website
     */
    public void setWebSite(String website) {
        this.mWebSite = website;
    }

    /**
     * 设置属性weibo
     */
    public void setWeibo(String weibo) {
        this.mWeibo = weibo;
    }
}
