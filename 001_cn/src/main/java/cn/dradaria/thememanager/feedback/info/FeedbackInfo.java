/*
 * Adds the user's feedback text and email to the device JSON built by DeviceInfo.
 */
package cn.dradaria.thememanager.feedback.info;

import android.content.Context;

import org.json.JSONException;

public class FeedbackInfo extends DeviceInfo {

	private String content;
	private String email;

	public FeedbackInfo(Context context) {
		super(context);

	}

	@Override
	public String toJsonString() {
		try {
			putValue(content, "content");
			putValue(email, "email");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
