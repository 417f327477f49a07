/*
 * Shows the user's collected apps in a list and lets them remove several at once through a batch
 * mode. Data arrives from CollectPresenter via the AppGridView callbacks: showProgress and
 * showFailure switch to the empty view, and showApps fills the adapter and rebuilds the header.
 * Batch mode is held by the BatchAppListAdapter, and enterBatchMode and exitBatchMode keep the
 * header text, the select-all box and the bottom bar in step with it. Every change to the checked
 * items goes through refreshSelectionState, which updates selectedItems, the remove button and the
 * select-all box. The confirm dialog then sends selectedItems to the presenter.
 */
package cn.dradaria.wear.ui.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragment;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.presenter.personal.CollectPresenter;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.view.EmptyViewLayout;
import cn.dradaria.wear.viewadapter.BatchAppListAdapter;
import cn.dradaria.wear.viewinterface.AppGridView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.util.List;

public class MyCollectionFragment extends BaseFragment<CollectPresenter> implements AppGridView {
    /**
     * Captured in onAttach and used for the presenter, the adapter and inflation, so it is null
     * until the fragment is attached.
     */
    private Context context;

    private LinearLayout headerLayout;

    private EmptyViewLayout emptyView;

    private ListView collectionList;

    private BatchAppListAdapter adapter;

    private RelativeLayout headView;

    private TextView allCountText;

    private CheckBox selectAllCheckBox;

    private TextView batchActionText;

    private Button uninstallAllButton;

    private LinearLayout emptyLayout;

    /**
     * Snapshot of the adapter's checked items, taken by refreshSelectionState. The dialog's
     * confirm button reads it, and that button is only enabled once this list is non-empty.
     */
    private List<AppItem> selectedItems;

    private RelativeLayout bottomLayout;

    public static MyCollectionFragment newInstance(Bundle params) {
        MyCollectionFragment fragment = new MyCollectionFragment();
        fragment.setArguments(params);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before onCreateView, because onCreateView calls
        // presenter.refreshCollect and the click handlers call the presenter too.
        presenter = new CollectPresenter(this, context);
        presenter.onAttach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mycollection, container, false);
        adapter = new BatchAppListAdapter(context);
        headerLayout = (LinearLayout) view.findViewById(R.id.header_layout);
        headerLayout.setBackgroundResource(R.color.transparent);

