package cn.dradaria.thememanager.model.data;

import java.io.Serializable;
import java.util.List;

/**
 * 主题标准数据对象
 */
public class ThemeBean extends ResInfoHolder implements Serializable {

    /** 序列化 ID */
    private static final long serialVersionUID = 1L;

    /**
     * This ID also becomes the resource ID in initResInfoBean, passed as a decimal string.
     */
    private int mID;// 主题ID

    private int mIsCouldTrial;// 主题是否可试用

    private int mPayType;// 主题支付类型

    /**
     * Prices are kept as the strings received. No arithmetic is done on them here.
     */
    private String mPayPrice;// 主题支付价格

    private String mSalePrice;// 主题原始售价

    private String mDescription;// 详情描述

    private int mDownloadNum;// 下载量

    private float mStars;// 星级

    private String mThemeName;// 主题名称

    private int mVisitNum;// 访问量

    private int mFreeEndTime;// 限免截止时间

    private ThemeVersion mVersion;// 主题版本等信息

    private int mFreeBeginTime;// 限免开始时间

    private DeveloperInfo mCompany;// 主题公司

    private Category mCategory;// 主题分类

    private String mGenerations;// 主题适用的手机世代

    private Designer mDesigner;// 主题设计者

    private String mSummary;// 主题简介

    private String mPackageName;// 主题包名

    private int mTrialTime;// 试用时间

    private List<TagInfo> mTagList;// 标签列表

    /**
     * Only the exact value IS_LOTTERY (1) counts as available. Any other value means no lottery.
     */
    private int mIsLottery;// 是否可抽奖；1可用

    private int mIsFavorite;// 是否收藏

    private String mFromTypeText;// 来源类型文字描述

    private int mFromType;// 来源类型

    /**
     * Stays 0 until setIsUpdateDownload is called.
     */
    private int mIsUpdateDownload = 0;// 升级下载

    /**
     * Compare against ALREADY_PURCHASE. The default of 0 means not bought.
     */
    private int mAlreadyPurchase = 0;// 是否已经购买, 1 已购买

    private AuthInfoBean mAuthInfo; // 授权管理

    /**
     * Flag values that the int fields are compared against; 1 means yes.
     */
    public static final int IS_LOTTERY = 1;
    public static final int ALREADY_PURCHASE = 1;

    /**
     * 获取订购状态
     *
     * @return 订购状态
     */
    public int getAlreadyPurchase() {
        return mAlreadyPurchase;
    }

    /**
     * 获取授权管理，未设置时返回一个新的空对象
     *
     * @return 授权管理对象
     */
    public AuthInfoBean getAuthInfo() {
        // Never returns null. With no auth info set, each call returns a new empty object, so
        // changes made to it are not kept in this bean.
        if (mAuthInfo != null) {
            return mAuthInfo;
        }
        return new AuthInfoBean();
    }

    /**
     * 获取主题分类数据
     *
     * @return 主题分类数据
     */
    public Category getCategory() {
        return mCategory;
    }

    /**
     * 获取主题公司数据
     *
     * @return 主题公司数据
     */
    public DeveloperInfo getCompany() {
        return mCompany;
    }

    /**
     * 获取详细描述
     *
     * @return 详细描述
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * 获取主题的设计者
     *
     * @return 设计者
     */
    public Designer getDesigner() {
        return mDesigner;
    }

    /**
     * 获取主题的下载量
     *
     * @return 主题的下载量
     */
    public int getDownloadNum() {
        return mDownloadNum;
    }

    /**
     * 获取限免开始时间
     *
     * @return 限免开始时间
     */
    public int getFreeBeginTime() {
        return mFreeBeginTime;
    }

    /**
     * 获取限免结束时间
     *
     * @return 限免结束时间
     */
    public int getFreeEndTime() {
        return mFreeEndTime;
    }

    /**
     * 获取主题来源类型
     *
     * @return 主题来源类型
     */
    public int getFromType() {
        return mFromType;
    }

    /**
     * 获取主题来源类型文字描述
     *
     * @return 主题来源类型文字描述
     */
    public String getFromTypeText() {
        return mFromTypeText;
    }

    /**
     * 获取主题所适用的手机世代
     *
     * @return 主题所适用的手机世代
     */
    public String getGenerations() {
        return mGenerations;
    }

