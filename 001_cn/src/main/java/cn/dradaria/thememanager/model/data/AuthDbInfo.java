/*
 * Holds one resource's authorization record: resource and item ids, type, a resource MD5 and an
 * encrypted-file MD5, an auth result, a pay result, a trial flag, and a key and IV string. It has
 * no logic beyond paired getters and setters and a toString that prints every field, so unset ints
 * read as 0 and unset strings as null.
 */
package cn.dradaria.thememanager.model.data;

public class AuthDbInfo {
	private int mResId;
	private int mResItemId;
	private int mResType;
	private String mResMD5;
	private String mEncryptFileMD5;
	/**
	 * Numeric result code exactly as the caller stores it; no range is checked here.
	 */
	private int mAuthResult;
	private String mKey;
	private String mIv;
	private int mPayResult;
	/**
	 * The trial permission is an int rather than a boolean, so its meaning rests on the codes the
	 * caller writes.
	 */
	private int mIsCouldTrial;

	public AuthDbInfo() {

	}

	public int getResId() {
		return mResId;
	}

	public void setResId(int id) {
		mResId = id;
	}

	public void setKey(String key) {
		this.mKey = key;
	}

	public int getResItemId() {
		return mResItemId;
	}

	public void setResItemId(int id) {
		mResItemId = id;
	}

	public void setIv(String iv) {
		this.mIv = iv;
	}

	public int getResType() {
		return mResType;
	}

	public void setResType(int type) {
		mResType = type;
	}

	public void setResMD5(String resMD5) {
		this.mResMD5 = resMD5;
	}

	public int getAuthResult() {
		return mAuthResult;
	}

	public void setAuthResult(int authResult) {
		this.mAuthResult = authResult;
	}

	public void setEncryptFileMD5(String md5) {
		this.mEncryptFileMD5 = md5;
	}

	public String getKey() {
		return mKey;
	}

	public void setPayResult(int payResult) {
		this.mPayResult = payResult;
	}

	public String getIv() {
		return mIv;
	}

	public void setIsCouldTrial(int isCouldTrial) {
		this.mIsCouldTrial = isCouldTrial;
	}

	public int getPayResult() {
		return mPayResult;
	}

	public String getResMD5() {
		return mResMD5;
	}

	public String getEncryptFileMD5() {
		return mEncryptFileMD5;
	}

	public int getIsCouldTrial() {
		return mIsCouldTrial;
	}

	@Override
	public String toString() {
		return "AuthDbInfo{" +
				"mResId=" + mResId +
				", mResItemId=" + mResItemId +
				", mResType=" + mResType +
				", mResMD5='" + mResMD5 + '\'' +
				", mEncryptFileMD5='" + mEncryptFileMD5 + '\'' +
				", mAuthResult=" + mAuthResult +
				", mKey='" + mKey + '\'' +
				", mIv='" + mIv + '\'' +
				", mPayResult=" + mPayResult +
				", mIsCouldTrial=" + mIsCouldTrial +
				'}';
	}
}
