/*
 * Feeds a sticky-header ListView of download tasks split into groups, where each row is a
 * DownloadGroup and its group type picks between an in-progress layout and a finished layout.
 * setData supplies the rows plus a title-to-position map that backs the SectionIndexer methods.
 * Rows with the same group title share one header because getHeaderId hashes the title.
 * Install-button presenters are cached in a map keyed by task version, package and source, so
 * recycled rows reuse them. Header and delete actions go to the DownloadManagerPresenter and then
 * call notifyDataSetChanged, while allPaused is set from outside and only picks the header's
 * action text.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.dradaria.wear.AnalyticsHelper;
import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.R;
import cn.dradaria.wear.contract.AppListView;
import cn.dradaria.wear.data.DownloadGroup;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.presenter.InstallButtonPresenter;
import cn.dradaria.wear.presenter.download.DownloadManagerPresenter;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.view.DownloadingItem;
import cn.dradaria.wear.view.InstallButtonFinished;
import cn.dradaria.wear.view.stickylistview.HeaderAdapter;

import com.orhanobut.dialogplus.DialogPlus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DownloadListAdapter extends BaseAdapter implements SectionIndexer, HeaderAdapter {

    /**
     * Set by setAllPaused and read only when the in-progress group's header is bound.
     */
    protected boolean allPaused;
    protected DownloadManagerPresenter downloadManager;
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Gains one presenter for each distinct buildKey; nothing here removes entries.
     */
    protected HashMap<String, AppListView> presenters;
    private ArrayList<DownloadGroup> items;
    private String[] sectionTitles;
    private Integer[] sectionPositions;

    public DownloadListAdapter(Context context, DownloadManagerPresenter downloadManager) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.downloadManager = downloadManager;
        this.presenters = new HashMap<String, AppListView>();
    }

    @Override
    public long getHeaderId(int i) {
        // Equal titles give equal ids, so consecutive rows from one group sit under a single
        // header.
        return getTask(i).getTitle().hashCode();
    }

    /**
     * Every row view holds both layouts, and isDownloading decides which one is shown.
     */
    protected View bindDownloadingView(View view, DownloadGroup item) {

        DownloadingItem layoutDownloading = (DownloadingItem) ViewUtils.findViewCached(view, R.id.layout_downloading);
        RelativeLayout layoutDownloaded = (RelativeLayout) ViewUtils.findViewCached(view, R.id.layout_downloaded);

        final AppDownloadTask task = item.getTask();

        ImageView iv_app_list_icon;
        if (isDownloading(item)) {
            layoutDownloading.setVisibility(View.VISIBLE);
            layoutDownloaded.setVisibility(View.GONE);
            // Reusing the cached presenter keeps a task's button state when rows are recycled,
            // instead of building a new one on every bind.
            AppListView presenter = presenters.get(buildKey(task));
            if (null == presenter) {
                presenter = new InstallButtonPresenter(task);
                presenters.put(buildKey(task), presenter);
            }
            layoutDownloading.setInstallPresenter(presenter);

            iv_app_list_icon = (ImageView) ViewUtils.findViewCached(layoutDownloading, R.id.iv_app_list_icon);
            TextView tv_app_list_name = (TextView) ViewUtils.findViewCached(layoutDownloading, R.id.tv_app_list_name);

            ImageButton imbtn_del = (ImageButton) ViewUtils.findViewCached(layoutDownloading, R.id.imbtn_del);
            // The cancel-install analytics event at the end of this handler is sent when the
            // delete button is tapped, whether or not the user then confirms.
            imbtn_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonUtils.showContentDialog(context, context.getString(R.string.sure_to_del_one),
                            new com.orhanobut.dialogplus.OnClickListener() {
                        @Override
                        public void onClick(DialogPlus dialog, View view) {
                            switch (view.getId()) {
                                case R.id.footer_close_button :
                                    dialog.dismiss();
                                    break;
                                case R.id.footer_confirm_button :
                                    // The dialog is dismissed before the double-click check, so a
                                    // repeated tap closes it without removing the task a second
                                    // time.
                                    dialog.dismiss();
                                    if (CommonUtils.isDoubleClick()) {
                                        return;
                                    }
                                    downloadManager.removeTask(task);
                                    notifyDataSetChanged();
                                    // The report carries the app id and a fixed action label, and
                                    // BigDataReporter.mergeJsonString merges the task's extra data
                                    // into it.
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put("softItemId", task.getAppId());
                                    map.put("action", "下载管理取消下载");
                                    BigDataReporter.mergeJsonString((Map) map, task.getExtra());
                                    BigDataReporter.reportSearchKeyMore(map);
                                    break;
                            }
                        }
                    });

                    HashMap<String, String> mapCat = new HashMap<String, String>();
                    mapCat.put("install", AnalyticsHelper.installCancelLabel);
                    AnalyticsHelper.trackEventWithValues(context, "install", mapCat);
                }
            });

            tv_app_list_name.setText(task.getAppName());
        } else {
            // The finished layout also shows the app name, a size and an install button backed by
            // the same presenter cache.
            layoutDownloading.setVisibility(View.GONE);
            layoutDownloaded.setVisibility(View.VISIBLE);
            iv_app_list_icon = (ImageView) ViewUtils.findViewCached(layoutDownloaded, R.id.iv_app_list_icon);
            TextView tv_app_list_name = (TextView) ViewUtils.findViewCached(layoutDownloaded, R.id.tv_app_list_name);

            TextView tv_app_list_download_number = (TextView) ViewUtils.findViewCached(layoutDownloaded,
                    R.id.tv_app_list_download_number);
            TextView tv_app_list_size = (TextView) ViewUtils.findViewCached(layoutDownloaded, R.id.tv_app_list_size);

            InstallButtonFinished btn_app_list_install = (InstallButtonFinished) ViewUtils.findViewCached(layoutDownloaded,
                    R.id.btn_app_list_install);

            AppListView presenter = presenters.get(buildKey(task));
            if (null == presenter) {
                presenter = new InstallButtonPresenter(task);
                presenters.put(buildKey(task), presenter);
            }
            btn_app_list_install.setInstallPresenter(presenter);

            tv_app_list_name.setText(task.getAppName());
            tv_app_list_download_number.setText(new SimpleDateFormat(context.getResources().getString(
                    R.string.month_day)).format(new Date(task.getFileSize())));
            tv_app_list_size.setText(CommonUtils.formatSize(task.getTotalSize()));
        }

        // Both branches set iv_app_list_icon, so the icon loads into whichever layout is visible.
        ImageLoaderManager.getInstance().displayImage(task.getImgUrl(), iv_app_list_icon,
                CommonUtils.getDefaultImageOptions(context));

        return view;
    }

    /**
     * For example, versionCode 12, package "com.example.app" and source "store" give
     * "12:com.example.app:store"; tasks that differ in any of the three get separate presenters.
     */
    protected String buildKey(AppDownloadTask appInfoBean) {
        return appInfoBean.getVersionCode() + ":" + appInfoBean.getPackageName() + ":" + appInfoBean.getSource();
    }

    /**
     * For example, ("Downloaded", 3) gives "Downloaded(3)", and a count of 0 leaves the title
     * without brackets.
     */
    protected String formatTitle(String title, int length) {
        if (length != 0) {
            return title + "(" + length + ")";
        }
        return title;
    }

    /**
     * Keeps the caller's list by reference. Titles and positions come from keySet and values of
     * the same HashMap, which iterate in the same order, so sectionTitles[i] pairs with
     * sectionPositions[i]. That order is the map's own and is not necessarily ascending, and
     * titlesMap must not be null.
     */
    public void setData(ArrayList<DownloadGroup> groups, HashMap<String, Integer> titlesMap) {
        this.items = groups;

        Set<String> keySet = titlesMap.keySet();
        this.sectionTitles = keySet.toArray(new String[keySet.size()]);

        Collection<Integer> values = titlesMap.values();
        this.sectionPositions = values.toArray(new Integer[values.size()]);
    }

    public void setAllPaused(boolean puased) {
        this.allPaused = puased;
    }

    public boolean isAllPaused() {
        return allPaused;
    }

    protected boolean isDownloading(DownloadGroup item) {
        // Group type 0 marks the in-progress group, and any other value is treated as finished.
        return item.getGroupType() == 0;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // The holder is stored in the view's tag, so recycled header views skip findViewById.
        HeaderHolder holder;
        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = inflater.inflate(R.layout.sticky_header_layout, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.header_tv);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.header_tv_other);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        DownloadGroup item = getTask(position);
        String title = item.getTitle();
        int length = item.getCount();
        holder.titleView.setText(formatTitle(title, length));
        holder.subtitleView.setVisibility(View.VISIBLE);
        View.OnClickListener l;
        // For the in-progress group the subtitle text follows allPaused, and a tap asks the
        // manager to pause or resume all tasks, ignoring rapid repeat taps.
        if (isDownloading(item)) {
            if (allPaused) {
                holder.subtitleView.setText(R.string.all_pause);
            } else {
                holder.subtitleView.setText(R.string.all_continue);
            }
            l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtils.isDoubleClick()) {
                        return;
                    }
                    downloadManager.pauseOrContinueAll();
                }
            };
        } else {
            // For a finished group the subtitle opens a confirm dialog. Here the double-click
            // check runs before the dismiss, so a repeated confirm leaves the dialog open.
            holder.subtitleView.setText(R.string.clear_record);
            l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.showContentDialog(context, context.getString(R.string.sure_to_clear_all),
                            new com.orhanobut.dialogplus.OnClickListener() {
                                @Override
                                public void onClick(DialogPlus dialog, View view) {
                                    switch (view.getId()) {
                                        case R.id.footer_close_button :
                                            dialog.dismiss();
                                            break;
                                        case R.id.footer_confirm_button :
                                            if (CommonUtils.isDoubleClick()) {
                                                return;
                                            }
                                            dialog.dismiss();
                                            downloadManager.hideProgress();
                                            notifyDataSetChanged();
                                            break;
                                    }
                                }
                            });
                }
            };
        }
        // A new listener is set on every bind, so a recycled header never keeps the other group's
        // action.
        holder.subtitleView.setOnClickListener(l);
        return convertView;
    }

    /**
     * Throws until setData has been called, because items is null before that.
     */
    public DownloadGroup getTask(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return getTask(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPositionForSection(int section) {

        // Out-of-range sections are clamped to the ends; e.g. with positions [0, 4, 9], section 7
        // gives 9 and section -2 gives 0. This throws before setData because sectionPositions is
        // still null.
        if (this.sectionPositions.length == 0) {
            return 0;
        }

        if (section >= this.sectionPositions.length) {
            section = this.sectionPositions.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return this.sectionPositions[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the index just before the first section whose start is greater than position,
        // which assumes the starts ascend. With [0, 4, 9], position 5 stops at i=2 and gives 1,
        // position 12 gives 2, and a position below the first start gives -1.
        for (int i = 0; i < this.sectionPositions.length; i++) {
            if (position < sectionPositions[i]) {
                return i - 1;
            }
        }
        return this.sectionPositions.length - 1;
    }

    @Override
    public Object[] getSections() {
        return this.sectionTitles;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row only when no recycled view is passed in; both cases are bound through
        // bindDownloadingView.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.fragment_download_list_item, parent, false);
        }

        return bindDownloadingView(convertView, getTask(position));
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Caches the two text views of a header so getHeaderView can rebind a recycled header without
     * lookups.
     */
    public static class HeaderHolder {
        public TextView titleView;
        public TextView subtitleView;
    }

}
