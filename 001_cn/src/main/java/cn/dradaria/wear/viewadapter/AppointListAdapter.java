/*
 * Feeds a list view with two kinds of rows built from AppointItem entries: appointment rows and
 * app rows. Appointment rows show an icon, name, predicted time and an appoint button, and app
 * rows show install details with an install button. getItemViewType picks the row kind from the
 * appointment's type, and getView inflates and fills the matching layout, then attaches a
 * presenter to the row's button views. Presenters are cached in two maps so a rebound row gets the
 * same presenter object for the same data: appointment trackers by list position, install
 * presenters by app id and version. setItems replaces the list and drops the position-keyed
 * trackers.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.contract.AppListView;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.AppointDetail;
import cn.dradaria.wear.model.AppointItem;
import cn.dradaria.wear.presenter.AppointListTracker;
import cn.dradaria.wear.presenter.InstallButtonPresenter;
import cn.dradaria.wear.utils.AppSummaryUi;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.view.AppointButton;
import cn.dradaria.wear.view.AppointTextView;
import cn.dradaria.wear.view.ImageBadger;
import cn.dradaria.wear.view.InstallButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppointListAdapter extends BaseAdapter {
    /**
     * Used both for inflating rows and for resolving strings and image options.
     */
    private Context context;
    private List<AppointItem> items;
    /**
     * Install presenters keyed by presenterKey; nothing here removes them, so they outlive
     * setItems and are reused when the same app version appears again.
     */
    private HashMap<String, AppListView> presenterCache;
    /**
     * One AppointListTracker per row position; emptied in setItems because positions then refer to
     * different items.
     */
    private SparseArray<AppointListTracker> presenters;

    public AppointListAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        presenterCache = new HashMap<String, AppListView>();
        presenters = new SparseArray<AppointListTracker>();
    }

    /**
     * Builds the cache key as app id, "::", version id; for example app id 12 and version id 3
     * give "12::3", so two versions of one app get separate presenters.
     */
    private String presenterKey(AppInfoBean info) {
        StringBuilder builder = new StringBuilder();
        builder.append(info.getAppId());
        builder.append("::");
        builder.append(info.getVersionId());
        return new String(builder);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies the given entries into the adapter's own list rather than keeping the caller's list;
     * a null argument leaves the adapter empty.
     */
    public void setItems(List<AppointItem> items) {
        this.items.clear();
        // Trackers are dropped here because a tracker cached at position n was built for the old
        // item at n.
        presenters.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appointments whose type is 2 render as app rows (view type 1), and any other type uses the
     * appointment row (view type 0); the result must stay within 0..getViewTypeCount()-1.
     */
    @Override
    public int getItemViewType(int position) {
        AppointItem item = items.get(position);
        if (item.getAppoint().getType() == 2) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * With two view types the list only hands back a convertView built for the same type, which
     * lets getView look up child ids without checking which layout it holds.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        AppointItem item = (AppointItem) getItem(position);
        switch (type) {

        // Appointment row: a non-null convertView already has this layout, so inflation is needed
        // only when it is null.
        case 0:
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_my_appoint_list, parent, false);
            }
            ImageView iconView = ViewUtils.findViewCached(convertView, R.id.iv_appoint_icon);
            TextView nameView = ViewUtils.findViewCached(convertView, R.id.tv_appoint_name);
            TextView timeView = ViewUtils.findViewCached(convertView, R.id.tv_appoint_time);
            AppointTextView appointCount = ViewUtils.findViewCached(convertView, R.id.tv_appoint_num);
            AppointButton appointButton = ViewUtils.findViewCached(convertView, R.id.btn_appoint);

            AppointDetail appoint = item.getAppoint();
            ImageLoaderManager.getInstance().displayImage(appoint.getIconUrl(), iconView,
                    CommonUtils.getDefaultImageOptions(context));
            nameView.setText(appoint.getName());
            // predict_time is a format string that receives the predicted time as its argument.
            timeView.setText(context.getString(R.string.predict_time, appoint.getPredictTime()));

            // Reuses the tracker built for this position, and the same object goes to both the
            // button and the count view, so the two share one tracker.
            AppointListTracker appointListTracker = presenters.get(position);
            if (appointListTracker == null) {
                appointListTracker = new AppointListTracker(item);
                presenters.put(position, appointListTracker);
            }
            appointButton.setPresenter(appointListTracker);
            appointCount.setPresenter(appointListTracker);
            break;

        // App row: its data comes from the item's child app info rather than from the appointment
        // detail.
        case 1:
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_app_list, parent, false);
            }
            iconView = ViewUtils.findViewCached(convertView, R.id.iv_app_list_icon);
            nameView = ViewUtils.findViewCached(convertView, R.id.tv_app_list_name);
            TextView downloadCount = ViewUtils.findViewCached(convertView, R.id.tv_app_list_download_number);
            TextView tvAppSize = ViewUtils.findViewCached(convertView, R.id.tv_app_list_size);
            TextView appSummary = ViewUtils.findViewCached(convertView, R.id.tv_app_list_intro);
            ImageView appSummaryIcon = ViewUtils.findViewCached(convertView, R.id.iv_app_list_intro_icon);
            InstallButton btnAppListInstall = ViewUtils.findViewCached(convertView, R.id.btn_app_list_install);

            ImageBadger imageBadger = ViewUtils.findViewCached(convertView, R.id.image_badger);

            AppInfoBean appInfo = item.getChild().getAppInfo();
            // Looked up by app id and version, so rows showing the same app version share one
            // install presenter, also across setItems calls.
            AppListView presenter = presenterCache.get(presenterKey(appInfo));
            imageBadger.setCornerType(appInfo.getCornerType());

            if (presenter == null) {
                presenter = new InstallButtonPresenter(appInfo);
                presenterCache.put(presenterKey(appInfo), presenter);
            }
            btnAppListInstall.setInstallPresenter(presenter);
            // The row position is stored as the button's tag, replacing any value left by an
            // earlier bind of this recycled view.
            btnAppListInstall.setTag(position);
            nameView.setText(appInfo.getName());
            downloadCount.setText(appInfo.getDownloadCountText());
            // The size text is formatted from the version's file size via CommonUtils.formatSize.
            tvAppSize.setText(CommonUtils.formatSize(appInfo.getVersionInfo().getFileSize()));
            AppSummaryUi.bindSummary(context, appSummaryIcon, appSummary, appInfo);
            ImageLoaderManager.getInstance().displayImage(appInfo.getVersionInfo().getIcon().getUrl(), iconView,
                    CommonUtils.getDefaultImageOptions(context));
            break;

        default:
            break;
        }
        return convertView;
    }

}
