/*
 * Abstract presenter for the store's home screen that reacts to event-bus messages, keeps the view
 * and the local content provider in step, and cycles search hints. The constructor asks
 * WearTransferManager for the watch's app list, shows the signed-in avatar, and computes the task
 * flags that updateBadge turns into a tab choice. Download and update-count events later recompute
 * those same flags. The app-list reply rebuilds the package and updatesofts tables: it removes
 * rows for packages no longer reported, then bulk-inserts the rest. Default-word replies are
 * stored in tabCount, which the handler and DelayedRefresh walk through one entry per delay,
 * starting over after the last entry. Subclasses supply the fallback tab and how hint words are
 * shown.
 */
package cn.dradaria.wear.ui.main;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.db.UnreadBadgeManager;
import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.DownloadManager;
import cn.dradaria.wear.model.DownloadInfo;
import cn.dradaria.wear.model.LoginInfo;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.model.PagedModel;
import cn.dradaria.wear.model.SearchListModel;
import cn.dradaria.wear.presenter.BasePresenter;
import cn.dradaria.wear.ui.manage.ManageActivity;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.LuckReporter;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.PreferenceUtils;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wearstore.WearTransferManager;
import cn.dradaria.wearstore.model.WearAppInfo;
import cn.dradaria.wearstore.model.AppListMessage;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public abstract class HomePresenter extends BasePresenter implements StorePresenterContract {

    /**
     * Position of the next tabCount entry the handler shows; it is reset to 0 after the last entry
     * has been shown.
     */
    private int currentIndex = 0;

    private StoreView view;

    /**
     * Tab passed to ManageActivity through the "tab" extra in openManage; updateBadge sets it to
     * 0, to 1, or to the subclass's getTabCount().
     */
    private int tabIndex;

    /**
     * Latest count received on "update_number"; a value above zero makes updateBadge pick tab 1
     * and show the count, unless a task is installing or paused.
     */
    private int updateCount;

    private boolean hasInstallingTask;

    private boolean isRefreshing; //是否正在刷新

    private boolean hasPausedTask; //是否暂停

    /**
     * Runnable posted with a delay by scheduleRefresh; cancelRefresh removes it again.
     */
    private DelayedRefresh refreshTask;

    private Activity activity;

    /**
     * Default-word models from the last non-null "request_default_word" reply; while this is null,
     * scheduleRefresh posts nothing.
     */
    private ArrayList<SearchListModel> tabCount;

    /**
     * Patch topic list kept from the latest non-empty reply.
     */
    private List<AppItem> patchList;

    public HomePresenter(Activity activity,StoreView view) {

        this.activity = activity;
        this.view = view;
        // The reply arrives later on the "notice_app_list" event, which onGetAppListResponse
        // handles.
        WearTransferManager.getInstance().getAppList(this.activity);
        if (AccountManager.getInstance().isVerified()) {//判断用户是否已经登录
            // Depending on the CommonUtils model check, the avatar is shown either as a bitmap
            // background or passed to the view as a URL.
            if (CommonUtils.isPptvModel()) {
                view.showBackground(AccountManager.getInstance().getAvatarBitmap());
            } else {
                view.showMessage(AccountManager.getInstance().getAvatarUrl());
            }
        }

        loadTaskState();//请求ui界面首页、下载、管理三个界面是否有下载任务
        updateBadge();//刷新管理还有多少升级任务
        // Created once; scheduleRefresh posts this same instance and cancelRefresh removes it.
        refreshTask = new DelayedRefresh();
    }

    @Subscriber(mode = ThreadMode.MAIN,tag = "request_get_topic_by_type_patch",singlePost = true)
    private void getTopicSoft(PagedModel<AppItem> topicModel){
        // Null, missing or empty lists are only logged, so patchList keeps whatever it held
        // before.
        if(topicModel==null||topicModel.getList()==null||topicModel.getList().size()<1){
            NeoStoreLog.infoWithTag("HomeActivityPresenter", "the patch list is empty");
            return;
        }
        patchList = topicModel.getList();
    }

    @Subscriber(mode = ThreadMode.MAIN,tag = "tag_update_number")
    private void getUpdateSize(int updateSize){
        // Only a zero count cancels the download notification; any other value is ignored here.
        if(updateSize!=0){
            return;
        }
        CommonUtils.cancelDownloadNotification();
    }

    //管理界面更新发生变化，发送的消息，更新badge图标的数字
    @Subscriber(mode = ThreadMode.MAIN, tag = "update_number")
    private void getUpdatedSofts(int update_number) {

        updateCount = update_number;
        // Recompute the tab choice with the new count; the task flags are reused from the last
        // loadTaskState call.
        updateBadge();
    }

    @Subscriber(mode = ThreadMode.ASYNC,tag = "request_get_version_update")
    private void getVersionUpdate(boolean b) {
        // Runs off the main thread. The first event while the flag is true (the default when
        // unset) clears it; later events find it false and write nothing.
        boolean isOpen = PreferenceUtils.getNotificationFlag(activity,"isNewPhoneOpen",true);
        if(isOpen) {
            PreferenceUtils.putNotificationFlag(activity, "isNewPhoneOpen", false);
        }
    }

    private void clearDatabase() {

        // Only asks UnreadBadgeManager to refresh its count; no table is touched here. Called from
        // onAttach.
        UnreadBadgeManager.getInstance().refreshCount();
    }

    /**
     * Must run before updateBadge, which reads both flags set here.
     */
    private void loadTaskState() {
        hasInstallingTask = DownloadManager.getInstance().hasInstallingTask();//是否有下载的应用正在安装
        hasPausedTask = DownloadManager.getInstance().hasPausedTasks();//是否有被暂停的下载
    }

    /**
     * Picks the tab for openManage and the view state in priority order: an installing task, then
     * a paused task, then pending updates. Example: with no installing or paused task and
     * updateCount 3, tabIndex becomes 1, setCurrentTab(0) is called and a toast reads "3". With
     * updateCount 0, tabIndex comes from getTabCount().
     */
    private void updateBadge() {
        if (hasInstallingTask) {
            tabIndex = 0;
            // Because this branch returns early, hideLoading is called only in the other branches.
            view.showContent();
            view.setCurrentTab(8);
            return;
        }
        view.hideLoading();
        if (hasPausedTask) {
            tabIndex = 0;
            view.setCurrentTab(8);
        } else if (updateCount > 0) {
            tabIndex = 1;
            view.setCurrentTab(0);
            view.showToast(String.valueOf(updateCount));
        }else{
            tabIndex = getTabCount();
            view.setCurrentTab(8);
        }
    }

    @Subscriber(mode = ThreadMode.MAIN,tag = "request_check_logout")
    private void logOut(boolean isLogout) {

        NeoStoreLog.verbose("manage log Out:" + isLogout);
        // Clear the avatar the same way it was shown: a null bitmap or an empty URL.
        if (CommonUtils.isPptvModel()) {
            view.showBackground((Bitmap) null);
        } else {
            view.showMessage("");
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "request_check_login")
    private void loginFail(AppException exception) {

        NeoStoreLog.verbose("loginFail:" + exception.getDescription());
    }

    /**
     * Shares its tag with loginFail; the event bus picks between the two by the posted object's
     * type, LoginInfo here and AppException there.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "request_check_login")
    private void loginSuccess(LoginInfo info) {

        NeoStoreLog.verboseWithTag("HomeActivityPresenter", "login success, receive event");
        if (null == info) {
            return;
        }
        // Here the choice between bitmap and URL comes from LoginInfo.checkEnvironment, not from
        // the CommonUtils check used in the constructor.
        if (info.checkEnvironment()) {
            view.showBackground(info.getAvatarBitmap());
        } else {
            view.showMessage(info.getAvatar());
        }
        // Pending luck reports are sent only once a non-null LoginInfo arrives.
        LuckReporter.reportPendingLucks();
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "notice_app_list")
    private void onGetAppListResponse(AppListMessage message) {

        NeoStoreLog.infoWithTag("HomeActivityPresenter", "onGetAppListResponse");
        // A null message, a null list or an empty list returns before any table is touched, so an
        // empty reply leaves both tables as they were.
        if (message == null) {
            return;
        }
        ArrayList<WearAppInfo> list = message.getAppInfoList();
        if (list == null) {
            return;
        } else if (list.isEmpty()) {
            return;
        }
        //处理数据逻辑，本地package更新列表更新数据库，updatesoft列表更新数据库

        //针对package数据进行更新处理（先是否删除数据库中的数据，再根据结果删除数据中的数据）

        String package_name;
        boolean hasPackage;

        ContentResolver resolver = AppContext.getApplication().getContentResolver();
        Uri dataCollect = Uri.parse("content://cn.dradaria.wear/package");

        String queryParam[] = new String[]{"package_name", "version_code", "version_name"};
        Cursor c = resolver.query(dataCollect, queryParam, null, null, null);

        // First pass: delete every package row whose package_name is absent from the reported
        // list. The inner loop compares against every entry rather than stopping at the first
        // match.
        if (c != null && c.moveToFirst()) {
            do {
                package_name = c.getString(c.getColumnIndexOrThrow("package_name"));
                hasPackage = false;
                for (WearAppInfo i : list) {
                    if (package_name.equals(i.getPkgName())) {
                        hasPackage = true;
                    }
                }
                if (!hasPackage) {
                    //在数据库中存在，手机中不存在，即删除安装包
                    NeoStoreLog.infoWithTag("HomeActivityPresenter", "package delete database package_name=" + package_name);
                    resolver.delete(dataCollect, "package_name=?", new String[]{package_name});
                }
            } while (c.moveToNext());
        }
        // Closed whether or not any row was read; a null cursor is skipped.
        if (c != null) {
            c.close();
        }

        // Second pass: build one row per reported app, including apps whose rows survived the
        // first pass.
        ContentValues[] datas = new ContentValues[list.size()];
        for (int i = 0; i < list.size(); i++) {
            WearAppInfo info = list.get(i);

            ContentValues values = new ContentValues();
            values.put("version_name", info.getVersionName());//版本名称
            // The label is preferred, then the name; if both are empty, a fixed fallback string is
            // stored.
            values.put("app_name", !TextUtils.isEmpty(info.getLabelName()) ? info.getLabelName() : TextUtils.isEmpty(info.getName()) ? "\u672a\u77e5\u5e94\u7528" : info.getName());//app apk的名称
            values.put("app_size", info.getSize());
            values.put("package_name", info.getPkgName());
            values.put("version_code", info.getVersionCode());
            // The check-sum value is stored in is_system_app; the same value decides below whether
            // an app belongs in updatesofts.
            values.put("is_system_app", info.getCheckSum());
            NeoStoreLog.infoWithTag("HomeActivityPresenter", "package insert database package_name=" + info.getPkgName() + " ,app_name=" + (!TextUtils.isEmpty(info.getLabelName()) ? info.getLabelName() : TextUtils.isEmpty(info.getName()) ? "\u672a\u77e5\u5e94\u7528" : info.getName()) + " ,version_name=" + info.getVersionName() + " ,version_code=" + info.getVersionCode()+",check="+info.getCheckSum());
            datas[i] = values;
        }

        resolver.bulkInsert(Uri.parse("content://cn.dradaria.wear/package"), datas);

        //针对updatesofts数据进行更新处理（先是否删除数据库中的数据，再根据结果删除数据中的数据）

        boolean hasUpdateSofts;
        // The update table goes through the same two steps, but a row survives only when its
        // package is reported with check-sum "0". For example, a package reported with "1" loses
        // its updatesofts row but keeps its package row.
        Cursor updateSoftsCursor = resolver.query(Uri.parse("content://cn.dradaria.wear/updatesofts"), new String[]{"package_name", "version_code", "version_name"}, null, null, null);
        if (updateSoftsCursor != null && updateSoftsCursor.moveToFirst()) {
            do {
                package_name = updateSoftsCursor.getString(updateSoftsCursor.getColumnIndexOrThrow("package_name"));
                hasUpdateSofts = false;
                for (WearAppInfo i : list) {
                    //都有，并且我们应用中可能存在更新需要忽略的应用
                    if (package_name.equals(i.getPkgName()) && "0".equals(i.getCheckSum())) {
                        hasUpdateSofts = true;
                    }
                }
                if (!hasUpdateSofts) {
                    //在数据库中存在，手机中不存在，即删除安装包
                    NeoStoreLog.infoWithTag("HomeActivityPresenter", "updatesofts delete database package_name=" + package_name);
                    resolver.delete(Uri.parse("content://cn.dradaria.wear/updatesofts"), "package_name=?", new String[]{package_name});
                }
            } while (updateSoftsCursor.moveToNext());
        }
        if (updateSoftsCursor != null) {
            updateSoftsCursor.close();
        }
        ContentValues[] datas1 = new ContentValues[list.size()];
        for (int i = 0; i < list.size(); i++) {
            WearAppInfo info = list.get(i);
            // Only apps reported with check-sum "0" get a row here.
            if ("0".equals(info.getCheckSum())) {
                ContentValues values = new ContentValues();
                values.put("version_name", info.getVersionName());//版本名称
                // The column names differ from the package table: "_name" and "file_size" instead
                // of "app_name" and "app_size".
                values.put("_name", !TextUtils.isEmpty(info.getLabelName()) ? info.getLabelName() : TextUtils.isEmpty(info.getName()) ? "\u672a\u77e5\u5e94\u7528" : info.getName());//app apk的名称
                values.put("file_size", info.getSize());
                values.put("package_name", info.getPkgName());
                values.put("version_code", info.getVersionCode());
                NeoStoreLog.infoWithTag("HomeActivityPresenter", "updatesofts insert database package_name=" + info.getPkgName() + " ,app_name=" + (!TextUtils.isEmpty(info.getLabelName()) ? info.getLabelName() : TextUtils.isEmpty(info.getName()) ? "\u672a\u77e5\u5e94\u7528" : info.getName()) + " ,version_name=" + info.getVersionName() + " ,version_code=" + info.getVersionCode());
                datas1[i] = values;
            }
        }
        resolver.bulkInsert(Uri.parse("content://cn.dradaria.wear/updatesofts"), datas1);

    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "request_default_word")
    private void onGetDefaultKeyWord(ArrayList<SearchListModel> models) {

        // A null list clears the app list in AppContext and leaves tabCount and the hint rotation
        // untouched.
        if(models!=null) {
            tabCount = models;
            // Starts the hint rotation now that tabCount is set.
            scheduleRefresh();
            ArrayList<String> keywords = new ArrayList<>();
            for (int i = 0; i < models.size(); i++) {
                keywords.add(models.get(i).getKeyword());
            }
            AppContext.peekInstance().setWearAppList( models);
            showDefaultWords(keywords);

        }else{
            AppContext.peekInstance().setWearAppList( null);
        }

    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "request_default_word")
    private void onGetDefaultKeyWordException(AppException exception) {
        AppContext.peekInstance().setWearAppList(null);
        NeoStoreLog.verbose("onGetDefaultKeyWordException:" + exception.getDescription());
    }

    @Subscriber(tag = "request_red_dot_list")
    private void onGetRedDotException(AppException exception) {
        // A type-1 exception caused by Volley's NoConnectionError shows the empty state; any other
        // failure shows its message as a first-page error.
        if (exception.getType() == 1 && exception.getCause() instanceof com.android.volley.NoConnectionError) {
            view.showEmptyState();
        } else {
            view.showFirstPageError(exception.getMessage());
        }
    }

    @Subscriber(tag = "request_red_dot_list")
    private void onGetRedDotResponse(List<DownloadInfo> items) {
        view.showCategories(items);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "get_redirect_avatar_url")
    private void redirectAvatarUrlSuccess(LoginInfo info) {

        NeoStoreLog.verboseWithTag("HomeActivityPresenter", "redirectAvatarUrlSuccess, receive event");
        if (info != null) {
            view.showMessage(info.getAvatar());
        }
    }

    /**
     * Tab index used by updateBadge when nothing is installing, paused or waiting for an update.
     */
    protected abstract int getTabCount();

    public void openManage(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ManageActivity.class);
        // tabIndex holds whatever the last updateBadge call chose.
        intent.putExtra("tab", tabIndex);
        context.startActivity(intent);
    }

    protected abstract void showDefaultWords(ArrayList<String> list);

    public void setRefreshing(boolean refreshing) {

        isRefreshing = refreshing;
    }

    public void loadDefaultWords() {

        AppStoreModel.getInstance().getSearchEngine().requestDefaultWords();
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "request_update_avatar")
    private void updateAvatarSuccess(LoginInfo info) {

        if(view!=null) {
            view.showMessage(info.getAvatar());
        }
    }

    public void cancelRefresh() {
        // Drops both the pending hint message (what 0) and any posted DelayedRefresh, so the
        // rotation stops until scheduleRefresh runs again.
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeCallbacks(refreshTask);
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();
        cancelRefresh();
        com.github.johnpersano.supertoasts.SuperToast.cancelAllSuperToasts();
    }

    // 轮流展示默认搜索词，展示完一轮后从头开始
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int tabSize = tabCount.size();
            if (tabCount != null) {
                // With three models, successive messages show entries 0, 1 and 2. After the third,
                // currentIndex reaches 3 and is reset to 0, so the next round starts again from
                // the first model.
                if (currentIndex < tabSize) {
                    view.showAppInfo(tabCount.get(currentIndex++));
                }
            }
            if(tabCount!=null&&currentIndex>=tabSize) {
                currentIndex = 0;
            }
            // Each message schedules the next one, so the rotation continues until cancelRefresh
            // removes it.
            scheduleRefresh();
        }
    };

    @Override
    public void onAttach() {
        super.onAttach();
        // Each attach refreshes the unread badge count.
        clearDatabase();
    }

    public void scheduleRefresh() {

        // Does nothing until a default-word reply has set tabCount.
        if(tabCount==null){
            return;
        }
            if (handler != null) {
                // postDelayed takes milliseconds, so getSearchHintTime is used as a delay in ms.
                handler.postDelayed(refreshTask, ModelDelegate.getInstance().getSearchHintTime());
            }
    }

    /**
     * Turns the delayed post into message 0, so handleMessage does the work on the handler's
     * thread.
     */
    private class DelayedRefresh implements Runnable {

        @Override
        public void run() {
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        }
    }

    public void refreshData() {
        // The result comes back through the "request_red_dot_list" handlers, which show the
        // categories or an empty or error state.
        view.showFirstPageLoading();
        RequestProxy.getInstance().requestRedDotList();
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "download_state_changed")
    void getDownloadData(AppDownloadTask task) {

        // Any download state change recomputes both task flags first, then the badge.
        loadTaskState();
        updateBadge();
    }

    @Override
    public void refresh(String loadTip) {
        super.refresh(loadTip);
        // Default words are requested only while none have been received, so a refresh after a
        // successful reply does not ask again.
        if(tabCount==null||tabCount.size()==0){
            loadDefaultWords();
        }
    }
}
