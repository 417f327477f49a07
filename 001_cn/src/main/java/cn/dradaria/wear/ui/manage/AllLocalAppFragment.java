/*
 * A fragment that lists locally installed apps and supports batch uninstall. The presenter fills
 * the list through showItems, or signals the state through showLoading and hideLoading. In normal
 * mode the header shows a count. Batch mode is entered from the header button or by a long press,
 * and it shows a select-all checkbox and a bottom uninstall button. Row taps and select-all change
 * the adapter's selection, and refreshSelectionState then syncs the button and checkbox from it.
 * Confirming the uninstall sends the selected items to the presenter. showEmpty counts completions
 * so that a single toast appears for the whole batch.
 */
package cn.dradaria.wear.ui.manage;

import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Toast;

import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragment;
import cn.dradaria.wear.model.HistoryRecord;
import cn.dradaria.wear.presenter.manage.AllLocalAppPresenter;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.view.EmptyViewLayout;
import cn.dradaria.wear.view.ToastUtils;
import cn.dradaria.wear.viewadapter.UninstallListAdapter;
import cn.dradaria.wear.viewinterface.AppListView;

import java.util.List;

public class AllLocalAppFragment extends BaseFragment<AllLocalAppPresenter> implements AppListView{

    private LinearLayout headerLayout;
    private RelativeLayout headView;
    private TextView allText;
    private CheckBox selectAllCheckBox;
    private TextView pauseContinueAllText;

    private ListView listView;
    private EmptyViewLayout emptyView;

    private Button uninstallAllButton;
    private RelativeLayout bottomLayout;

    private UninstallListAdapter adapter;
    /**
     * A snapshot of the adapter's selection taken in refreshSelectionState. It is sent to the
     * presenter on confirm and used as the total in showEmpty.
     */
    private List<HistoryRecord> selectedItems;

    /**
     * Counts uninstall completions reported through showEmpty during one batch. It is reset on
     * entering a fresh list in edit mode and on exiting batch mode.
     */
    private int uninstallDoneCount;
    private Context context;

    public static AllLocalAppFragment newInstance(Bundle args) {
        AllLocalAppFragment fragment = new AllLocalAppFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The smooth scroll takes 100 ms. The delayed setSelection then snaps exactly to the position
     * in case the animation stopped short.
     */
    private void scrollToPosition(final int position) {
        listView.smoothScrollToPositionFromTop(position, 0, 100);
        listView.postDelayed(new Runnable() {

            @Override
            public void run() {
                listView.setSelection(position);
            }
        }, 100);
    }

    private void refreshSelectionState() {
        // The uninstall button is enabled only when at least one item is selected. The checkbox is
        // checked only when every item is selected: with 5 rows and 5 selected it is checked, and
        // with 4 it is not. An empty list gives 0 == 0, so the checkbox is checked while the
        // button stays disabled.
        selectedItems = adapter.getSelectedItems();

        if (selectedItems.size() == 0) {
            uninstallAllButton.setEnabled(false);

        } else {
            uninstallAllButton.setEnabled(true);
        }

        // 刷新全选状态
        if (selectedItems.size() == adapter.getCount()) {
            selectAllCheckBox.setChecked(true);
        } else {
            selectAllCheckBox.setChecked(false);
        }
    }

    /**
     * The header button toggles between modes based on the adapter's edit flag.
     */
    private void onBatchButtonClick() {
        if (!adapter.isEditMode()) {
            enterBatchMode();
        } else {
            exitBatchMode();
        }
    }

    /**
     * The select-all checkbox always starts unchecked here. The adapter is told to redraw so rows
     * show their edit state.
     */
    private void enterBatchMode() {
        allText.setVisibility(View.GONE);
        selectAllCheckBox.setChecked(false);
        selectAllCheckBox.setVisibility(View.VISIBLE);

        pauseContinueAllText.setText(R.string.cancel_uninstall_more);
        adapter.setEditMode(true);
        adapter.notifyDataSetChanged();

        bottomLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public View createContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_allapp, container, false);

        // context is set in onAttach, which runs before this method.
        adapter = new UninstallListAdapter(context);

        headerLayout = (LinearLayout) view.findViewById(R.id.header_layout);
        headerLayout.setBackgroundResource(R.color.transparent);

        // The header view is inflated only once and reused whenever the content is recreated.
        if (headView == null) {
            headView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.batch_management_headview,
                    container, false);
        }

