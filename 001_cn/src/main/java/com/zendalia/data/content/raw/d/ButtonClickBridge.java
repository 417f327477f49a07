package com.zendalia.data.content.raw.d;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.zendalia.data.cache.ApprovalCountStore;

/**
 * The article page's "approve" button (JavaScript name "approtclicklistener"): the first click
 * on an article keeps its new count, so the page shows it as approved next time. The app version
 * the article belongs to isn't needed for that.
 */
public class ButtonClickBridge {
	private final Context context;
	private final String articleId;

	public ButtonClickBridge(Context context, String articleId, int versionId) {
		this.context = context.getApplicationContext();
		this.articleId = articleId;
	}

	@JavascriptInterface
	public void onApprovalClick(int approvalCount) {
		ApprovalCountStore store = ApprovalCountStore.getInstance(context);
		if (!store.isApproved(articleId)) {
			store.insertCount(articleId, approvalCount);
		}
	}
}
