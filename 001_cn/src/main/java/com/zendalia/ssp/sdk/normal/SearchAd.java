/*
 * Requests search-list ads through the base class and turns each returned Ad that carries search
 * data into a SearcheResponse, which is handed to the SearchAdListener. The caller binds view ids,
 * or a BindDataProxy, to the title, sub-title, source and images, then calls recordImpression with
 * its root view. recordImpression fills those views and starts a one-time check that reports a
 * tracker once the view is not covered at a 0.5 threshold. Clicks reach mAdController only after
 * an impression and only while the clicked view is not covered.
 */
package com.zendalia.ssp.sdk.normal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendalia.ssp.base.SDKInfo;
import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.zendalia.ssp.sdk.listener.SearchAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索列表广告
 */
@SuppressWarnings("unused")
public final class SearchAd extends AbsNormalAd {

	/**
	 * Set by requestAd(SearchAdListener) and read by both error and reach callbacks, so the
	 * listener overload must be the one used to start a request.
	 */
	private SearchAdListener mSearchListener;

	public SearchAd(Activity activity, String appSecret, String posid) {
		super(activity, appSecret, ConstantPool.AdType.SEARCH, posid);
	}

	private List<SearcheResponse> parseData(List<Ad> adInfoList) {
		// Null ads and ads without search data are dropped, so the result can be empty even when
		// the input is not; onNativeAdReach turns that into error -7.
		ArrayList<SearcheResponse> list = new ArrayList<>(adInfoList.size());
		for (Ad adInfo : adInfoList) {
			if (adInfo != null && adInfo.search != null) {
				list.add(new SearcheResponse(adInfo));
			}
		}
		return list;
	}

	@Override
	protected AbsAdView createAdView(Context context) {
		// No ad view of its own is created; the data is shown in the caller's layout through
		// SearcheResponse.
		return null;
	}

	public void free() {
		mContextWeak = null;
	}

	@Override
	protected String getDefaultImg() {
		return null;
	}

	@Override
	protected void onAdClose(int closeType) {
		// NOOP
	}

	@Override
	public void onAdError(final String msg, final int errCode) {
		super.onAdError(msg, errCode);
		// Base error handling runs first, then the listener is told.
		mSearchListener.onAdError(msg, errCode);
	}

	@Override
	public void onNativeAdReach(final List<Ad> adInfoList) {
		// Parsing and the listener callback are deferred through Utils.post rather than run inside
		// this callback.
		Utils.post(new Runnable() {

			@Override
			public void run() {
				List<SearcheResponse> parseData = parseData(adInfoList);
				// The listener gets exactly one of the two calls: error -7 for an empty result,
				// otherwise the whole parsed list.
				if (parseData == null || parseData.size() <= 0) {
					mSearchListener.onAdError("广告返回为空", -7);
				} else {
					mSearchListener.onAdReach(parseData);
				}
			}
		});
	}

	public void requestAd(SearchAdListener listener) {
		mSearchListener = listener;
		// The listener is stored before the request starts because every callback that follows
		// reads mSearchListener.
		super.requestAd(null);
	}

	public class SearcheResponse {
		public static final int BIG_IMAG = 3;
		public static final int IMAGS = 1;
		public static final int SMALL_IMAG = 2;

		/**
		 * A non-null proxy means the caller filled that view itself; recordImpression then skips
		 * filling it and clears the proxy.
		 */
		private BindDataProxy<View, String> titleBindDataProxy;
		private BindDataProxy<View[], String[]> imagsBindDataProxy;
		private Ad adInfo;

		private AdText adTitle;
		private AdText adSub_title;
		private AdImage adImage;
		private AdText adSource;
		/**
		 * Set by the first recordImpression; every click handler ignores clicks until then.
		 */
		private boolean isShow;

		SearcheResponse(Ad adInfo) {
			this.adInfo = adInfo;
			adTitle = new AdText(adInfo.search.title);
			adSub_title = new AdText(adInfo.search.sub_title);
			adImage = new AdImage(adInfo.search.imgurl);
			String source = "";
			// ad_identify 2 gives the label "广告" and 3 gives "推广"; any other value leaves the
			// source empty, which AdText.setValue shows as INVISIBLE.
			if (adInfo.ad_identify == 2) {
				source = "广告";
			} else if (adInfo.ad_identify == 3) {
				source = "推广";
			}
			adSource = new AdText(source);
		}

