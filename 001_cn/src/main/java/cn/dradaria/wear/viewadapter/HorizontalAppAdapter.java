/*
 * Binds a horizontal strip of apps, each with a name, an icon and an install button, reading all
 * data from an AppListSource. Install presenters are created lazily per position and kept in
 * presenterCache, which setAppList clears so that presenters built for old data are not reused.
 * setHighlight switches between a white-text style with a yellow-filled button and a dark-text
 * style with a transparent button, applied on every bind.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.adapter.AppListSource;
import cn.dradaria.wear.contract.AppListView;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.presenter.InstallButtonPresenter;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.view.InstallButton;

public class HorizontalAppAdapter extends BaseAdapter {
	private final Context context;
	private AppListSource appList;
	/**
	 * Presenters keyed by position; they are valid only for the current appList.
	 */
	private SparseArray<AppListView> presenterCache;
	private boolean highlight;
	private Hook hook;


	public HorizontalAppAdapter(Context context, AppListSource appList, Hook hook) {
		this.appList = appList;
		this.context = context;
		this.presenterCache = new SparseArray<>();
		this.hook = hook;
	}

	public AppInfoBean getAppInfo(int position) {
		if (appList == null) {
			return null;
		}
		return appList.getAppInfo(position);
	}

	public void setAppList(AppListSource appList) {
		this.appList = appList;
		this.presenterCache.clear();
	}

	/**
	 * Takes effect on the next getView; it does not call notifyDataSetChanged itself.
	 */
	public void setHighlight(boolean enabled) {
		highlight = enabled;
	}

	public int getCount() {
		if (appList == null) {
			return 0;
		}

		return appList.getCount();
	}

	public Object getItem(int position) {
		return this.getAppInfo(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View recyclableView, ViewGroup parent) {

		if (null == recyclableView) {
			recyclableView = LayoutInflater.from(this.context).inflate(
					R.layout.item_hor_app_list, parent, false);
		}

		TextView name = (TextView) ViewUtils.findViewCached(recyclableView, R.id.tv_app_name);
		ImageView icon = (ImageView) ViewUtils.findViewCached(recyclableView, R.id.iv_app_icon);

		InstallButton button = (InstallButton) ViewUtils.findViewCached(recyclableView, R.id.btn_app_install);
		int color;
		// Both branches set the text and button colors, so a recycled view never keeps the other
		// mode's colors. The chosen color then drives the normal text, the open text and the
		// indicator alike.
		if (highlight) {
			name.setTextColor(Color.WHITE);
			color = AppContext.getColor(R.color.color_ffd200);
			button.setBgColor(color);
		} else {
			name.setTextColor(AppContext.getColor(R.color.color_black_100));
			color = AppContext.getColor(R.color.color_main);
			button.setBgColor(Color.TRANSPARENT);
		}
		button.setNormalTextColor(color);
		button.setOpenTextColor(color);
		button.setColorIndicator(color);

		button.setHook(hook);

		// A presenter is attached only when position equals the parent's current child count,
		// which is the case when this row is being added after the existing children; on other
		// calls the button keeps whatever presenter it already had.
		if (position == parent.getChildCount()) {
			AppListView installPresenter = presenterCache.get(position);
			if (installPresenter == null) {
				installPresenter = new InstallButtonPresenter(appList.getAppInfo(position));
				presenterCache.put(position, installPresenter);
			}
			button.setInstallPresenter(installPresenter);
		}

		name.setText(appList.getName(position));
		ImageLoaderManager.getInstance().displayImage(appList.getAppInfo(position).getIconUrl(), icon, CommonUtils.getDefaultImageOptions(context));

		return recyclableView;
	}
}
