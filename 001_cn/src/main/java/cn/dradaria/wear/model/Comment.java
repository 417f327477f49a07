/*
 * Comment record with user, version and rating fields. Instances come only from the two factories;
 * createLocal marks one as locally made, which is the only kind submit sends through RequestProxy,
 * while requestById asks for a comment by id and leaves this object untouched.
 */
package cn.dradaria.wear.model;

import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.api.RequestProxy;

import org.json.JSONObject;

/**
 * 评论实体
 * 
 * 
 */
public class Comment extends PropertyNode {

	private int commentId;
	private String content;
	private int star;// 星级
	private String clientIp;
	private int appId;
	private int softItemId;
	private int createTime;// 创建时间
	private String versionName; // 应用版本
	private int versionCode = 0;// 应用版本号
	private int uid; // 用户ID
	private String tokenId;
	private String nickName; // 用户名
	private String userIcon; // 头像url
	private boolean localCreate = false; // 是否是本地创建，如果是则true,否则为false
	private int official; // 是否是内部评论
	private int currentVersion; // 是否为当前版本评论 1为是 0为不是

    /**
     * Private so that the factory methods decide whether the local flag is set.
     */
    private Comment() {
	}

	public static Comment createLocal() {
	    Comment comment = new Comment();
		comment.setLocalCreate(true);
		return comment;
	}

	/**
	 * Plain instance with the local flag false, so submit on it does nothing.
	 */
	public static Comment create() {
	    return new Comment();
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	/**
	 * Uses only the given id and callback; no field of this object is read or written.
	 */
	public void requestById(int id, ApiCallback callback) {
		RequestProxy.getInstance().requestCurrentComment(id, callback);
	}

	/**
	 * For a non-local comment nothing is sent and the callback is never called. The request
	 * carries softItemId, versionCode, versionName, star and content, so these must be set
	 * beforehand.
	 */
	public void submit(ApiCallback callback) {
		if (localCreate) {
			RequestProxy.getInstance().commentSoft(softItemId, versionCode, versionName, star, content, callback);
		}
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setLocalCreate(boolean localCreate) {
		this.localCreate = localCreate;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getCommentId() {
		return commentId;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public String getContent() {
		return content;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public int getStar() {
		return star;
	}

	public void setSoftItemId(int softItemId) {
		this.softItemId = softItemId;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public int getCreateTime() {
		return createTime;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getUid() {
		return uid;
	}

	public void setOfficial(int official) {
		this.official = official;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setCurrentVersion(int currentVersion) {
		this.currentVersion = currentVersion;
	}

	public String getNickName() {
		return nickName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public int getOfficial() {
		return official;
	}

	/**
	 * Only the value 1 counts; 0 or any other value reads as false.
	 */
	public boolean isCurrentVersion() {
		return currentVersion == 1;
	}

	/**
	 * No own property, so generateProperty returns the merge of null with any appended properties.
	 */
	@Override
	protected JSONObject generatePropertyInner() {
		return null;
	}

	/**
	 * Labels carry m-prefixed names rather than the field names, and tokenId and clientIp are
	 * printed too.
	 */
	@Override
	public String toString() {
		return "Comment{" +
				"mCommentId=" + commentId +
				", mContent='" + content + '\'' +
				", mStar=" + star +
				", mClientIp='" + clientIp + '\'' +
				", mAppId=" + appId +
				", mSoftItemId=" + softItemId +
				", mCreateTime=" + createTime +
				", mVersionName='" + versionName + '\'' +
				", mVersionCode=" + versionCode +
				", mUid=" + uid +
				", mTokenId='" + tokenId + '\'' +
				", mNickName='" + nickName + '\'' +
				", mUserIcon='" + userIcon + '\'' +
				", mLocalCreate=" + localCreate +
				", mIsOffical=" + official +
				", mIsCurrentVersion=" + currentVersion +
				'}';
	}
}
