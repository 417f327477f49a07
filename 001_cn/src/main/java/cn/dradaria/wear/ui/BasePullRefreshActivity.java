/*
 * Gives list activities a mapping from list callbacks to the empty view and the pull-to-refresh
 * list. showLoading, showError, hideLoading, onRefresh and hideEmpty each also disable pulling.
 * Pull-down calls the presenter's onRefresh and pull-up calls its load, each only when a presenter
 * exists. A subclass must assign listView and emptyView before callbacks arrive, then call
 * setupListeners. Scroll changes pause or resume the shared image loader.
 */
package cn.dradaria.wear.ui;

import android.widget.AbsListView;
import android.widget.ListView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.presenter.BaseView;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.view.EmptyViewLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.dradaria.wear.view.pulltorefresh.PullToRefreshListView;
import cn.dradaria.wear.viewinterface.BaseListView;

import java.util.List;

public abstract class BasePullRefreshActivity <T extends BaseView,E> extends BaseFragmentActivity<T> implements BaseListView<List<E>> {


    protected PullToRefreshListView listView;
    protected EmptyViewLayout emptyView;

    /**
     * Guards setupListeners: with no list, nothing is wired and only an error is logged.
     */
    private boolean checkListView() {
        if (listView == null) {
            NeoStoreLog.error("please init mPullToRefreshListView");
            return false;
        }
        return true;
    }


    /**
     * Checked on every pull rather than once, so a presenter assigned after setupListeners is
     * still used.
     */
    private boolean checkPresenter() {
        if (presenter == null) {
            NeoStoreLog.error("please init mPresenter");
            return false;
        }
        return true;
    }



    @Override
    public void showLoading() {
        emptyView.setState(0);
        // No pull gesture can start while the first page is loading.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showError(String message) {
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        emptyView.setFailedTextRes(R.string.load_failed);
        emptyView.setState(1);
    }

    @Override
    public void showData(List<E> data) {
        // Turns auto-load back on for the next page; showWarning, onAttach and hideEmpty turn it
        // off.
        listView.setAutoLoadMoreEnabled(true);
    }

    @Override
    public void hideLoading() {
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        emptyView.setState(2);
    }

    @Override
    public void showWarning(String message) {
        listView.setAutoLoadMoreEnabled(false);
    }

    /**
     * Shows the no-data screen by putting no_data in the failed-text slot before entering state 3;
     * showError fills the same slot with load_failed.
     */
    @Override
    public void onRefresh() {
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        emptyView.setFailedTextRes(R.string.no_data);
        emptyView.setState(3);
    }

    @Override
    public void loadMoreComplete() {
        // Ends the pull indicator after a page arrives and leaves the mode as it was.
        listView.onRefreshComplete();
    }

    @Override
    public void onAttach() {
        listView.setAutoLoadMoreEnabled(false);
    }

    @Override
    public void hideEmpty() {
        listView.setAutoLoadMoreEnabled(false);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
    }



    protected void setupListeners() {
        if (checkListView()) {
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    if (checkPresenter()) {
                        presenter.onRefresh();
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    if (checkPresenter()) {
                        presenter.load();
                    }
                }
            });
            listView.setScrollListener(new PullToRefreshListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // The switch below leaves the image loader as it is for any other state value.
                    super.onScrollStateChanged(view, scrollState);

                    // Pause image loading while the list is moving
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            ImageLoaderManager.getInstance().resume();
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                            ImageLoaderManager.getInstance().pause();
                            break;
                    }


                }
            });
        }
    }

}
