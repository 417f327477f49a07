/*
 * Holds and fills one app tile in a recycler. The constructor finds the views once, and bind
 * copies an AppItem's name, download count, corner badge and icon into them, sets the install
 * presenter and reports the ad exposure. The install hook and click listener are set once per
 * holder. The click reads the context and app info stored by the latest bind, so it opens the
 * detail page of whichever app is currently bound.
 */
package cn.dradaria.wear.ui.main.adapter.rv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.view.ImageBadger;
import cn.dradaria.wear.view.InstallButton;

public class AppViewHolder extends RecyclerView.ViewHolder {

    private View                rootView;
    private TextView            downloadCountView;
    private TextView            nameView;
    private ImageBadger         badgerView;
    private ImageView           iconView;
    private InstallButton       installButton;

    private AppInfoBean         appInfo;
    private Context             context;

    public AppViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        downloadCountView = (TextView) itemView.findViewById(R.id.tv_app_nb);
        nameView = (TextView) itemView.findViewById(R.id.tv_app_name);
        badgerView = (ImageBadger) itemView.findViewById(R.id.image_badger);
        iconView = (ImageView) itemView.findViewById(R.id.iv_app_list_icon);
        installButton = (InstallButton) itemView.findViewById(R.id.btn_app_install);
        installButton.setHook(new Hook(ExhibitionType.RECOMMEND.name()));
        // Clicks before the first bind do nothing, since both fields start out null.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null && appInfo != null) {
                    ActivityAppDetailPresenter.startAppDetail(context, appInfo, new Hook(ExhibitionType.RECOMMEND.name()));
                }
            }
        });
    }

    public void bind(Context context, AppItem appItem, int position, InstallItemCache installFactory) {
        // Stored for the click listener; rebinding a reused holder replaces it.
        appInfo = appItem.getAppInfo();
        this.context = context;
        // With no cache the install button keeps any presenter it already had, which on a reused
        // holder came from the previously bound app.
        if (null != installFactory) {
            AppListView installPresenter = installFactory.getItem(appInfo);
            installButton.setInstallPresenter(installPresenter);
        }
        downloadCountView.setText(appInfo.getDownloadCount());
        nameView.setText(appInfo.getName());
        badgerView.setCornerType(appInfo.getCornerType());

        ImageLoaderManager.getInstance().displayImage(appInfo.getIconUrl(),
                iconView, CommonUtils.getDefaultImageOptions(context));
        rootView.setTag(appInfo);
        AdManagerProxy.exposeAd(appInfo, rootView, R.id.iv_app_list_icon);
    }

}
