/*
 * Grid cell for one recommended app. initViews looks up the number, name, badge, icon and install
 * button, and tags the button with a RECOMMEND hook. bind keeps the adapter's list, gets this
 * item's install presenter from the shared cache, fills the texts, badge and icon, and reports an
 * ad exposure on the icon. A tap opens the app detail screen for the tapped item, again with a
 * RECOMMEND hook.
 */
package cn.dradaria.wear.viewadapter.main;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.contract.AppListView;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.h.detail.ActivityAppDetailPresenter;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.InstallItemCache;
import cn.dradaria.wear.utils.ad.AdManagerProxy;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.view.ImageBadger;
import cn.dradaria.wear.view.InstallButton;

import java.util.List;

public class GridViewHolder extends AbstractAppViewHolder {

    /**
     * List from the last bind, kept so onItemClick can look up the tapped item; null until the
     * first bind.
     */
    private List<AppItem> apps;

    private TextView nbText;
    private TextView nameText;
    private ImageBadger cornerBadge;
    private ImageView iconView;
    private InstallButton installButton;
    private View itemView;
    /**
     * Cache shared by all holders of one adapter, set by the adapter right after the holder is
     * built.
     */
    private InstallItemCache presenterFactory;

    public GridViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void onItemClick(int pos) {
        if (apps == null) {
            return;
        }
        // pos is the current adapter position, used as an index into the list seen at the last
        // bind.
        AppItem appItem = apps.get(pos);
        ActivityAppDetailPresenter.startAppDetail(context, appItem.getAppInfo(), new Hook(ExhibitionType.RECOMMEND.name()));
    }

    @Override
    protected void initViews(View itemView) {
        this.itemView = itemView;
        nbText = (TextView) itemView.findViewById(R.id.tv_app_nb);
        nameText = (TextView) itemView.findViewById(R.id.tv_app_name);
        cornerBadge = (ImageBadger) itemView.findViewById(R.id.image_badger);
        iconView = (ImageView) itemView.findViewById(R.id.iv_app_list_icon);
        installButton = (InstallButton) itemView.findViewById(R.id.btn_app_install);
        // The hook is set once here and stays the same across every bind of this holder.
        installButton.setHook(new Hook(ExhibitionType.RECOMMEND.name()));

    }

    @Override
    public void setPresenterFactory(InstallItemCache presenterFactory) {
        this.presenterFactory = presenterFactory;
    }

    @Override
    public void bind(List<AppItem> data, int pos) {
        if (data == null) {
            return;
        }
        // Null data returns early, leaving the previous row's views and list in place.
        this.apps = data;
        AppInfoBean item = apps.get(pos).getAppInfo();
        // Without a cache the button keeps whatever presenter it had from an earlier bind.
        if (presenterFactory != null) {
            AppListView installPresenter = presenterFactory.getItem(item);
            installButton.setInstallPresenter(installPresenter);
        }

        nbText.setText(item.getNbText());
        nameText.setText(item.getName());
        cornerBadge.setCornerType(item.getCornerType());
        ImageLoaderManager.getInstance().displayImage(item.getIconUrl(), iconView, CommonUtils.getDefaultImageOptions(context));
        // The icon's view id is passed so the exposure refers to the icon within this row's view.
        AdManagerProxy.exposeAd(item, itemView, R.id.iv_app_list_icon);

    }
}