    /**
     * 获取主题唯一的ID
     *
     * @return 唯一主题ID
     */
    public int getID() {
        return mID;
    }

    /**
     * 获取主题否可试用
     *
     * @return 是否可试用
     */
    public int getIsCouldTrial() {
        return mIsCouldTrial;
    }

    /**
     * 获取是否被收藏
     *
     * @return 是否被收藏
     */
    public int getIsFavorite() {
        return mIsFavorite;
    }

    /**
     * 获取是否可以抽奖，1表示可用
     *
     * @return 是否可以抽奖，1表示可用
     */
    public int getIsLottery() {
        return mIsLottery;
    }

    /**
     * 获取包名
     *
     * @return 包名
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * 获取主题支付价格
     *
     * @return 主题支付价格
     */
    public String getPayPrice() {
        return mPayPrice;
    }

    /**
     * 获取支付类型
     *
     * @return 支付类型
     */
    public int getPayType() {
        return mPayType;
    }

    /**
     * 获取主题原始售价
     *
     * @return 主题原始售价
     */
    public String getSalePrice() {
        return mSalePrice;
    }

    /**
     * 获取星级评定
     *
     * @return 星级评定
     */
    public float getStars() {
        return mStars;
    }

    /**
     * 获取精简描述
     *
     * @return 精简描述
     */
    public String getSummary() {
        return mSummary;
    }

    /**
     * 获取主题的标签列表
     *
     * @return 主题的标签列表
     */
    public List<TagInfo> getTagList() {
        return mTagList;
    }

    /**
     * 获取主题名称
     *
     * @return 主题名称
     */
    public String getThemeName() {
        return mThemeName;
    }

    /**
     * 获取主题试用的时间
     *
     * @return 主题试用的时间
     */
    public int getTrialTime() {
        return mTrialTime;
    }

    /**
     * 获取主题的版本，未设置时返回一个新的空对象
     *
     * @return 主题的版本
     */
    public ThemeVersion getVersion() {
        // Never returns null. With no version set, each call returns a new empty ThemeVersion that
        // this bean does not keep.
        if (mVersion != null) {
            return mVersion;
        }
        return new ThemeVersion();
    }

    /**
     * 获取主题的访问量
     *
     * @return 主题的访问量
     */
    public int getVisitNum() {
        return mVisitNum;
    }

    /**
     * 初始化服务器下载信息，详见{@link ResInfoBean}
     *
     * @see ResInfoBean
     */
    @Override
    public void initResInfoBean() {
        // The ResInfoBean is created only on first use. Later calls reuse it and overwrite its
        // fields.
        if (getResInfoBean() == null) {
            setResInfoBean(new ResInfoBean());
        }
        // For example, theme 1024 becomes resource ID "1024".
        getResInfoBean().setResId(String.valueOf(mID));
        getResInfoBean().setResType(ThemeDataTypes.ResourceType.THEME.getType());
        // Reads the field rather than getVersion(). When no version is set, the version ID is left
        // unchanged instead of being taken from an empty ThemeVersion.
        if (mVersion != null) {
            getResInfoBean().setResVersionId(mVersion.getID());
        }
    }

    /**
     * 当前主题是否可以抽奖
     *
     * @return 是否可以抽奖
     */
    public boolean isLottery() {
        // True only for exactly 1. Values such as 0, 2 or -1 give false.
        return mIsLottery == IS_LOTTERY;
    }

    /**
     * 获取是否需要升级
     *
     * @return 是否需要升级
     */
    public int isUpdateDownload() {
        // Returns the raw int flag, which is 0 unless it has been set.
        return mIsUpdateDownload;
    }

    /**
     * 设置订购状态
     *
     * @param alreadyPurchase 是否已经购买, 1 已购买
     */
    public void setAlreadyPurchase(int alreadyPurchase) {
        mAlreadyPurchase = alreadyPurchase;
    }

    /**
     * 设置授权管理
     *
     * @param authInfo 授权管理对象
     */
    public void setAuthInfo(AuthInfoBean authInfo) {
        mAuthInfo = authInfo;
    }

    /**
     * 设置主题的分类
     *
     * @param category 分类
     */
    public void setCategory(Category category) {
        mCategory = category;
    }

