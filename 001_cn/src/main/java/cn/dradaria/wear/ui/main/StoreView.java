/*
 * Callbacks a store page implements so its presenter can drive it: content, current tab,
 * background image, categories, app info, messages and toasts, and the first-page loading, error
 * and empty states.
 */
package cn.dradaria.wear.ui.main;

import android.graphics.Bitmap;

import cn.dradaria.wear.model.DownloadInfo;
import cn.dradaria.wear.model.SearchListModel;

import java.util.List;

public interface StoreView {
    void showContent();

    void setCurrentTab(int index);

    void showBackground(Bitmap avatar);

    void showCategories(List<DownloadInfo> items);

    void showMessage(String message);

    void showAppInfo(SearchListModel list);

    void hideLoading();

    void showToast(String message);

    void showFirstPageLoading();

    void showFirstPageError(String message);

    void showEmptyState();
}
