/*
 * Holds one app's push registration state: app id and key, alias, topic list, registration id,
 * package name and several timestamps. It turns that state into a JSON string and back, with
 * buildToSp and parserFromSp using the same keys so that a round trip restores each field. The
 * topic list goes through SDKUtils helpers that turn the list into a JSON string and parse it
 * back.
 */
package cn.dradaria.neopush.sdk;

import android.text.TextUtils;

import cn.dradaria.neopush.commons.NeoLog;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** @hide */
public class LocalRecoder implements Serializable {
	private String appId;

	private String appKey;

	private String alias;

	/**
	 * -1 marks a time that was never recorded, and parserFromSp uses the same default when the key
	 * is missing.
	 */
	private long aliasSetTime = -1;

	private List<String> topics;

	private long topicSetTime = -1;

	private long lastTopicGetTime = -1;

	private long registerTime = -1;

	private String packageName;

	private String regId;

	public String getAlias() {
		return alias;
	}

	public long getAliasSetTime() {
		return aliasSetTime;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public long getLastTopicGetTime() {
		return lastTopicGetTime;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getRegId() {
		return regId;
	}

	public long getRegisterTime() {
		return registerTime;
	}

	public long getTopicSetTime() {
		return topicSetTime;
	}

	public List<String> getTopics() {
		return topics;
	}

	public void setAlias(String mAlias) {
		this.alias = mAlias;
	}

	public void setAliasSetTime(long aliasSetTime) {
		this.aliasSetTime = aliasSetTime;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppKey(String mAppKey) {
		this.appKey = mAppKey;
	}

	public void setLastTopicGetTime(long topicGetTime) {
		this.lastTopicGetTime = topicGetTime;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setRegId(String regId) {
		this.regId = regId;
	}

	public void setRegisterTime(long registerTime) {
		this.registerTime = registerTime;
	}

	public void setTopicSetTime(long topicSetTime) {
		this.topicSetTime = topicSetTime;
	}

	public void setTopics(List<String> topics) {
		this.topics = topics;
	}

	@Override
	public String toString() {
		return "LocalRecoder{" +
				"appId='" +  appId + "'" +
				"appkey='" + appKey + '\'' +
				", alias='" + alias + '\'' +
				", aliasSetTime=" + aliasSetTime +
				", topics=" + topics +
				", topicSetTime=" + topicSetTime +
				", lastTopicGetTime=" + lastTopicGetTime +
				", registerTime=" + registerTime +
				", packageName='" + packageName + '\'' +
				", regId='" + regId + '\'' +
				'}';
	}

	public static LocalRecoder parserFromSp(String json) {
		// Returns null for a null or empty string without trying to parse.
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		LocalRecoder recoder = null;
		try {
			JSONObject obj = new JSONObject(json);
			recoder = new LocalRecoder();
			// optString returns an empty string for a missing key, so absent string fields come
			// back as "" rather than null.
			recoder.setAlias(obj.optString("alias"));
			recoder.setAliasSetTime(obj.optLong("alias_set_time", -1));
			recoder.setAppId(obj.optString("appId"));
			recoder.setAppKey(obj.optString("appKey"));
			// The key for registerTime is register_set_time, the same key buildToSp writes.
			recoder.setRegisterTime(obj.optLong("register_set_time", -1));
			recoder.setTopics(SDKUtils.parseTopicJSONToList(obj.optString("topics")));
			recoder.setTopicSetTime(obj.optLong("topic_set_time", -1));
			recoder.setLastTopicGetTime(obj.optLong("topic_get_time", -1));
			recoder.setRegId(obj.optString("reg_id"));
			recoder.setPackageName(obj.optString("package_name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return recoder;
	}

	public String buildToSp() {
		try {
			JSONObject json = new JSONObject();
			// JSONObject.put with a null value removes the key instead of storing null. A null
			// field is therefore left out, and parserFromSp reads it back as "".
			json.put("appId" , getAppId());
			json.put("appKey", getAppKey());
			json.put("alias" , getAlias());
			json.put("alias_set_time" , getAliasSetTime());
			json.put("topics", SDKUtils.generateTopicListToJSON(getTopics()));
			json.put("topic_set_time", getTopicSetTime());
			json.put("topic_get_time", getLastTopicGetTime());
			json.put("register_set_time", getRegisterTime());
			json.put("package_name", getPackageName());
			json.put("reg_id", getRegId());
			return json.toString();
		} catch (Exception e) {
			NeoLog.i("buildToSp =" + e.getMessage());
		}
		return null;
	}
}
