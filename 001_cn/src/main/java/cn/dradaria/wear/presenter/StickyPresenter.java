/*
 * Loads one topic's program lists, shows the sticky program's apps apart from the rest, and can
 * resume downloads for apps not yet installed. setTopicLoading sends a request tagged
 * "tag_sticky_type", and getTopic or getAppException receives the reply from the event bus.
 * getTopic starts loading every program list and observes it, and update gathers each list into
 * topicMap until every list has reported back. onAttach registers an install/update broadcast
 * receiver and onDetach unregisters it and removes the list observers, so the two calls must be
 * paired.
 */
package cn.dradaria.wear.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.data.ProgramBean;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.DownloadManager;
import cn.dradaria.wear.model.DownloadStatus;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.model.ProgramListModel;
import cn.dradaria.wear.model.TopicModel;
import cn.dradaria.wear.model.TopicType;
import cn.dradaria.wear.model.UpdateItem;
import cn.dradaria.wear.model.UpdateStatus;
import cn.dradaria.wear.h.detail.ActivityAppDetailPresenter;
import cn.dradaria.wear.presenterinterface.StickyTopicView;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.view.ToastUtils;
import cn.dradaria.wear.viewinterface.CategoryView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Observable;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class StickyPresenter extends BasePresenter implements
        StickyTopicView {

    private CategoryView                view;
    /**
     * Keyed by program name in insertion order, so showCategoryMap sees the programs in the order
     * the topic lists them; it is cleared and rebuilt on every update callback.
     */
    private LinkedHashMap<String, List<AppItem>> topicMap = new LinkedHashMap<String, List<AppItem>>();
    private List<ProgramListModel>       topicModels;
    /**
     * Number of list callbacks since the last full round, compared with topicModels.size() in
     * update and reset to 0 once they match.
     */
    private int                          loadCount;
    /**
     * Set by the first program list that returns items and never cleared here, so one non-empty
     * round keeps later empty rounds from showing the empty state.
     */
    private boolean                      hasContent;

    private final IntentFilter           receiverFilter   = new IntentFilter(
                                                                  "app_install_update");
    /**
     * True after an error or a data-carrying update, false after a topic arrives; refresh reloads
     * only while it is true.
     */
    private boolean                      stickyPending;
    /**
     * Name of the first program in the topic received by getTopic; update uses it to pull that
     * program's list out of topicMap as the sticky list.
     */
    private String                       topicName;
    private final StickyReceiver         receiver         = new StickyReceiver();
    private final boolean                isNewStart;
    private Hook                         hook;

    /**
     * params must be non-null. A missing "isNewStart" reads as false, which makes a retry from
     * refresh request the install-necessary topic.
     */
    public StickyPresenter(CategoryView view, Bundle params) {
        this.view = view;
        isNewStart = params.getBoolean("isNewStart");
        hook = params.getParcelable("hook");

    }

    /**
     * 粘滞列表
     */
    private List<AppItem> stickyItems     = new ArrayList<AppItem>();

    /**
     * Set by setTopicLoading; when true, update skips splitting the sticky list out and shows only
     * the map.
     */
    private boolean   forceSticky;

    /**
     * Returns true only when the app is not installed and its download is in one of four states:
     * idle, discarded, succeeded or install finished. Every other download state, and every
     * installed state, returns false.
     */
    private boolean isInstallable(UpdateStatus status,
            DownloadStatus statusStatus) {
        if (UpdateStatus.STATUS_NO_INSTALLED != status) {
            return false;
        }
        if (DownloadStatus.STATUS_IDL == statusStatus || DownloadStatus.STATUS_DISCARD == statusStatus
                || DownloadStatus.STATUS_SUCCESS == statusStatus
                || DownloadStatus.STATUS_INSTALL_FINISH == statusStatus) {
            return true;
        }
        return false;
    }

    /**
     * Keeps the input order within each group but puts not-installed apps before installed ones,
     * then caps the result at 8. For example, 10 items with 3 installed give the first 7
     * not-installed apps followed by the first installed one. Null or empty input returns an empty
     * list.
     */
    private List<AppItem> sortAndLimit(List<AppItem> data) {
        List<AppItem> sorted = new ArrayList<AppItem>();
        List<AppItem> notInstalled = new ArrayList<AppItem>();
        List<AppItem> installed = new ArrayList<AppItem>();
        if (null == data || data.size() == 0) {
            return sorted;
        }
        for (AppItem item : data) {
            if (CommonUtils.isPackageInstalled(item.getAppInfo().getPackageName())) {
                installed.add(item);
            } else {
                notInstalled.add(item);
            }
        }
        sorted.addAll(notInstalled);
        sorted.addAll(installed);
        // subList returns a view backed by the new local list, not by the caller's data, so the
        // caller's list is left untouched.
        sorted = sorted.subList(0, Math.min(sorted.size(), 8));
        return sorted;
    }

    @Override
    public int countItems(List<AppItem> data) {
        int num = 0;
        if (null == data || data.size() == 0) {
            return num;
        }
        for (AppItem item : data) {
            AppDownloadTask task = item.getUpdateItem().bindDownloadInfo();
            if (isInstallable(task.getInstallState(),
                    task.getStatus())) {
                num++;
            }
        }
        return num;
    }

    @Override
    public void showAppDetail(AppInfoBean appInfo, Context activity) {
        ActivityAppDetailPresenter.startAppDetail(activity, appInfo, hook);
    }

    @Override
    public void showTopic(TopicBean topic) {
        view.showCategoryLoading();
        if (topic != null) {
            topicModels = new ArrayList<ProgramListModel>();
            for (ProgramBean program : topic.getPrograms()) {
                topicModels.add(new ProgramListModel(program));
            }
            if (null != topicModels && topicModels.size() > 0) {
                for (ProgramListModel programListModel : topicModels) {
                    programListModel.loadData(ModelDelegate.getInstance()
                            .getTopicSoftPageSize());
                    programListModel.addObserver(this);
                }
            }
        }
    }

    @Override
    public void setTopicLoading(boolean isForceSticky) {
        view.showCategoryLoading();
        if (isForceSticky) {
            forceSticky = true;
            AppStoreModel.getInstance().requestTopicByTypePaged(
                    TopicType.NEWS,
                    "tag_sticky_type", 1);
        } else {
            forceSticky = false;
            AppStoreModel.getInstance().requestTopicByType(
                    TopicType.INSTALL_NECESSARY,
                    "tag_sticky_type");
        }

    }

    @Override
    public void showItems(List<AppItem> data) {
        // With no network the method shows a toast and starts nothing, even if data was passed in.
        if (!CommonUtils.isNetworkAvailable(AppContext.getApplication())) {
            ToastUtils.showToast(R.string.load_no_net, Toast.LENGTH_SHORT);
            return;
        }

        // With no explicit data, the stored sticky list is used after sortAndLimit, so
        // not-installed apps come first and at most 8 are considered.
        if (data == null || data.size() == 0) {
            data = sortAndLimit(stickyItems);
        }

        if (null == data || data.size() == 0) {
            return;
        }
        List<UpdateItem> entries = new ArrayList<UpdateItem>();

        // Only the first 8 entries are examined. Already-installed packages are skipped, and the
        // rest are queued only if isInstallable accepts their task state. For example, 8 items of
        // which 2 are installed and 1 is already downloading give 5 resumed tasks.
        int size = Math.min(data.size(), 8);
        for (int i = 0; i < size; i++) {
            AppItem item = data.get(i);
            if (CommonUtils.isPackageInstalled(item.getAppInfo().getPackageName())) {
                continue;
            }
            AppDownloadTask task = item.getUpdateItem().bindDownloadInfo();
            if (isInstallable(task.getInstallState(),
                    task.getStatus())) {
                entries.add(item.getUpdateItem());
            }
        }
        DownloadManager.getInstance().resumeTasks(entries);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Observers are removed before the receiver is unregistered, so no list callback or
        // install broadcast reaches a detached view through this presenter.
        if (null != topicModels && topicModels.size() > 0) {
            for (ProgramListModel programListModel : topicModels) {
                programListModel.deleteObserver(this);
            }
        }
        LocalBroadcastManager.getInstance(AppContext.getApplication())
                .unregisterReceiver(receiver);
    }

    @Override
    public void onAttach() {
        super.onAttach();
        LocalBroadcastManager.getInstance(AppContext.getApplication())
                .registerReceiver(receiver, receiverFilter);
    }

    @SuppressWarnings("unused")
    @Subscriber(tag = "tag_sticky_type")
    public void getAppException(final AppException e) {
        // Marks the load as pending, so the next refresh retries.
        stickyPending = true;
        // A type-1 error caused by a missing connection only hides the loading indicator; any
        // other error message is shown as the category title.
        if (e.getType() == 1 && e.getCause() instanceof com.android.volley.NoConnectionError) {
            view.hideCategoryLoading();
        } else {
            view.showCategoryTitle(e.getMessage());
        }
    }

    @SuppressWarnings("unused")
    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_sticky_type")
    void getTopic(TopicModel topic) {
        // A topic arrived, so refresh no longer retries. Each program list is observed after its
        // load is started, and update counts their callbacks; a null topic or one without programs
        // shows the empty state.
        stickyPending = false;
        if (topic != null) {
            topicModels = topic.getPrograms();
            if (null != topicModels && topicModels.size() > 0) {
                topicName = topicModels.get(0).getProgram().getName();
                for (ProgramListModel programListModel : topicModels) {
                    programListModel.loadData(ModelDelegate.getInstance()
                            .getTopicSoftPageSize());
                    programListModel.addObserver(this);
                }
            } else {
                if (null == view) {
                    return;
                }
                view.showCategoryEmpty();
            }
        } else {
            if (null == view) {
                return;
            }
            view.showCategoryEmpty();
        }
    }

    @SuppressWarnings("unused")
    @Subscriber(mode = ThreadMode.MAIN, tag = "download_state_changed")
    void onDownloadStatusChanged(AppDownloadTask entry) {
        // Every download state event tagged "download_state_changed" calls showCategoryError on
        // the view, whichever task changed.
        if (null != view) {
            view.showCategoryError();
        }

    }

    @Override
    public void refresh(String refreshToastTag) {
        super.refresh(refreshToastTag);
        // Does nothing unless an earlier load failed or an update carried data. With no models yet
        // it requests the topic again using isNewStart as the forced flag; otherwise it reloads
        // every existing program list.
        if (stickyPending) {
            if (topicModels == null) {
                setTopicLoading(isNewStart);
            } else {
                for (ProgramListModel programListModel : topicModels) {
                    programListModel.loadData(ModelDelegate.getInstance()
                            .getTopicSoftPageSize());
                    programListModel.addObserver(this);
                }
            }

        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // A non-null payload marks the load as pending, so a later refresh reloads the lists.
        if (data != null) {
            stickyPending = true;
        }
        if (null != topicModels) {
            loadCount++;
            topicMap.clear();
            int topicSize = topicModels.size();
            // Every list is re-read on every callback. Each item is tagged with topicIsDetail = 1
            // and laid out again before its list is put into topicMap under the program's name; a
            // null list is still stored as null.
            for (int i = 0; i < topicSize; i++) {
                ProgramListModel programListModel = topicModels.get(i);
                List<AppItem> items = programListModel.getList();
                if (null != items) {
                	for (AppItem item : items) {
                		item.appendProperty("topicIsDetail", 1);
                		item.requestLayout();
                	}
                }
                topicMap.put(programListModel.getProgram().getName(), items);
                if (!hasContent && items != null
                        && !items.isEmpty()) {
                    hasContent = true;
                }
            }
            // Results are shown once every program list has reported back
            if (loadCount == topicSize) {
                if (hasContent) {
                    if (!forceSticky) {
                        // remove both hands the sticky program's list to stickyItems and keeps it
                        // out of the map shown next, so it appears only once. The view gets at
                        // most 8 of its apps, not-installed ones first.
                        stickyItems = topicMap.remove(topicName);

                        List<AppItem> limited = sortAndLimit(stickyItems);
                        view.showCategoryApps(topicName, limited);
                    }
                    view.showCategoryMap(topicMap);
                } else {
                    view.showCategoryEmpty();
                }
            }

            if (loadCount == topicSize) {
                loadCount = 0;
            }
        }

    }

    /**
     * Handles "app_install_update" local broadcasts. For each sticky item whose package matches
     * the broadcast's "packageName" extra, it reloads that item's install state and calls
     * showCategoryError on the view. Broadcasts without a package name, or arriving before any
     * sticky list exists, are ignored.
     */
    private class StickyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            String pkg = intent.getStringExtra("packageName");
            NeoStoreLog.infoWithTag("StickyPresenter", "onReceive : " + pkg);
            if (TextUtils.isEmpty(pkg)) {
                return;
            }
            if (null == stickyItems || stickyItems.size() == 0) {
                return;
            }
            for (AppItem item : stickyItems) {
                if (pkg.equals(item.getAppInfo().getPackageName())) {
                    UpdateItem updateItem = item.getUpdateItem();
                    AppDownloadTask task = updateItem.bindDownloadInfo();
                    task.loadInstallState();
                    if (null != view) {
                        view.showCategoryError();
                    }
                }
            }

        }

    }
}
