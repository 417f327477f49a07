/*
 * Shows local rings in a RecyclerView with multi-select deletion. createAdapter builds a
 * LocalRingListAdapter over ringList, which the fragment owns and refills in showTypedData.
 * createContent then creates MyRingCategoryPresenter and starts loadRings, and the presenter
 * pushes ring lists, play state and a RingMatcher back into the adapter. Row clicks and ring
 * clicks go to the presenter, and deletion goes through one or two confirmation dialogs before
 * presenter.deleteRings. The player is released on entering selection mode, in onStop and when the
 * page becomes hidden.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.thememanager.base.BaseResourceListFragment;
import cn.dradaria.thememanager.presenter.MyRingCategoryPresenter;
import cn.dradaria.thememanager.ringtone.PlayRingHelper;
import cn.dradaria.thememanager.ringtone.RingMatcher;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.thememanager.util.LazyViewLoader;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.model.data.LocalRing;
import cn.dradaria.thememanager.model.data.TypedDataHolder;
import cn.dradaria.thememanager.ui.adapter.BaseMultipleChoiceAdapterRV;
import cn.dradaria.thememanager.ui.adapter.LocalRingListAdapter;
import cn.dradaria.thememanager.ui.viewinterface.CategoryView;
import cn.dradaria.wear.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView ring list page. ringAdapter is set in createAdapter, and every view callback below
 * relies on it being non-null.
 */
public class MyRingFragmentNew extends BaseResourceListFragment<MyRingCategoryPresenter>
        implements PlayRingHelper.PlayStateListener, LazyViewLoader.ViewProvider,
        LocalRingListAdapter.OnRingClickListener, CategoryView
{
    /**
     * Shared with the adapter by reference. showTypedData clears and refills it in place, so the
     * adapter sees the new items without being rebuilt.
     */
    private List<TypedDataHolder> ringList = new ArrayList<>();

    private LocalRingListAdapter ringAdapter;

    private boolean lastUserVisibleHint = false;

    /**
     * Replaces the contents in place, notifies the adapter and then registers the activity
     * callback; an empty list leaves ringList empty.
     */
    @Override
    public void showTypedData(List<TypedDataHolder> list) {
        ringList.clear();
        ringList.addAll(list);
        ringAdapter.notifyDataSetChanged();
        registerActivityCallback();
    }

    /**
     * The flag tells the presenter whether the selection may contain rings in use. Action mode
     * ends right after the request is made.
     */
    private void deleteRing(boolean filterUsing) {
        ThemeLog.debug("MyRingFragmentNew", "deleteRing isContainUsingRing = " + filterUsing);
        presenter.deleteRings(filterUsing, ringAdapter.getSelectedItems());
        finishActionMode();
    }

    /**
     * Returns early with a log when nothing is selected. Otherwise it shows the count message, for
     * example 2 selected rings formatted into delete_amount_things, and on OK either warns again
     * or deletes.
     */
    private void showDeleteDialog() {
        if (ringAdapter.isSelectionEmpty()) {
            ThemeLog.error("MyRingFragmentNew", "createDeleteDialog error, is none selected");
            return;
        }
        int count = ringAdapter.getSelectedCount();
        final Resources res = getResources();
        String content = String.format(res.getString(R.string.delete_amount_things), count,res.getString(R.string.delete_type_ring));

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ThemeLog.debug("MyRingFragmentNew", "delete ring");
                // 如果包含可能正在使用的铃声，需给出提示框：
                if (ringAdapter.hasSelection()) {
                    showConfirmDeleteUsingDialog();
                } else {
                    deleteRing(false);
                }
            }
        };

        DialogUtil.showOkDialog(getActivity(), content, okListener);
    }

    @Override
    public void onStateChanged(PlayRingHelper manager) {
        ringAdapter.setPlayingChecker(manager);
    }

    @Override
    public void setRingMatcher(RingMatcher checker) {
        ringAdapter.setRingChecker(checker);
    }

    @Override
    public void onRingClick(LocalRing ring) {
        presenter.setRing(ring);
    }

    /**
     * Entering selection mode releases the player; leaving it does nothing extra.
     */
    @Override
    protected void setSelectionMode(boolean selectionMode) {
        super.setSelectionMode(selectionMode);
        if (selectionMode) {
            presenter.releasePlayer();
        }
    }

    /**
     * Calls super.onCreateView for the base list view, then creates and registers the presenter,
     * passing this fragment as both constructor arguments, and starts loadRings.
     */
    @Override
    public View createContent(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        presenter = new MyRingCategoryPresenter(getActivity(), this, this);
        presenter.register();
        presenter.loadRings();
        return view;
    }

    @Override
    public void showLocalRings(List<LocalRing> list) {
        ringAdapter.setRingList(list);
    }

    /**
     * Only the position reaches the presenter; the parent and the view are not passed on.
     */
    @Override
    protected void onResourceClick(RecyclerView parent, View view, int position) {
        presenter.onItemClick(position);
    }

    @Override
    protected BaseMultipleChoiceAdapterRV createAdapter() {
        ringAdapter = new LocalRingListAdapter(getActivity(), ringList);
        ringAdapter.setClickListener(this);
        return  ringAdapter;
    }

    @Override
    public void showLoading() {
        showLoadingState();
    }

    @Override
    public void hideLoading() {
        showContentLayout();
    }

    @Override
    public void showEmpty() {
        showErrorState(4);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void onDeleteClicked() {
        showDeleteDialog();
    }

    /**
     * stop play ring manually.
     */
    public void stopPlay() {
        // Releases the player when a presenter exists. It is called from onStop and when the page
        // becomes hidden.
        if (null != presenter) {
            presenter.releasePlayer();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new LazyViewLoader().createView(getContext(), inflater, container, savedInstanceState, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != presenter) {
            presenter.unregister();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning false removes the handler after one run, so the current in-use ring is queried
        // once per resume, the next time the main queue goes idle.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                presenter.queryCurrentUsingRing();
                return false;
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPlay();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a change from visible to hidden stops playback. The first call with false does
        // nothing because the field starts false.
        if (lastUserVisibleHint && !isVisibleToUser) {
            this.stopPlay();
        }
        lastUserVisibleHint = isVisibleToUser;
    }

    /**
     * Only OK deletes, passing filterUsing as true; Cancel has no listener and leaves the
     * selection as it is.
     */
    private void showConfirmDeleteUsingDialog() {
        DialogUtil.showResDialogWithOption(getActivity(), -1, R.string.delete_using_ringtone_confirm_tips,
                R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteRing(true);
                            }
                        }, R.string.cancel, null);

    }

}
