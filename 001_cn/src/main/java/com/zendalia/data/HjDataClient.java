package com.zendalia.data;

import android.content.Context;
import android.webkit.WebView;

import com.zendalia.data.applist.InstalledAppUploadSettings;
import com.zendalia.data.cache.ApprovalCountStore;
import com.zendalia.data.content.raw.RequestOptions;
import com.zendalia.data.content.raw.d.InfoCallback;
import com.zendalia.data.content.raw.d.LoadCallback;
import com.zendalia.data.content.raw.d.ResultCallback;
import com.zendalia.data.content.raw.info.ContentItem;
import com.zendalia.data.content.raw.info.HjInfoListItem;
import com.zendalia.data.content.raw.request.InfoDetailProcessor;
import com.zendalia.data.content.raw.request.InfoListProcessor;
import com.zendalia.data.content.raw.request.RecomVideoProcessor;
import com.zendalia.data.starttime.SendStartTimeProcessor;
import com.zendalia.data.starttime.StartTimeCache;
import com.zendalia.data.upload.active.ActiveFlagStore;
import com.zendalia.data.upload.active.ActiveProcessor;

/**
 * The game-content client: article lists (strategies, reviews, news) and details, a game's video,
 * and the start and activation reports. Each call runs on its own thread and answers through its
 * callback.
 */
public class HjDataClient {
	/** Article list types on the content server. */
	private static final int TYPE_STRATEGY = 1;
	private static final int TYPE_REVIEW = 2;
	private static final int TYPE_NEWS = 3;
	/** Lists come with thumbnails. */
	private static final int WITH_THUMBS = 1;

	private static HjDataClient sInstance;
	private final Context context;

	private HjDataClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized HjDataClient getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new HjDataClient(context);
		}
		return sInstance;
	}

	/** Sends today's start report (once a day) and the activation report (once). */
	public void start() {
		new SendStartTimeProcessor(context, new StartTimeCache(context), new InstalledAppUploadSettings(context))
				.execute();
		ActiveFlagStore flag = new ActiveFlagStore(context);
		ActiveProcessor active = new ActiveProcessor(context, flag);
		active.setChecker(flag);
		active.execute();
	}

	private void loadList(int type, ResultCallback<HjInfoListItem> callback, String packageName, String gameName,
			int pageSize, int pageNum, RequestOptions options) {
		InfoListProcessor processor = new InfoListProcessor(context, type, WITH_THUMBS, packageName, gameName, null,
				pageSize, pageNum, options.from);
		processor.setListener(callback);
		processor.execute();
	}

	public void loadStrategies(ResultCallback<HjInfoListItem> callback, String packageName, String gameName,
			int pageSize, int pageNum, RequestOptions options) {
		loadList(TYPE_STRATEGY, callback, packageName, gameName, pageSize, pageNum, options);
	}

	public void loadReviews(ResultCallback<HjInfoListItem> callback, String packageName, String gameName,
			int pageSize, int pageNum, RequestOptions options) {
		loadList(TYPE_REVIEW, callback, packageName, gameName, pageSize, pageNum, options);
	}

	public void loadNews(ResultCallback<HjInfoListItem> callback, String packageName, String gameName, int pageSize,
			int pageNum, RequestOptions options) {
		loadList(TYPE_NEWS, callback, packageName, gameName, pageSize, pageNum, options);
	}

	/** The cover video of a game. */
	public void loadVideo(InfoCallback callback, String packageName) {
		RecomVideoProcessor processor = new RecomVideoProcessor(context, packageName);
		processor.setListener(callback);
		processor.execute();
	}

	/** After an article page has loaded: shows the approval the user gave it, if any. */
	public void bindWebView(WebView webView, String articleId, int versionId) {
		ApprovalCountStore store = ApprovalCountStore.getInstance(context);
		if (store.isApproved(articleId)) {
			webView.loadUrl("javascript:showApproved(" + store.getApprovalCount(articleId) + ")");
		}
	}

	/** One article. */
	public void loadContent(LoadCallback<ContentItem> callback, String articleId, RequestOptions options) {
		InfoDetailProcessor processor = new InfoDetailProcessor(context, articleId, options.from);
		processor.setListener(callback);
		processor.execute();
	}
}