        // The header row is inflated only once and then reused when the view is recreated.
        // showApps detaches it from any old parent before adding it again.
        if (headView == null) {
            headView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.batch_management_headview, container, false);
        }
        allCountText = (TextView) headView.findViewById(R.id.txt_all);
        selectAllCheckBox = (CheckBox) headView.findViewById(R.id.chk_box_select_all);
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is updated first and then read back, so the select-all box and the
                // remove button reflect the adapter's real checked set.
                adapter.checkAll(selectAllCheckBox.isChecked());
                adapter.notifyDataSetChanged();
                refreshSelectionState();
            }
        });
        batchActionText = (TextView) headView.findViewById(R.id.pause_continue_all);
        batchActionText.setVisibility(View.VISIBLE);

        batchActionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBatchMode();
            }
        });

        collectionList = (ListView) view.findViewById(R.id.my_collection_list);
        emptyView = (EmptyViewLayout) view.findViewById(R.id.empty_view_layout);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty);
        collectionList.setEmptyView(emptyLayout);
        collectionList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Child 0 is the first row on screen. When no rows exist yet, the header
                // background is left as it is.
                View firstVisibleItemView = view.getChildAt(0);
                if( firstVisibleItemView == null) {
                    return;
                }
                // A top of exactly 0 means the list is scrolled to its start, which gives the gray
                // background. Any scroll offset switches to the white_87 color.
                if (firstVisibleItemView.getTop() == 0) {
                    headView.setBackgroundResource(R.color.window_background_gray);

                } else {
                    headView.setBackgroundResource(R.color.color_white_87);
                }
            }
        });

        collectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In batch mode a tap toggles the row's check mark instead of opening the app.
                // Non-AppItem rows are ignored when opening.
                if (adapter.isBatchMode()) {
                    adapter.toggleChecked(position);
                    refreshSelectionState();
                    adapter.notifyDataSetChanged();
                } else {
                    Object object = parent.getItemAtPosition(position);
                    if (object instanceof AppItem) {
                        presenter.openCollectedApp(context, ((AppItem) object).getAppInfo());
                    }
                }
            }
        });
        collectionList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press is a shortcut into batch mode and does nothing if batch mode is
                // already on. Returning false leaves the event unconsumed.
                if (!adapter.isBatchMode()) {
                    enterBatchMode();
                }
                return false;
            }
        });
        collectionList.setAdapter(adapter);
        emptyView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.refreshCollect();
            }
        });
        int topMargin = (int) AppContext.getResources().getDimension(R.dimen.ns_24_dp);
        // Shifts the empty view up by the ns_24_dp dimension. For example, a dimension of 24 px
        // gives a translationY of -24.
        emptyView.setTranslationY(0 - topMargin);
        uninstallAllButton = (Button) view.findViewById(R.id.uninstall_all_button);
        // Starts disabled. Only refreshSelectionState enables it, once at least one item is
        // checked.
        uninstallAllButton.setEnabled(false);
        uninstallAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String topic = getString(R.string.cancel_selected_collection);
                CommonUtils.showContentDialog(context, topic, onClickListener);
            }
        });
        bottomLayout = (RelativeLayout) view.findViewById(R.id.bottom_layout);
        presenter.refreshCollect();
        return view;
    }

    /**
     * Handles the confirm dialog's buttons. Confirm removes the selected items and leaves batch
     * mode, then dismisses the dialog. Close only dismisses it. Any other view returns without
     * dismissing.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(DialogPlus dialog, View view) {
            int id = view.getId();
            if (id == R.id.footer_confirm_button) {
                // A rapid second tap on confirm returns before anything runs, so the removal is
                // requested once and the dialog stays open for that tap.
                if (CommonUtils.isDoubleClick()) {
                    return;
                }
                MyCollectionFragment.this.presenter.uncollectAll(context, selectedItems);
                MyCollectionFragment.this.exitBatchMode();

            } else if (id != R.id.footer_close_button) {
                return;
            }
            dialog.dismiss();
        }
    };

    /**
     * Derives the controls from the adapter's checked set. For example, with 3 rows, checking 2
     * enables the button and clears select-all, and checking all 3 sets select-all. With 0 rows
     * and 0 checked the sizes are equal, so select-all ends up checked.
     */
    private void refreshSelectionState() {
        selectedItems = adapter.getCheckedItems();
        if (selectedItems.size() == 0) {
            uninstallAllButton.setEnabled(false);
        } else {
            uninstallAllButton.setEnabled(true);
        }
        if (selectedItems.size() == adapter.getCount()) {
            selectAllCheckBox.setChecked(true);
        } else {
            selectAllCheckBox.setChecked(false);
        }
    }

    private void toggleBatchMode() {
        if (!adapter.isBatchMode()) {
            enterBatchMode();
        } else {
            exitBatchMode();
        }
    }

    private void enterBatchMode() {
        allCountText.setVisibility(View.GONE);
        // The select-all box is cleared on entry, but the adapter's checked items are not touched
        // here.
        selectAllCheckBox.setChecked(false);
        selectAllCheckBox.setVisibility(View.VISIBLE);
        batchActionText.setText(R.string.cancel_uninstall_more);
        adapter.setBatchMode(true);
        adapter.notifyDataSetChanged();
        bottomLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void showProgress() {
        headerLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyView.setState(0);
    }

    @Override
    public void showApps(List<AppItem> appList) {
        if (context == null) {
            return;
        }
        if(!isAdded())
        {
            return;
        }

        // A View can have only one parent, so the header is removed from wherever it sits before
        // being added to headerLayout again.
        headerLayout.removeAllViews();
        if (headView.getParent() != null) {
            ((ViewGroup) headView.getParent()).removeView(headView);
        }
        headerLayout.addView(headView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Outside batch mode the header shows the total count. In batch mode it keeps the
        // select-all box instead, so a refresh during batch mode does not reset the header.
        if (!adapter.isBatchMode()) {
            allCountText.setText(String.format(AppContext.getResources().getString(R.string.all_local_app), appList.size()));
            selectAllCheckBox.setVisibility(View.GONE);
        } else {
            allCountText.setVisibility(View.GONE);
            selectAllCheckBox.setVisibility(View.VISIBLE);

        }
        headerLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        adapter.setItems(appList);
    }

    @Override
    public void showFailure() {
        headerLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        // Shows the "not collected yet" text with the error_fav icon while the empty view is in
        // state 3.
        emptyView.setNoDataText(AppContext.getResources().getString(R.string.not_collect_yet));
        emptyView.setState(3);
        emptyView.setFailedIcon(R.drawable.ns_error_fav);
    }

    /**
     * Public so the dialog handler, and possibly the host, can leave batch mode. The count text is
     * rebuilt from adapter.getCount(), so it reflects the items currently shown.
     */
    public void exitBatchMode() {
        allCountText.setVisibility(View.VISIBLE);
        allCountText.setText(String.format(AppContext.getResources().getString(R.string.all_local_app), adapter.getCount()));
        selectAllCheckBox.setVisibility(View.GONE);
        batchActionText.setText(R.string.uninstall_more);
        adapter.setBatchMode(false);
        adapter.notifyDataSetChanged();
        uninstallAllButton.setEnabled(false);
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * Reports false before onCreateView has created the adapter.
     */
    public boolean isBatchMode() {
        if (adapter != null) {
            return adapter.isBatchMode();
        } else {
            return false;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
