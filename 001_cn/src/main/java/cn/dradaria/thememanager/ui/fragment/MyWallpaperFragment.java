/*
 * Shows locally stored wallpapers in a grid whose selected items can be deleted in action mode.
 * The presenter is created and registered together with EventBus in onCreate, before onCreateView
 * passes the fragment to LazyViewLoader as its ViewProvider, and both are unregistered in
 * onDestroy. createContent builds the base grid and calls onPullRefresh, and onResume asks the
 * presenter for the first and next page on every resume. Presenter reports come back through
 * DetailView methods such as setAdapter and onWallpapersDeleted.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.dradaria.thememanager.presenter.GridPresenter;
import cn.dradaria.thememanager.presenter.LocalWallpaperPresenter;
import cn.dradaria.thememanager.ui.adapter.SetBackedAdapter;
import cn.dradaria.thememanager.ui.adapter.WallpaperGridAdapter;
import cn.dradaria.thememanager.ui.adapter2.WallpaperAdapter;
import cn.dradaria.thememanager.ui.viewinterface.DetailView;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.thememanager.util.LazyViewLoader;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import org.simple.eventbus.EventBus;

public class MyWallpaperFragment extends LocalBaseGridListFragment<GridPresenter> implements LazyViewLoader.ViewProvider,
        DetailView {
    private static final String TAG = "MyWallpaperFragment";

    /**
     * The selection goes to the presenter's onFilterChanged; the OK handler of showDeleteDialog is
     * the caller.
     */
    private void deleteSelected() {
        presenter.onFilterChanged(gridAdapter.getSelectedItems());
    }

    // Asks for confirmation before deleting the selected wallpapers
    private void showDeleteDialog() {
        // Same flow as the theme delete dialog, except the dialog gets hostContext rather than the
        // Activity and the type word is the wallpaper one.
        if ((gridAdapter != null) && (gridAdapter.getSelectedItems() != null)) {
            int count = gridAdapter.getSelectedItems().size();

            Resources r = hostContext.getResources();
            String message = String.format(r.getString(R.string.delete_amount_things), count,
                    r.getString(R.string.delete_type_wallpaper));
            DialogUtil.showOkDialog(hostContext, message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ThemeLog.verbose(TAG, "delete wallpaper !!!!");
                    dialog.dismiss();
                    deleteSelected();
                    finishActionMode();
                    EventBus.getDefault().post(new Object(), "MyThemeAcitity_ExitActionMode");
                }
            });
        } else {
            ThemeLog.infoAlways(TAG, "createDeleteDialog  mGridAdapter is null.");
        }
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        presenter.onItemClick(parent, view, position, id);
    }

    @Override
    public void setAdapter(WallpaperAdapter wallpaper) {
        gridAdapter.setDataSource(wallpaper);
        registerWithActivity();
    }

    @Override
    public View createContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = super.onCreateView(inflater, container, savedInstanceState);
        emptyView.setDefaultErrorMargin();
        onPullRefresh();
        return content;
    }

    @Override
    public String getPageName() {
        return "LocalWallpaperManage";
    }

    @Override
    protected void onUnselectableItem(final int position) {
        int reasonId;
        WallpaperAdapter adapter = (WallpaperAdapter) gridAdapter.getDataSource();
        if (adapter.isSelected(position)) {
            reasonId = R.string.cannot_delete_using_theme;
        } else if (adapter.isLiveWallpaper(position)) {
            reasonId = R.string.cannot_delete_system_theme;
        } else {
            return;
        }
        ToastUtils.showToast(reasonId);
    }

    @Override
    public void onWallpapersDeleted(final int count) {
        reloadItems();
    }

    @Override
    protected boolean hasHorizontalSpacing() {
        return false;
    }

    @Override
    protected void onPullRefresh() {
        finishActionMode();
        presenter.hideLoading();
    }

    @Override
    protected SetBackedAdapter createAdapter() {
        return new WallpaperGridAdapter(getActivity());
    }

    @Override
    public void showLoading() {
        emptyView.setState(EmptyErrorView.LOADING);
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showEmpty() {
        emptyView.setState(4);
    }

    @Override
    protected boolean isWideLayout() {
        return true;
    }

    @Override
    public void onClick(View view) {
        if (inActionMode) {
            showDeleteDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new LocalWallpaperPresenter(getActivity(), this);
        presenter.register();
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new LazyViewLoader().createView(getContext(), inflater, container, savedInstanceState, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.unregister();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Runs on every resume, so coming back to the screen asks for the first page and then the
        // next page again.
        super.onResume();

        presenter.loadFirstPage();
        presenter.loadNextPage();
    }

    @Override
    public void refresh() {
        gridAdapter.notifyDataSetChanged();
    }

    public void reloadItems() {
        // Skipped in action mode, so an open selection is left as it is.
        if (!inActionMode) {
            presenter.showLoading();
            finishActionMode();
        }
    }
}
