/*
 * Shows the list of ignored updates (mode 1) or compatible updates (any other mode), and clears
 * the ignore flag on an app when its download starts. hideLoading shows progress and queues
 * message 5. The worker thread then queries the list and posts it on a tag that showUpdateSoftAll
 * handles on the main thread. statusChange runs on the async event thread. If the mode is not 2
 * and a listed package's task is pausable, it calls showVersion, which queues message 4 to set
 * that package's ignore state back to 0.
 */
package cn.dradaria.wear.update.presenter;

import android.os.Message;

import cn.dradaria.wear.contract.update.UpdateView;
import cn.dradaria.wear.data.VersionBean;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.model.BaseListModel;
import cn.dradaria.wear.model.UpdatePackageManager;
import cn.dradaria.wear.model.UpdateItem;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.viewinterface.GiftListView;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class IgnoreUpdatePresenter extends UpdateHandlerPresenter implements UpdateView {
    private GiftListView view;
    private List<UpdateItem> updateSofts;
    /**
     * 1 selects the ignored list, and any other value the compatible list. 2 also turns off the
     * un-ignore step in statusChange.
     */
    private int mode;

    public IgnoreUpdatePresenter(GiftListView view, int mode) {
        this.view = view;
        this.mode = mode;
    }

    /**
     * The list is posted from handleWorkerMessage on the worker thread and replaces updateSofts
     * whole here on the main thread.
     */
    @Subscriber(tag = "tag_show_ignore_update_soft", mode = ThreadMode.MAIN)
    private void showUpdateSoftAll(List<UpdateItem> updateVersionBeans) {
        view.hideProgress();
        this.updateSofts = updateVersionBeans;
        // Expects a non-null list; an empty one shows the empty state.
        if (updateSofts.size() == 0) {
            view.showGiftListEmpty();
        } else {
            view.showGiftList(updateSofts);
        }
    }

    /**
     * 下载状态变化时取消对应应用的忽略
     */
    @Subscriber(tag = "download_state_changed", mode = ThreadMode.ASYNC)
    private void statusChange(AppDownloadTask task) {
        // In mode 2, download state changes never un-ignore anything.
        if (mode != 2) {
            if (!CommonUtils.isListEmpty(updateSofts)) {
                for (UpdateItem item : updateSofts) {
                    boolean resumable;
                    VersionBean versionBean = item.getVersionBean();
                    if (task.getPackageName().equals(versionBean.getPackageName())) {
                        // Only a pausable task counts. The break sends at most one un-ignore
                        // message per event.
                        resumable = task.isPausable();
                        if (resumable) {
                            showVersion(versionBean);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void handleWorkerMessage(Message msg) {
        switch (msg.what) {
            // 4: 取消忽略
            case 4:
                String packageName = (String) msg.obj;
                // State 0 is the opposite of the 1 that UpdatePresenter writes when ignoring an
                // update.
                UpdatePackageManager.getInstance().updateIgnoreState(packageName, 0);
                break;
            // 5: 加载列表
            case 5:
                BaseListModel<UpdateItem> items;
                if (mode == 1) {
                    items = UpdatePackageManager.getInstance().queryIgnoreUpdateList();
                } else {
                    items = UpdatePackageManager.getInstance().queryCompatibleUpdateList();
                }
                // Posting to this tag moves the result from the worker thread to the main-thread
                // subscriber above.
                EventBus.getDefault().post(items.getList(), "tag_show_ignore_update_soft");
                break;
            default:
                break;
        }
    }


    @Override
    public void showVersion(VersionBean versionBean) {
        // The ignore-state write is queued so it runs on the worker thread, not on the caller's
        // thread.
        sendMessageWithObject(4, versionBean.getPackageName());
    }

    @Override
    public void hideLoading() {
        // Starts a load: progress stays visible until showUpdateSoftAll hides it once message 5
        // has finished.
        view.showProgress();
        sendEmptyMessageWhat(5);
    }

}
