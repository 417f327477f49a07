package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.delete.DeleteManager;
import cn.dradaria.thememanager.download.model.DownloadProgress;
import cn.dradaria.thememanager.model.business.localfile.LocalFileManager;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.ThemeDetailStatusBean;

/**
 * Resource detail screen covering progress, download state, detail status, buttons and trial
 * flags. It is itself an apply listener.
 */
public interface ResourceDetailView extends LocalFileManager.ApplyListener {

    void updateProgress(DownloadProgress progress);

    void updateDownloadStatus(ThemeDataTypes.DownloadStatus status);

    void refreshState(ThemeDetailStatusBean status);

    /**
     * Takes the online ThemeBean or the LocalTheme alongside the status.
     */
    void showDetail(ThemeDetailStatusBean status, Object detail);

    /**
     * The first argument picks the dialog message. The second is the visibility: View.VISIBLE
     * shows it, any other value dismisses it.
     */
    void setLoadingVisibility(int type, int visibility);

    /**
     * The first flag resumes a paused download after confirming. The second is the update flag.
     */
    void showMobileDataDialog(boolean resume, boolean update);

    void showNoNetwork();

    void onNetworkDisconnected();

    void showOffShelf();

    void onFavoriteResult(boolean add, boolean success);

    void updateFavoriteState(int isFavorite);

    void showPartApplyDialog(boolean applyAfterConfirm);

    /**
     * Only the paid detail page offers coupons.
     */
    default void showValidCouponCount(int validCount) {
    }

    /**
     * Exposes the listeners for apply and delete callbacks.
     */
    LocalFileManager.ApplyListener getApplyListener();

    DeleteManager.DeleteListener getDeleteListener();
}
