/*
 * Shows apps from an AppListSource with an install button on each row, in one of two color themes
 * chosen by batchMode. Names, sizes, package names and dates are read from the source by position,
 * and the rest comes from that position's AppInfoBean. Install presenters are cached by position
 * and attached to the button only when the position equals the parent's current child count. Each
 * row's divider line is shown on every row in batch mode, and in normal mode it is hidden on the
 * first row.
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
import cn.dradaria.wear.utils.AppSummaryUi;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.view.ImageBadger;
import cn.dradaria.wear.view.InstallButton;

public class InstallAgainListAdapter extends BaseAdapter {

    /**
     * The data source for every row; getCount treats a null source as empty.
     */
    private AppListSource appList;
    /**
     * Keyed by row position, so an entry belongs to whichever app was at that position when the
     * entry was created.
     */
    private SparseArray<AppListView> presenterCache;
    /**
     * The same hook is set on every row's install button.
     */
    private Hook hook;
    private final Context context;
    private boolean batchMode;


    public InstallAgainListAdapter(Context context, AppListSource appList, Hook hook) {
        this.appList = appList;
        presenterCache = new SparseArray<>();
        this.hook = hook;
        this.context = context;
    }

    public AppInfoBean getAppInfo(int position) {
        return appList.getAppInfo(position);
    }

    /**
     * The list is not refreshed here; rows pick up the new theme when they are next bound.
     */
    public void setBatchMode(boolean batchMode) {
        this.batchMode = batchMode;
    }

    @Override
    public int getCount() {
        if (null == appList) {
            return 0;
        }
        return appList.getCount();
    }

    @Override
    public Object getItem(int position) {
        return getAppInfo(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_app_list, parent, false);
        }

        View  line = ViewUtils.findViewCached(view, R.id.line_id);

        // Batch mode shows the divider on every row, the first one included, using the
        // color_white_14 color.
        if (batchMode) {
            line.setVisibility(View.VISIBLE);
            line.setBackgroundColor(AppContext.getColor(R.color.color_white_14));
        } else {

            line.setBackgroundColor(AppContext.getColor(R.color.line_color));
            if (position == 0) {
                // INVISIBLE rather than GONE hides the first row's divider while keeping the space
                // it takes, so the first row's layout matches the others.
                line.setVisibility(View.INVISIBLE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
        }
        AppInfoBean appInfo = appList.getAppInfo(position);
        ImageBadger imageBadger = ViewUtils.findViewCached(view, R.id.image_badger);
        imageBadger.setCornerType(appInfo.getCornerType());

        ImageView appIcon = ViewUtils.findViewCached(view, R.id.iv_app_list_icon);
        TextView appName = ViewUtils.findViewCached(view, R.id.tv_app_list_name);
        TextView downloadCount = ViewUtils.findViewCached(view, R.id.tv_app_list_download_number);
        TextView tvAppSize = ViewUtils.findViewCached(view, R.id.tv_app_list_size);
        TextView appSummary = ViewUtils.findViewCached(view, R.id.tv_app_list_intro);
        ImageView iconView = ViewUtils.findViewCached(view, R.id.iv_app_list_intro_icon);

        InstallButton btnAppListInstall = ViewUtils.findViewCached(view, R.id.btn_app_list_install);
        int textColor;
        // Batch theme: yellow button text, background and indicator with a white app name; the
        // normal theme resets only the button background and the name color.
        if (batchMode) {
            appName.setTextColor(Color.WHITE);
            int color = AppContext.getColor(R.color.color_ffd200);
            textColor = AppContext.getColor(R.color.color_white_56);
            btnAppListInstall.setNormalTextColor(color);
            btnAppListInstall.setOpenTextColor(color);
            btnAppListInstall.setBgColor(color);
            btnAppListInstall.setColorIndicator(color);

        } else {
            textColor = AppContext.getColor(R.color.color_293156_56);
            btnAppListInstall.setBgColor(Color.TRANSPARENT);
            appName.setTextColor(AppContext.getColor(R.color.color_black_100));
        }
        // The three secondary texts share the one color chosen by the theme above.
        downloadCount.setTextColor(textColor);
        tvAppSize.setTextColor(textColor);
        appSummary.setTextColor(textColor);

        btnAppListInstall.setHook(hook);
        // The presenter is set only in this case; at other positions the button keeps whatever
        // presenter an earlier bind gave it.
        if (position == parent.getChildCount()) {
            AppListView installPresenter = presenterCache.get(position);
            if (installPresenter == null) {
                installPresenter = new InstallButtonPresenter(appInfo);
                presenterCache.put(position, installPresenter);
            }
            btnAppListInstall.setInstallPresenter(installPresenter);
        }
        btnAppListInstall.setTag(position);
        appName.setText(appList.getName(position));
        downloadCount.setText(appInfo.getDownloadNumber());
        tvAppSize.setText(appList.getFormattedSize(position));
        // The summary is built from the source's update time, package name and date text, rather
        // than from the whole app info as in the other adapters.
        AppSummaryUi.bindSummaryUi(context, iconView, appList.getUpdateTime(position), appSummary, appList.getPackageName(position), appList.getDateText(position));
        ImageLoaderManager.getInstance().displayImage(appList.getAppInfo(position).getIconUrl(), appIcon, CommonUtils.getDefaultImageOptions(context));
        return view;
    }

}
