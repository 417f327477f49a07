/*
 * Binds a sectioned list whose section headers are strings and whose items are AppItem rows.
 * getHeaderView and getView each reuse convertView for their own layout. Each item row shows the
 * name, download count, size, summary and icon, and its install button uses a presenter from
 * InstallItemCache. Every bound row is tagged with its AppInfoBean under R.id.convertTag.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.contract.AppListView;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.utils.AppSummaryUi;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.InstallItemCache;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.utils.ad.AdManagerProxy;
import cn.dradaria.wear.view.ImageBadger;
import cn.dradaria.wear.view.InstallButton;

public class StickyAppListAdapter extends SectionedAdapter<String,AppItem> {
	/**
	 * The inflater is created once in the constructor and shared by header and item binds.
	 */
	private final LayoutInflater inflater;
	private Context context;
	private final Hook hook;
	private InstallItemCache presenterFactory;

	public StickyAppListAdapter(Context context, Hook hook) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.hook = hook;
		presenterFactory = new InstallItemCache();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		View rootView;
		if (convertView == null) {
			rootView = inflater.inflate(R.layout.sticky_header_layout, parent, false);
			// The background is set only when the header is inflated, because a recycled header
			// already has it.
			rootView.setBackgroundColor(context.getResources().getColor(R.color.window_background_gray));
		} else {
			rootView = convertView;
		}

		TextView headerView = (TextView) rootView.findViewById(R.id.header_tv);
		// The header text comes from SectionedAdapter's section header for this position.
		headerView.setText(getSectionHeader(position));
		return rootView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rootView;
		if (convertView == null) {
			rootView = inflater.inflate(R.layout.item_sticky_app_list, parent, false);
		} else {
			rootView = convertView;
		}

		AppInfoBean infoBean = getItem(position).getAppInfo();
		ImageBadger imageBadger = (ImageBadger) ViewUtils.findViewCached(rootView, R.id.image_badger);
		imageBadger.setCornerType(infoBean.getCornerType());
		ImageView iconView = ViewUtils.findViewCached(rootView, R.id.iv_app_list_icon);
		TextView nameView = ViewUtils.findViewCached(rootView, R.id.tv_app_list_name);
		TextView downloadNumberView = ViewUtils.findViewCached(rootView, R.id.tv_app_list_download_number);
		TextView sizeView = ViewUtils.findViewCached(rootView, R.id.tv_app_list_size);
		TextView introView = ViewUtils.findViewCached(rootView, R.id.tv_app_list_intro);
		ImageView introIconView = ViewUtils.findViewCached(rootView, R.id.iv_app_list_intro_icon);
		InstallButton installButton = ViewUtils.findViewCached(rootView, R.id.btn_app_list_install);
		installButton.setHook(hook);
		// No click callback is passed here, so install actions are not reported back to this
		// adapter.
		AppListView installPresenter = presenterFactory.getItem(infoBean);
		installButton.setInstallPresenter(installPresenter);
		nameView.setText(infoBean.getName());
		downloadNumberView.setText(infoBean.getDownloadNumber());
		sizeView.setText(infoBean.getSizeText());
		AppSummaryUi.bindSummary(this.context, introIconView, introView, infoBean);
		AdManagerProxy.exposeAd(infoBean, rootView, R.id.iv_app_list_icon);
		// The default icon drawable is used as the placeholder while the image loads.
		ImageLoaderManager.getInstance().displayImage(infoBean.getIconUrl(), iconView, CommonUtils.createImageOptions(R.drawable.ns_default_icon_162px));
		// A keyed tag is used so code holding the row view can read the bound app without clashing
		// with other tags on the row.
		rootView.setTag(R.id.convertTag, infoBean);

		return rootView;
	}
}
