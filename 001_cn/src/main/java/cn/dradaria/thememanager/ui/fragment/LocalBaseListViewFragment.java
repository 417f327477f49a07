/*
 * Adds a multi-select mode, run through a support ActionMode, to list fragments whose selection
 * state lives in the adapter. A long press on a selectable row puts that row into the adapter's
 * selection. It then asks the host activity to start an action mode whose ActionModeCallback calls
 * back into this fragment. onCreateActionMode switches the adapter into selection mode, shows the
 * bottom bar and builds the count and select-all title. While inActionMode is set, taps toggle
 * rows instead of reaching handleItemClick, and every toggle refreshes the title and delete
 * button; destroying the mode clears the selection and returns the adapter and bottom bar to
 * normal.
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

import cn.dradaria.thememanager.base.BaseListViewFragment;
import cn.dradaria.thememanager.presenter.Presenter;
import cn.dradaria.thememanager.ui.activity.FavoriteActivity;
import cn.dradaria.thememanager.ui.activity.MyThemeActivity;
import cn.dradaria.thememanager.ui.activity.MyThemeFromSettingActivity;
import cn.dradaria.thememanager.ui.activity.PurchaseHistoryActivity;
import cn.dradaria.thememanager.ui.viewinterface.ActionModeCallback;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

public abstract class LocalBaseListViewFragment<T extends Presenter> extends
        BaseListViewFragment<T> implements AdapterView.OnItemLongClickListener, ActionModeCallback.ActionModeHandler {
    /**
     * Mirrors the adapter's action-mode flag; onItemClick reads it to choose between toggling the
     * row's selection and calling handleItemClick.
     */
    protected boolean inActionMode;
    protected TextView selectAllView;
    /**
     * Mode returned by the host activity, or null once onDestroyActionMode has run;
     * finishActionMode does nothing while it is null.
     */
    protected ActionMode actionMode;
    protected TextView selectedCountView;

    /**
     * Normal tap handling for subclasses, reached from onItemClick only while not in action mode.
     */
    protected abstract void handleItemClick(AdapterView<?> adapterView, View convertView, int position,
            long id);

    /**
     * Hook run when a tap or long press hits a row the adapter reports as not selectable; the
     * caller unchecks that row's box right after. Does nothing by default.
     */
    protected void onItemSelectRejected(int position) {
    }

    /**
     * Whether the item is already in the adapter's selection decides the direction. It ends with
     * updateActionModeView, whose views are assigned in onCreateActionMode, so both callers reach
     * it only while inActionMode is true.
     */
    protected void toggleItemSelection(Object item, CheckBox checkBox) {
        if (adapter.getSelectedItems().contains(item)) {
            deselectItem(item, checkBox);
        } else {
            selectItem(item, checkBox);
        }
        updateActionModeView();
    }

    /**
     * Updates the adapter's selection first and then the box, keeping the row's checkbox in step
     * with the selection set; selectItem below is the mirror case.
     */
    protected void deselectItem(Object item, CheckBox selected) {
        adapter.removeSelectedItem(item);
        selected.setChecked(false);
    }

    protected void selectItem(Object item, CheckBox selected) {
        adapter.addSelectedItem(item);
        selected.setChecked(true);
    }

    /**
     * The views used here are assigned in onCreateActionMode, so call this only while the action mode is
     * shown. The label reads "unselect all" only when at least one item is chosen and every
     * selectable item is chosen. For example, 3 selectable with 3 chosen gives "unselect all"; 3
     * with 2 gives "select all". With nothing chosen, delete is dimmed and disabled.
     */
    protected void updateActionModeView() {
        int selectNum = adapter.getSelectedItems().size();
        // The has_choose_item string is used as a format pattern, with the selected count as its
        // one argument.
        selectedCountView.setText(String.format(context.getResources().getString(R.string.has_choose_item), selectNum));
        if (selectNum == 0 || selectNum != adapter.getSelectableCount()) {
            selectAllView.setText(R.string.select_all);

            if (selectNum == 0) {
                updateLoadButton(R.string.delete, R.color.delete_theme_string_color_30, false);
            } else {
                updateLoadButton(R.string.delete, R.color.delete_theme_string_color, true);
            }
        } else {
            selectAllView.setText(R.string.unselect_all);
            updateLoadButton(R.string.delete, R.color.delete_theme_string_color, true);
        }
    }

    protected void clearAdapterSelection() {
        // Skipped when no adapter has been set.
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    /**
     * Tells the host activity about this fragment so it can update its menu; each of the four
     * known activity types has its own method, and a missing or other activity makes this a no-op.
     */
    protected void registerToActivity() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof MyThemeActivity) {
            ((MyThemeActivity) activity).onFragmentReady(this);
        } else if (activity instanceof MyThemeFromSettingActivity) {
            ((MyThemeFromSettingActivity) activity).refreshMenuIfCurrent(this);
        } else if (activity instanceof FavoriteActivity) {
            ((FavoriteActivity) activity).updateCurrentMenu(this);
        } else if (activity instanceof PurchaseHistoryActivity) {
            ((PurchaseHistoryActivity) activity).refreshMenu(this);
        }
    }

    protected void setActionModeState(boolean inActionMode) {
        ThemeLog.debug("LocalBaseListViewFragment", "setActionModeState inActionMode = " + inActionMode);
        this.inActionMode = inActionMode;
        // The adapter keeps its own copy of the flag, and notifyDataSetChanged makes the visible
        // rows rebind under the new mode.
        adapter.setActionMode(inActionMode);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only MyThemeActivity and MyThemeFromSettingActivity start a mode here; for any other host,
     * or when detached, actionMode keeps its previous value.
     */
    public void startActionMode() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof MyThemeActivity) {
            actionMode = ((MyThemeActivity) activity).startSupportActionMode(new ActionModeCallback(this));
        } else if (activity instanceof MyThemeFromSettingActivity) {
            actionMode = ((MyThemeFromSettingActivity) activity).startSupportActionMode(new ActionModeCallback(this));
        }
    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // Order matters: the adapter enters selection mode first, and the title views are assigned
        // before updateActionModeView reads them. The delete button starts enabled, and
        // updateActionModeView then dims it if the selection is empty.
        setActionModeState(true);

        setBottomVisibility(View.VISIBLE);
        updateLoadButton(R.string.delete, R.color.delete_theme_string_color, true);

        LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because it is handed to the action mode as its custom view
        // rather than added to a layout.
        View customNav = inflator.inflate(R.layout.actionmod_customlayout, null);

        selectedCountView = (TextView) customNav.findViewById(R.id.selecttxt);
        selectAllView = (TextView) customNav.findViewById(R.id.select);
        selectAllView.setOnClickListener(selectAllClickListener);

        actionMode.setCustomView(customNav);
        updateActionModeView();

        return true;
    }

    @Override
    public boolean onItemClicked(ActionMode actionMode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Selection is cleared before the adapter leaves selection mode, so the single
        // notifyDataSetChanged redraws rows unchecked. Nulling actionMode makes a later
        // finishActionMode a no-op, and the bottom bar ends hidden whatever
        // refreshBottomVisibility chose.
        clearAdapterSelection();
        setActionModeState(false);
        this.actionMode = null;
        refreshBottomVisibility();
        setBottomVisibility(View.GONE);
    }

    @Override
    public boolean onPrepare(ActionMode actionMode, Menu menu) {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Long press, the only entry into action mode here, is wired only when the bottom bar is
        // enabled.
        if (isBottomEnabled()) {
            listView.setOnItemLongClickListener(this);
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
        ThemeLog.debug("LocalBaseListViewFragment", "onItemClick position is " + position);
        if (inActionMode) {
            // Taps on a row with no item, or while the adapter has no data list, are ignored.
            Object item = adapter.getItem(position);
            if (item == null) {
                return;
            }

            if (adapter.getDataList() == null) {
                return;
            }

            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.select_check_box);
            // Unselectable rows go to onItemSelectRejected and their box is forced unchecked; the
            // selection set is left untouched.
            if (!adapter.isSelectable(position)) {
                onItemSelectRejected(position);
                checkBox.setChecked(false);
                return;
            }
            toggleItemSelection(item, checkBox);

            // Rebinds every row after the toggle.
            adapter.notifyDataSetChanged();
        } else {
            ThemeLog.debug("LocalBaseListViewFragment", "onItemClick mInActionMode = false");
            handleItemClick(parent, convertView, position, id);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View convertView, int position, long id) {
        Object item = adapter.getItem(position);
        if (item == null) {
            return true;
        }

        if (adapter.getDataList() == null) {
            return true;
        }

        ThemeLog.debug("LocalBaseListViewFragment", "onItemLongClick   position: " + position);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.select_check_box);

        if (!adapter.isSelectable(position)) {
            onItemSelectRejected(position);
            checkBox.setChecked(false);
            return true;
        }

        if (inActionMode) {
            toggleItemSelection(item, checkBox);
            adapter.notifyDataSetChanged();
        } else {
            // The pressed item becomes the first selection before the mode opens, so the first
            // count in onCreateActionMode already includes it.
            adapter.addSelectedItem(item);
            startActionMode();
        }
        return true;
    }

    /**
     * Select-all toggle in the action mode title. With no selectable rows it only shows a toast;
     * if every selectable row is chosen it clears the selection, otherwise it adds each selectable
     * row by position. Example: 5 rows, 3 selectable, 1 chosen gives 1 != 3, so all 3 are added
     * and the label then reads unselect all.
     */
    protected View.OnClickListener selectAllClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (adapter.getSelectableCount() == 0) {
                ToastUtils.showToast(R.string.cannot_delete_system_and_using_theme);
            } else {
                if (adapter.getSelectableCount() == adapter.getSelectedItems().size()) {
                    adapter.clearSelection();
                } else {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        if (adapter.isSelectable(i)) {
                            adapter.addSelectedItem(adapter.getItem(i));
                        }
                    }
                }

                // The label and delete button are recomputed from the new count before rows are
                // rebound.
                updateActionModeView();
                adapter.notifyDataSetChanged();
            }

        }
    };
}
