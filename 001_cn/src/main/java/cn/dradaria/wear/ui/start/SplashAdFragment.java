/*
 * Shows one splash ad image whose path arrives through the fragment arguments and forwards clicks
 * to a parent fragment that implements SplashAdListener. newInstance stores the path under "path";
 * onCreateView reads it back and loads it with the image loader. A click on the image reports
 * onAdClicked, and a click on a view with id bottom reports onAdClosed.
 */
package cn.dradaria.wear.ui.start;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragment;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.NeoStoreLog;

public class SplashAdFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * 创建广告一级界面
	 */
	public static Fragment newInstance(String splahPath) {
		SplashAdFragment splashAdFragment = new SplashAdFragment();
		Bundle args = new Bundle();
		args.putString("path", splahPath);
		splashAdFragment.setArguments(args);
		return splashAdFragment;
	}

	public interface SplashAdListener {
		public abstract void onAdClosed();

		public abstract void onAdClicked();
	}

	/**
	 * Null when there is no parent fragment or it does not implement the interface; clicks are
	 * then ignored.
	 */
	private SplashAdListener mListener;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom:
			if (mListener != null) {
				mListener.onAdClosed();
			}
			break;
		case R.id.splash_ad:
			if (mListener != null) {
				mListener.onAdClicked();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the parent fragment is checked, not the hosting activity.
		Fragment parent = getParentFragment();
		if (parent != null && parent instanceof SplashAdListener) {
			mListener = (SplashAdListener) parent;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.splash_ad_fragment_layout, null);
		ImageView splashAdView = (ImageView) view.findViewById(R.id.splash_ad);
		// Path stored by newInstance; it is logged before the image is displayed.
		String mImagePath = getArguments().getString("path");
		splashAdView.setOnClickListener(SplashAdFragment.this);
		NeoStoreLog.debugWithTag("SplashAdFragment", " mImagePath : %s", mImagePath);
		ImageLoaderManager.getInstance().displayImage(mImagePath, splashAdView,
				CommonUtils.createImageOptionsWithDelay(0, 0));
		return view;
	}
}
