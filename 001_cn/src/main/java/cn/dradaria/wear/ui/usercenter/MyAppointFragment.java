/*
 * Lists appointment items of one type in a pull-to-refresh list loaded by an
 * AppointmentListPresenter, which reports back through the BaseListView methods. The "type"
 * argument picks the empty view's texts, state and icon. Pulling is switched off during loading,
 * on error and in hideEmpty, and it returns to pull-from-end when data arrives into an empty
 * adapter. A tap launches the app for status-2 items and opens the appointment for all others.
 */
package cn.dradaria.wear.ui.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragment;
import cn.dradaria.wear.model.AppointItem;
import cn.dradaria.wear.presenter.personal.AppointmentListPresenter;
import cn.dradaria.wear.view.EmptyViewLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.dradaria.wear.view.pulltorefresh.PullToRefreshListView;
import cn.dradaria.wear.viewadapter.AppointListAdapter;
import cn.dradaria.wear.viewinterface.BaseListView;

import java.util.List;

public class MyAppointFragment extends BaseFragment<AppointmentListPresenter>
        implements BaseListView<List<AppointItem>> {
    private PullToRefreshListView listView;
    private ListView refreshableList;
    private AppointListAdapter adapter;
    private EmptyViewLayout emptyView;
    private Context context;
    /**
     * Read from the "type" argument in onCreate; it stays 0 when there are no arguments, which
     * selects the non-1 texts and icon.
     */
    private int appointType;

    public static MyAppointFragment newInstance(Bundle bundle) {
        MyAppointFragment fragment = new MyAppointFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void showLoading() {
        emptyView.setState(0);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showError(String error) {
        emptyView.setFailedTextRes(R.string.load_failed);
        emptyView.setState(1);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showData(List<AppointItem> item) {
        // Pull-from-end is restored only when the adapter held nothing before this batch, which
        // undoes the DISABLED mode set by loading or error.
        if (adapter.getCount() <= 0) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
        adapter.setItems(item);
    }

    @Override
    public void hideLoading() {
        emptyView.setState(2);
    }

    @Override
    public void showWarning(String message) {}

    @Override
    public void onRefresh() {
        // Clears the list and prepares the empty view for the no-data case. Type 1 uses the
        // appointment text, state 6 and the gift icon; every other type uses the online-app text,
        // state 3 and the update icon.
        adapter.clearItems();
        emptyView.setNoDataTextRes(appointType == 1 ? R.string.no_appoint_app : R.string.no_online_app);
        emptyView.setState(appointType == 1 ? 6 : 3);
        emptyView.setFailedIcon(appointType == 1 ? R.drawable.ns_no_gift : R.drawable.ns_error_update);
    }


    @Override
    public void onAttach() {
    }

    @Override
    public void hideEmpty() {
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argBundle = getArguments();
        // Arguments may be null; the presenter receives the same bundle either way.
        if (argBundle != null) {
            appointType = argBundle.getInt("type");
        }
        presenter = new AppointmentListPresenter(this, argBundle);
        presenter.onAttach();
    }

    @Override
    public void loadMoreComplete() {
        listView.onRefreshComplete();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_appoint, container, false);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.pull_app_list);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        emptyView = (EmptyViewLayout) rootView.findViewById(R.id.empty);
        emptyView.setRetryListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                presenter.load();
            }
        });
        refreshableList = listView.getRefreshableView();
        // The empty view is attached to the inner ListView, so the ListView shows it whenever the
        // adapter is empty.
        refreshableList.setEmptyView(emptyView);
        adapter = new AppointListAdapter(context);
        refreshableList.setAdapter(adapter);
        refreshableList.setSelector(R.color.transparent);
        refreshableList.setDivider(getResources().getDrawable(R.drawable.list_item_divider));
        refreshableList.setDividerHeight(1);
        // A pull from the end asks the presenter to load again; loadMoreComplete then ends the
        // refresh.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                presenter.load();
            }
        });
        refreshableList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Status 2 launches the child's app with the fragment's hook; any other status
                // opens the appointment flow for the item.
                AppointItem item = (AppointItem) parent.getItemAtPosition(position);
                if (item.getAppoint().getStatus() == 2) {
                    presenter.launchApp(context, item.getChild().getAppInfo(), hook);
                } else {
                    presenter.launchAppointment(context, item);
                }
            }
        });
        // The first load starts as soon as the list, the empty view and the adapter exist.
        presenter.load();
        return rootView;
    }
}
