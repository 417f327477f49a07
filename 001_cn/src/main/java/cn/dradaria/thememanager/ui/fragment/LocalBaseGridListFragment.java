/*
 * Base grid for local lists that adds a multi-select action mode. A long press on a selectable
 * item selects it and starts a support action mode, through whichever of four known host
 * activities holds the fragment, with an ActionModeCallback wrapping this fragment.
 * onCreateActionMode makes the adapter editable, turns the load button into a delete or
 * cancel-favorite button, and installs a bar with a count and a select-all toggle. While the mode
 * is active, clicks toggle selection and refresh that bar. onDestroyActionMode clears the
 * selection and restores the load button. Outside the mode, clicks pass a fast-click check and go
 * to the subclass's onItemClicked.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.dradaria.thememanager.base.BaseGridListFragment;
import cn.dradaria.thememanager.presenter.Presenter;
import cn.dradaria.thememanager.ui.activity.FavoriteActivity;
import cn.dradaria.thememanager.ui.activity.MyThemeActivity;
import cn.dradaria.thememanager.ui.activity.MyThemeFromSettingActivity;
import cn.dradaria.thememanager.ui.activity.PurchaseHistoryActivity;
import cn.dradaria.thememanager.ui.viewinterface.ActionModeCallback;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public abstract class LocalBaseGridListFragment<T extends Presenter> extends BaseGridListFragment<T>
        implements AdapterView.OnItemLongClickListener, ActionModeCallback.ActionModeHandler {

    /**
     * Read from the list_page_type argument. Value 3 gives the font load text in
     * onDestroyActionMode, but only for a local grid.
     */
    private int listPageType;

    /**
     * Changed only through setActionModeState, which also sets the adapter's editable mode, so the
     * two stay in step.
     */
    protected boolean inActionMode;
    
    protected TextView selectedCountView;
    protected TextView selectAllView;
    protected ActionMode actionMode;
    /**
     * Recomputed by updateActionModeUi after each selection change. It decides whether the
     * select-all button clears or fills the selection.
     */
    protected boolean allSelected = false;

    protected View.OnClickListener selectAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With a header count of 0, a toast about system and in-use themes is shown and the
            // selection is left unchanged.
            if (gridAdapter.getHeaderCount() == 0) {
                ToastUtils.showToast(R.string.cannot_delete_system_and_using_theme);
                return;
            }

            if (allSelected) {
                gridAdapter.clearSelected();
            } else {
                // Adds only the items the adapter reports as selectable. updateActionModeUi then
                // recounts and flips allSelected.
                for (int i = 0; i < gridAdapter.getCount(); i++) {
                    if (gridAdapter.isItemSelectable(i)) {
                        gridAdapter.addSelected(gridAdapter.getItem(i));
                    }
                }
            }
            updateActionModeUi();
            gridAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected PullToRefreshBase.Mode getPullMode() {
        return PullToRefreshBase.Mode.DISABLED;
    }

    /**
     * Tells the host the fragment is ready, through a method whose name differs per activity type.
     * A null activity or an unknown host is ignored.
     */
    protected void registerWithActivity() {
        FragmentActivity host = getActivity();
        if (host != null) {
            if (host instanceof MyThemeActivity) {
                ((MyThemeActivity) host).onFragmentReady(this);
            } else if (host instanceof MyThemeFromSettingActivity) {
                ((MyThemeFromSettingActivity) host).refreshMenuIfCurrent(this);
            } else if (host instanceof FavoriteActivity) {
                ((FavoriteActivity) host).updateCurrentMenu(this);
            } else if(host instanceof PurchaseHistoryActivity) {
                ((PurchaseHistoryActivity) host).onFragmentReady(this);
            }
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        clearSelection();
        setActionModeState(false);
        actionMode = null;
        updateEmptyState();
        int resId = R.string.load_from_sdcard;
        if (isLocalGrid() && 3 == this.listPageType) {
            resId = R.string.load_font_sdcard;
        }
        setLoadButton(resId, R.color.nt_19C1B5, true);
    }

    @Override
    public boolean onPrepare(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        ThemeLog.debug("BaseGridListFragment", "onCreateActionMode mInActionMode = " + inActionMode);
        setActionModeState(true);
        setLayoutVisibility(0, 0);
        int resId = R.string.delete;
        if (1 == sortType) {
            resId = R.string.cancel_favorite;
        }
        setLoadButton(resId, R.color.delete_theme_string_color, true);
        // set layout
        LayoutInflater inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View mcustomview = inflater.inflate(R.layout.actionmod_customlayout, null);
        selectedCountView = (TextView) mcustomview.findViewById(R.id.selecttxt);
        selectAllView = (TextView) mcustomview.findViewById(R.id.select);
        selectAllView.setOnClickListener(selectAllClickListener);
        mode.setCustomView(mcustomview);
        updateActionModeUi();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            listPageType = getArguments().getInt("list_page_type");
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Long press, and with it the action mode, is wired only when isPullEnabled returns true.
        if (isPullEnabled()) {
            gridView.setOnItemLongClickListener(this);
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // In action mode a click toggles selection instead of opening the item. An unselectable
        // item is kept unchecked and reported to onUnselectableItem.
        if (inActionMode) {
            final Object item = gridAdapter.getItem(position);
            if (item == null) {
                return;
            }

            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.selectcheckoutbox);
            if (!gridAdapter.isItemSelectable(position)) {
                onUnselectableItem(position);
                checkBox.setChecked(false);
                return;
            }
            toggleItemSelection(item, checkBox);
            gridAdapter.notifyDataSetChanged();
            return;
        }

        // ignore repeated fast clicks
        if (CommonUtil.isFastDoubleClick()) {
            return;
        }

        // Goes to the subclass's abstract onItemClicked, not to the ActionModeHandler method with
        // the same name.
        onItemClicked(parent, view, position, id);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        Object item = gridAdapter.getItem(position);
        if (item == null) {
            return true;
        }
        ThemeLog.verbose("BaseGridListFragment", "LocalBaseGridListFragment onItemLongClick");
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.selectcheckoutbox);
        if (!gridAdapter.isItemSelectable(position)) {
            checkBox.setChecked(false);
            onUnselectableItem(position);
            return true;
        }

        if (inActionMode) {
            toggleItemSelection(item, checkBox);
            gridAdapter.notifyDataSetChanged();
            return true;
        }

        gridAdapter.addSelected(item);
        startActionMode();
        return true;
    }

    /**
     * Each supported host starts a support action mode with a callback that wraps this fragment.
     * Under any other host, actionMode keeps its previous value.
     */
    public void startActionMode() {
        ThemeLog.debug("BaseGridListFragment", "startActionMode fragment is " + this.toString());
        FragmentActivity host = getActivity();
        if (host != null) {
            if (host instanceof MyThemeActivity) {
                actionMode = ((MyThemeActivity) host).startSupportActionMode(new ActionModeCallback(this));
            } else if (host instanceof MyThemeFromSettingActivity) {
                actionMode = ((MyThemeFromSettingActivity) host).startSupportActionMode(new ActionModeCallback(this));
            } else if (host instanceof FavoriteActivity) {
                actionMode = ((FavoriteActivity) host).startSupportActionMode(new ActionModeCallback(this));
            } else if(host instanceof PurchaseHistoryActivity) {
                actionMode = ((PurchaseHistoryActivity) host).startSupportActionMode(new ActionModeCallback(this));
            } else {
                return;
            }
        }
    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }
    
    /**
     * Hook for subclasses; empty by default.
     */
    protected void onUnselectableItem(int position) {
    }
    
    /**
     * Requires the views created in onCreateActionMode. Example: with 3 selectable items, 3 selected gives
     * unselect all, 1 gives select all, and 0 disables the button with the faded color.
     */
    protected void updateActionModeUi() {
        // Counts a copy of the adapter's selection.
        List<?> selectedItems = new ArrayList<Object>(gridAdapter.getSelectedItems());
        int selectedCount = selectedItems.size();

        // update selected checked item count
        selectedCountView.setText(String.format(hostContext
                .getResources().getString(R.string.has_choose_item),
                selectedCount));

        int resId = R.string.delete;
        if (1 == sortType) {
            resId = R.string.cancel_favorite;
        }

        // allSelected is true only when the count is nonzero and equals the header count. A count
        // of zero disables the button in the faded color and returns early.
        if (selectedCount != 0 && selectedCount == gridAdapter.getHeaderCount()) {
            allSelected = true;
            selectAllView.setText(R.string.unselect_all);
        } else {
            allSelected = false;
            selectAllView.setText(R.string.select_all);
            if (selectedCount == 0) {
                setLoadButton(resId, R.color.delete_theme_string_color_30, false);
                return;
            }
        }
        setLoadButton(resId, R.color.delete_theme_string_color, true);
    }

    protected void toggleItemSelection(Object item, CheckBox checkBox) {
        // selecting an already selected item deselects it
        final boolean selected = gridAdapter.getSelectedItems().contains(item);
        if (selected) {
            deselectItem(item, checkBox);
        } else {
            selectItem(item, checkBox);
        }

        // Refreshes the count and the buttons after every toggle.
        updateActionModeUi();
    }

    protected void deselectItem(Object item, CheckBox checkBox) {
        gridAdapter.removeSelected(item);
        checkBox.setChecked(false);
    }
    
    protected void selectItem(Object item, CheckBox checkBox) {
        gridAdapter.addSelected(item);
        checkBox.setChecked(true);
    }
    
    protected void clearSelection() {
        // Unlike setActionModeState, this tolerates a missing adapter.
        if (gridAdapter != null) {
            gridAdapter.clearSelected();
        }
    }
    
    protected void setActionModeState(boolean isActionMode) {
        ThemeLog.debug("BaseGridListFragment", "setActionModeState inActionMode = " + isActionMode);
        inActionMode = isActionMode;
        // Redraws the grid so the items reflect the new editable state.
        gridAdapter.setEditable(inActionMode);
        gridAdapter.notifyDataSetChanged();
    }
    
    protected abstract void onItemClicked(AdapterView<?> parent, View view,
            int position, long id);
}
