/*
 * Shows one app card on the splash screen, with icon, name, HTML-formatted intro and an optional
 * intro icon, from strings passed in the fragment arguments, and reports taps on the whole card to
 * a parent fragment that implements SplashCommonListener. newInstance packs the values into the
 * arguments, and onCreateView reads the icon, name, intro and intro icon URL back and binds them
 * to the views. The listener is resolved in onCreate, before the view exists.
 */
package cn.dradaria.wear.ui.start;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragment;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.NeoStoreLog;

public class SplashCommonFragment extends BaseFragment implements View.OnClickListener {

	private ImageView iconView;

	private TextView nameView;

	private TextView introView;
	
	private ImageView introIconView;

	/**
	 * 创建非广一级界面
	 */
	public static SplashCommonFragment newInstance(String icon, String appName, 
			String appIntro, String adItemTitle, String appIntroIconUrl) {
		SplashCommonFragment commonFragment = new SplashCommonFragment();
		Bundle args = new Bundle();
		args.putString("icon", icon);
		args.putString("appName", appName);
		args.putString("appIntro", appIntro);
		args.putString("adItemTitle", adItemTitle);
		args.putString("appIntroIconUrl", appIntroIconUrl);
		commonFragment.setArguments(args);
		return commonFragment;
	}

	public interface SplashCommonListener {
		public abstract void onIntroClicked();
	}

	/**
	 * Null when there is no parent fragment or it does not implement the interface; taps are then
	 * ignored.
	 */
	private SplashCommonListener mListener;

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			mListener.onIntroClicked();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fragment parent = getParentFragment();
		if (parent != null && parent instanceof SplashCommonListener) {
			mListener = (SplashCommonListener) parent;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.splash_common_fragment_layout, null);
		iconView = (ImageView) view.findViewById(R.id.splash_app_icon);
		nameView = (TextView) view.findViewById(R.id.splash_app_name);
		introView = (TextView) view.findViewById(R.id.splash_app_intro);
		introIconView = (ImageView)view.findViewById(R.id.iv_app_list_intro_icon);

		Bundle bundle = getArguments();
		// The app icon loads with default options built without a context.
		ImageLoaderManager.getInstance().displayImage(bundle.getString("icon"), iconView,
				CommonUtils.getDefaultImageOptions((Context) null));
		nameView.setText(bundle.getString("appName"));
		// appIntro is parsed as HTML, so markup in it becomes styled text rather than raw tags.
		introView.setText(Html.fromHtml(bundle.getString("appIntro")));
		
		String appIntroIconUrl = bundle.getString("appIntroIconUrl");
		
		NeoStoreLog.debugWithTag("SplashCommonFragment","onCreateView %s %s %s", bundle.getString("appName"),
				bundle.getString("appIntro"), bundle.getString("appIntroIconUrl"));
		// A null or empty URL hides the intro icon with GONE, so it takes no space; otherwise the
		// icon is shown and loaded with options built from the activity.
		if(TextUtils.isEmpty(appIntroIconUrl)){
			introIconView.setVisibility(View.GONE);
		}else{
			introIconView.setVisibility(View.VISIBLE);
			ImageLoaderManager.getInstance().displayImage(appIntroIconUrl, introIconView,
					CommonUtils.getDefaultImageOptions((Context)getActivity()));
		}

		// The listener sits on the root view, so a tap anywhere on the card reaches
		// onIntroClicked.
		view.setOnClickListener(SplashCommonFragment.this);
		return view;
	}

}
