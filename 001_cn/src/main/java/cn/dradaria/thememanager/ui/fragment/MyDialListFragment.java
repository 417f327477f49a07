package cn.dradaria.thememanager.ui.fragment;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.dradaria.thememanager.model.data.LocalDial;
import cn.dradaria.thememanager.presenter.DialListPresenter;
import cn.dradaria.thememanager.ui.adapter.DialGridAdapter;
import cn.dradaria.thememanager.ui.adapter.SetBackedAdapter;
import cn.dradaria.thememanager.ui.adapter2.ThemeListAdapter;
import cn.dradaria.thememanager.ui.viewinterface.HistoryView;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;
import cn.dradaria.wearstore.WearTransferManager;
import cn.dradaria.wearstore.model.WearDialInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * "My watch faces", the one tab of MyThemeActivity: the downloaded and downloading dials in a
 * grid, driven by DialListPresenter. Opening it also asks the watch for its dial list and the
 * dial in use. In action mode the selection is deleted: dials that are on the watch are removed
 * there first, and the names the watch still reports decide which of them go locally.
 */
public class MyDialListFragment extends LocalBaseGridListFragment<DialListPresenter> implements HistoryView {
    private static final String TAG = "MyDialListFragment";

    /** The selection being deleted, until the watch answers. */
    private Set<Object> pendingDelete = new HashSet<Object>();

    public static MyDialListFragment newInstance() {
        return new MyDialListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        presenter = new DialListPresenter(getActivity(), this);
        presenter.register();
        onPullRefresh();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.unregister();
        }
    }

    @Override
    protected SetBackedAdapter createAdapter() {
        return new DialGridAdapter(getActivity());
    }

    @Override
    protected void onPullRefresh() {
        showLoading();
        presenter.refresh();
        WearTransferManager.getInstance().getDialList(getActivity());
        WearTransferManager.getInstance().getCurrentDial(getActivity());
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        presenter.openDial(position);
    }

    @Override
    public void onClick(View v) {
        if (inActionMode) {
            createDeleteDialog();
        }
    }

    private void createDeleteDialog() {
        if (gridAdapter == null || gridAdapter.getSelectedItems().isEmpty()) {
            return;
        }
        Resources resources = getResources();
        String message = String.format(resources.getString(R.string.delete_amount_things),
                gridAdapter.getSelectedItems().size(), resources.getString(R.string.delete_type_dial));
        DialogUtil.showOkDialog(getActivity(), message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSelected(gridAdapter.getSelectedItems());
                finishActionMode();
            }
        });
    }

    private void deleteSelected(Set<Object> selected) {
        pendingDelete = new HashSet<Object>(selected);
        ArrayList<WearDialInfo> onWatch = new ArrayList<WearDialInfo>();
        for (Object item : pendingDelete) {
            if (item instanceof LocalDial && ((LocalDial) item).isTransferred()) {
                onWatch.add(WearDialInfo.creatDialInfo((LocalDial) item));
            }
        }
        if (onWatch.isEmpty()) {
            presenter.deleteDials(pendingDelete);
        } else {
            WearTransferManager.getInstance().sendDeleteDials(getActivity(), onWatch);
        }
    }

    @Override
    public void setAdapter(ThemeListAdapter adapter) {
        gridAdapter.setDataSource(adapter);
        gridAdapter.notifyDataSetChanged();
        updateEmptyState();
    }

    @Override
    public void notifyDownloadChanged() {
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadFailed() {
        gridAdapter.notifyDataSetChanged();
        ToastUtils.showToast(R.string.download_fail);
    }

    @Override
    public void onCurrentDialReceived(String dialName) {
        ThemeLog.debug(TAG, "current dial on the watch: " + dialName);
    }

    @Override
    public void onSyncFinished() {
        getRefreshView().onRefreshComplete();
    }

    @Override
    public void onSyncedDialNamesUpdated(List<String> dialNames) {
        presenter.filterAndDeleteDials(pendingDelete, dialNames);
        pendingDelete = new HashSet<Object>();
    }

    @Override
    public void onDeleteSuccess() {
        ToastUtils.showToast(R.string.delete_res_success);
    }

    @Override
    public void onDeleteFailed() {
        ToastUtils.showToast(R.string.delete_res_error);
    }

    @Override
    public void onDeviceDisconnected() {
        pendingDelete = new HashSet<Object>();
    }

    @Override
    public void showLoading() {
        emptyView.setState(EmptyErrorView.LOADING);
    }

    @Override
    public void hideLoading() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(5);
    }
}
