/*
 * Lists the scanned packages and lets the user pick several to delete or install in one go. The
 * presenter is created in onCreate with the context saved in onAttach, and feeds rows through the
 * RecommendView callbacks into an ApkListAdapter, which holds the selection mode and check marks.
 * A header row carries the count text, the select-all box and the toggle for batch mode, and the
 * bottom bar with delete and install shows only in batch mode. The apps field holds the checked
 * items as last read by refreshCheckState, and both confirm dialogs hand that list to the
 * presenter.
 */
package cn.dradaria.wear.ui.manage.scan;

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
import cn.dradaria.wear.model.ApkInfo;
import cn.dradaria.wear.presenter.scan.ScanResultPresenter;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.view.EmptyViewLayout;
import cn.dradaria.wear.viewadapter.ApkListAdapter;
import cn.dradaria.wear.viewinterface.RecommendView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.util.List;

public class ScanResultFragment extends BaseFragment<ScanResultPresenter> implements RecommendView {

    /**
     * Set in onAttach and used for the presenter, the adapter and the dialogs;
     * showRecommendCampaigns checks it for null.
     */
    private Context context;
    /**
     * Snapshot of the checked rows taken only in refreshCheckState; the delete and install dialogs
     * pass it on, so it is as current as the last row tap or select-all click.
     */
    private List<ApkInfo> apps;
    private ListView listView;
    private ApkListAdapter adapter;
    private CheckBox selectAllBox;
    private TextView allText;
    private TextView pauseContinueAll;
    private Button deleteAllButton;
    private Button installAllButton;
    /**
     * Inflated once per fragment instance and reused if the view is rebuilt;
     * showRecommendCampaigns reattaches it to headerLayout on each result.
     */
    private RelativeLayout headView;
    private LinearLayout headerLayout;
    private EmptyViewLayout emptyView;
    private RelativeLayout bottomLayout;

