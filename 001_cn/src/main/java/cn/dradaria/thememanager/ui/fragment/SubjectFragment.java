/*
 * Shows a pull-to-refresh list of subjects for the THEME resource type, loaded by a
 * FirstSubjectPresenter. The presenter calls back through the RefreshListView methods to set items
 * and switch between the list and the empty, loading or error view. The fragment needs this call
 * order: onAttach stores the context, onCreate builds and registers the presenter, and
 * onCreateView hands the fragment to LazyViewLoader as its ViewProvider. createContent then builds
 * the views and adapter and starts the first load. More items load when the user pulls from the
 * end or when the scroll listener finds the bottom. The loadingMore flag stops that automatic
 * trigger once showNoMoreData has run.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dradaria.thememanager.base.BaseFragmentBigDataObj;
import cn.dradaria.thememanager.model.data.SubjectDetailModel;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.presenter.FirstSubjectPresenter;
import cn.dradaria.thememanager.ui.adapter.FirstSubjectAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.RefreshListView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.LazyViewLoader;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.Map;

public class SubjectFragment extends BaseFragmentBigDataObj<FirstSubjectPresenter>
        implements AdapterView.OnItemClickListener, LazyViewLoader.ViewProvider, RefreshListView {
    public static final String TAG = "SubjectFragment";
    private FirstSubjectAdapter subjectAdapter;
    private FirstSubjectPresenter subjectPresenter;
    /**
     * Once true, reaching the end of the list no longer triggers a load. showNoMoreData sets it, and
     * clearNoMoreData clears it.
     */
    private boolean loadingMore = false;
    private Context context;
    private EmptyErrorView emptyErrorView;
    private PullToRefreshListView refreshListView;
    private ListView listView;

    @Override
    public void setItems(List<SubjectDetailModel> newDatas) {
        // subjectAdapter is assigned only in createContent, so the presenter must not deliver
        // items before that has run.
        subjectAdapter.setItems(newDatas);

    }

    /**
     * Relies on context from onAttach and subjectPresenter from onCreate, so both must have run.
     */
    @Override
    public View createContent(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        ThemeLog.info(TAG, "SubjectFragment onCreateView");

        View view = inflater.inflate(R.layout.activity_first_subject, container,
                false);

        emptyErrorView = (EmptyErrorView) view.findViewById(R.id.subject_empty_view);
        emptyErrorView.setRefreshListener(new EmptyErrorView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Retrying from the empty or error view restarts the first load, while a pull from
                // the end asks only for the next page.
                subjectPresenter.loadSubjects();
            }
        });

        refreshListView = (PullToRefreshListView) view.findViewById(R.id.first_subject_listview);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                subjectPresenter.loadMoreSubjects();
            }
        });

        subjectAdapter = new FirstSubjectAdapter(context, "3");
        subjectAdapter.setDataTracker(dataTracker);
        Map<String, Object> map = BigDataReporter.putWhereMap(null, "3");
        BigDataReporter.putCommonFields(map);
        dispatchData(subjectAdapter);
        listView = refreshListView.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);//去掉阴影
        // The scroll listener goes on the pull-to-refresh wrapper, not directly on the inner
        // ListView.
        refreshListView.setOnScrollListener(scrollListener);

        listView.setOnItemClickListener(this);
        listView.setAdapter(subjectAdapter);

        // Every run of createContent starts a fresh first load, so rebuilding the view reloads the
        // subjects.
        subjectPresenter.loadSubjects();

        return view;
    }

    /**
     * End detection: the last visible position must be within two of the end. Example: with 10
     * rows, lastItem is 9 and position 8 or 9 qualifies. The bottom of that child must not pass
     * the list's bottom, and loadingMore must be false. Only when scrolling has gone idle and no
     * refresh is running is the refresh state set from code.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            boolean scrollEnd = false;
            int count = view.getCount();
            int lastItem = count - 1;
            int lastVisibleItem = view.getLastVisiblePosition();
            if (lastVisibleItem >= lastItem - 1) {
                int childIndex = lastVisibleItem - view.getFirstVisiblePosition();
                View child = ((ListView) view).getChildAt(childIndex);
                if (child != null && !loadingMore && child.getBottom()
                        <= view.getBottom()) {
                    scrollEnd = true;
                }
                if (scrollEnd && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !refreshListView.isRefreshing()) {
                    refreshListView.setState(PullToRefreshBase.State.REFRESHING, true);//手动刷新
                }
            }
            // Image loading pauses during any scroll and resumes when idle, whether or not the end
            // was reached.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                ImageLoaderHelper.getInstance().resume();
            } else {
                ImageLoaderHelper.getInstance().pause();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    @Override
    public void showLoadMore() {
        // Ends the running refresh, shows the list and allows pulling from the end again after a
        // page has loaded.
        refreshListView.onRefreshComplete();
        emptyErrorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void onLoadMoreFailed() {
        // A failed page keeps the current mode, so the user can pull again.
        refreshListView.onRefreshComplete();
        ToastUtils.showToast(getString(R.string.load_more_toast));
    }

    @Override
    public void onEmptyState() {
        // This and showEmpty both hide the list and disable pulling; they differ only in the state
        // value given to emptyErrorView.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setVisibility(View.GONE);
        emptyErrorView.setVisibility(View.VISIBLE);
        emptyErrorView.setState(3);
    }

    @Override
    public void showLoading() {
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setVisibility(View.GONE);
        emptyErrorView.setVisibility(View.VISIBLE);
        emptyErrorView.setState(EmptyErrorView.LOADING);
    }

    @Override
    public void hideLoading() {
        emptyErrorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void showEmpty() {
        listView.setVisibility(View.GONE);
        emptyErrorView.setVisibility(View.VISIBLE);
        emptyErrorView.setState(2);
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showNoMoreData() {
        refreshListView.onRefreshComplete();
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        // Disabling the mode stops manual pulls, and setting the flag stops the scroll listener's
        // automatic trigger.
        loadingMore = true;
    }

    @Override
    public void clearNoMoreData() {
        // Only the flag is reset; pulling stays disabled until hideLoading or showLoadMore
        // restores PULL_FROM_END.
        loadingMore = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the context stored in onAttach, which runs before onCreate.
        subjectPresenter = new FirstSubjectPresenter(context, this, ResourceType.THEME);
        subjectPresenter.register();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return new LazyViewLoader().createView(getContext(), inflater,
                container, savedInstanceState, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with register in onCreate.
        subjectPresenter.unregister();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        ThemeLog.info(TAG, "SubjectFragment onItemClick position: " + position);
        // Positions below 1 are ignored and the others are shifted down by one. Example: position
        // 3 opens adapter item 2.
        if (position >= 1) {

            SubjectDetailModel subject = (SubjectDetailModel) subjectAdapter.getItem(position - 1);
            subjectPresenter.onItemClick(subject);
        }
    }
}
