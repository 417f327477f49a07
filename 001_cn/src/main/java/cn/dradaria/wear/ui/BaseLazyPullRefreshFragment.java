/*
 * Gives lazily loaded list fragments a default mapping from list callbacks to the empty view's
 * state and the pull-to-refresh list's mode and auto-load flag. A subclass must assign listView
 * and emptyView before any callback arrives, since the callbacks use them with no null checks. It
 * must also call initRefreshListeners after listView is set. Pull-down reloads through loadAllData
 * and pull-up goes to the onLoadMore hook. Scrolling pauses or resumes the shared image loader
 * before the onListScrolled hook runs.
 */
package cn.dradaria.wear.ui;

import android.widget.AbsListView;
import android.widget.ListView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.presenter.BaseView;
import cn.dradaria.wear.utils.FragmentUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.view.EmptyViewLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.dradaria.wear.view.pulltorefresh.PullToRefreshListView;
import cn.dradaria.wear.viewinterface.BaseListView;

public class BaseLazyPullRefreshFragment <T extends BaseView,E> extends BaseLazyFragment<T>
    implements BaseListView<E> {

    protected PullToRefreshListView listView;
    protected EmptyViewLayout emptyView;

    @Override
    public void showLoading() {
        emptyView.setState(0);
        NeoStoreLog.debugWithTag(tag, "firstPageLoading ");
    }

    /**
     * Hook run after the image loader has been paused or resumed for each scroll-state change;
     * empty by default.
     */
    protected void onListScrolled(AbsListView view,int scrollState) {

    }

    @Override
    public void showData(E data) {
        listView.setAutoLoadMoreEnabled(true);
    }

    @Override
    public void showError(String message) {
        // The error and no-data screens share one failed-text slot, so each sets its own string
        // before switching state.
        emptyView.setFailedTextRes(R.string.load_failed);
        emptyView.setState(1);
        NeoStoreLog.debugWithTag(tag, " firstPageLoadingError ");
    }

    @Override
    public void hideLoading() {
        emptyView.setState(2);
        NeoStoreLog.debugWithTag(tag, "firstPageLoadingError");
    }

    @Override
    public void showWarning(String message) {
        listView.setAutoLoadMoreEnabled(false);
    }

    @Override
    public void onRefresh() {
        NeoStoreLog.debugWithTag(tag,"firstPageLoadingNoData");
        emptyView.setFailedTextRes(R.string.no_data);
        emptyView.setState(3);
    }

    @Override
    public void loadMoreComplete() {
        NeoStoreLog.debugWithTag(tag, "loadMoreComplete  ");
        listView.onRefreshComplete();
    }

    @Override
    public void onAttach() {
        listView.setAutoLoadMoreEnabled(false);
    }

    /**
     * Turns off both auto-load and pulling, so neither gesture can ask for another page until a
     * subclass sets the mode again.
     */
    @Override
    public void hideEmpty() {
        NeoStoreLog.debugWithTag(tag,"noMoreData");
        listView.setAutoLoadMoreEnabled(false);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
    }



    protected void initRefreshListeners() {
        // Without a list, nothing is wired and only an error is logged, so this has to run after
        // listView is assigned.
        if (checkListView()) {
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Skips the reload when the activity is gone, so a late pull after the screen
                    // closes starts no load.
                    if (!FragmentUtils.isActivityGone(getActivity())) {
                        loadAllData();
                    }
                }
                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                    onLoadMore();//Load Data
                }
            });
            listView.setScrollListener(new PullToRefreshListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    super.onScrollStateChanged(view, scrollState);

                    // Pause image loading while the list is moving
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            ImageLoaderManager.getInstance().resume();
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            ImageLoaderManager.getInstance().pause();
                            break;
                    }
                    // Runs for every scroll state, including ones the switch above ignores.
                    onListScrolled(view,scrollState);

                }
            });
        }
    }

    protected void onLoadMore() {

    }



    protected boolean checkListView() {
        if (listView == null) {
            NeoStoreLog.error("please init mPullToRefreshListView");
            return false;
        }
        return true;
    }
}