    public static ScanResultFragment newInstance(Bundle args) {
        final ScanResultFragment fragment = new ScanResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Restores the normal header; the count comes from adapter.getCount(), so 5 rows formats
     * all_install_package with 5. Both action buttons are disabled and the bottom bar is hidden.
     * Reached from the activity's back press, from the header toggle and after a confirmed delete
     * or install.
     */
    public void exitBatchMode() {
        allText.setVisibility(View.VISIBLE);
        allText.setText(String.format(AppContext.getResources().getString(R.string.all_install_package),
                adapter.getCount()));
        selectAllBox.setVisibility(View.GONE);
        pauseContinueAll.setText(R.string.uninstall_more);
        adapter.setSelectionMode(false);
        adapter.notifyDataSetChanged();
        deleteAllButton.setEnabled(false);
        installAllButton.setEnabled(false);
        bottomLayout.setVisibility(View.GONE);
    }

    private void refreshCheckState() {
        apps = adapter.getCheckedItems();
        // The action buttons are enabled only when at least one row is checked.
        if (apps.size() == 0) {
            deleteAllButton.setEnabled(false);
            installAllButton.setEnabled(false);
        } else {
            deleteAllButton.setEnabled(true);
            installAllButton.setEnabled(true);
        }
        // Select-all shows checked only when every row is checked: 3 of 3 checks it, 2 of 3 clears
        // it, and an empty list gives 0 == 0, which checks it.
        if (apps.size() == adapter.getCount()) {
            selectAllBox.setChecked(true);
        } else {
            selectAllBox.setChecked(false);
        }
    }

    private void toggleBatchMode() {
        if (!adapter.isSelectionMode()) {
            enterBatchMode();
        } else {
            exitBatchMode();
        }
    }

    private void enterBatchMode() {
        allText.setVisibility(View.GONE);
        // The box starts unchecked. The action buttons stay disabled from creation or the last
        // exit until a row tap or select-all click runs refreshCheckState.
        selectAllBox.setChecked(false);
        selectAllBox.setVisibility(View.VISIBLE);
        pauseContinueAll.setText(R.string.cancel_uninstall_more);
        adapter.setSelectionMode(true);
        adapter.notifyDataSetChanged();
        bottomLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRecommendLoading() {
        // Hides the header and bottom bar and puts the empty view in state 0.
        headerLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(0);
    }

    @Override
    public void showRecommendCampaigns(List<ApkInfo> value) {
        // The update is dropped before attach or once the fragment is no longer added, when its
        // views cannot be used.
        if (context == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        headerLayout.removeAllViews();
        headerLayout.addView(headView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // In batch mode the header keeps its selection controls instead of the count text.
        boolean isSelectionMode = adapter.isSelectionMode();
        if (!isSelectionMode) {
            allText.setText(String.format(AppContext.getResources().getString(R.string.all_install_package),
                    value.size()));
            selectAllBox.setVisibility(View.GONE);
        } else {
            allText.setVisibility(View.GONE);
            selectAllBox.setVisibility(View.VISIBLE);
        }

        // An empty result hides the header and bottom bar and shows the empty view; a non-empty
        // one shows the header and leaves the bottom bar as it is.
        if (value.size() > 0) {
            headerLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            headerLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        // The rows reach the adapter after the header is set; the apps snapshot is not refreshed
        // here.
        adapter.setData(value);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate follows onAttach, so context is set; the presenter must exist before
        // onCreateView builds the adapter with it.
        presenter = new ScanResultPresenter(this, context);
        presenter.onAttach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_scan_result, container, false);
        adapter = new ApkListAdapter(context, presenter);
        headerLayout = (LinearLayout) view.findViewById(R.id.header_layout);
        headerLayout.setBackgroundResource(R.color.transparent);

        if (headView == null) {
            headView = (RelativeLayout) LayoutInflater.from(context).inflate(
                    R.layout.batch_management_headview, container, false);
        }
        allText = (TextView) headView.findViewById(R.id.txt_all);
        selectAllBox = (CheckBox) headView.findViewById(R.id.chk_box_select_all);

        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already flipped the box, so its new state is applied to every row
                // before the snapshot and buttons are refreshed.
                adapter.setAllChecked(selectAllBox.isChecked());
                adapter.notifyDataSetChanged();
                refreshCheckState();
            }
        });

        pauseContinueAll = (TextView) headView
                .findViewById(R.id.pause_continue_all);
        pauseContinueAll.setVisibility(View.VISIBLE);
        pauseContinueAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBatchMode();
            }
        });

        listView = (ListView) view.findViewById(R.id.listview);
        emptyView = (EmptyViewLayout) view.findViewById(R.id.empty);
        listView.setEmptyView(emptyView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only the first visible child is tested: with its top exactly at the list's top
                // edge the header turns gray, otherwise white, and with no children nothing
                // changes.
                final View firstChild = view.getChildAt(0);
                if (firstChild == null) {
                    return;
                }
                if (firstChild.getTop() == 0) {
                    headView.setBackgroundResource(R.color.window_background_gray);
                } else {
                    headView.setBackgroundResource(R.color.color_white_87);
                }

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps matter only in batch mode, where toggleChecked changes the adapter,
                // refreshCheckState re-reads it and the rows redraw.
                if (adapter.isSelectionMode()) {
                    adapter.toggleChecked(position);
                    refreshCheckState();
                    adapter.notifyDataSetChanged();
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press outside batch mode enters it; inside batch mode it does nothing
                // here.
                if (!adapter.isSelectionMode()) {
                    enterBatchMode();
                }
                return false;
            }
        });

        listView.setAdapter(adapter);
        emptyView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry makes the same presenter call that ends onCreateView.
                presenter.clearResults();
            }
        });
        // Shifts the empty view up by the ns_24_dp dimension.
        emptyView.setTranslationY(-(int) AppContext.getResources().getDimension(R.dimen.ns_24_dp));

        deleteAllButton = (Button) view.findViewById(R.id.delete_all_button);
        deleteAllButton.setEnabled(false);

        deleteAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonUtils.showContentDialog(context, getString(R.string.confirm_delete_all),
                        new OnClickListener() {
                            @Override
                            public void onClick(DialogPlus fragment, View button) {
                                int id = button.getId();
                                // Confirm passes the apps snapshot to the presenter and leaves
                                // batch mode; close only dismisses; any other button returns with
                                // the dialog still open. A confirm caught as a double click is
                                // dropped and the dialog stays.
                                if (id == R.id.footer_confirm_button) {
                                    if (CommonUtils.isDoubleClick()) {
                                        return;
                                    }
                                    presenter.removeItems(apps);
                                    exitBatchMode();
                                } else if (id != R.id.footer_close_button) {
                                    return;
                                }
                                fragment.dismiss();
                            }
                        });
            }
        });

        installAllButton = (Button) view.findViewById(R.id.install_all_button);
        installAllButton.setEnabled(false);
        installAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonUtils.showContentDialog(context, getString(R.string.confirm_install_all),
                        new OnClickListener() {
                            @Override
                            public void onClick(DialogPlus fragment, View button) {
                                int id = button.getId();
                                // Same flow as delete, but confirmed rows go to installItems.
                                if (id == R.id.footer_confirm_button) {
                                    if (CommonUtils.isDoubleClick()) {
                                        return;
                                    }
                                    presenter.installItems(apps);
                                    exitBatchMode();
                                } else if (id != R.id.footer_close_button) {
                                    return;
                                }
                                fragment.dismiss();
                            }
                        });
            }
        });

        bottomLayout = (RelativeLayout) view.findViewById(R.id.bottom_layout);
        // Called last, once bottomLayout and every listener are set, so any callback the presenter
        // makes finds these fields filled.
        presenter.clearResults();
        return view;
    }

    public boolean isBatchMode() {
        // Returns false until onCreateView has built the adapter.
        if (adapter != null) {
            return adapter.isSelectionMode();
        } else {
            return false;
        }
    }

}
