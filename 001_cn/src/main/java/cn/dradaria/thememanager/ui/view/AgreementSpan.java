/*
 * A text span that, when tapped, maps its numeric type to a page address and opens that page in
 * WebViewActivity. It draws its text in a fixed resource color with no underline.
 */
package cn.dradaria.thememanager.ui.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.dradaria.thememanager.ui.activity.WebViewActivity;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import java.util.Locale;

public class AgreementSpan extends ClickableSpan {
	private Context context;
	private int type;

	public AgreementSpan(Context context, int type) {
		this.context = context;
		this.type = type;
	}

	@Override
	public void onClick(View v) {

		String url = "";

		ThemeLog.debug("SubjectClickableSpan", "mClickableSpan  mType: " + type);

		// Types 1 and 2 pick remote pages and type 3 picks a bundled asset. Any other type leaves
		// url empty, so the click does nothing.
		if (1 == type) {
			url = "https://account.server.example/res/html/agreement.html";
		} else if (2 == type) {
			url = "https://account.server.example/res/html/privacy.html";
		} else if (3 == type) {
			Locale locale = Locale.getDefault();
			String country = locale.getCountry();

			// The country is lowercased before matching, so "CN", "HK" and "TW" select the Chinese
			// page. An empty country, from a locale with no region, falls through to the English
			// page.
			if (country.toLowerCase().equals("cn")
					|| country.toLowerCase().equals("hk")
					|| country.toLowerCase().equals("tw")) {
				url = "file:///android_asset/pp/user_agree_cn.html";
			} else {
				url = "file:///android_asset/pp/user_agree_en.html";
			}
		}

		if (!TextUtils.isEmpty(url)) {
			ThemeLog.debug("SubjectClickableSpan", "url = " + url);
			Intent protocolIntent = new Intent();
			protocolIntent.setClass(context, WebViewActivity.class);
			protocolIntent
					.putExtra("webview_load_url", url);
			// The raw type number goes in as an int extra, so the receiver must read "web_title"
			// as an int.
			protocolIntent.putExtra("web_title", type);
			protocolIntent.putExtra("no_need_protocol", true);
			context.startActivity(protocolIntent);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(context.getResources().getColor(R.color.nt_19C1B5));
		ds.setUnderlineText(false);
	}

}
