package com.zendalia.ssp.base.core.frame.listeners;

import android.content.Context;
import android.graphics.Bitmap;

/** Share button of the ad's web page, handed to the host app. */
public interface AdShareClickListener {
	void onShareClick(Context context, String title, String url, Bitmap icon);
}
