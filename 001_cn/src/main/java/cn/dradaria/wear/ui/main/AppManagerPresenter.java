/*
 * Declares the calls an app-management screen accepts: show a loading state, install an app from
 * its info bean, and start the download behind a banner.
 */
package cn.dradaria.wear.ui.main;

import android.content.Context;

import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.model.Banner;
import cn.dradaria.wear.presenter.BaseView;

public interface AppManagerPresenter extends BaseView {
    public void showLoading();

    public void installApp(Context context, AppInfoBean appInfoBean);

    public void startDownload(Context context, Banner banner);
}