		private void submitCheckViewTask(final View findView, final Ad adInfo) {
			// First run: checktime is 0, so the guard is skipped and the view is tested; if
			// covered, it retries every 500 ms. Example: covered until 1200 ms gives runs at about
			// 0, 500, 1000 and 1500, with the tracker reported at 1500. Still covered after 3000
			// ms gives error -5.
			Utils.runInMainThread(new Runnable() {

				long time = System.currentTimeMillis();
				int checktime = 0;

				@Override
				public void run() {
					if (checktime != 0 && !isShow) {
						String msg = "广告展现失败,aduid:" + getAdUUid();
						onAdError(msg, -5);
						return;
					}
					checktime++;
					if (!isViewCovered(findView, 0.5f)) {
						mAdController.reportTracker(adInfo, 0);
					} else {
						if ((System.currentTimeMillis() - time) < 3000) {
							Utils.postDelayed(this, 500);
						} else {
							String msg = "广告没有展现成功,aduid:" + getAdUUid();
							onAdError(msg, -5);
						}
					}
				}
			});
		}

		/**
		 * Ids are matched by index to the image URLs in AdImage.setValue, so there must be at
		 * least as many ids as URLs.
		 */
		public void bindingImgUrl(int... imageViewsId) {
			adImage.imageViewIds = imageViewsId;
		}

		public void bindingSource(int sourceTextViewId) {
			adSource.textViewId = sourceTextViewId;
		}

		public void bindingSub_title(int sub_titleTextViewId) {
			adSub_title.textViewId = sub_titleTextViewId;
		}

		public void bindingTitle(int titleTextViewId) {
			adTitle.textViewId = titleTextViewId;
		}

		void checkSubView(View rootView, int subViewId) {
			if (rootView.findViewById(subViewId) == null) {
				throw new RuntimeException("数据和视图不匹配");
			}
		}

		/**
		 * Same gate as the other clicks: only after an impression and while the view is not
		 * covered at 0.5; under the monkey-test flag the view is removed afterwards.
		 */
		public void closeClick(View v, int closeType, String reason) {
			LogUtils.i("&&&&downloadClick:");
			if (isShow && !isViewCovered(v, 0.5f)) {
				LogUtils.i("&&&&clickAdDownload:");
				mAdController.clickAdClos(this.adInfo, closeType, reason);
				if (SDKInfo.isMonkeyTest) {
					Utils.removeSelf(v);
				}
			}
		}

		public void downloadClick(View v) {
			LogUtils.i("&&&&downloadClick:");
			if (isShow && !isViewCovered(v, 0.5f)) {
				LogUtils.i("&&&&clickAdDownload:");
				mAdController.clickAdDownload(this.adInfo);
				if (SDKInfo.isMonkeyTest) {
					Utils.removeSelf(v);
				}
			}
		}

		String getAdUUid() {
			return adInfo.adUUID;
		}

		public String getDownloadAppName() {
			return adInfo.app_name;
		}

		public int getH() {
			return adInfo.h;
		}

		public String getSource() {
			return adSource.text;
		}

		public String getSubTitle() {
			return adSub_title.text;
		}

		public String getTitle() {
			return adTitle.text;
		}

		public int getType() {
			return adInfo.search.type;
		}

		public int getW() {
			return adInfo.w;
		}

		public void handleClick(View v) {
			// A valid click sends both the click and a type-0 tracker report.
			if (isShow && !isViewCovered(v, 0.5f)) {
				mAdController.clickAd(this.adInfo);
				mAdController.reportTracker(adInfo, 0);
				if (SDKInfo.isMonkeyTest) {
					Utils.removeSelf(v);
				}
			}
		}

		public boolean isDownloadApp() {
			return adInfo.interaction_type == 2;
		}

		/**
		 * Any Bitmap already tagged on the view is recycled first, and a detach listener recycles
		 * whatever is tagged later, so bitmaps are released when the view leaves the window.
		 */
		public void loadImage(View v, final String url) {
			Bitmap bitmap = null;
			try {
				bitmap = (Bitmap) v.getTag(Config.TAG_BITMAP_KEY);
			} catch (Exception e) {
				// 标签不是 Bitmap 时忽略
			}
			if (bitmap != null) {
				if (v instanceof ImageView) {
					((ImageView) v).setImageDrawable(null);
				}
				v.setTag(Config.TAG_BITMAP_KEY, null);
				bitmap.recycle();
			}
			v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

				@Override
				public void onViewAttachedToWindow(View v) {
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					Bitmap bitmap = null;
					try {
						bitmap = (Bitmap) v.getTag(Config.TAG_BITMAP_KEY);
					} catch (Exception e) {
						// 标签不是 Bitmap 时忽略
					}
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
			});
			// Only http and https URLs are loaded; an empty URL or any other scheme leaves the
			// view cleared.
			if (v != null && !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
				mAdController.loadImage(v, url);
			}
		}

