package cn.dradaria.wear.contract;

import cn.dradaria.wear.adapter.VersionClickListener;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.presenter.LifecycleObserver;
import cn.dradaria.wear.viewinterface.InstallPresenterView;

public interface AppListView extends LifecycleObserver {

    /** The install button of one app: shows it, and acts on a click coming from hook. */
    void showAppInfo(AppInfoBean info);

    void setListAdapter(VersionClickListener listener);

    void setListHeader(InstallPresenterView view);

    InstallPresenterView getListHeader();

    void setLoading(boolean isLoading);

    void setEmpty(boolean empty);

    void onClick(Hook hook);

    void setListCount(int count);
}
