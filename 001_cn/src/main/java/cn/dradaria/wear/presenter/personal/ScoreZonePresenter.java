/*
 * Drives a paged list of score-zone apps taken from ScoreManager. createModel keeps the model in
 * zoneAppList so the EventBus handlers can reload it later, with Integer.MAX_VALUE as the page
 * size. Each loaded list passes through filterUpdatedApps before it reaches the view. Main-thread
 * events set the search hint from the user's score body, or reload the list after a login or a
 * recorded score. promptLogin and openAppDetail are thin helpers for the screen.
 */
package cn.dradaria.wear.presenter.personal;

import android.content.Context;
import android.os.Bundle;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.contract.lifecycle.LifecycleMarker;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.model.BaseListModel;
import cn.dradaria.wear.model.DownloadManager;
import cn.dradaria.wear.model.ListDataSource;
import cn.dradaria.wear.model.LoginInfo;
import cn.dradaria.wear.model.ScoreManager;
import cn.dradaria.wear.model.ScoreZone;
import cn.dradaria.wear.model.UpdateStatus;
import cn.dradaria.wear.model.stats.ScanDetail;
import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.presenter.PagedListPresenter;
import cn.dradaria.wear.utils.CommonRouteActivityUtils;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.viewinterface.SearchResultView;

import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class ScoreZonePresenter extends PagedListPresenter implements LifecycleMarker {

    private SearchResultView<List<ScoreZone>> searchResultView;
    private BaseListModel<ScoreZone> zoneAppList;

    public ScoreZonePresenter(SearchResultView<List<ScoreZone>> view) {
        super(view, null);
        this.searchResultView = view;
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "request_get_user_info")
    private void getUserScoreInfoSuccess(ScanDetail mSignInfo) {
        if (mSignInfo != null) {
            searchResultView.showSearchHint(mSignInfo.getBody());
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "request_check_login")
    private void loginSuccess(LoginInfo info) {
        // zoneAppList is set in createModel, which must run before these events arrive. After
        // login, the list refreshes only with a network.
        if (info != null && CommonUtils.isNetworkAvailable(AppContext.getApplication())) {
            zoneAppList.loadRefresh(pageSize());
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "recordUserScoreOpen")
    private void recordUserScore(Object obj) {
        // Unlike the login handler, this reloads without a network check, then asks ScoreManager
        // for fresh score info.
        zoneAppList.loadRefresh(pageSize());
        ScoreManager.INSTANCE.getUserScoreInfo();
    }
    
    @Override
    protected int pageSize() {
        // Both event handlers pass this size to loadRefresh, so one page has no practical item
        // cap.
        return Integer.MAX_VALUE;
    }

    @Override
    protected ListDataSource<ScoreZone> createModel(Bundle state) {
        zoneAppList = ScoreManager.INSTANCE.getSocreZoneAppList();
        return zoneAppList;
    }

    @Override
    protected Object toViewData(List data) {
        return filterUpdatedApps(data);
    }

    /**
     * Returns the same list unchanged in every case; it only restarts the current download when
     * that task's package appears in the list. With no current task, or one whose install state is
     * STATUS_NEWEST, it does nothing.
     */
    protected List<ScoreZone> filterUpdatedApps(List<ScoreZone> result) {

        AppDownloadTask task = DownloadManager.getInstance().getCurrentTask();
        if (task != null) {
            if (task.getInstallState() == UpdateStatus.STATUS_NEWEST)
                return result;
            for (int i = 0; i < result.size(); i++) {
                // Each item needs a non-null app item, app info and package name, or this chain
                // throws NullPointerException.
                String packageName = result.get(i).getAppItem().getAppInfo().getPackageName();
                if (packageName.equals(task.getPackageName())) {
                    // A package listed twice starts the same task once per match, because the loop
                    // does not stop at the first hit.
                    DownloadManager.getInstance().addAndStartTask(task);
                }
            }
        }
        return result;
    }


    public void promptLogin(Context context) {
        if (!AccountManager.getInstance().isVerified())
            CommonUtils.showLoginDialog(context,AppContext.getAppResources().getString(R.string.look_after_login));
    }


	public void openAppDetail(Context context, AppInfoBean bean, Hook scoreStore) {
		CommonRouteActivityUtils.openAppDetail(context, bean,scoreStore);
	}
    
}
