/*
 * Base fragment for a RecyclerView list of resources with a multi-select mode driven by a support
 * ActionMode, a bottom delete button and a shared loading/empty/error view. A long press on a
 * selectable item starts the action mode through the hosting MyThemeActivity. onCreateActionMode
 * turns selection mode on and installs the custom title view, after which taps toggle selection,
 * and onDestroyActionMode turns it off and clears the adapter's selection. updateSelectionUi keeps
 * the count text, the select-all label and the delete button in step with the adapter. Subclasses
 * supply the adapter, layout manager, optional decoration, normal item-click handling and the
 * delete action.
 */
package cn.dradaria.thememanager.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.presenter.Presenter;
import cn.dradaria.thememanager.ui.activity.MyThemeActivity;
import cn.dradaria.thememanager.ui.adapter.BaseMultipleChoiceAdapterRV;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.view.recyclerview.ItemClickSupport;
import cn.dradaria.thememanager.ui.viewinterface.ActionModeCallback;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

public abstract class BaseResourceListFragment<T extends Presenter>
		extends
			BaseFragmentBigDataObj<T>
		implements
			View.OnClickListener,
			ItemClickSupport.OnItemClickListener,
			ItemClickSupport.OnItemLongClickListener,
			ActionModeCallback.ActionModeHandler {

	private RecyclerView recyclerView;
	private LinearLayout contentLayout;
	private EmptyErrorView emptyErrorView;

	// action mode相关
	protected boolean inSelectionMode;
	/**
	 * Holds the mode returned by the host; it stays null when the host is not a MyThemeActivity,
	 * which finishActionMode checks for.
	 */
	protected ActionMode actionMode;
	/**
	 * Both title views exist only after onCreateActionMode has inflated the custom layout, so
	 * updateSelectionUi must not run before that.
	 */
	protected TextView selectedCountText;
	protected TextView selectAllText;
	private LinearLayout bottomLayout;
	private Button deleteButton;

	private BaseMultipleChoiceAdapterRV adapter;

	/**
	 * Runs when the action mode ends; leaving selection mode hides the bottom bar and resets the
	 * adapter's mode before the selection is cleared.
	 */
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		setSelectionMode(false);
		adapter.clearSelection();
	}

	/**
	 * In selection mode a tap only toggles selection: an item the adapter refuses but marks
	 * checkable gets a toast, other items are ignored, and onResourceClick is not called.
	 */
	@Override
	public void onItemClick(RecyclerView parent, View view, int position) {
		if (inSelectionMode) {
			if (adapter.canSelect(position)) {
				adapter.toggleItem(position);
				updateSelectionUi();
			} else if (adapter.isItemCheckable(position)) {
				showCannotDeleteToast();
			}
			return;
		}
		onResourceClick(parent, view, position);
	}

	/**
	 * Hides the list and shows the shared empty/error view in the given state.
	 */
	protected void showErrorState(int state) {
		contentLayout.setVisibility(View.GONE);
		emptyErrorView.setVisibility(View.VISIBLE);
		emptyErrorView.setState(state);
	}

	/**
	 * The bottom bar with the delete button is visible only while selection mode is on.
	 */
	protected void setSelectionMode(boolean multiMode) {
		inSelectionMode = multiMode;
		bottomLayout.setVisibility(multiMode ? View.VISIBLE : View.GONE);
		adapter.setMultiMode(multiMode);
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
		// Turns on selection mode first, so the adapter and bottom bar are in multi mode before
		// updateSelectionUi reads the selection below.
		setSelectionMode(true);

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.actionmod_customlayout, null);
		selectedCountText = (TextView) view.findViewById(R.id.selecttxt);
		selectAllText = (TextView) view.findViewById(R.id.select);

		selectAllText.setOnClickListener(this);

		// This initial text is replaced with the selected count right away by updateSelectionUi.
		selectedCountText.setText(R.string.select);

		mode.setCustomView(view);

		updateSelectionUi();
		return true;
	}

	@Override
	public boolean onItemLongClick(RecyclerView parent, View view, int position) {
		// Only selectable items start or extend a selection.
		if (adapter.canSelect(position)) {
			if (!inSelectionMode) {
				startActionMode();
				// startActionMode does nothing when the host is not a MyThemeActivity, so
				// selection mode may still be off; the item is then left unselected.
				if (!inSelectionMode) {
					return true;
				}
			}
			adapter.toggleItem(position);
			updateSelectionUi();
		} else if (adapter.isItemCheckable(position)) {
			showCannotDeleteToast();
		}
		return true;
	}

	/**
	 * Uses the same view as showErrorState, passing state 0 to setState.
	 */
	protected void showLoadingState() {
		contentLayout.setVisibility(View.GONE);
		emptyErrorView.setVisibility(View.VISIBLE);
		emptyErrorView.setState(0);
	}

	abstract protected void onResourceClick(RecyclerView parent, View view,
			int position);

	protected void showContentLayout() {
		contentLayout.setVisibility(View.VISIBLE);
		emptyErrorView.setVisibility(View.GONE);
	}

	/**
	 * Only a MyThemeActivity host can start the mode; with any other host actionMode keeps its
	 * previous value.
	 */
	public void startActionMode() {
		FragmentActivity activity = getActivity();
		if (activity instanceof MyThemeActivity) {
			MyThemeActivity themeActivity = (MyThemeActivity) activity;
			actionMode = themeActivity.startSupportActionMode(
					new ActionModeCallback(BaseResourceListFragment.this));
		}
	}

	public void finishActionMode() {
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	/**
	 * Hands this fragment to the host's onFragmentReady; does nothing for any other activity type.
	 */
	protected void registerActivityCallback() {
		FragmentActivity activity = getActivity();
		if (activity instanceof MyThemeActivity) {
			MyThemeActivity themeActivity = (MyThemeActivity) activity;
			themeActivity.onFragmentReady(this);
		}
	}

	/**
	 * Example: with 3 of 5 items selected the count text shows 3 in the has_choose_item format,
	 * the label reads select_all and delete stays enabled. With none selected the delete button is
	 * dimmed and made unclickable, and with all selected the label becomes unselect_all. The
	 * delete text is reset each time because onClick matches on it.
	 */
	protected void updateSelectionUi() {
		int count = adapter.getSelectedCount();
		selectedCountText.setText(String.format(
				getActivity().getResources().getString(R.string.has_choose_item), count));
		deleteButton.setText(R.string.delete);
		deleteButton.setTextColor(getResources()
				.getColor(R.color.delete_theme_string_color));
		deleteButton.setClickable(true);
		if (adapter.isAllSelected()) {
			selectAllText.setText(R.string.unselect_all);
		} else {
			selectAllText.setText(R.string.select_all);
			if (adapter.isSelectionEmpty()) {
				deleteButton.setTextColor(getResources().getColor(
						R.color.delete_theme_string_color_30));
				deleteButton.setClickable(false);
			}
		}
	}

	/**
	 * Returns 0 when no adapter was created.
	 */
	public int getSelectedCount() {
		int count = 0;
		if (adapter != null) {
			count = adapter.getSelectedCount();
		}
		return count;
	}

	abstract protected BaseMultipleChoiceAdapterRV createAdapter();

	abstract protected RecyclerView.LayoutManager createLayoutManager();

	/**
	 * No decoration by default; onCreateView skips a null result.
	 */
	protected RecyclerView.ItemDecoration createItemDecoration() {
		return null;
	}

	protected void showCannotDeleteToast() {
		ToastUtils.showToast(R.string.cannot_delete_system_theme);
	}

	/**
	 * Empty by default for subclasses to fill in; onClick calls it only while the button shows the
	 * delete string.
	 */
	protected void onDeleteClicked() {
	}

	/**
	 * The current label text on selectAllText picks the action, so the select, select_all and
	 * unselect_all strings must stay distinct. Tapping the label while it reads select starts the
	 * action mode, and any other unmatched text does nothing.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.select) {
			if (selectAllText.getText().equals(
					getResources().getString(R.string.select))) {
				startActionMode();
				return;
			} else if (selectAllText.getText()
					.equals(getResources().getString(R.string.select_all))) {
				adapter.selectAll();
			} else if (selectAllText.getText()
					.equals(getResources().getString(R.string.unselect_all))) {
				adapter.clearSelection();
			} else {
				return;
			}
			updateSelectionUi();
		} else if (id == R.id.btn_bottom) {
			if (deleteButton.getText()
					.equals(getResources().getString(R.string.delete))) {
				onDeleteClicked();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.fragment_resource_list,
				container, false);

		emptyErrorView = (EmptyErrorView) parentView
				.findViewById(R.id.empty_view);
		contentLayout = (LinearLayout) parentView.findViewById(R.id.ll_content);
		bottomLayout = (LinearLayout) parentView.findViewById(R.id.ll_bottom);
		deleteButton = (Button) parentView.findViewById(R.id.btn_bottom);
		recyclerView = (RecyclerView) parentView
				.findViewById(R.id.rv_resources);
		// A null layout manager or decoration from the subclass is skipped rather than set.
		RecyclerView.LayoutManager layoutManager = createLayoutManager();
		if (layoutManager != null) {
			recyclerView.setLayoutManager(layoutManager);
		}

		RecyclerView.ItemDecoration decoration = createItemDecoration();
		if (decoration != null) {
			recyclerView.addItemDecoration(decoration);
		}
		adapter = createAdapter();
		if (adapter != null) {
			recyclerView.setAdapter(adapter);
		}
		// Delete clicks and both item-click listeners route back into this fragment's onClick,
		// onItemClick and onItemLongClick.
		deleteButton.setOnClickListener(this);
		ItemClickSupport.attach(recyclerView)
				.setOnItemClickListener(
						(ItemClickSupport.OnItemClickListener) BaseResourceListFragment.this);
		ItemClickSupport.attach(recyclerView).setOnItemLongClickListener(
				(ItemClickSupport.OnItemLongClickListener) BaseResourceListFragment.this);
		return parentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the ItemClickSupport attach made in onCreateView.
		ItemClickSupport.detach(recyclerView);
	}
}
