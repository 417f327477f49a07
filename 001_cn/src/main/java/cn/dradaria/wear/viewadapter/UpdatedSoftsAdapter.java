/*
 * Lists apps that have pending updates and binds each row: the version change, full and patch
 * size, update rate, icon, an install button labelled as an update, an ignore or cancel-ignore
 * action, and a description that can be expanded. The mode value picks the action: 1 offers
 * cancel-ignore, and 0 offers ignore unless the app is downloading or installing. Row clicks and
 * ignore clicks go to OnUpdateActionListener. As the presenters' VersionClickListener, an
 * install-update click flags the app in shownFlags and rebinds, and the next bind then requests
 * recommendation data for that app. checkedFlags records expanded descriptions per position and is
 * cleared together with the items.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.wear.AnalyticsHelper;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.adapter.VersionClickListener;
import cn.dradaria.wear.contract.AppListView;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.data.VersionBean;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.model.DownloadManager;
import cn.dradaria.wear.model.DownloadStatus;
import cn.dradaria.wear.model.UpdateItem;
import cn.dradaria.wear.presenter.InstallAction;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.InstallItemCache;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.view.InstallButton;
import cn.dradaria.wear.view.RecommendDataView;

public class UpdatedSoftsAdapter extends SimpleListAdapter<UpdateItem> implements VersionClickListener {

	/**
	 * Optional callbacks; the click handlers check for null before calling them.
	 */
	public interface OnUpdateActionListener {
		void onIgnoreClick(VersionBean bean);
		void onItemClick(VersionBean bean, Hook hook);
	}

	private LayoutInflater inflater;
	private Context context;
	private final InstallItemCache presenterFactory;
	private final Hook hook;
	private final int mode;
	private final OnUpdateActionListener listener;
	/**
	 * Holds the expanded state of the description, keyed by list position.
	 */
	private final SparseBooleanArray checkedFlags;
	/**
	 * An absent entry reads as true, meaning nothing to request. onClick stores false, and the
	 * next bind requests data and stores true.
	 */
	private SparseBooleanArray shownFlags;

	public UpdatedSoftsAdapter(Context context, int mode, OnUpdateActionListener listener) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.presenterFactory = new InstallItemCache();
		// A single Hook is shared by every install button and every item click in this adapter.
		this.hook = new Hook(AnalyticsHelper.updateDoLabel);
		this.mode = mode;
		this.listener = listener;
		this.checkedFlags = new SparseBooleanArray();
		shownFlags = new SparseBooleanArray();
	}

	@Override
	public void clearItems() {
		super.clearItems();
		// The flags are keyed by position, so they would point at the wrong apps once the items
		// change, which is why they are cleared here.
		this.checkedFlags.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rootView;
		if (convertView == null) {
			rootView = this.inflater.inflate(R.layout.updated_softs_fragment_item, parent, false);
		} else {
			rootView = convertView;
		}

		RelativeLayout itemLayout = (RelativeLayout) ViewUtils.findViewCached(rootView, R.id.item_app_layout);
		TextView nameView = (TextView) ViewUtils.findViewCached(rootView, R.id.tv_app_list_name);
		TextView versionView = (TextView) ViewUtils.findViewCached(rootView, R.id.tv_app_update_version);
		TextView fullSizeView = (TextView) ViewUtils.findViewCached(rootView, R.id.tv_app_list_size);
		TextView sizeView = (TextView) ViewUtils.findViewCached(rootView, R.id.tv_app_list_size_new);
		TextView ignoreView = (TextView) ViewUtils.findViewCached(rootView, R.id.ignore_update);
		TextView updateRate = (TextView) ViewUtils.findViewCached(rootView, R.id.update_rate);
		InstallButton installButton = (InstallButton) ViewUtils.findViewCached(rootView, R.id.btn_app_install);
		ImageView iconView = (ImageView) ViewUtils.findViewCached(rootView, R.id.iv_app_list_icon);
		View bottomView = ViewUtils.findViewCached(rootView, R.id.bottom_line);
		RelativeLayout desLayout = (RelativeLayout) ViewUtils.findViewCached(rootView, R.id.update_des_layout);
		TextView descriptionView = (TextView) ViewUtils.findViewCached(rootView, R.id.update_des);
		CheckBox desSwitch = (CheckBox) ViewUtils.findViewCached(rootView, R.id.update_des_switch);
		RecommendDataView installAgainView = (RecommendDataView) ViewUtils.findViewCached(rootView,R.id.install_again_view);

		final VersionBean versionBean = getItem(position).getVersionBean();

		CheckBox sdkSwitch = desSwitch;
		TextView sdkDescriptionView = descriptionView;
		itemLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(versionBean, hook);
				}
			}
		});
		nameView.setText(versionBean.getAppName());
		// This adapter is passed as the callback, so install actions reach onClick below.
		AppListView installPresenter = presenterFactory.getVersionItem(versionBean, this);
		installButton.setHook(hook);
		installButton.setInstallPresenter(installPresenter);
		// The update label is set on every bind because the download branch further down may clear
		// it.
		installButton.getCircularProgressButton().setText(
				this.context.getResources().getString(R.string.app_update));
		//安装后推荐数据
		if(!shownFlags.get(versionBean.getSoftId(),true)){
			shownFlags.put(versionBean.getSoftId(), true);
			NeoStoreLog.infoWithTag("update", "versionBean.getSoftId():" + versionBean.getSoftId() + " versionBean.getPackageName():" + versionBean.getPackageName());
			installAgainView.requestInstallAgainData(versionBean.getSoftId());
			installAgainView.setTag(versionBean.getSoftId());
		}
		NeoStoreLog.infoWithTag("update", "getTag:" +installAgainView.getTag());
		// A tag of 42 becomes "42" and matches softId 42, so the view is shown. A recycled row
		// tagged for another app, or never tagged ("null"), is hidden.
		if(TextUtils.equals(String.valueOf(installAgainView.getTag()),String.valueOf(versionBean.getSoftId()))){
			installAgainView.setVisibility(View.VISIBLE);
		}else{
			installAgainView.setVisibility(View.GONE);
		}
		// When the version names match, the codes are shown too, e.g. "1.2（10）1.2（11）". Otherwise
		// the text is like "1.1  →  1.2".
		if(TextUtils.equals(versionBean.getVersionName(),versionBean.getInstalledVersionName())){
			versionView.setText(versionBean.getInstalledVersionName()+"（"+versionBean.getInstalledVersionCode()+"）"+versionBean.getVersionName()+"（"+versionBean.getVersionCode()+"）");
		}else{
			versionView.setText(versionBean.getInstalledVersionName()+"  →  "+versionBean.getVersionName());
		}
		fullSizeView.setText(CommonUtils.formatSize(versionBean.getSize()));
		//文件大小
		if (versionBean.getPatchFlag() == 1) {
			sizeView.setText(CommonUtils.formatSize(versionBean.getPatchSize()));
			fullSizeView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			sizeView.setText("");
			// Clearing the flags removes a strike-through left on a recycled row.
			fullSizeView.getPaint().setFlags(0);
		}
		// setFlags replaces every paint flag, including anti-alias, so anti-alias is turned back
		// on afterwards.
		fullSizeView.getPaint().setAntiAlias(true);//抗锯齿　
		AppDownloadTask  task = DownloadManager.getInstance()
				.findTaskInList(versionBean.getAppId());
		// The app counts as downloading when its task exists and is either pausable or in
		// installation.
		final boolean mIsDownloading = task != null
				&& (task.isPausable() ||
				task.getStatus() == DownloadStatus.STATUS_IN_INSTALLTION);

		// Trace: mode 0 with a pausable task is downloading, so it falls to the last branch, which
		// hides the ignore action.
		if (mode == 1) {
			ignoreView.setVisibility(View.VISIBLE);
			ignoreView.setText(R.string.cancel_ignore);
		} else if (mode == 0 && !mIsDownloading) {
			ignoreView.setVisibility(View.VISIBLE);
			ignoreView.setText(R.string.ignore_update);
		} else {
			// The button text is cleared only while the download can be paused and is not yet
			// installing.
			if (task.isPausable() && task.getStatus() != DownloadStatus.STATUS_IN_INSTALLTION) {
				installButton.getCircularProgressButton().setText(null);
			}
			ignoreView.setVisibility(View.GONE);
		}
		ignoreView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onIgnoreClick(versionBean);
				}
			}
		});
		// The update rate is inserted into the format string from resources.
		updateRate.setText(String.format(AppContext.getResources().getString(
						R.string.user_update_rate),
				versionBean.getUpdateRate()));
		ImageLoaderManager.getInstance().displayImage(
				versionBean.getIcon().getUrl(), iconView,
				CommonUtils.getDefaultImageOptions(this.context));

		// An empty description hides the description area and the bottom line, and clears any text
		// left from a recycled row.
		if (!TextUtils.isEmpty(versionBean.getUpdateDescription())) {
			bottomView.setVisibility(View.VISIBLE);
			desLayout.setVisibility(View.VISIBLE);
			descriptionView.setVisibility(View.VISIBLE);
			descriptionView.setText(versionBean.getUpdateDescription());
		} else {
			descriptionView.setText(null);
			bottomView.setVisibility(View.GONE);
			desLayout.setVisibility(View.GONE);
			descriptionView.setVisibility(View.GONE);
		}
		// SparseBooleanArray.get returns false for positions that were never toggled, so
		// descriptions start collapsed.
		boolean checked = this.checkedFlags.get(position);
		final CheckBox switchCopy = sdkSwitch;
		switchCopy.setChecked(checked);
		final TextView description = sdkDescriptionView;
		switchCopy.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// Checked shows all lines; unchecked limits the description to 2.
				description.setMaxLines(isChecked?Integer.MAX_VALUE:2);
			}
		});
		// This is posted because the line count is only known after the text has been laid out.
		sdkDescriptionView.post(new Runnable() {
			
			@Override
			public void run() {
				// The expand switch appears only when the description needs more than 2 lines.
				// Otherwise the layout's click handler is removed.
				switchCopy.setVisibility(description.getLineCount()>2?View.VISIBLE:View.GONE);
				if(switchCopy.getVisibility()==View.VISIBLE){
					desLayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Toggles the stored state for this position. setChecked then fires
							// the change listener, which updates the description's maximum line
							// count.
							checkedFlags.put(position, !checkedFlags.get(position));
							switchCopy.setChecked(checkedFlags.get(position));
						}
					});
				}else{
					desLayout.setOnClickListener(null);
				}
			}
		});
		return rootView;
	}

	@Override
	public void onClick(InstallAction action, VersionBean bean) {
		// Only INSTALL_UPDATE is handled here. Uninstall clicks do not trigger recommendations in
		// this adapter.
		if ((action == InstallAction.INSTALL_UPDATE) && bean != null) {
			shownFlags.put(bean.getSoftId(), false);
			UpdatedSoftsAdapter.this.notifyDataSetChanged();
			NeoStoreLog.infoWithTag("update", "versionBean.getSoftId():" + bean.getSoftId() + " versionBean.getPackageName():" + bean.getPackageName());
		}
	}
}
