/*
 * Loads locally stored themes, keeps those of type 1 or 2, and shows them in a grid; tapping an
 * item opens its detail page. loadLocalThemes shows loading and requests the list.
 * onGetLocalThemes receives it through the event bus, so register must come first, and installs a
 * fresh adapter. onItemClick reads from whichever adapter was installed last.
 */
package cn.dradaria.thememanager.presenter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.LocalThemeCollection;
import cn.dradaria.thememanager.model.data.ResSortableBean;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.ui.adapter2.ThemeGridAdapter;
import cn.dradaria.thememanager.ui.viewinterface.DataView;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ThemeLog;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MoreSystemThemePresenter implements Presenter {

    private Context context;
    private DataView view;
    private ThemeGridAdapter adapter;
    private String source;

    public MoreSystemThemePresenter(Context context, DataView view) {
        this.context = context;
        this.view = view;
        adapter = new ThemeGridAdapter();
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    /**
     * Items that are not a LocalTheme are ignored; others open the detail page with the download
     * source type.
     */
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        ResSortableBean theme = (ResSortableBean) adapter.getItem(position);
        if (null == theme
                || !(theme instanceof LocalTheme)) {
            return;
        }
        LocalTheme lt = (LocalTheme) theme;
        CommonUtil.startThemeDetailWithSource(context, lt, lt.getPayType(), 0,
                ThemeDataTypes.ThemeSource.DOWNLOAD, source);
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    public void loadLocalThemes() {
        view.showLoading();
        LocalThemeCollection.loadThemeList("GET_LOCAL_THEME_LIST");
    }

    /**
     * An empty list, or one with nothing of type 1 or 2, shows the empty state. Otherwise a new
     * adapter replaces the old one, so item-click positions refer to the latest list.
     */
    @Subscriber(tag = "GET_LOCAL_THEME_LIST")
    public void onGetLocalThemes(LocalThemeCollection collection) {
        ThemeLog.verbose("MoreSystemThemePresenter", "get local themes "
                + collection.getDataCollection().size() + " "
                + Thread.currentThread().getName());
        if (null == collection
                || collection.getDataCollection().size() == 0) {
            view.showEmpty();
            return;
        }
        List<ResSortableBean> list = new ArrayList<>();
        for (LocalTheme lt : collection.getDataCollection()) {
            // Only theme types 1 and 2 are listed here
            if (lt.getThemeType() == 1
                    || lt.getThemeType() == 2) {
                list.add(lt);
            }
        }
        if (list.size() == 0) {
            view.showEmpty();
            return;
        }
        adapter = new ThemeGridAdapter();
        adapter.setItems(list);
        view.setAdapter(adapter);
        view.hideLoading();
    }
}
