/*
 * Holds a developer's profile: ID, name, summary and contact details such as address, email,
 * phone, website and Weibo. It has plain getters and setters, and any field stays null or 0 until
 * set. The class is Serializable without an explicit serialVersionUID, so the runtime derives one
 * from the class's shape.
 */
package cn.dradaria.thememanager.model.data;

import java.io.Serializable;

public class DeveloperInfo implements Serializable {
	private String mAddress;
	private String mEmail;
	private int mID;
	private String mName;
	private String mPhone;
	private String mSummary;
	private String mWebSite;
	private String mWeibo;

	public String getAddress() {
		return mAddress;
	}

	public String getEmail() {
		return mEmail;
	}

	public int getID() {
		return mID;
	}

	public String getName() {
		return mName;
	}

	public String getPhone() {
		return mPhone;
	}

	public String getSummary() {
		return mSummary;
	}

	public String getWebSite() {
		return mWebSite;
	}

	public String getWeibo() {
		return mWeibo;
	}

	public void setAddress(String address) {
		this.mAddress = address;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}

	public void setID(int iD) {
		this.mID = iD;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public void setPhone(String phone) {
		this.mPhone = phone;
	}

	public void setSummary(String summary) {
		this.mSummary = summary;
	}

	public void setWebSite(String webSite) {
		this.mWebSite = webSite;
	}

	public void setWeibo(String weibo) {
		this.mWeibo = weibo;
	}

}
