/*
 * Shows the user's history records in a load-more list driven by HistoryPresenter. The presenter
 * calls back through the SearchPageView methods, which switch an EmptyViewLayout between its
 * states and fill the adapter. A header with a select-all box and a toggle text turns batch mode
 * on and off; in batch mode, taps check records instead of opening them. The bottom uninstall
 * button, after a confirm dialog, passes the checked records and the user id to the presenter. The
 * records field is refreshed by updateSelectAllState, so the uninstall sends whatever was checked
 * at the last state update.
 */
package cn.dradaria.wear.ui.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragment;
import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.presenter.personal.HistoryPresenter;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.view.EmptyViewLayout;
import cn.dradaria.wear.view.pull.PullRecycler;
import cn.dradaria.wear.view.pull.layoutmanager.MyLinearLayoutManager;
import cn.dradaria.wear.view.pull.layoutmanager.PullLayoutManager;
import cn.dradaria.wear.viewadapter.MyHistoryRecordAdapter;
import cn.dradaria.wear.viewinterface.SearchPageView;

import com.orhanobut.dialogplus.DialogPlus;

import java.util.List;

public class HistoryRecordFragment extends BaseFragment<HistoryPresenter> implements
        PullRecycler.OnRefreshListener,
        SearchPageView {

    /**
     * Cache of the checked records, written by updateSelectAllState; the confirm dialog hands this
     * list to the presenter, so it has to be refreshed after every change to the checks.
     */
    private List<AppItem> records;
    private PullRecycler recycler;
    private EmptyViewLayout emptyView;
    private MyHistoryRecordAdapter adapter;
    private LinearLayout headerLayout;
    /**
     * Inflated once and kept across view recreation; it is moved into headerLayout each time data
     * arrives.
     */
    private RelativeLayout headView;
    private RelativeLayout bottomLayout;
    private TextView allLocalAppsText;
    private TextView pauseContinueAllText;
    private CheckBox selectAllBox;
    private Button uninstallAllButton;
    /**
     * Stored in onAttach, which runs before onCreate. The presenter, the adapter and the header
     * inflation all use it.
     */
    private Context context;

    public static HistoryRecordFragment newInstance(Bundle bundle) {
        HistoryRecordFragment fragment = new HistoryRecordFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Uninstall is enabled only with at least one checked record. Select-all shows checked when
     * the checked count equals the adapter data count, so an empty list with 0 of 0 also checks it.
     */
    private void updateSelectAllState() {
        records = adapter.getCheckedRecords();
        if (records.size() == 0) {
            uninstallAllButton.setEnabled(false);
        } else {
            uninstallAllButton.setEnabled(true);
        }
        if (records.size() == adapter.getDataCount()) {
            selectAllBox.setChecked(true);
        } else {
            selectAllBox.setChecked(false);
        }
    }

    /**
     * Bound to the header toggle text; the adapter's batch flag alone decides which mode is
     * active.
     */
    private void toggleBatchMode() {
        if (!adapter.isBatchMode()) {
            enterBatchMode();
        } else {
            exitBatchMode();
        }
    }

    /**
     * Resets select-all to unchecked and redraws the list in batch mode, then shows the bottom
     * bar. The uninstall button keeps its enabled state until updateSelectAllState runs.
     */
    private void enterBatchMode() {
        allLocalAppsText.setVisibility(View.GONE);
        selectAllBox.setChecked(false);
        selectAllBox.setVisibility(View.VISIBLE);
        pauseContinueAllText.setText(R.string.cancel_uninstall_more);
        adapter.setBatchMode(true);
        adapter.notifyDataSetChanged();
        bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Header and bottom bar are hidden, so only the empty view, set to state 0, is visible until
     * data or an error arrives.
     */
    @Override
    public void showSearchPageLoading() {
        this.headerLayout.setVisibility(View.GONE);
        this.bottomLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(0);
    }

    @Override
    public void onLoadMore(int pagePosition) {
        presenter.requestRecords();
    }

    /**
     * Whatever title is passed, the empty view is switched to state 1 with the load_failed text.
     */
    @Override
    public void showSearchPageTitle(String title) {
        emptyView.setFailedTextRes(R.string.load_failed);
        emptyView.setState(1);
    }

    /**
     * Does nothing once the fragment is no longer attached. The header view is removed from any
     * earlier parent before addView, because a view can have only one parent. The arguments -1 and
     * -2 are MATCH_PARENT width and WRAP_CONTENT height.
     */
    @Override
    public void showSearchPageApps(List<AppItem> items, int count) {
        if (context != null && isAdded()) {
            headerLayout.removeAllViews();
            if (headView.getParent() != null) {
                ((ViewGroup) headView.getParent()).removeView(headView);
            }
            headerLayout.addView(headView, -1, -2);

            // The header follows the adapter's mode, so a reload during batch mode keeps the
            // select-all box shown and the label hidden.
            if (!adapter.isBatchMode()) {
                allLocalAppsText.setText(AppContext.getResources().getString(R.string.all_local_apps));
                this.selectAllBox.setVisibility(View.GONE);
            } else {
                allLocalAppsText.setVisibility(View.GONE);
                this.selectAllBox.setVisibility(View.VISIBLE);
            }
            // Non-empty data shows the header and enables load-more. An empty list hides the
            // header and bottom bar and shows the empty view; either way the adapter receives the
            // list.
            if (items.size() > 0) {
                this.headerLayout.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                recycler.enableLoadMore(true);
            } else {
                this.headerLayout.setVisibility(View.GONE);
                this.bottomLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            adapter.setRecords(items);
        }
    }

    @Override
    public void hideSearchPageLoading() {
        emptyView.setState(2);
    }

    @Override
    public void showSearchPageHint(String title) {
        showSearchPageError();
    }

    /**
     * An unverified account gets the not-logged-in text and icon in state 4, and its header and
     * bottom bar are left as they were. A verified account gets the no-data text in state 3, with
     * header and bottom bar hidden.
     */
    @Override
    public void showSearchPageEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        if (!AccountManager.getInstance().isVerified()) {
            emptyView.setFailedTextRes(R.string.history_no_login);
            emptyView.setState(4);
            emptyView.setFailedIcon(R.drawable.ns_error_update);
        } else {
            headerLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            emptyView.setNoDataTextRes(R.string.no_data);
            emptyView.setState(3);
        }
    }

    /**
     * Error, hint and retry all end here; each only stops the pending load-more.
     */
    @Override
    public void showSearchPageError() {
        this.recycler.stopLoadMore();
    }

    @Override
    public void showSearchPageRetry() {
        showSearchPageError();
    }

    /**
     * Disables load-more until showSearchPageApps enables it again on non-empty data.
     */
    @Override
    public void showSearchPageEnd() {
        this.recycler.enableLoadMore(false);
    }

    /**
     * Public so the hosting activity's back handling can leave batch mode. It mirrors
     * enterBatchMode, and it also disables the uninstall button before the bottom bar is hidden.
     */
    public void exitBatchMode() {
        allLocalAppsText.setVisibility(View.VISIBLE);
        allLocalAppsText.setText(AppContext.getResources().getString(R.string.all_local_apps));
        selectAllBox.setVisibility(View.GONE);
        pauseContinueAllText.setText(R.string.uninstall_more);
        adapter.setBatchMode(false);
        adapter.notifyDataSetChanged();
        uninstallAllButton.setEnabled(false);
        bottomLayout.setVisibility(View.GONE);
    }

    protected PullLayoutManager createLayoutManager() {
        return new MyLinearLayoutManager(getContext());
    }

    /**
     * Returns false until onCreateView has built the adapter, so the activity's back handling can
     * call it at any time.
     */
    public boolean isBatchMode() {
        if (adapter != null) {
            return adapter.isBatchMode();
        }

        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created after onAttach has stored the context, and before onCreateView issues the first
        // requestRecords.
        super.onCreate(savedInstanceState);
        presenter = new HistoryPresenter(this, context);
        presenter.onAttach();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_historyrecord, container, false);

        // A new adapter is built on every view creation, so checks and batch mode start fresh
        // after the view is recreated.
        adapter = new MyHistoryRecordAdapter(context);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.header_layout);
        headerLayout.setBackgroundResource(R.color.transparent);

        // Inflated only on the first call; later calls reuse the kept header and set its listeners
        // again.
        if (headView == null) {
            headView = (RelativeLayout) LayoutInflater.from(context).inflate(
                    R.layout.batch_management_headview, container, false);
        }

        allLocalAppsText = (TextView) headView.findViewById(R.id.txt_all);
        selectAllBox = (CheckBox) headView.findViewById(R.id.chk_box_select_all);
        selectAllBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // By the time onClick runs, the box has already toggled, so its new checked value
                // drives selectAll. updateSelectAllState then refreshes the records cache, the
                // uninstall button and the box.
                adapter.selectAll(selectAllBox.isChecked());
                adapter.notifyDataSetChanged();
                updateSelectAllState();
            }

        });

        pauseContinueAllText = (TextView) headView.findViewById(R.id.pause_continue_all);
        pauseContinueAllText.setVisibility(View.VISIBLE);
        pauseContinueAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBatchMode();
            }
        });

        recycler = (PullRecycler) rootView.findViewById(R.id.pullRecycler);
        emptyView = (EmptyViewLayout) rootView.findViewById(R.id.empty);
        recycler.setOnRefreshListener(this);
        recycler.setLayoutManager(createLayoutManager());
        adapter.setClickListener(new MyHistoryRecordAdapter.OnHistoryItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {
                // Outside batch mode, a tap opens the record's app. Inside batch mode, it toggles
                // that row, resyncs records, the uninstall button and select-all, then redraws.
                if (!adapter.isBatchMode()) {
                    presenter.openRecord(context, adapter.getRecord(position).getAppInfo());
                } else {
                    adapter.toggleChecked(position);
                    updateSelectAllState();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        adapter.setLongClickListener(new MyHistoryRecordAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View v, int position) {
                // Acts only outside batch mode: it enters batch mode and checks the pressed row at
                // once. Example: a long press on row 2 of 5 leaves 1 of 5 checked, which enables
                // uninstall and leaves select-all unchecked.
                if (!adapter.isBatchMode()) {
                    enterBatchMode();
                    adapter.toggleChecked(position);
                    updateSelectAllState();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        recycler.setAdapter(adapter);
        emptyView.setRetryListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                presenter.requestRecords();
            }
        });
        // Shifts the empty view up by ns_24_dp, converted to pixels and truncated to an int.
        emptyView.setTranslationY(-(int) (AppContext.getResources().getDimension(R.dimen.ns_24_dp)));

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // With no visible child nothing changes. The header background depends on whether
                // the first visible child sits exactly at the top. Image loading pauses while the
                // list drags or settles and resumes when it is idle.
                View child = view.getChildAt(0);
                if (child == null) {
                    return;
                }
                if (child.getTop() == 0) {
                    headView.setBackgroundResource(R.color.window_background_gray);
                } else {
                    headView.setBackgroundResource(R.color.color_white_87);
                }
                switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    ImageLoaderManager.getInstance().resume();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                case RecyclerView.SCROLL_STATE_SETTLING:
                    ImageLoaderManager.getInstance().pause();
                    break;
                default:
                    break;
                }
            }
        });
        uninstallAllButton = (Button) rootView.findViewById(R.id.uninstall_all_button);
        // Stays disabled until updateSelectAllState sees at least one checked record.
        uninstallAllButton.setEnabled(false);
        uninstallAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonUtils.showContentDialog(context, getString(R.string.delete_one_app),
                        new com.orhanobut.dialogplus.OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        // Confirm leaves batch mode, then sends the cached records with the user
                        // id; close only dismisses. Any other view returns without dismissing. A
                        // double click on confirm is dropped before anything runs, so the dialog
                        // stays open.
                        int id = view.getId();
                        switch (id) {
                        case R.id.footer_confirm_button:
                            if (CommonUtils.isDoubleClick()) {
                                return;
                            }
                            exitBatchMode();
                            presenter.handleItems(records, AccountManager.getInstance()
                                    .getUserId());
                            break;
                        case R.id.footer_close_button:
                            break;
                        default:
                            return;
                        }
                        dialog.dismiss();
                    }
                });
            }
        });

        // Assigned before the first request because the loading and empty callbacks hide this
        // layout.
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_layout);
        presenter.requestRecords();
        return rootView;
    }
}