    /**
     * 设置主题公司
     *
     * @param company 主题公司
     */
    public void setCompany(DeveloperInfo company) {
        mCompany = company;
    }

    /**
     * 是否可以试用
     *
     * @param couldTrial 是/否
     */
    public void setCouldTrial(int couldTrial) {
        mIsCouldTrial = couldTrial;
    }

    /**
     * 设置主题的详细描述
     *
     * @param description 主题的详细描述
     * @see ThemeBean#getDescription
     */
    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * 设置主题的设计者
     *
     * @param designer 主题的设计者
     */
    public void setDesigner(Designer designer) {
        mDesigner = designer;
    }

    /**
     * 设置主题的下载量
     *
     * @param downloadNum 主题的下载量
     */
    public void setDownloadNum(int downloadNum) {
        mDownloadNum = downloadNum;
    }

    /**
     * 设置限免开始时间
     *
     * @param freeBeginTime 限免开始时间
     */
    public void setFreeBeginTime(int freeBeginTime) {
        mFreeBeginTime = freeBeginTime;
    }

    // 限免结束时间
    public void setFreeEndTime(int freeEndTime) {
        mFreeEndTime = freeEndTime;
    }

    /**
     * 设置主题来源类型
     *
     * @param fromType 主题来源类型
     */
    public void setFromType(int fromType) {
        mFromType = fromType;
    }

    /**
     * 设置主题来源类型文字描述
     *
     * @param fromTypeText 主题来源类型文字描述
     */
    public void setFromTypeText(String fromTypeText) {
        mFromTypeText = fromTypeText;
    }

    /**
     * 设置主题适用的手机世代
     *
     * @param generations 主题适用的手机世代
     */
    public void setGenerations(String generations) {
        mGenerations = generations;
    }

    /**
     * @param ID 主题唯一的ID
     */
    public void setID(int ID) {
        mID = ID;
    }

    /**
     * 设置是否被收藏
     *
     * @param isFavorite 是否被收藏
     */
    public void setIsFavorite(int isFavorite) {
        mIsFavorite = isFavorite;
    }

    /**
     * 设置是否可以抽奖
     *
     * @param isLottery 是否可以抽奖
     */
    public void setIsLottery(int isLottery) {
        mIsLottery = isLottery;
    }

    /**
     * 设置是否更新下载
     *
     * @param isUpdateDownload 是否更新下载
     */
    public void setIsUpdateDownload(int isUpdateDownload) {
        mIsUpdateDownload = isUpdateDownload;
    }

    /**
     * 设置主题包名
     *
     * @param packageName 包名
     */
    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    /**
     * 设置主题支付价格
     *
     * @param payPrice 主题支付价格
     */
    public void setPayPrice(String payPrice) {
        mPayPrice = payPrice;
    }

    /**
     * 设置支付类型
     *
     * @param payType 支付类型
     */
    public void setPayType(int payType) {
        mPayType = payType;
    }

    /**
     * 设置主题原始售价
     *
     * @param salePrice 主题原始售价
     */
    public void setSalePrice(String salePrice) {
        mSalePrice = salePrice;
    }

    /**
     * 设置星级评定
     *
     * @param stars 星级评定
     */
    public void setStars(float stars) {
        mStars = stars;
    }

    /**
     * 设置精简描述
     *
     * @param summary 精简描述
     */
    public void setSummary(String summary) {
        mSummary = summary;
    }

    /**
     * 设置标签列表
     *
     * @param tagList 标签列表
     */
    public void setTagList(List<TagInfo> tagList) {
        mTagList = tagList;
    }

    /**
     * 设置主题名称
     *
     * @param themeName 主题名称
     */
    public void setThemeName(String themeName) {
        mThemeName = themeName;
    }

    /**
     * 设置主题试用时间
     *
     * @param trialTime 主题试用时间
     */
    public void setTrialTime(int trialTime) {
        mTrialTime = trialTime;
    }

    /**
     * 设置主题的版本
     *
     * @param version 主题的版本
     * @see ThemeVersion
     */
    public void setVersion(ThemeVersion version) {
        mVersion = version;
    }

    /**
     * 设置访问量
     *
     * @param visitNum 访问量
     */
    public void setVisitNum(int visitNum) {
        mVisitNum = visitNum;
    }
}
