/*
 * Shows the apps from an AppListSource as recycler rows, each with an icon, a name, a corner badge
 * and an install button driven by a presenter for that app. Until setAppList is called,
 * getDataCount reports zero, so no rows bind. Binding a row maps the holder to its data position,
 * reads that app, records an ad exposure for it and attaches the presenter that InstallItemCache
 * returns for the app. Item clicks go to an optional listener along with the data position.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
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
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.InstallItemCache;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ViewStyleUtils;
import cn.dradaria.wear.utils.ad.AdManagerProxy;
import cn.dradaria.wear.view.HorizontalProgressInstallButton;
import cn.dradaria.wear.view.ImageBadger;
import cn.dradaria.wear.view.pull.BaseRecyclerListAdapter;
import cn.dradaria.wear.view.pull.BaseViewHolder;

public class GPLabelAppListAdapter extends BaseRecyclerListAdapter {

    private Context context;
    protected AppListSource appList;
    private Hook hook;

    /**
     * Supplies the install presenter for an app. bindData asks for it on every bind, so a recycled
     * button is switched to the presenter of the app it now shows.
     */
    private InstallItemCache presenterFactory;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public GPLabelAppListAdapter(Context context, Hook hook) {
        this.context = context;
        this.hook = hook;
        presenterFactory = new InstallItemCache();
    }

    @Override
    protected int getDataCount() {
        if (appList != null) {
            return appList.getCount();
        }
        return 0;
    }

    @Override
    protected BaseViewHolder createFooterHolder(ViewGroup parent) {
        // Uses this adapter's own footer layout, inflated with parent for layout params but not
        // attached to it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gp_auto_refresh_footer, parent, false);
        return new LoadMoreFooterViewHolder(v);
    }

    @Override
    protected BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.gp_item_app_list, parent, false);
        return new AppViewHolder(view);
    }

    public void setAppList(AppListSource appList) {
        this.appList = appList;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public AppInfoBean getAppInfo(int position) {
        // Maps the position through getDataIndex, which returns the position unchanged here but
        // can be overridden because it is public and not final.
        return appList.getAppInfo(getDataIndex(position));
    }

    public int getDataIndex(int position) {
        return position;
    }

    private class AppViewHolder extends BaseViewHolder {

        ImageView iconView;
        ImageBadger badger;
        TextView nameView;
        HorizontalProgressInstallButton installButton;

        public AppViewHolder(View v) {
            super(v);
            iconView = (ImageView) v.findViewById(R.id.iv_app_list_icon);
            nameView = (TextView) v.findViewById(R.id.tv_app_list_name);
            installButton = (HorizontalProgressInstallButton) v.findViewById(R.id.btn_app_list_install);
            // Styling, presenter attachment and the hook are set once, when the holder is created;
            // every row shares the hook given to the adapter.
            ViewStyleUtils.applyInstallButtonStyle(installButton, context);
            installButton.attachPresenter();
            installButton.setHook(hook);
            badger = (ImageBadger) v.findViewById(R.id.image_badger);
        }


        @Override
        public void onItemLongClick(View itemView, int position) {

        }

        @Override
        public void onItemClick(View itemView, int position) {
            if (itemClickListener != null) {
                // Reports the data position from the base adapter rather than the raw position
                // argument.
                itemClickListener.onItemClick(itemView, GPLabelAppListAdapter.this.getDataPosition(this));
            }
        }

        @Override
        public void bindData(int position) {
            // The position argument is not used; the data position comes from the base adapter for
            // this holder.
            int realPosition = GPLabelAppListAdapter.this.getDataPosition(this);
            AppInfoBean appInfo = appList.getAppInfo(realPosition);
            badger.setCornerType(appInfo.getCornerType());
            AdManagerProxy.exposeAd(appInfo, itemView, R.id.iv_app_list_icon);
            AppListView presenter = presenterFactory.getItem(appInfo);
            installButton.setInstallPresenter(presenter);
            // The button's tag carries the data position of the row it is currently bound to.
            installButton.setTag(realPosition);
            nameView.setText(appInfo.getName());
            ImageLoaderManager.getInstance().displayImage(appInfo.getAppDetail().getIcon().getUrl(), iconView, CommonUtils.getDefaultImageOptions(context));
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
