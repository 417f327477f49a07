/*
 * Serializable result of a license request for one resource: auth result, trial flag, key, IV,
 * encrypted-file MD5, pay type and two prices. AuthInfoCollection obtains it from parsed JSON and
 * then writes the requested resource id into it before posting. Every field is a plain get/set
 * pair with no checking.
 */
package cn.dradaria.thememanager.model.data;

import java.io.Serializable;

public class AuthInfoBean implements Serializable {
	public static final int HAS_PAY = 1;
	private int mAuthResult;
	private String mEncryptFileMD5;

	private int mIsCouldTrial;
	private String mIv;
	private String mKey;
	private int mResId;
	private int mPayType;
	/**
	 * Both prices are kept as strings as received, so any number formatting or parsing is left to
	 * the caller.
	 */
	private String mPayPrice;
	private String mSalePrice;

	public AuthInfoBean() {

	}

	public int getAuthResult() {
		return mAuthResult;
	}

	public String getEncryptFileMD5() {
		return mEncryptFileMD5;
	}

	public int getIsCouldTrial() {
		return mIsCouldTrial;
	}

	public String getIv() {
		return mIv;
	}

	public String getKey() {
		return mKey;
	}

	public String getPayPrice() {
		return mPayPrice;
	}

	public int getPayType() {
		return mPayType;
	}

	public int getResId() {
		return mResId;
	}

	public String getSalePrice() {
		return mSalePrice;
	}

	public void setAuthResult(int authResult) {
		this.mAuthResult = authResult;
	}

	public void setEncryptFileMD5(String encryptFileMD5) {
		this.mEncryptFileMD5 = encryptFileMD5;
	}

	public void setIsCouldTrial(int isCouldTrial) {
		this.mIsCouldTrial = isCouldTrial;
	}

	public void setIv(String iv) {
		this.mIv = iv;
	}

	public void setKey(String mKey) {
		this.mKey = mKey;
	}

	public void setPayPrice(String payPrice) {
		mPayPrice = payPrice;
	}

	public void setPayType(int payType) {
		this.mPayType = payType;
	}

	public void setResId(int resId) {
		this.mResId = resId;
	}

	public void setSalePrice(String salePrice) {
		mSalePrice = salePrice;
	}

	/**
	 * toString leaves out mResId, so log lines from it show no resource id.
	 */
	@Override
	public String toString() {
		return "AuthInfoBean{" +
				"mKey='" + mKey + '\'' +
				", mIv='" + mIv + '\'' +
				", mIsCouldTrial=" + mIsCouldTrial +
				", mAuthResult=" + mAuthResult +
				", mPayPrice='" + mPayPrice + '\'' +
				", mSalePrice='" + mSalePrice + '\'' +
				", mEncryptFileMD5='" + mEncryptFileMD5 + '\'' +
				", mPayType=" + mPayType +
				'}';
	}
}
