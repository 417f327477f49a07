/*
 * Shows one app from the hot-search list with its name, corner badge, icon and install button, and
 * opens the app's detail page when clicked. bind stores the list it is given and fills the views
 * for one position. onItemClick later reads that stored list, so a click before any bind with a
 * list does nothing. Both the install button and the detail page use a hook named after
 * SearchType.SEARCH_HOT_APP.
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
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.utils.stat.SearchType;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.InstallItemCache;
import cn.dradaria.wear.utils.ad.AdManagerProxy;
import cn.dradaria.wear.view.ImageBadger;
import cn.dradaria.wear.view.InstallButton;
import cn.dradaria.wear.viewadapter.main.AbstractAppViewHolder;

import java.util.List;

public class SearchHotViewHolder extends AbstractAppViewHolder {
    private TextView nameText;
    private ImageBadger badger;
    private ImageView icon;
    private InstallButton installButton;
    private View itemRootView;
    private View liftView;

    /**
     * Optional; when it is unset, bind leaves the install button's presenter unchanged.
     */
    private InstallItemCache presenterFactory;

    /**
     * Holds the list from the latest bind call that had one; onItemClick looks up the clicked
     * position in it.
     */
    private List<AppItem> records;

    public SearchHotViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void onItemClick(int position) {
        // Before any bind with a list the stored list is null, and the click is ignored.
        if (records != null) {
            ActivityAppDetailPresenter.startAppDetail(context, records.get(position).getAppInfo(), new Hook(SearchType.SEARCH_HOT_APP.name()));
        }
    }

    @Override
    protected void initViews(View itemView) {
        itemRootView = itemView;
        nameText = (TextView) itemView.findViewById(R.id.tv_app_name);
        badger = (ImageBadger) itemView.findViewById(R.id.image_badger);
        icon = (ImageView) itemView.findViewById(R.id.iv_app_list_icon);
        installButton = (InstallButton) itemView.findViewById(R.id.btn_app_install);
        installButton.setHook(new Hook(SearchType.SEARCH_HOT_APP.name()));
        liftView = itemView.findViewById(R.id.id_lift_view);
    }

    @Override
    public void setPresenterFactory(InstallItemCache presenterFactory2) {
        presenterFactory = presenterFactory2;
    }

    @Override
    public void bind(List<AppItem> list, int position) {
        // The lift view shows only at position 0, and it is updated even when the list is null.
        liftView.setVisibility(position==0? View.VISIBLE: View.GONE);
        if (list == null) {
            // A null list returns early, leaving the stored list and the other views as the
            // previous bind left them.
            return ;
        }
        records = list;
        final AppInfoBean appInfo = records.get(position).getAppInfo();
        if (presenterFactory != null) {
            AppListView presenter = presenterFactory.getItem(appInfo);
            installButton.setInstallPresenter(presenter);
        }
        nameText.setText(appInfo.getAppName());
        badger.setCornerType(appInfo.getCornerType());
        ImageLoaderManager.getInstance().displayImage(appInfo.getIconUrl(), icon, CommonUtils.getDefaultImageOptions(context));
        // The root view's tag carries the bound AppInfoBean.
        itemRootView.setTag(appInfo);
        // Passes the root view and the icon view id for ad exposure of this entry.
        AdManagerProxy.exposeAd(appInfo,itemRootView,R.id.iv_app_list_icon);
    }
}
