/*
 * Shows a list of ScoreZone entries as app rows with a "+score" label, download count, size,
 * summary, icon and install button, and reports ad exposure for each row it binds. Install
 * presenters are created once per app version and kept in presenterCache, keyed by buildKey, so
 * recycled rows reuse the same presenter. addItems replaces the list contents rather than
 * appending to them.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.contract.AppListView;
import cn.dradaria.wear.model.ScoreZone;
import cn.dradaria.wear.presenter.InstallButtonPresenter;
import cn.dradaria.wear.utils.AppSummaryUi;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.utils.ad.AdManagerProxy;
import cn.dradaria.wear.view.ImageBadger;
import cn.dradaria.wear.view.InstallButton;

import java.util.HashMap;
import java.util.List;

public class ScoreAppListAdapter extends SimpleListAdapter<ScoreZone> {

	private Context context;
	/**
	 * Holds the presenters keyed by the string from buildKey. Within this class, entries are only
	 * ever added to the map.
	 */
	private HashMap<String, AppListView> presenterCache;

	public ScoreAppListAdapter(Context context) {
		this.context = context;
		this.presenterCache = new HashMap<String, AppListView>();
	}

	/**
	 * For example, softId 12 with versionId 3 gives "12::3", so two versions of the same app get
	 * separate presenters.
	 */
	private String buildKey(AppInfoBean info) {
		return new String(info.getSoftId() + "::" + info.getVersionId());
	}

	public void addItems(List<ScoreZone> data) {
		// The old items are cleared first, so each call replaces the list instead of extending it.
		clearItems();
		super.addItems(data);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ScoreZone scoreZone = getItem(position);
		View rootView = null;
		if(convertView == null) {
			rootView = LayoutInflater.from(context).inflate(R.layout.item_app_list_score, parent, false);
		} else {
			rootView = convertView;
		}

		ImageView iconView = ViewUtils.findViewCached(rootView, R.id.iv_app_list_icon);
		TextView nameView = ViewUtils.findViewCached(rootView, R.id.tv_app_list_name);
		TextView scoreView = ViewUtils.findViewCached(rootView, R.id.tv_score);
		TextView downloadNumberView = ViewUtils.findViewCached(rootView, R.id.tv_app_list_download_number);
		TextView sizeView = ViewUtils.findViewCached(rootView, R.id.tv_app_list_size);
		TextView introView = ViewUtils.findViewCached(rootView, R.id.tv_app_list_intro);
		ImageView introIconView = ViewUtils.findViewCached(rootView, R.id.iv_app_list_intro_icon);
		InstallButton installButton = ViewUtils.findViewCached(rootView, R.id.btn_app_list_install);
		ImageBadger imageBadger = ViewUtils.findViewCached(rootView, R.id.image_badger);

		AppInfoBean infoBean = scoreZone.getAppItem().getAppInfo();

		AppListView installPresenter = this.presenterCache.get(buildKey(infoBean));
		imageBadger.setCornerType(infoBean.getCornerType());
		// Only the first bind for a key creates the presenter and sets its empty flag and list
		// count from the current score. Later binds reuse it without updating those values.
		if(installPresenter == null) {
			installPresenter = new InstallButtonPresenter(infoBean);
			installPresenter.setEmpty(true);
			installPresenter.setListCount(scoreZone.getInfo().getScore());
			presenterCache.put(buildKey(infoBean), installPresenter);
		}

		installButton.setInstallPresenter(installPresenter);
		installButton.setTag(position);
		nameView.setText(infoBean.getName());
		// A score of 50 is shown as "+50".
		scoreView.setText("+" + scoreZone.getInfo().getScore());
		downloadNumberView.setText(infoBean.getDownloadNumber());
		sizeView.setText(CommonUtils.formatSize(infoBean.getVersionInfo().getSize()));
		AppSummaryUi.bindSummary(this.context, introIconView, introView, infoBean);
		ImageLoaderManager.getInstance().displayImage(infoBean.getVersionInfo().getIcon().getUrl(), iconView, CommonUtils.getDefaultImageOptions(this.context));
		// Exposure is reported against the icon view id inside this row.
		AdManagerProxy.exposeAd(infoBean, rootView, R.id.iv_app_list_icon);
		return rootView;
	}
}
