/*
 * Presents the guess-you-like app list. It builds the model from the store helper and wraps each
 * loaded list in an app list source, with page size set to the largest int.
 */
package cn.dradaria.wear.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import cn.dradaria.wear.adapter.AppListSource;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.ListDataSource;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.viewinterface.BaseListView;

import java.util.List;

public class GuessYouLikePresenter extends AppListPresenter {

    public GuessYouLikePresenter(BaseListView<AppListSource> view, Bundle data) {
        super(view, data);
    }

    @Override
    protected int pageSize() {
        // Integer.MAX_VALUE is the largest page size an int can express.
        return Integer.MAX_VALUE;
    }

    @Override
    protected AppListSource createAdapter(List<AppItem> items) {
        return super.createAdapter(items);
    }

    @Override
    protected ListDataSource<AppItem> createModel(Bundle data) {
        // hook is null when absent from the bundle, and that case also takes the else branch.
        Hook hook = data.getParcelable("hook");
        NeoStoreLog.debug("GuessYouLikeListPresenter:mHook:" + hook);
        // Both branches build the same list, so the hook only affects the debug log.
        if (hook != null && TextUtils.equals(hook.getKey(), "")) {
            return AppStoreModel.getInstance().getHelper().guessYouLikeList();
        } else {
            return AppStoreModel.getInstance().getHelper().guessYouLikeList();
        }
    }

    @Override
    protected Object toViewData(List list) {
        return createAdapter(list);
    }
}
