/*
 * Lists local wallpapers in a three-column RecyclerView grid with multiple choice and a delete
 * confirmation. wallpaperList is created here and handed to the adapter in createAdapter, so
 * showBanners changes what the adapter shows by refilling that list, while showLocalWallpapers
 * passes its list to the adapter directly. The presenter is created and registered in onCreate,
 * asked to refresh in createContent and unregistered in onDestroy. Deleting runs from
 * onDeleteClicked through showDeleteDialog to the presenter.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.thememanager.base.BaseResourceListFragment;
import cn.dradaria.thememanager.model.data.LocalWallpaper;
import cn.dradaria.thememanager.model.data.TypedDataHolder;
import cn.dradaria.thememanager.presenter.WallpaperListPresenter;
import cn.dradaria.thememanager.ui.adapter.BaseMultipleChoiceAdapterRV;
import cn.dradaria.thememanager.ui.adapter.MyWallpaperAdapter;
import cn.dradaria.thememanager.ui.view.recyclerview.WallpaperItemDecoration;
import cn.dradaria.thememanager.ui.viewinterface.BannerView;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.thememanager.util.LazyViewLoader;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地壁纸列表界面.
 */

public class MyWallpaperFragmentNew extends BaseResourceListFragment<WallpaperListPresenter> implements
        LazyViewLoader.ViewProvider, BannerView {

    /**
     * The adapter holds this same list. showBanners refills it in place, so the list must
     * not be reassigned.
     */
    private List<TypedDataHolder> wallpaperList = new ArrayList<>();

    /**
     * Set only by createAdapter; the dialog, showBanners and showLocalWallpapers use it without a
     * null check, so createAdapter must have run first.
     */
    private MyWallpaperAdapter wallpaperAdapter;

    private void showDeleteDialog() {
        // With nothing selected no dialog is shown, only a log entry.
        if (wallpaperAdapter.isSelectionEmpty()) {
            ThemeLog.infoAlways("MyWallpaperFragmentNew", "createDeleteDialog error, is none selected");
            return;
        }

        // With 2 selected, the message is delete_amount_things formatted with 2 and the wallpaper
        // type word.
        int count = wallpaperAdapter.getSelectedCount();
        Resources r = getResources();
        String message = String.format(r.getString(R.string.delete_amount_things), count,
                r.getString(R.string.delete_type_wallpaper));
        DialogUtil.showOkDialog(getActivity(), message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ThemeLog.debug("MyWallpaperFragmentNew", "delete wallpaper !!!!");
                // The list is not changed here; it changes when the presenter reports through
                // showBanners or showLocalWallpapers.
                presenter.deleteSelectedWallpapers(wallpaperAdapter.getSelectedItems());
                // Action mode ends only after the selection has been handed to the presenter.
                finishActionMode();
            }
        });
    }

    @Override
    public void showLocalWallpapers(List<LocalWallpaper> wallpapers) {
        wallpaperAdapter.setWallpapers(wallpapers);
    }

    @Override
    public void showBanners(List<TypedDataHolder> wallpapers) {
        // Replaces the whole content, so an empty list empties the grid; every item is redrawn and
        // registerActivityCallback runs after each refill.
        wallpaperList.clear();
        wallpaperList.addAll(wallpapers);
        wallpaperAdapter.notifyDataSetChanged();
        registerActivityCallback();
    }

    @Override
    public View createContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = super.onCreateView(inflater, container, savedInstanceState);
        // Relies on the presenter created in onCreate, which runs before the view is created.
        presenter.refresh();
        return content;
    }

    @Override
    protected void onResourceClick(RecyclerView parent, View view, int position) {
        presenter.onItemClick(position);
    }

    @Override
    protected BaseMultipleChoiceAdapterRV<LocalWallpaper> createAdapter() {
        wallpaperAdapter = new MyWallpaperAdapter(getActivity(), wallpaperList);
        return wallpaperAdapter;
    }

    @Override
    public void showLoading() {
        showLoadingState();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Fixed at three columns regardless of screen width.
        int spanCount = 3;
        return new GridLayoutManager(getActivity(), spanCount);
    }

    @Override
    public void hideLoading() {
        showContentLayout();
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new WallpaperItemDecoration();
    }

    @Override
    public void showEmpty() {

    }

    @Override
    protected void onDeleteClicked() {
        showDeleteDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new WallpaperListPresenter(getActivity(), this);
        presenter.register();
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
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
