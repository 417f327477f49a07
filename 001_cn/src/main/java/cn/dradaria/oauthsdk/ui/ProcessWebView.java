/*
 * WebView that overlays a red horizontal progress bar on its own content and hides it when loading
 * completes. The bar is a child view placed with AbsoluteLayout params, and the scroll hook moves
 * it by the scroll offset so it stays at the top of the visible area.
 */
package cn.dradaria.oauthsdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public class ProcessWebView extends WebView {

	private ProgressBar progressBar;

	@SuppressLint("RtlHardcoded")
	public ProcessWebView(Context context) {
		super(context);
		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		// Full width, 20 pixels high, initially at offset 0,0.
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 20, 0, 0));
		progressBar.setProgressDrawable(new ClipDrawable(new ColorDrawable(
				Color.RED), Gravity.LEFT, ClipDrawable.HORIZONTAL));
		addView(progressBar);
		// Installs the inner WebChromeClient below, which shadows the framework class of the same
		// name.
		setWebChromeClient(new WebChromeClient());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar
				.getLayoutParams();
		lp.x = l;
		lp.y = t;
		progressBar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is hidden; any lower value shows it again, so a later page load
			// brings it back.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				if (progressBar.getVisibility() == View.GONE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

	}
}
