/*
 * Shows a list of apps from an AppListSource, each row with icon, name, download count, size,
 * summary and an install button. The data source, click listener and rank mode are set from
 * outside; createHolder picks the row layout from rankMode, and bindData fills each row from the
 * source entry at the holder's data position. All install buttons share the Hook given to the
 * constructor, and they get their presenters from one InstallItemCache owned by this adapter. In
 * rank mode the first three rows get medal icons and later rows get a numbered label.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.adapter.AppListSource;
import cn.dradaria.wear.contract.AppListView;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.utils.AppSummaryUi;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.InstallItemCache;
import cn.dradaria.wear.utils.ad.AdManagerProxy;
import cn.dradaria.wear.view.ImageBadger;
import cn.dradaria.wear.view.InstallButton;
import cn.dradaria.wear.view.pull.BaseRecyclerListAdapter;
import cn.dradaria.wear.view.pull.BaseViewHolder;

public class LabelAppListAdapter extends BaseRecyclerListAdapter {
    private Context context;
    /**
     * Given to every install button when its holder is created, so all rows report under the same
     * hook.
     */
    private Hook hook;
    /**
     * Set through setDataSource; until then the list reports zero items.
     */
    protected AppListSource appSource;
    /**
     * Read both when holders are created, to choose the layout, and when they are bound, to show
     * the rank. Holders created before a later change keep the earlier layout while bindData
     * follows the new flag.
     */
    private boolean rankMode;

    private OnItemClickListener itemClickListener;

    /**
     * One cache per adapter; bindData asks it for the install presenter of each row's app.
     */
    private InstallItemCache presenterFactory;

    public LabelAppListAdapter(Context context, Hook hook) {
        this.context = context;
        this.hook = hook;
        presenterFactory = new InstallItemCache();
    }

    @Override
    protected int getDataCount() {
        // With no source set the list is simply empty.
        if (appSource != null) {
            return appSource.getCount();
        }
        return 0;
    }

    @Override
    protected BaseViewHolder createHolder(ViewGroup viewGroup, int i) {
        View view;
        // The layout is fixed per holder at creation, so a holder built in one mode keeps that
        // layout when it is rebound.
        if (rankMode) {
            view = LayoutInflater.from(context).inflate(R.layout.item_app_list_rank, viewGroup, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_app_list, viewGroup, false);
        }
        return new LabelAppViewHolder(view);
    }

    public void setDataSource(AppListSource source) {
        this.appSource = source;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setRankMode(boolean rankMode) {
        this.rankMode = rankMode;
    }


    private class LabelAppViewHolder extends BaseViewHolder {

        View rootView;

        ImageView icon;
        TextView nameText;
        TextView downloadCountText;
        TextView sizeText;
        TextView introText;
        InstallButton installButton;
        ImageBadger badger;
        TextView indexText;
        ImageView rankIcon;
        View divider;
        ImageView introIcon;

        public LabelAppViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            icon = (ImageView) itemView.findViewById(R.id.iv_app_list_icon);
            nameText = (TextView) itemView.findViewById(R.id.tv_app_list_name);
            downloadCountText = (TextView) itemView.findViewById(R.id.tv_app_list_download_number);
            sizeText = (TextView) itemView.findViewById(R.id.tv_app_list_size);
            introText = (TextView) itemView.findViewById(R.id.tv_app_list_intro);
            installButton = (InstallButton) itemView.findViewById(R.id.btn_app_list_install);
            installButton.setHook(hook);
            badger = (ImageBadger) itemView.findViewById(R.id.image_badger);
            indexText = (TextView) itemView.findViewById(R.id.tv_app_list_index);
            rankIcon = (ImageView) itemView.findViewById(R.id.iv_app_list_index);
            divider = itemView.findViewById(R.id.line_id);
            introIcon = (ImageView) itemView.findViewById(R.id.iv_app_list_intro_icon);
        }

        @Override
        public void onItemClick(View v, int index) {
            if (itemClickListener != null) {
                // The listener gets the data position rather than the raw index; with no listener
                // set the click does nothing.
                itemClickListener.onItemClick(v, getDataPosition(this));
            }
        }

        /**
         * Long clicks are ignored in this list.
         */
        @Override
        public void onItemLongClick(View v, int index) {
        }

        @Override
        public void bindData(final int index) {
            // dataPosition drives every lookup below: the source entry, the install button tag and
            // the rank.
            final int dataPosition = getDataPosition(this);
            AppInfoBean appInfo = appSource.getAppInfo(dataPosition);
            badger.setCornerType(appInfo.getCornerType());
            // Hands the row's root view and its icon view id to AdManagerProxy for exposure of
            // this entry.
            AdManagerProxy.exposeAd(appInfo,rootView,R.id.iv_app_list_icon);
            // The presenter for this app comes from the adapter's shared cache and replaces
            // whatever presenter the recycled button had.
            AppListView presenter = presenterFactory.getItem(appInfo);
            installButton.setInstallPresenter(presenter);
            // The button's tag records the row's data position.
            installButton.setTag(dataPosition);
            nameText.setText(appInfo.getAppName());
            downloadCountText.setText(appInfo.getDownloadNumber());
            sizeText.setText(CommonUtils.formatSize(appInfo.getVersionInfo().getSize()));
            AppSummaryUi.bindSummary(context, introIcon, introText, appInfo);
            ImageLoaderManager.getInstance().displayImage(appInfo.getVersionInfo().getIcon().getUrl(), icon, CommonUtils.getDefaultImageOptions(context));
            if (rankMode) {
                // Both rank views are reset first because a recycled holder may still show the
                // medal or number of an earlier row; then exactly one of them is made visible.
                indexText.setText(null);
                indexText.setVisibility(View.GONE);
                rankIcon.setVisibility(View.GONE);
                // getRank adds one to the data position. For example, position 0 gives rank 1 and
                // the rank_1 icon, while position 4 gives rank 5 and the text "5.".
                int rank = getRank(dataPosition);
                if (rank == 1) {
                    rankIcon.setBackgroundResource(R.drawable.icon_rank_1);
                    rankIcon.setVisibility(View.VISIBLE);
                } else if (rank == 2) {
                    rankIcon.setBackgroundResource(R.drawable.icon_rank_2);
                    rankIcon.setVisibility(View.VISIBLE);
                } else if (rank == 3) {
                    rankIcon.setBackgroundResource(R.drawable.icon_rank_3);
                    rankIcon.setVisibility(View.VISIBLE);
                } else {
                    indexText.setText(rank + ".");
                    // The text color and the non-bold paint are set on every bind, so each
                    // numbered row looks the same whatever state its recycled view had.
                    TextPaint tp = indexText.getPaint();
                    indexText.setTextColor(context.getResources().getColor(R.color.color_293156));
                    tp.setFakeBoldText(false);
                    indexText.setVisibility(View.VISIBLE);
                }
            }
            // The divider is hidden only on the row with index 0, so no line sits above the first
            // item.
            if (index == 0) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Receives the clicked view and the row's data position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    /**
     * Goes through getDataPosition, so it returns the same entry that bindData shows for that
     * index.
     */
    public AppInfoBean getAppInfo(int index) {
        return appSource.getAppInfo(getDataPosition(index));
    }

    /**
     * Ranks are one-based: index 0 is rank 1.
     */
    public int getRank(int index) {
        return index + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the index unchanged here; getAppInfo goes through it, so an override that shifts
     * positions changes those lookups too.
     */
    public int getDataPosition(int index) {
        return index;
    }
}
