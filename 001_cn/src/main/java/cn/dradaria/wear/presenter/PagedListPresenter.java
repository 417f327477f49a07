package cn.dradaria.wear.presenter;

import android.os.Bundle;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.model.ListDataSource;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.viewinterface.BaseListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Drives a paged list view from an observable data source. load and onRefresh ask the source, and
 * update turns its notification into view calls. A non-null payload is an error; null means new
 * data.
 */
public abstract class PagedListPresenter<T, E> extends BasePresenter implements BaseView {

    protected BaseListView view;
    protected ListDataSource<T> dataSource;
    protected boolean refreshing;
    protected boolean hasError;
    protected boolean paused = false;
    private List<T> items;

    public PagedListPresenter(BaseListView<E> view, Bundle params) {
        this.view = view;
        // createModel runs here, before any subclass field initializer. A null source leaves load
        // and onRefresh with nothing to do.
        dataSource = createModel(params);
        if (dataSource != null) {
            dataSource.addObserver(this);
        }
    }

    protected abstract int pageSize();

    protected abstract ListDataSource<T> createModel(Bundle params);

    protected String getErrorMessage(AppException warn) {
        return AppContext.getResources().getString(R.string.load_failed);
    }

    protected abstract E toViewData(List<T> list);

    @Override
    public void load() {
        // The first load, with no items yet, counts as a refresh and shows loading. Later loads
        // are page appends, which changes how update reports errors.
        if (items == null) {
            refreshing = true;
            view.showLoading();
        } else {
            refreshing = false;
        }

        if (dataSource != null) {
            dataSource.loadData(pageSize());
        }
    }

    /**
     * Gives the view a separate list; the elements are shared with the source.
     */
    protected List<T> copyList(List<T> items) {
        List<T> list = new ArrayList<>();
        list.addAll(items);
        return list;
    }

    @Override
    public void onRefresh() {
        if (items == null) {
            view.showLoading();
        }
        if (dataSource != null) {
            refreshing = true;
            dataSource.loadRefresh(pageSize());
        }
    }

    /**
     * Stops observing the source so a detached presenter gets no further updates.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (dataSource != null) {
            dataSource.deleteObserver(this);
        }
    }

    /**
     * Retries only after an error. A refresh event with no prior error is ignored here.
     */
    @Override
    public void refresh(String arg) {
        super.refresh(arg);
        if (hasError) {
            load();
        }
    }

    /**
     * Errors: type 1 with that cause hides loading during a refresh, or calls onAttach on the
     * view during paging. Other errors show a full error on refresh and a short warning while
     * paging.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        view.loadMoreComplete();
        if (data != null) {
            hasError = true;
            AppException warning = (AppException) data;
            if (warning.getType() == 1 && warning.getCause() instanceof com.android.volley.NoConnectionError) {
                if (refreshing) {
                    view.hideLoading();
                } else {
                    view.onAttach();
                }
                return;
            }

            if (refreshing) {
                view.showError(getErrorMessage(warning));
            } else {
                view.showWarning(warning.getDescription());
            }
            return;
        }

        hasError = false;
        if (dataSource.noData()) {
            view.onRefresh();
            return;
        }
        items = dataSource.getList();
        // While paused, the new list is kept in items but not shown.
        if (paused) {
            return;
        }

        view.showData(toViewData(copyList(items)));
        // hideEmpty is called once the source reports no further pages.
        if (dataSource.noMoreData()) {
            view.hideEmpty();
        }
    }

    /**
     * RefreshView's request: every caller (search results, topic pages) and override
     * (SearchResultPresenter: follow-up requests once a refresh has started) takes it as the load.
     */
    @Override
    public void hideLoading() {
        load();
    }
}
