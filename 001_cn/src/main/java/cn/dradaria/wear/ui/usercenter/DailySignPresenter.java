/*
 * Drives the daily sign screen from event-bus replies keyed by request tags, each delivered on the
 * main thread. hideLoading shows progress, arms a 3-second timeout and requests score-zone apps.
 * It shows a random one that is not installed; when none remain or the request fails, it falls
 * back to a general recommendation. Whichever comes first, a shown app or the timeout, wins,
 * because each cancels or blocks the other. Sign requests and sign-task loads run alongside and
 * report under their own tags.
 */
package cn.dradaria.wear.ui.usercenter;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.R;
import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.LoginInfo;
import cn.dradaria.wear.model.PagedModel;
import cn.dradaria.wear.model.ScoreManager;
import cn.dradaria.wear.model.ScoreZone;
import cn.dradaria.wear.model.stats.ScanCounter;
import cn.dradaria.wear.model.stats.ScanItems;
import cn.dradaria.wear.presenter.BasePresenter;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.PackageUtils;
import cn.dradaria.wear.view.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class DailySignPresenter extends BasePresenter implements DailySignAction {

    private static final String TAG = "DailySignPresenter";

    /**
     * Message code for the recommendation timeout; onMessage reacts only to this code.
     */
    private static final int MSG_TIMEOUT = 0x3000;
    /**
     * Passed to showRecommendImage on every sign-task reply.
     */
    private boolean firstSign;
    private final DailySignView view;
    private final SignHandler handler;
    /**
     * Set by the timeout and never cleared here, so once 3 seconds pass without an app, every
     * later showRecommendApp call for this presenter returns at once.
     */
    private boolean timedOut;

    public DailySignPresenter(DailySignView view, boolean firstSign) {
        this.view = view;
        this.firstSign = firstSign;
        handler = new SignHandler(this);
    }


    /**
     * Removing the pending timeout before showing keeps onMessage from replacing the app with the
     * empty loaded state; fromAppScore and index tell the view the app's source list and position.
     */
    private void showRecommendApp(AppItem labelAppItem, boolean fromAppScore, int index) {
        if(timedOut) return;
        handler.removeMessages(MSG_TIMEOUT);
        view.hideProgress();
        labelAppItem.appendProperty("pageType", "DailySign");
        labelAppItem.requestLayout();
        view.showRecommendApp(labelAppItem, fromAppScore, index);
    }

    /**
     * The fallback reply comes back under request_get_recommend_sign to one of the
     * onGetRecommendResponse overloads.
     */
    private void requestRecommendSign() {
        RequestProxy.getInstance().requestDeviceInfoSimple("request_get_recommend_sign");
    }

    /**
     * Sign reply, told apart from the failure overload by event type. A count of 0 counts as
     * success: the view is marked signed, the sign task is reloaded, and the sign is reported with
     * the user id. Any other count only shows the failure toast.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "request_sign")
    private void getRecordUserScoreResult(ScanCounter scanCounter) {
        if (scanCounter.getCount() == 0) {
            view.setSignDone(true);
            ScoreManager.INSTANCE.getSignTask();
            ToastUtils.showToast(R.string.sign_successed, Toast.LENGTH_SHORT);
            HashMap<String, Object> data = new HashMap<>();
            data.put("uId", AccountManager.getInstance().getUserId());
            BigDataReporter.reportSign(data);
        } else {
            ToastUtils.showToast(R.string.sign_failed, Toast.LENGTH_SHORT);
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "request_sign")
    private void getRecordUserScoreResult(AppException exception) {
        NeoStoreLog.infoWithTag(TAG, "sign error  %s ", exception.toString());
        ToastUtils.showToast(R.string.sign_failed, Toast.LENGTH_SHORT);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "request_check_login")
    private void loginSuccess(LoginInfo info) {
        NeoStoreLog.debugWithTag(TAG, " info %s ", info.getNickname());
        ScoreManager.INSTANCE.getSignTask();
    }

    /**
     * If the fallback fails too, progress ends with no app; the timeout stays armed and repeats
     * the same two view calls later.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "request_get_recommend_sign")
    private void onGetRecommendResponse(AppException exception) {
        NeoStoreLog.infoWithTag(TAG, "onGetRecommendResponse  %s ", exception.toString());
        view.hideProgress();
        view.showRecommendLoaded();
    }

    /**
     * Shows the first item of the first non-empty list in map iteration order; if all lists are
     * null or empty, the timeout ends the wait.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "request_get_recommend_sign")
    private void onGetRecommendResponse(Map<String, List<AppItem>> map) {
        Collection<List<AppItem>> collection = map.values();
        for (List<AppItem> appItems : collection) {
            if (appItems != null && !appItems.isEmpty()) {
                AppItem item = appItems.get(0);
                showRecommendApp(item, false, 0);
                break;
            }
        }
    }

    /**
     * index points into the filtered list, and realPosi maps it back to the original list with
     * indexOf. Example: items [A installed, B, C] give itemList [B, C]; index 1 selects C, so
     * realPosi is 2. A null or empty list, or one where every app is installed, falls back to
     * requestRecommendSign.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "request_get_socrezone_sign")
    private void onGetScoreAppResponse(PagedModel<ScoreZone> result) {
        List<ScoreZone> items = result.getList();
        if (items != null && !items.isEmpty()) {
            List<ScoreZone> itemList = new ArrayList<>();
            for (ScoreZone scoreZone : items) {
                if (!PackageUtils.isPackageInstalled(AppContext.getApplication(), scoreZone.getAppItem().getAppInfo().getPackageName())) {
                    itemList.add(scoreZone);
                }
            }
            int size = itemList.size();
            if (size == 0) {
                requestRecommendSign();
                return;
            }
            Random random = new Random();
            int index = random.nextInt(size);
            ScoreZone scoreZone = itemList.get(index);
            int realPosi = items.indexOf(scoreZone);
            NeoStoreLog.infoWithTag(TAG, "Daily sign recommend app from score index is %d  realPosition is %s  ", index, realPosi);
            showRecommendApp(scoreZone.getAppItem(), true, realPosi);
        } else {
            requestRecommendSign();
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "request_get_socrezone_sign")
    private void onGetScoreAppResponse(AppException exception) {
        NeoStoreLog.infoWithTag(TAG, "onGetScoreAppResponse  %s ", exception.toString());
        requestRecommendSign();
    }

    /**
     * A total of n selects image n-1, a total of 0 or less selects image 0, and an index past the
     * end is clamped. Example: total 7 with 5 images uses image 4; total 3 uses image 2. With no
     * images nothing is shown, but onSignTaskFinished still runs.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "request_get_sign_task")
    private void onGetSignTaskResponse(ScanItems scanItems) {
        int index = scanItems.getTotal();
        if(index > 0) index--; else index = 0;
        List<String> items = scanItems.getItems();
        if (items != null && !items.isEmpty()) {
            int last = items.size() - 1;
            if(index > last) index = last;
            view.showRecommendImage(items.get(index), firstSign);
            view.showSignTask(scanItems);
        }
        view.onSignTaskFinished();
    }

    /**
     * Failure path: shows the load-failed state and skips onSignTaskFinished.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "request_get_sign_task")
    private void onGetSignTaskResponse(AppException exception) {
        NeoStoreLog.debugWithTag(TAG, "onGetSignTaskResponse : %s", exception);
        view.showSignLoadFailed();
    }

    @Override
    public void sign() {
        ScoreManager.INSTANCE.recordSign("request_sign");
    }

    /**
     * On the timeout message, marks the presenter timed out and ends the wait with no app.
     */
    public void onMessage(Message msg) {
        NeoStoreLog.debugWithTag(TAG, "handleMessage: message.what = %s", msg.what);
        if (MSG_TIMEOUT == msg.what) {
            timedOut = true;
            view.hideProgress();
            view.showRecommendLoaded();
        }
    }

    /**
     * Progress and the 3000 ms timeout are set up before the request goes out, so any reply finds
     * a pending timeout to cancel.
     */
    @Override
    public void hideLoading() {
        view.showProgress();
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 3000);
        RequestProxy.getInstance().requestWithTokenDefault(
                AccountManager.getInstance().getToken(), "request_get_socrezone_sign");
        refreshSignTask();
    }

    /**
     * Reply arrives in onGetSignTaskResponse.
     */
    @Override
    public void refreshSignTask() {
        ScoreManager.INSTANCE.getSignTask();
        view.showSignLoading();
    }

    /**
     * Clears the pending timeout so onMessage cannot touch the view after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Holds the presenter weakly so a queued timeout does not keep it alive; once it is collected,
     * messages are ignored.
     */
    private static class SignHandler extends Handler {
        private WeakReference<DailySignPresenter> presenterRef;

        public SignHandler(DailySignPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            DailySignPresenter presenter = presenterRef.get();
            if (presenter != null) {
                presenter.onMessage(msg);
            }
        }
    }
}
