/*
 * Drives an app list that can switch into a batch-selection mode, where each row shows a check box
 * and its install button is disabled. Check state is kept per position in a SparseBooleanArray.
 * Callers toggle it or set it in bulk, and getCheckedItems reads it back, returning the matching
 * items in list order. Install presenters are cached by app id so rebound rows keep the same
 * presenter for the same app. setItems resets every position to unchecked, and setBatchMode wipes
 * all check state.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.contract.AppListView;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.presenter.InstallButtonPresenter;
import cn.dradaria.wear.utils.AppSummaryUi;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.view.ImageBadger;
import cn.dradaria.wear.view.InstallButtonBatch;

import java.util.ArrayList;
import java.util.List;

public class BatchAppListAdapter extends BaseAdapter {

    private List<AppItem> items;
    /**
     * Keyed by app id rather than by position, so an entry still matches its app after the list is
     * replaced.
     */
    private SparseArray<AppListView> presenterCache;
    private Context context;
    /**
     * Positions with no entry read as false, the SparseBooleanArray default.
     */
    private SparseBooleanArray checkedStates;
    /**
     * Decides in getView whether the check box is visible and whether the install button is
     * enabled.
     */
    private boolean batchMode;

    public BatchAppListAdapter(Context context) {
        this.context = context;
        presenterCache = new SparseArray<AppListView>();
        items = new ArrayList<AppItem>();
        checkedStates = new SparseBooleanArray();
    }

    /**
     * Walks positions 0..getCount()-1 and collects the items whose state is true; for example,
     * with 4 items and positions 1 and 3 checked, the result holds items 1 and 3 in that order.
     */
    public ArrayList<AppItem> getCheckedItems() {
        ArrayList<AppItem> checkeds = new ArrayList<AppItem>();

        int count = getCount();
        for (int i = 0; i < count; i++) {
            if (checkedStates.get(i)) {
                checkeds.add((AppItem) getItem(i));
            }
        }
        return checkeds;
    }

    /**
     * An unset position reads as false, so the first toggle marks it checked; the list is not
     * refreshed here, so the check box changes only on the next getView.
     */
    public void toggleChecked(int position) {
        checkedStates.put(position, !checkedStates.get(position));
    }

    public void setItems(List<AppItem> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        // Old states are cleared first so positions beyond the new size keep no stale checks, and
        // then false is written for each new position.
        checkedStates.clear();
        int count = getCount();
        for (int i = 0; i < count; i++) {
            checkedStates.put(i, false);
        }
        notifyDataSetChanged();
    }

    /**
     * Sets every current position to the given value without calling notifyDataSetChanged, so
     * visible check boxes follow only when their rows are rebound.
     */
    public void checkAll(boolean checked) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            checkedStates.put(i, checked);
        }
    }

    /**
     * Entering or leaving batch mode discards all selections, so getCheckedItems returns an empty
     * list until something is toggled again.
     */
    public void setBatchMode(boolean batchMode) {
        this.batchMode = batchMode;
        checkedStates.clear();
    }

    public boolean isBatchMode() {
        return batchMode;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_batch_app_list, parent, false);
        }
        ImageView appIcon = ViewUtils.findViewCached(view, R.id.iv_app_list_icon);
        TextView appName = ViewUtils.findViewCached(view, R.id.tv_app_list_name);
        TextView downloadCount = ViewUtils.findViewCached(view, R.id.tv_app_list_download_number);
        TextView tvAppSize = ViewUtils.findViewCached(view, R.id.tv_app_list_size);
        TextView appSummary = ViewUtils.findViewCached(view, R.id.tv_app_list_intro);
        ImageView iconView = ViewUtils.findViewCached(view, R.id.iv_app_list_intro_icon);
        CheckBox chkboxBatch = ViewUtils.findViewCached(view, R.id.chkbox_list_item);
        InstallButtonBatch btnAppListInstall = ViewUtils.findViewCached(view, R.id.btn_app_list_install);

        // A new Hook carrying the COLLECT exhibition name is created and set on every bind.
        btnAppListInstall.setHook(new Hook(ExhibitionType.COLLECT.name()));
        AppItem curItem = (AppItem) getItem(position);
        AppInfoBean appInfo = curItem.getAppInfo();
        ImageBadger imageBadger = ViewUtils.findViewCached(view, R.id.image_badger);
        imageBadger.setCornerType(appInfo.getCornerType());

        // Both branches set visibility and the enabled state because a recycled row may come from
        // the other mode.
        if (batchMode) {
            chkboxBatch.setVisibility(View.VISIBLE);
            btnAppListInstall.setButtonEnable(false);
        } else {
            chkboxBatch.setVisibility(View.GONE);
            btnAppListInstall.setButtonEnable(true);

        }
        // 设置安装状态
        AppListView presenter = presenterCache.get(appInfo.getAppId());
        if (presenter == null) {
            presenter = new InstallButtonPresenter(appInfo);
            presenterCache.put(appInfo.getAppId(), presenter);
        }
        btnAppListInstall.setInstallPresenter(presenter);
        btnAppListInstall.setTag(position);

        // set app icon
        String url = appInfo.getVersionInfo().getIcon().getUrl();
        ImageLoaderManager.getInstance().displayImage(url, appIcon, CommonUtils.getDefaultImageOptions(context));

        // set app name
        appName.setText(appInfo.getName());

        // set download counts
        downloadCount.setText(appInfo.getDownloadCountText());

        // set file size
        tvAppSize.setText(CommonUtils.formatSize(items.get(position).getUpdateItem().getVersionBean().getFileSize()));

        // The size shown above comes from the item's update entry's version bean, not from the app
        // info's version info that supplies the icon.
        AppSummaryUi.bindSummary(context, iconView, appSummary, appInfo);

        // Set from the stored state on every bind so a recycled check box does not carry another
        // row's check.
        chkboxBatch.setChecked(checkedStates.get(position));
        return view;
    }

}
