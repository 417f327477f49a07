/*
 * Shows the mix-theme home screen: a grid of modules requested from ThemeMixHomePresenter with
 * queryModuleList(2), plus an EmptyErrorView that covers the loading, empty and retry states. The
 * presenter answers through the ListingView callbacks, where showModules fills the grid and
 * showDescription hands the theme description to the adapter. Tapping a module opens
 * ThemeMixModuleActivity with that module's name and type, and the retry button repeats the same
 * query.
 */
package cn.dradaria.thememanager.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.model.data.ThemeDescription;
import cn.dradaria.thememanager.model.data.ThemeModuleInfo;
import cn.dradaria.thememanager.presenter.ThemeMixHomePresenter;
import cn.dradaria.thememanager.ui.adapter.ThemeMixModuleAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.ListingView;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.NetworkUtils;
import cn.dradaria.wear.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeMixHomeActivity extends BaseFragmentActivity<ThemeMixHomePresenter> implements ListingView {

    private GridView moduleGrid;
    /**
     * List handed to the adapter and read by the click listener; it is refilled in place and never
     * replaced.
     */
    private List<ThemeModuleInfo> moduleList;
    private ThemeMixModuleAdapter moduleAdapter;
    private EmptyErrorView emptyView;

    @Override
    public void showDescription(ThemeDescription data) {
        moduleAdapter.setThemeMix(data);
    }

    @Override
    public void showModules(List<ThemeModuleInfo> modules) {
        moduleList.clear();
        moduleList.addAll(modules);
        moduleAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading() {
        moduleGrid.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(EmptyErrorView.LOADING);
    }

    @Override
    public void hideLoading() {
        moduleGrid.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Picks state 3 when the device has a network connection and state 2 when it does not.
     */
    @Override
    public void showEmpty() {
        moduleGrid.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(
                NetworkUtils.isNetworkConnected(this) ?
                        3 : 2
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When handleProtocol returns true the method stops here, leaving the layout unset and the
        // presenter null.
        if (CommonUtil.handleProtocol(this)) {
            return;
        }
        setContentView(R.layout.activity_theme_mix_home);
        presenter = new ThemeMixHomePresenter(this, this);
        presenter.register();
        moduleList = new ArrayList<>();
        moduleAdapter = new ThemeMixModuleAdapter(this, moduleList);
        moduleGrid = (GridView) findViewById(R.id.gv_theme_mix);
        moduleGrid.setAdapter(moduleAdapter);
        moduleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ThemeMixModuleActivity.startModuleActivity(ThemeMixHomeActivity.this, moduleList.get(position).getModuleName(),
                        moduleList.get(position).getModuleType());
            }
        });
        emptyView = (EmptyErrorView) findViewById(R.id.empty_view);
        emptyView.setRefreshListener(new EmptyErrorView.RefreshListener() {
            @Override
            public void onRefresh() {
                presenter.queryModuleList(2);
            }
        });
        // The first query is sent last, once the grid, adapter and empty view exist, because the
        // presenter's callbacks use them.
        presenter.queryModuleList(2);
    }
}
