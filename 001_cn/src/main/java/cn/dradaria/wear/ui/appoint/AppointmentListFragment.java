/*
 * Lists appointment items in a pull-to-refresh list driven by an AppointListPresenter, which is
 * created in onCreate and calls back through the BaseListView methods. Those callbacks are turned
 * into EmptyViewLayout states and pull modes. Loading starts when the view is built, on a retry
 * tap, and on a pull from the end; tapped items go to presenter.openAppointItem. onAttach(Context)
 * has to store the context before onCreateView, which hands it to the adapter.
 */
package cn.dradaria.wear.ui.appoint;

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
import cn.dradaria.wear.presenter.AppointListPresenter;
import cn.dradaria.wear.view.EmptyViewLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.dradaria.wear.view.pulltorefresh.PullToRefreshListView;
import cn.dradaria.wear.viewadapter.AppointAdapter;
import cn.dradaria.wear.viewinterface.BaseListView;

import java.util.List;

public class AppointmentListFragment extends BaseFragment<AppointListPresenter> implements BaseListView<List<AppointItem>> {
    private PullToRefreshListView list;
    private EmptyViewLayout empty;
    private ListView listView;
    /**
     * Set in onAttach(Context); used for the adapter and for opening items.
     */
    private Context context;
    private AppointAdapter adapter;

    public static AppointmentListFragment newInstance(Bundle args) {
        AppointmentListFragment fragment = new AppointmentListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The smooth scroll runs over 100 ms, then setSelection jumps straight to the position, so the
     * list ends there even if the animation was cut short.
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

    @Override
    public void showLoading() {
        // Pulling stays disabled in this state and in the error state; showData turns it back on.
        empty.setState(0);
        list.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showError(String error) {
        empty.setFailedTextRes(R.string.load_failed);
        empty.setState(1);
        list.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showData(List<AppointItem> data) {
        // Each delivery re-enables pulling from the end and hands the list to the adapter's
        // setItems.
        list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        adapter.setItems(data);
    }

    @Override
    public void hideLoading() {
        empty.setState(2);
    }

    @Override
    public void showWarning(String error) {

    }

    /**
     * A view callback from the presenter, separate from the pull listener below: it only sets the
     * no-data text and empty-view state.
     */
    @Override
    public void onRefresh() {
        empty.setNoDataTextRes(R.string.no_appointment);
        empty.setState(3);
    }

    @Override
    public void loadMoreComplete() {
        list.onRefreshComplete();
    }

    /**
     * The interface's no-argument onAttach, left empty; the framework's onAttach(Context) is the
     * one that stores the context.
     */
    @Override
    public void onAttach() {

    }

    @Override
    public void hideEmpty() {
        list.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // lazyLoad can run before onCreateView has set listView; in that case there is nothing to
        // scroll.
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
        // Created here so it exists before onCreateView, which passes it to the adapter and calls
        // load.
        presenter = new AppointListPresenter(this);
        presenter.onAttach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_appointment, container, false);

        list = (PullToRefreshListView) view.findViewById(R.id.list);
        listView = list.getRefreshableView();
        list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        empty = (EmptyViewLayout) view.findViewById(R.id.empty);
        empty.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.load();
            }
        });
        listView.setEmptyView(empty);
        adapter = new AppointAdapter(context, presenter);
        listView.setAdapter(adapter);

        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                presenter.load();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The instanceof check skips any row that is not an AppointItem, including a null
                // result.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof AppointItem) {
                    presenter.openAppointItem(context, (AppointItem) item);
                }
            }
        });
        // First load, issued once every view it will update exists.
        presenter.load();
        return view;
    }
}
