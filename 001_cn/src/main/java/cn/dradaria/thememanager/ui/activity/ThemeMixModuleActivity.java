/*
 * Lists the locally stored themes of one mix module in a grid and opens a detail screen for the
 * tapped theme. startModuleActivity packs the module title and type into the intent; onCreate
 * reads them back, sets the title, wires the grid and empty view, then creates
 * ThemeMixModulePresenter with the type and queries the local themes. The presenter replies
 * through FontView callbacks: showLocalThemes builds a fresh adapter and showFontName marks the
 * mix theme in use.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.presenter.ThemeMixModulePresenter;
import cn.dradaria.thememanager.ui.adapter.ThemeMixThemeAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.FontView;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import java.util.List;

public class ThemeMixModuleActivity extends BaseFragmentActivity<ThemeMixModulePresenter> implements FontView {

    private String moduleName;
    /**
     * Read from "key_type" with 0 as the default; passed to the presenter, to each adapter and to
     * the detail screen.
     */
    private int moduleType;
    private GridView itemGrid;
    /**
     * Replaced by each showLocalThemes call and read by the click listener, so clicks index into
     * the latest list.
     */
    private List<LocalTheme> moduleItems;
    private ThemeMixThemeAdapter itemAdapter;
    private EmptyErrorView emptyView;

    public static void startModuleActivity(Context context, String title, int moduleType) {
        Intent intent = new Intent(context, ThemeMixModuleActivity.class);
        intent.putExtra("key_title", title);
        intent.putExtra("key_type", moduleType);
        context.startActivity(intent);
    }

    @Override
    public void showFontName(String packageName) {
        itemAdapter.showUsingMixTheme(packageName);
    }

    @Override
    public void showLocalThemes(List<LocalTheme> items) {
        moduleItems = items;
        itemAdapter = new ThemeMixThemeAdapter(this, items, moduleType);
        itemGrid.setAdapter(itemAdapter);
    }

    public void readIntentData() {
        moduleName = getIntent().getStringExtra("key_title");
        moduleType = getIntent().getIntExtra("key_type", 0);
        ThemeLog.debug("ThemeMixModuleActivity", "mModuleName = " + moduleName + ", mModuleType = " + moduleType);
    }

    @Override
    public void showLoading() {
        itemGrid.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(EmptyErrorView.LOADING);
    }

    @Override
    public void hideLoading() {
        itemGrid.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showEmpty() {
        itemGrid.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(3);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CommonUtil.handleProtocol(this)) {
            return;
        }
        setContentView(R.layout.activity_theme_mix_module);
        // The intent is read before setTitle and before the presenter is built, because both need
        // moduleName and moduleType.
        readIntentData();
        setTitle(moduleName);
        itemGrid = (GridView) findViewById(R.id.gv_themes);
        emptyView = (EmptyErrorView) findViewById(R.id.empty_view);
        itemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                LocalTheme item = moduleItems.get(position);
                ThemeMixModuleDetailActivity.start(
                        ThemeMixModuleActivity.this, item, moduleType
                );
            }
        });
        emptyView.setRefreshListener(new EmptyErrorView.RefreshListener() {
            @Override
            public void onRefresh() {
                presenter.queryLocalThemes();
            }
        });
        // The presenter is created after the listeners; the refresh listener reads the presenter
        // field only when tapped, so it sees this instance.
        presenter = new ThemeMixModulePresenter(this, moduleType);
        presenter.register();
        presenter.queryLocalThemes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // presenter is null when onCreate returned early after handleProtocol, so unregistering is
        // guarded.
        if (presenter != null) {
            presenter.unregister();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
