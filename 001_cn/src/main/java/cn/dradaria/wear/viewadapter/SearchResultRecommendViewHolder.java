/*
 * Binds one recommended app in the search results to a recycled row: name, corner badge, icon,
 * install button and ad exposure. bind stores the item list that onItemClick later reads to open
 * the detail screen, so a click does nothing until bind has run with a non-null list. The Hook
 * given at construction goes both to the install button and to the detail screen. Install
 * presenters come from the InstallItemCache set through setPresenterFactory, which is optional.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.contract.AppListView;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.h.detail.ActivityAppDetailPresenter;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.InstallItemCache;
import cn.dradaria.wear.utils.ad.AdManagerProxy;
import cn.dradaria.wear.view.ImageBadger;
import cn.dradaria.wear.view.InstallButton;
import cn.dradaria.wear.viewadapter.main.AbstractAppViewHolder;

import java.util.List;

public class SearchResultRecommendViewHolder extends AbstractAppViewHolder {

    private TextView nameView;

    private ImageBadger badgerView;

    private ImageView iconView;
    private InstallButton installButton;

    private List<AppItem> items;
    private InstallItemCache presenterProvider;
    private View itemView;

    private View liftView;
    private Hook hook;

    public SearchResultRecommendViewHolder(Context context, View itemView, Hook hook) {
        super(context, itemView);
        this.hook = hook;
    }

    @Override
    public void onItemClick(int position) {
        // Opens the app detail screen for the item at position, using the list saved by the last
        // bind and the stored hook.
        if (null != items) {
            AppItem data = items.get(position);
            AppInfoBean item = data.getAppInfo();
            ActivityAppDetailPresenter.startAppDetail(context, item, hook);
        }
    }

    @Override
    protected void initViews(View itemView) {
        this.itemView = itemView;
        nameView = (TextView) itemView.findViewById(R.id.tv_app_name);
        badgerView = (ImageBadger) itemView.findViewById(R.id.image_badger);
        iconView = (ImageView) itemView.findViewById(R.id.iv_app_list_icon);
        installButton = (InstallButton) itemView.findViewById(R.id.btn_app_install);
        installButton.setHook(hook);
        liftView = itemView.findViewById(R.id.id_lift_view);
    }

    @Override
    public void setPresenterFactory(InstallItemCache presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    @Override
    public void bind(List<AppItem> items, int position) {

        // Set before the null check, so the lift view is correct even when there are no items;
        // only the first row shows it.
        liftView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

        if (null == items) {
            return;
        }

        this.items = items;

        AppItem data = this.items.get(position);

        AppInfoBean item = data.getAppInfo();

        // Without a provider, the install button keeps whatever presenter it already had.
        if (presenterProvider != null) {
            AppListView presenter = presenterProvider.getItem(item);
            installButton.setInstallPresenter(presenter);
        }

        nameView.setText(item.getName());

        badgerView.setCornerType(item.getCornerType());
        ImageLoaderManager.getInstance().displayImage(item.getIconUrl(), iconView, CommonUtils.getDefaultImageOptions(context));
        // The row view is tagged with its AppInfoBean, and the item is then reported for ad
        // exposure with the icon's view id.
        this.itemView.setTag(item);
        AdManagerProxy.exposeAd(item, this.itemView, R.id.iv_app_list_icon);
    }
}