		public void recordImpression(View rootView) {
			// With a proxy the title was already bound by the caller, so the proxy is only dropped
			// here; a later call with no new proxy fills the title from adTitle.
			if (titleBindDataProxy == null) {
				adTitle.setValue(rootView, false);
			} else {
				titleBindDataProxy = null;
			}
			if (imagsBindDataProxy == null) {
				adImage.setValue(rootView);
			} else {
				// 检测数据是否缺失
				for (int imageViewId : adImage.imageViewIds) {
					checkSubView(rootView, imageViewId);
				}
				imagsBindDataProxy = null;
			}
			// The sub-title is filled only when it has both text and an id. The source is filled
			// whenever it has an id, so an empty source makes its view INVISIBLE.
			if (!TextUtils.isEmpty(adSub_title.text) && adSub_title.textViewId != 0) {
				adSub_title.setValue(rootView, false);
			}
			if (adSource.textViewId != 0) {
				adSource.setValue(rootView, false);
			}
			// Monitoring starts once per response; later calls only refill the views.
			if (!isShow) {
				// 监控广告展示
				submitCheckViewTask(rootView, this.adInfo);
				isShow = true;
			}
		}

		public void setImagsBindDataProxy(BindDataProxy<View[], String[]> imagsBindDataProxy) {
			this.imagsBindDataProxy = imagsBindDataProxy;
			// The proxy receives the image URLs and must return the views it filled; their ids
			// replace any ids bound earlier, and an empty result throws.
			View[] imageViews = imagsBindDataProxy.BindData(adImage.imageUrls);
			if (imageViews == null || imageViews.length <= 0) {
				throw new RuntimeException("绑定视图不存在");
			}
			int[] imageViewsID = new int[imageViews.length];
			for (int i = 0; i < imageViews.length; i++) {
				imageViewsID[i] = imageViews[i].getId();
			}
			adImage.imageViewIds = imageViewsID;
		}

		public void setTitlBindDataProxy(BindDataProxy<View, String> titleBindDataProxy) {
			this.titleBindDataProxy = titleBindDataProxy;
			// The proxy returns the filled title view, and its id is kept so the view can be found
			// under the root view.
			adTitle.textViewId = titleBindDataProxy.BindData(adTitle.text).getId();
		}

		class AdImage {
			/**
			 * The constructor replaces imageUrls with the given array, which may be null; setValue
			 * then does nothing.
			 */
			private int[] imageViewIds = new int[0];
			private String[] imageUrls = new String[0];

			AdImage(String[] imageUrl) {
				imageUrls = imageUrl;
			}

			public void setValue(View rootView) {
				if (imageUrls != null && imageUrls.length > 0) {
					for (int i = 0; i < imageUrls.length; i++) {
						// Ids are read at the same index as the URLs, so fewer ids than URLs
						// throws ArrayIndexOutOfBoundsException.
						View imageView = rootView.findViewById(imageViewIds[i]);
						Bitmap bitmap = null;
						try {
							// If imageView is null, getTag throws inside this try and the
							// exception is swallowed; the null check below then raises the
							// mismatch error.
							bitmap = (Bitmap) imageView.getTag(Config.TAG_BITMAP_KEY);
						} catch (Exception e) {
							// 标签不是 Bitmap 时忽略
						}
						if (bitmap != null) {
							bitmap.recycle();
						}
						if (imageView == null) {
							throw new RuntimeException("数据和视图不匹配");
						}
						imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

							@Override
							public void onViewAttachedToWindow(View v) {
							}

							@Override
							public void onViewDetachedFromWindow(View v) {
								Bitmap bitmap = null;
								try {
									bitmap = (Bitmap) v.getTag(Config.TAG_BITMAP_KEY);
								} catch (Exception e) {
									// 标签不是 Bitmap 时忽略
								}
								if (bitmap != null) {
									bitmap.recycle();
								}
							}
						});
						mAdController.loadImage(imageView, imageUrls[i]);
					}
				}
			}
		}

		class AdText {
			private String text;
			private int textViewId;

			AdText(String text) {
				this.text = text;
			}

			void setValue(View rootView, boolean isMust) {
				// Empty text uses INVISIBLE rather than GONE, so the view keeps its space. A
				// missing view throws only when isMust is set, and every call in SearcheResponse
				// passes false.
				TextView textView = (TextView) rootView.findViewById(textViewId);
				if (textView != null) {
					int visibility;
					if (!TextUtils.isEmpty(text)) {
						textView.setText(text);
						visibility = View.VISIBLE;
					} else {
						visibility = View.INVISIBLE;
					}
					textView.setVisibility(visibility);
				} else {
					if (isMust) {
						throw new RuntimeException("数据和视图不匹配");
					}
				}
			}
		}
	}

	public interface BindDataProxy<T, D> {
		/**
		 * Called with the ad data; returns the view or views the caller filled with it.
		 */
		T BindData(D obj);
	}
}
