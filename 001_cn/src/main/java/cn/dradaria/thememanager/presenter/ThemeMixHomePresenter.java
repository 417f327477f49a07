/*
 * Loads the modules listed on the theme mix home screen and the description of the mix theme in
 * use. queryModuleList starts an uncached or a cached query, and the results return as EventBus
 * posts on the main thread. A failed or empty uncached result retries from the cache, and a failed
 * or empty cached result falls back to default modules built from the theme_mix_module_names
 * array. Either way the view receives the modules, loading is hidden, and the description is then
 * read from local files. register must come before a query for its results to be handled.
 */
package cn.dradaria.thememanager.presenter;

import android.content.Context;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.localfile.LocalFileManager;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.ThemeDescription;
import cn.dradaria.thememanager.model.data.ThemeMixModuleData;
import cn.dradaria.thememanager.model.data.ThemeModuleInfo;
import cn.dradaria.thememanager.ui.viewinterface.ListingView;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class ThemeMixHomePresenter implements Presenter {
    private String[] mModuleNames;
    private ListingView mView;

    public ThemeMixHomePresenter(Context context, ListingView listingView) {
        this.mView = listingView;
        this.mModuleNames = context.getResources().getStringArray(R.array.theme_mix_module_names);
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    /**
     * A mode of 1 selects the cache tag and any other value selects the uncached one. The tag gets
     * this instance's toString appended, and toString alone is also passed on; unregister hands
     * the same key to cancelRequest.
     */
    public void queryModuleList(int i) {
        ThemeMixModuleData.queryMixModuleList(i, (i == 1 ? "queryThemeMixModuleListFromCache" : "queryThemeMixModuleList") + toString(), toString());
    }

    private void handleModuleListSuccess(List<ThemeModuleInfo> list) {
        ThemeLog.debug("ThemeMixHomePresenter", "dealQueryThemeMixModuleListSuccess");
        ArrayList arrayList = new ArrayList();
        for (ThemeModuleInfo themeModuleInfo : list) {
            // Entries whose type has no name in the resource array are dropped. With six names, a
            // module of type 6 is left out, while types 0 to 5 are named from the array.
            if (themeModuleInfo.getModuleType() < this.mModuleNames.length) {
                themeModuleInfo.setModuleName(this.mModuleNames[themeModuleInfo.getModuleType()]);
                arrayList.add(themeModuleInfo);
            }
        }
        this.mView.showModules(arrayList);
        this.mView.hideLoading();
        queryModuleDesc();
    }

    private void handleModuleListFailure() {
        ThemeLog.debug("ThemeMixHomePresenter", "dealQueryThemeMixModuleListFailure");
        ArrayList modules = new ArrayList();
        String[] moduleNames = this.mModuleNames;
        int length = moduleNames.length;
        int i = 0;
        int moduleType = 0;
        // Builds one default module per resource name, with its type equal to the name's index, so
        // names A, B and C give types 0, 1 and 2.
        while (i < length) {
            String moduleName = moduleNames[i];
            ThemeModuleInfo themeModuleInfo = new ThemeModuleInfo();
            themeModuleInfo.setModuleName(moduleName);
            themeModuleInfo.setModuleType(moduleType);
            modules.add(themeModuleInfo);
            i++;
            moduleType++;
        }
        this.mView.showModules(modules);
        this.mView.hideLoading();
        queryModuleDesc();
    }

    private void queryModuleDesc() {
        ThemeLog.debug("ThemeMixHomePresenter", "queryUsingMixThemeDescXml");
        LocalFileManager.getInstance().getUsingMixThemeDesXml(new LocalFileManager.ThemeDescListener() {
            @Override
            public void onDescLoaded(ThemeDescription themeDescription) {
                ThemeLog.debug("ThemeMixHomePresenter", "queryUsingMixThemeDescXml success");
                // A null description leaves the description already shown by the view unchanged.
                if (themeDescription != null) {
                    ThemeMixHomePresenter.this.mView.showDescription(themeDescription);
                }
            }
        });
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        // Cancels requests that were started under the same toString key that queryModuleList
        // passes.
        ServerRequest.getInstance().cancelRequest(toString());
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "queryThemeMixModuleList")
    public void onQueryThemeMixModuleListError(ResultCode resultCode) {
        queryModuleList(1);
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "queryThemeMixModuleListFromCache")
    public void onQueryThemeMixModuleListFromCacheError(ResultCode resultCode) {
        handleModuleListFailure();
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "queryThemeMixModuleListFromCache")
    public void onQueryThemeMixModuleListFromCacheSuccess(ThemeMixModuleData themeMixModuleData) {
        // A null result, a null list and an empty list are all treated as a cache failure.
        if (themeMixModuleData != null && themeMixModuleData.getModuleList() != null && !themeMixModuleData.getModuleList().isEmpty()) {
            handleModuleListSuccess(themeMixModuleData.getModuleList());
        } else {
            handleModuleListFailure();
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "queryThemeMixModuleList")
    public void onQueryThemeMixModuleListSuccess(ThemeMixModuleData themeMixModuleData) {
        // A null result, a null list and an empty list all send the query on to the cache, just as
        // an error does.
        if (themeMixModuleData != null && themeMixModuleData.getModuleList() != null && !themeMixModuleData.getModuleList().isEmpty()) {
            handleModuleListSuccess(themeMixModuleData.getModuleList());
        } else {
            queryModuleList(1);
        }
    }
}