        allText = (TextView) headView.findViewById(R.id.txt_all);
        selectAllCheckBox = (CheckBox) headView.findViewById(R.id.chk_box_select_all);
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This applies the checkbox's new state to every row, redraws, and then re-reads
                // the selection so the button state matches.
                adapter.selectAll(selectAllCheckBox.isChecked());
                adapter.notifyDataSetChanged();
                refreshSelectionState();
            }
        });

        pauseContinueAllText = (TextView) headView.findViewById(R.id.pause_continue_all);
        pauseContinueAllText.setVisibility(View.VISIBLE);
        pauseContinueAllText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBatchButtonClick();
            }
        });

        listView = (ListView) view.findViewById(R.id.all_app_list);
        emptyView = (EmptyViewLayout) view.findViewById(R.id.empty);
        listView.setEmptyView(emptyView);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // The header turns gray when the first visible row sits flush with the top, and
                // semi-white otherwise. An empty list has no child, so nothing changes.
                View child = view.getChildAt(0);
                if (null == child) {
                    return;
                }

                if (child.getTop() == 0) {
                    headView.setBackgroundResource(R.color.window_background_gray);
                } else {
                    headView.setBackgroundResource(R.color.color_white_87);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Taps are ignored outside batch mode. In batch mode they toggle one row's
                // selection.
                if (!adapter.isEditMode()) {
                    return;
                }

                adapter.toggleItem(position);
                refreshSelectionState();
                adapter.notifyDataSetChanged();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (!adapter.isEditMode()) {
                    // 处于正常模式，长按进入批量模式
                    enterBatchMode();
                }
                // Returning false leaves the event unconsumed, so the framework may still deliver
                // an item click on release, which in batch mode toggles that row.
                return false;
            }
        });
        listView.setAdapter(adapter);

        emptyView.setRetryListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry from the empty view reloads the list through the presenter.
                presenter.refresh2();
            }
        });

        // This shifts the empty view up by 24dp.
        emptyView.setTranslationY(-(int)AppContext.getResources().getDimension(R.dimen.ns_24_dp));

        uninstallAllButton = (Button) view.findViewById(R.id.uninstall_all_button);
        uninstallAllButton.setEnabled(false);

        uninstallAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog's confirm handler ignores repeated taps. It sends the current
                // selection to the presenter and leaves batch mode.
                DialogUtil.showOkDialog(context, getString(R.string.uninstall_all_selected),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(CommonUtils.isDoubleClick())
                                    return;
                                presenter.uninstallAll(context, selectedItems);
                                exitBatchMode();
                            }
                        });
            }
        });

        bottomLayout = (RelativeLayout) view.findViewById(R.id.bottom_layout);
        // presenter is created in onCreate, so it already exists when the first load starts here.
        presenter.refresh2();
        return view;
    }

    @Override
    public void showLoading() {

        headerLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(0);
    }

    @Override
    public void showItems(List<HistoryRecord> historyRecordList) {
        // This guards against presenter results that arrive after the fragment has been detached.
        if (context == null || !isAdded()) {
            return;
        }

        // The header view is removed before it is added again, so repeated calls never add it a
        // second time.
        headerLayout.removeAllViews();
        headerLayout.addView(headView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (!adapter.isEditMode()) {
            // In normal mode the header text shows the number of apps. In batch mode the
            // selection, the button, and the completion counter are cleared because the list
            // contents have changed.
            allText.setText(String.format(AppContext.getResources().getString(R.string.all_local_app),
                            historyRecordList.size()));

            selectAllCheckBox.setVisibility(View.GONE);
        } else {
            allText.setVisibility(View.GONE);
            selectAllCheckBox.setVisibility(View.VISIBLE);
            selectAllCheckBox.setChecked(false);

            uninstallAllButton.setEnabled(false);

            if (selectedItems != null) {
                selectedItems.clear();
            }
            uninstallDoneCount = 0;
        }

        // An empty list falls through to hideLoading, which shows the no-installed-apps message.
        if (historyRecordList.size() > 0) {
            headerLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }else{
            hideLoading();
        }
        adapter.setItems(historyRecordList);
    }

    @Override
    public void hideLoading() {
        headerLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setNoDataText(AppContext.getResources().getString(R.string.no_install_app));
        emptyView.setState(3);
    }

    @Override
    public void showEmpty() {
        int messageId;
        if (adapter.isEditMode()) {
            uninstallDoneCount++;
            if (uninstallDoneCount != selectedItems.size()) {
                return;
            }
            messageId = R.string.multi_uninstall_done;
        } else {
            messageId = R.string.success_uninstall;
        }
        ToastUtils.showToast(messageId, Toast.LENGTH_SHORT);
    }

    public void exitBatchMode() {
        // Restores the normal header with the adapter's current count, hides the selection
        // controls, disables the uninstall button, and redraws the rows.
        uninstallDoneCount = 0;

        allText.setVisibility(View.VISIBLE);
        allText.setText(String.format(AppContext.getResources().getString(R.string.all_local_app), adapter.getCount()));

        selectAllCheckBox.setVisibility(View.GONE);

        pauseContinueAllText.setText(R.string.uninstall_more);
        adapter.setEditMode(false);
        adapter.notifyDataSetChanged();

        uninstallAllButton.setEnabled(false);

        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * Returns false before the content view, and so the adapter, has been created.
     */
    public boolean isBatchMode() {
        if (adapter != null) {
            return adapter.isEditMode();
        }
        return false;
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // If lazy loading runs before the view exists, it only calls the parent and skips the
        // scroll to the top.
        if (listView == null) {
            return;
        }
        scrollToPosition(0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created here, before createContent, because that method calls it
        // directly.
        presenter = new AllLocalAppPresenter(this);
        presenter.onAttach();
    }
}
