/*
 * Adapts the SDK's internal search ad to the public SearchAd interface of this package. The
 * constructor builds the inner ad and requestAd wraps the caller's listener. Each result the inner
 * ad delivers is wrapped again, so callers only ever handle the public response and proxy types.
 * Calls go inward through the wrappers, and results come back outward through
 * SearchAdListenerWrapper. Every wrapper tolerates a null delegate by doing nothing or by
 * returning null, 0 or false.
 */
package com.zendalia.ssp.sdk.inf;

import android.app.Activity;
import android.support.annotation.Keep;
import android.view.View;

import com.zendalia.ssp.base.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchAdImpl implements SearchAd {
	private com.zendalia.ssp.sdk.normal.SearchAd mSearchAd;

	@Keep
	public SearchAdImpl(Activity activity, String publisherId, String adSlotId) {
		mSearchAd = new com.zendalia.ssp.sdk.normal.SearchAd(activity, publisherId, adSlotId);
	}
	@Override
	public void free() {
		LogUtils.d("SearchAdImpl.free");
		mSearchAd.free();
	}

	@Override
	public Object getOrigin() {
		// Returns the inner, unwrapped ad, so callers can reach members the public interface does
		// not expose.
		return mSearchAd;
	}

	@Override
	public void requestAd(SearchAdListener listener) {
		// A fresh wrapper is made for every request; a null listener is accepted because the
		// wrapper checks it before each callback.
		mSearchAd.requestAd(new SearchAdListenerWrapper(listener));
	}

	/**
	 * Bridges the inner listener type to the caller's public listener, translating each callback's
	 * arguments into the public types.
	 */
	static class SearchAdListenerWrapper implements com.zendalia.ssp.sdk.listener.SearchAdListener {
		private SearchAdListener mSearchAdListener;

		SearchAdListenerWrapper(SearchAdListener l) {
			mSearchAdListener = l;
		}
		@Override
		public void onAdError(String msg, int errorCode) {
			// With no caller listener the error is dropped, and nothing is logged.
			if (mSearchAdListener != null) {
				LogUtils.d("SearchAdListenerWrapper.onAdError " + msg + ", " + errorCode);
				mSearchAdListener.onAdError(msg, errorCode);
			}
		}

		@Override
		public void onAdReach(List<com.zendalia.ssp.sdk.normal.SearchAd.SearcheResponse> list) {
			if (mSearchAdListener != null) {
				// Output keeps the input's size and order, e.g. three inner responses give three
				// wrappers in the same positions; a null list stays null.
				List<SearchAd.SearcheResponse> newList = null;
				if (list != null) {
					newList = new ArrayList<>(list.size());
					for (com.zendalia.ssp.sdk.normal.SearchAd.SearcheResponse r :list) {
						// A null element logs an empty string and is still wrapped, so the caller
						// gets a wrapper whose getters return null, 0 or false.
						LogUtils.d("SearchAdListenerWrapper.onAdReach: transform " + (r == null ? "" : (r.getTitle() + "/" + r.getSubTitle())));
						SearcheResponseWrapper newResponse = new SearcheResponseWrapper(r);
						newList.add(newResponse);
					}
				}

				mSearchAdListener.onAdReach(newList);
			}
		}
	}

	/**
	 * Wraps one inner response and forwards every binding, click, image and getter call to it.
	 */
	private static class SearcheResponseWrapper implements SearchAd.SearcheResponse {

		private com.zendalia.ssp.sdk.normal.SearchAd.SearcheResponse mSearcheResponse;

		private SearcheResponseWrapper(com.zendalia.ssp.sdk.normal.SearchAd.SearcheResponse r) {
			mSearcheResponse = r;
		}
		@Override
		public void bindingImgUrl(int... ids) {
			if (mSearcheResponse != null) {
				// The varargs ids reach the inner method as the same array.
				mSearcheResponse.bindingImgUrl(ids);
			}
		}

		@Override
		public void bindingSource(int id) {
			if (mSearcheResponse != null) {
				mSearcheResponse.bindingSource(id);
			}
		}

		@Override
		public void bindingSub_title(int id) {
			if (mSearcheResponse != null) {
				LogUtils.d("SearcheResponseWrapper.bindingSub_title " + id);
				mSearcheResponse.bindingSub_title(id);
			}
		}

		@Override
		public void bindingTitle(int id) {
			if (mSearcheResponse != null) {
				LogUtils.d("SearcheResponseWrapper.bindingTitle " + id);
				mSearcheResponse.bindingTitle(id);
			}
		}

		@Override
		public void closeClick(View view, int type, String layer) {
			if (mSearcheResponse != null) {
				mSearcheResponse.closeClick(view, type, layer);
			}
		}

		@Override
		public void downloadClick(View view) {
			if (mSearcheResponse != null) {
				mSearcheResponse.downloadClick(view);
			}
		}

		@Override
		public String getDownloadAppName() {
			if (mSearcheResponse != null) {
				return mSearcheResponse.getDownloadAppName();
			}
			// The null, 0 and false fallbacks below stand in for the inner value when there is no
			// inner response.
			return null;
		}

		@Override
		public int getH() {
			if (mSearcheResponse != null) {
				return mSearcheResponse.getH();
			}
			return 0;
		}

		@Override
		public String getSource() {
			if (mSearcheResponse != null) {
				return mSearcheResponse.getSource();
			}
			return null;
		}

		@Override
		public String getSubTitle() {
			if (mSearcheResponse != null) {
				return mSearcheResponse.getSubTitle();
			}
			return null;
		}

		@Override
		public String getTitle() {
			if (mSearcheResponse != null) {
				return mSearcheResponse.getTitle();
			}
			return null;
		}

		@Override
		public int getType() {
			if (mSearcheResponse != null) {
				return mSearcheResponse.getType();
			}
			return 0;
		}

		@Override
		public int getW() {
			if (mSearcheResponse != null) {
				return mSearcheResponse.getW();
			}
			return 0;
		}

		@Override
		public void handleClick(View view) {
			if (mSearcheResponse != null) {
				mSearcheResponse.handleClick(view);
			}

		}

		@Override
		public boolean isDownloadApp() {
			if (mSearcheResponse != null) {
				return mSearcheResponse.isDownloadApp();
			}
			return false;
		}

		@Override
		public void loadImage(View view, String url) {
			if (mSearcheResponse != null) {
				mSearcheResponse.loadImage(view, url);
			}
		}

		@Override
		public void recordImpression(View view) {
			if (mSearcheResponse != null) {
				mSearcheResponse.recordImpression(view);
			}
		}

		@Override
		public void setImagsBindDataProxy(SearchAd.BindDataProxy<View[], String[]> l) {
			if (mSearcheResponse != null) {
				// The caller's proxy is wrapped so the inner response can call it through its own
				// proxy type; a null proxy still gets a wrapper, whose BindData then returns null.
				mSearcheResponse.setImagsBindDataProxy(new BindDataProxyWrapper(l));
			}
		}

		@Override
		public void setTitlBindDataProxy(SearchAd.BindDataProxy<View, String> l) {
			if (mSearcheResponse != null) {
				mSearcheResponse.setTitlBindDataProxy(new BindDataProxyWrapper(l));
			}
		}
	}

	/**
	 * Uses raw types, so one wrapper class serves both the image proxy (View[] to String[]) and
	 * the title proxy (View to String).
	 */
	private static class BindDataProxyWrapper implements com.zendalia.ssp.sdk.normal.SearchAd.BindDataProxy {
		private SearchAd.BindDataProxy mBindDataProxy;

		private BindDataProxyWrapper(SearchAd.BindDataProxy l) {
			mBindDataProxy = l;
		}

		@Override
		public Object BindData(Object baseView) {
			if (mBindDataProxy != null) {
				return mBindDataProxy.BindData(baseView);
			}
			return null;
		}
	}
}
