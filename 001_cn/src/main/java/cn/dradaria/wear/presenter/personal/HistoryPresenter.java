/*
 * Drives a search-page style view that lists the user's remote app history in pages.
 * requestRecords asks the history record manager for the next batch, starting at the number of
 * records already held. Results come back as event-bus events: a GroupModel tagged
 * "request_query_remote" replaces the records and chooses the empty, list or end state. An
 * exception or a "no more" message tagged "request_get_cloud_list" chooses the retry, hint, title
 * or end state, depending on whether any records are held. Login, logout and changes to the remote
 * user app URI start reloads or local scans through the same manager.
 */
package cn.dradaria.wear.presenter.personal;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.GroupModel;
import cn.dradaria.wear.model.LoginInfo;
import cn.dradaria.wear.presenter.BasePresenter;
import cn.dradaria.wear.h.detail.ActivityAppDetailPresenter;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.viewinterface.SearchPageView;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class HistoryPresenter extends BasePresenter {

    private SearchPageView view;
    /**
     * Null until the first query response, and requestRecords uses that null to tell a first load
     * from a later page.
     */
    private ArrayList<AppItem> records;
    private ContentResolver resolver;
    private Context context;
    private HistoryObserver observer;

    public HistoryPresenter(SearchPageView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "request_query_remote")
    private void getQueryRemote(GroupModel groupModel) {
        if (records == null) {
            records = new ArrayList<>();
        }
        // This runs on every response, before the final state is chosen below.
        view.showSearchPageError();
        records.clear();
        records.addAll(groupModel.getList());
        // A total of 0 shows the empty state even if this page holds items.
        if (groupModel.getTotalCount() == 0) {
            view.showSearchPageEmpty();
        } else {
            if (records.size() != 0) {
                view.showSearchPageApps(records, groupModel.getTotalCount());
            } else {
                // The total is above 0 but this page is empty, so records is now empty and
                // requestRecords shows loading and loads again at offset 0.
                requestRecords();
            }
        }
        // Runs after every branch above, so 20 records against a total of 20 shows the end state,
        // and so do 0 records against a total of 0.
        if (records.size() >= groupModel.getTotalCount()) {
            view.showSearchPageEnd();
        }
    }

    public void requestRecords() {
        // The loading indicator appears only for a first or empty list, and later pages load
        // without it.
        if (records == null || records.size() == 0) {
            view.showSearchPageLoading();
        }
        if (records == null) {
            // Before the first response, loadRemoteRecords runs ahead of a load at offset 0.
            AppStoreModel.getInstance().getHistoryRecordManager().loadRemoteRecords();
        }
        // The offset is the number of records already held, so with 10 records the next load
        // starts at 10.
        int offset = records == null ? 0 : records.size();
        AppStoreModel.getInstance().getHistoryRecordManager()
                .loadMoreRemoteApps(offset, AccountManager.getInstance().getUserId());
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "request_check_logout")
    private void logOut(boolean logResult) {
        NeoStoreLog.verboseWithTag("HistoryRecordPresenter",
                "logOut, logResult : " + logResult);
        // Remote records are reloaded whatever the logout result is.
        AppStoreModel.getInstance().getHistoryRecordManager().loadRemoteRecords();
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "request_check_login")
    private void loginFail(AppException appException) {
        // Only logs, and leaves the view unchanged.
        NeoStoreLog.verbose("HistoryRecordPresenter loginFail:" + appException.getDescription());
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "request_check_login")
    private void loginSuccess(LoginInfo info) {
        NeoStoreLog.verboseWithTag("MyCollectionPresenter", "loginSuccess");
        // A null login or no network skips both the loading state and the local scan.
        if (info != null && CommonUtils.isNetworkAvailable(AppContext.getApplication()))
        {
            view.showSearchPageLoading();
            AppStoreModel.getInstance().getHistoryRecordManager().scheduleLocalScan();
        }
    }

    /**
     * 打开应用
     */
    public void openRecord(Context context, AppInfoBean baseAppInfo) {
        // Launches are tagged with the HISTORY exhibition type name.
        ActivityAppDetailPresenter.startAppDetail(context, baseAppInfo,
                new Hook(ExhibitionType.HISTORY.name()));
    }

    /**
     * Reloads remote records on each change to the observed URI, on the thread of the Handler
     * given at construction.
     */
    private class HistoryObserver extends ContentObserver {

        public HistoryObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            AppStoreModel.getInstance().getHistoryRecordManager().loadRemoteRecords();
        }

    }

    public void handleItem(AppItem item, int position) {
        AppStoreModel.getInstance().getHistoryRecordManager()
                .handleRecord(item.getAppInfo().getAppId(), item.getAppInfo().getPackageName(), position);
    }

    public void handleItems(List<AppItem> mData, int position) {
        // Every item is sent with the same position argument, not with its own index.
        for (int i = 0; i < mData.size(); i++) {
            handleItem(mData.get(i), position);
        }
    }

    public void registerObserver() {
        resolver = context.getContentResolver();
        // new Handler() binds to the calling thread's Looper, so registration must happen on a
        // thread that has one.
        observer = new HistoryObserver(new Handler());
        Uri uri = Uri.parse("content://cn.dradaria.wear/remoteuserapp");
        resolver.registerContentObserver(uri, true, observer);
    }

    public void unregisterObserver() {
        resolver.unregisterContentObserver(observer);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Uses the observer and resolver from the last registerObserver call, so onAttach must
        // have run first.
        unregisterObserver();
    }

    @Override
    public void onAttach() {
        super.onAttach();
        registerObserver();
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "request_get_cloud_list")
    public void getCloudDataListBackByException(AppException response) {
        // An error of type 1 caused by a Volley NoConnectionError counts as offline: it shows
        // retry when records are shown and otherwise only hides loading.
        if (response.getType() == 1
                && response.getCause() instanceof com.android.volley.NoConnectionError) {
            if (records != null && records.size() > 0) {
                view.showSearchPageRetry();
            } else {
                view.hideSearchPageLoading();
            }
        } else {
            // Any other error shows its description as a hint over the existing records, or as the
            // page title when none are shown.
            if (records != null && records.size() > 0) {
                view.showSearchPageHint(response.getDescription());
            } else {
                view.showSearchPageTitle(response.getDescription());
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "request_get_cloud_list")
    public void getCloudDataListBackNoMore(String msg) {
        if (records != null && records.size() != 0) {
            view.showSearchPageEnd();
        } else {
            view.showSearchPageEmpty();
        }
    }

    @Override
    public void refresh(String reason) {
        super.refresh(reason);
        // A local scan is scheduled only while no records are held, and otherwise only
        // super.refresh runs.
        if (records == null || records.size() == 0) {
            AppStoreModel.getInstance().getHistoryRecordManager().scheduleLocalScan();
        }
    }

}
