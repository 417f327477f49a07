/*
 * Shared base for paged app lists. The page size comes from the model delegate's topic page size,
 * each loaded page is wrapped in an app list source for the view, and the menu action opens the
 * app detail screen with the given hook.
 */
package cn.dradaria.wear.presenter;

import android.content.Context;
import android.os.Bundle;

import cn.dradaria.wear.adapter.AppListSource;
import cn.dradaria.wear.adapter.DefaultAppListSource;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.h.detail.ActivityAppDetailPresenter;
import cn.dradaria.wear.viewinterface.BaseListView;

import java.util.List;

public abstract class AppListPresenter extends PagedListPresenter implements AppActionView {

    public AppListPresenter(BaseListView view, Bundle params) {
        super(view, params);
    }

    @Override
    protected int pageSize() {
        return ModelDelegate.getInstance().getTopicSoftPageSize();
    }

    /**
     * Subclasses can override this to supply a different list source, because toViewData sends
     * each page through here.
     */
    protected AppListSource createAdapter(List<AppItem> list) {
        return new DefaultAppListSource(list);
    }

    @Override
    public void showAppMenu(Context ctx, AppInfoBean info, Hook hook) {
        ActivityAppDetailPresenter.startAppDetail(ctx, info, hook);
    }

    @Override
    protected Object toViewData(List list) {
        return createAdapter(list);
    }
}
