/*
 * Serializable data holder for one font's store details: naming, pricing, trial and free windows,
 * ratings, tags, publisher and package version. Apart from plain getters and setters, its one
 * piece of logic is initResInfoBean. That method copies the font id, the font resource type and,
 * when known, the version id into the ResInfoBean held by ResInfoHolder. Setters store references
 * as given, so the tag list and nested objects are shared with whoever passed them in.
 */
package cn.dradaria.thememanager.model.data;

import java.io.Serializable;
import java.util.List;

import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;

public class FontInfo extends ResInfoHolder implements Serializable {
    /**
     * Explicit version for Java serialization, checked when an instance is deserialized.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Stored as an int and starts at 0, the same value the other int fields default to.
     */
    private int mAlreadyPurchase=0;
    
    private AuthInfoBean mAuthInfo;
    
    private Category mCategory;//分类信息
    

    private DeveloperInfo mCompany;//厂商信息
    /** 字体的描述 **/
    private String mDescription;

    private Designer mDesigner;

    private int mDownloadNum;

    private int mFontId;
    
	/**
	 * 字体的名称
	 */
    private String mFontName;

    /**
     * Raw values as set by callers; this class does no conversion or comparison on them.
     */
    private int mFreeBeginTime;
    private int mFreeEndTime;

    private int mFromType;

    private String mPackageName;
    
    private String mFromTypeText;
    
    
    /**
     * Kept as an int rather than a boolean, like mIsFavorite, mIsLottery and mIsUpdateDownload, so
     * callers compare the stored number.
     */
    private int mIsCouldTrial;
    
    private int mIsFavorite;//是否在收藏夹中
    
    private int mIsLottery;
    
    /** 购买形式 */
    private int mPayType;
    
    /**
     * Prices are kept as strings, so no rounding or numeric formatting happens in this class.
     */
    private String mPayPrice;
    
    /** 商城售价 **/
    private String mSalePrice;
    
    /** 推荐星级 */
    private float mStars;
    
    /** 字体的简介 */
    private String mSummary;
   
    /** 字体属性标签 */
    private List<TagInfo> mTagList;

    private int mTrialTime;
    
    /** 字体包版本 **/
    private ProductInfo mVersion;
    
    private int mVisitNum;
    private int mIsUpdateDownload;
    
	/**
	 * Static accessor for the serialization version; it does not depend on any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public int getAlreadyPurchase() {
		return mAlreadyPurchase;
	}
	public AuthInfoBean getAuthInfo() {
		return mAuthInfo;
	}
	public Category getCategory() {
		return mCategory;
	}
	public DeveloperInfo getCompany() {
		return mCompany;
	}
	public String getDescription() {
		return mDescription;
	}
	public Designer getDesigner() {
		return mDesigner;
	}
	public int getDownloadNum() {
		return mDownloadNum;
	}
	public int getFontId() {
		return mFontId;
	}
	public String getFontName() {
		return mFontName;
	}
	public int getFreeBeginTime() {
		return mFreeBeginTime;
	}
	public int getFreeEndTime() {
		return mFreeEndTime;
	}
	public int getFromType() {
		return mFromType;
	}
	public String getFromTypeText() {
		return mFromTypeText;
	}
	public int getIsCouldTrial() {
		return mIsCouldTrial;
	}
	public int getIsFavorite() {
		return mIsFavorite;
	}
	public int getIsLottery() {
		return mIsLottery;
	}
	
	public String getPackageName() {
		return mPackageName;
	}
	public String getPayPrice() {
		return mPayPrice;
	}
	public int getPayType() {
		return mPayType;
	}
	public String getSalePrice() {
		return mSalePrice;
	}
	public float getStars() {
		return mStars;
	}
	public String getSummary() {
		return mSummary;
	}
	public List<TagInfo> getTagList() {
		return mTagList;
	}
	public int getTrialTime() {
		return mTrialTime;
	}
	public ProductInfo getVersion() {
		return mVersion;
	}
	public int getVisitNum() {
		return mVisitNum;
	}
	@Override
	public void initResInfoBean() {
		if (getResInfoBean()==null) {
			setResInfoBean(new ResInfoBean());
		}
		getResInfoBean().setResId(String.valueOf(mFontId));
		getResInfoBean().setResType(ResourceType.FONT.getType());
		// With no version set, the bean keeps whatever version id it already held, or its default
		// value when it was just created.
		if (mVersion!=null) {
			getResInfoBean().setResVersionId(mVersion.getId());
		}		
	}
	/**
	 * Returns the raw int; despite the is prefix it is not a boolean.
	 */
	public int isUpdateDownload() {
		return mIsUpdateDownload;
	}
	public void setAlreadyPurchase(int mAlreadyPurchase) {
		this.mAlreadyPurchase = mAlreadyPurchase;
	}
	public void setAuthInfo(AuthInfoBean mAuthInfo) {
		this.mAuthInfo = mAuthInfo;
	}
	public void setCategory(Category mCategory) {
		this.mCategory = mCategory;
	}
	public void setCompany(DeveloperInfo mCompany) {
		this.mCompany = mCompany;
	}
	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}
	public void setDesigner(Designer mDesigner) {
		this.mDesigner = mDesigner;
	}
	public void setDownloadNum(int mDownloadNum) {
		this.mDownloadNum = mDownloadNum;
	}
	public void setFontId(int mFontId) {
		this.mFontId = mFontId;
	}
	public void setFontName(String mFontName) {
		this.mFontName = mFontName;
	}
	public void setFreeBeginTime(int mFreeBeginTime) {
		this.mFreeBeginTime = mFreeBeginTime;
	}
	public void setFreeEndTime(int mFreeEndTime) {
		this.mFreeEndTime = mFreeEndTime;
	}
	public void setFromType(int mFromType) {
		this.mFromType = mFromType;
	}
	public void setFromTypeText(String mFromTypeText) {
		this.mFromTypeText = mFromTypeText;
	}
	public void setIsCouldTrial(int mIsCouldTrial) {
		this.mIsCouldTrial = mIsCouldTrial;
	}
	public void setIsFavorite(int mIsFavorite) {
		this.mIsFavorite = mIsFavorite;
	}
	public void setIsLottery(int mIsLottery) {
		this.mIsLottery = mIsLottery;
	}
	public void setIsUpdateDownload(int mIsUpdateDownload) {
		this.mIsUpdateDownload = mIsUpdateDownload;
	}
	public void setPackageName(String mPackageName) {
		this.mPackageName = mPackageName;
	}
	public void setPayPrice(String mPayPrice) {
		this.mPayPrice = mPayPrice;
	}
	public void setPayType(int mPayType) {
		this.mPayType = mPayType;
	}
	public void setSalePrice(String mSalePrice) {
		this.mSalePrice = mSalePrice;
	}
	public void setStars(float mStars) {
		this.mStars = mStars;
	}
	public void setSummary(String mSummary) {
		this.mSummary = mSummary;
	}
	/**
	 * Stores the caller's list itself, so later changes to that list show through getTagList.
	 */
	public void setTagList(List<TagInfo> mTagList) {
		this.mTagList = mTagList;
	}
	public void setTrialTime(int mTrialTime) {
		this.mTrialTime = mTrialTime;
	}
	public void setVersion(ProductInfo mVersion) {
		this.mVersion = mVersion;
	}
	public void setVisitNum(int mVisitNum) {
		this.mVisitNum = mVisitNum;
	}


    
}
