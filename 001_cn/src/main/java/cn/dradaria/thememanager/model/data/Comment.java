/*
 * Carries one user comment on a resource: author, text, relay text, vote counts, star rating and
 * creation time. It also records the resource and version it refers to, plus official, wonderful
 * and interest values. Every setter returns this, so a comment can be built in one chained
 * expression, for example new Comment().setContent(text).setStars(5). The class is Serializable
 * with a fixed serialVersionUID, so renaming or retyping fields changes which older serialized
 * forms can still be read.
 */
package cn.dradaria.thememanager.model.data;

import java.io.Serializable;

public class Comment implements Serializable {

	/**
	 * Java serialization compares this value on read, and a mismatch makes deserialization fail.
	 */
	private static final long serialVersionUID = 1L;

	private int mCommentId;
	private UserBean mUser;
	private String mContent;
	private String mRelay;
	private int mDownNum;
	private int mUpNum;
	private int mStars;
	/**
	 * Stored as a long and returned unchanged; its unit is whatever the caller of setCreateTime
	 * used.
	 */
	private long mCreateTime;

	/**
	 * These fields name the resource and version the comment targets, using the same names as the
	 * fields of CommentableResource.
	 */
	private int mResId;
	private String mResName;
	private int mResItemId;
	private String mVersionName;
	private int mVersionCode;
	private int mVarietyType;

	private boolean mIsOfficial;
	private boolean mIsWonderful;
	private int mInterestNum;

	public int getCommentId() {
		return mCommentId;
	}

	public String getContent() {
		return mContent;
	}

	public long getCreateTime() {
		return mCreateTime;
	}

	public int getDownNum() {
		return mDownNum;
	}

	public int getInterestNum() {
		return mInterestNum;
	}

	public String getRelay() {
		return mRelay;
	}

	public int getResId() {
		return mResId;
	}

	public int getResItemId() {
		return mResItemId;
	}

	public String getResName() {
		return mResName;
	}

	public int getStars() {
		return mStars;
	}

	public int getUpNum() {
		return mUpNum;
	}

	public UserBean getUser() {
		return mUser;
	}

	public int getVarietyType() {
		return mVarietyType;
	}

	public int getVersionCode() {
		return mVersionCode;
	}

	public String getVersionName() {
		return mVersionName;
	}

	public boolean isOfficial() {
		return mIsOfficial;
	}

	public boolean isWonderful() {
		return mIsWonderful;
	}

	/**
	 * Returns this rather than void, unlike the setters in Category, so calls can be chained.
	 */
	public Comment setCommentId(int commentId) {
		mCommentId = commentId;
		return this;
	}

	public Comment setContent(String content) {
		mContent = content;
		return this;
	}

	public Comment setCreateTime(long createTime) {
		mCreateTime = createTime;
		return this;
	}

	public Comment setDownNum(int downNum) {
		mDownNum = downNum;
		return this;
	}

	public Comment setInterestNum(int interestNum) {
		mInterestNum = interestNum;
		return this;
	}

	public Comment setOfficial(boolean isOfficial) {
		mIsOfficial = isOfficial;
		return this;
	}

	public Comment setRelay(String relay) {
		mRelay = relay;
		return this;
	}

	public Comment setResId(int resId) {
		mResId = resId;
		return this;
	}

	public Comment setResItemId(int resItemId) {
		mResItemId = resItemId;
		return this;
	}

	public Comment setResName(String resName) {
		mResName = resName;
		return this;
	}

	public Comment setStars(int stars) {
		mStars = stars;
		return this;
	}

	public Comment setUpNum(int upNum) {
		mUpNum = upNum;
		return this;
	}

	public Comment setUser(UserBean user) {
		mUser = user;
		return this;
	}

	public Comment setVarietyType(int varietyType) {
		mVarietyType = varietyType;
		return this;
	}

	public Comment setVersionCode(int versionCode) {
		mVersionCode = versionCode;
		return this;
	}

	public Comment setVersionName(String versionName) {
		mVersionName = versionName;
		return this;
	}

	public Comment setWonderful(boolean isWonderful) {
		mIsWonderful = isWonderful;
		return this;
	}
}
