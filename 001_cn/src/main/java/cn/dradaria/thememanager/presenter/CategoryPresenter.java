/*
 * Loads the top-level category list for one resource kind and shows it through a PagedView.
 * loadCategories turns the numeric category type into a resource type and variety code, shows
 * loading and starts the request. The reply comes back over EventBus to one of two subscribers
 * that share a tag and are told apart by argument type, and that subscriber then drives the view.
 * register has to run before a load so the reply can be delivered, and unregister both detaches
 * from EventBus and cancels the request tagged with this instance.
 */
package cn.dradaria.thememanager.presenter;

import java.util.List;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.Category;
import cn.dradaria.thememanager.model.data.CategoryCollection;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.ui.viewinterface.PagedView;
import cn.dradaria.thememanager.util.ThemeLog;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class CategoryPresenter implements ContentPresenter {

    private static final String TAG = "CategoryPresenter";

    private PagedView view;

    /**
     * Chooses the resource kind in loadCategories: 0, 1 and 3 each pick a kind of their own, and
     * any other value falls through to wallpaper.
     */
    private int categoryType = 1;

    public CategoryPresenter(PagedView view, int categoryType) {
        this.view = view;
        this.categoryType = categoryType;
    }

    @Override
    public void register() {
        ThemeLog.debug("CategoryPresenter", "presenter init");
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister() {
        ThemeLog.debug("CategoryPresenter", "presenter clear");
        EventBus.getDefault().unregister(this);
        ServerRequest.getInstance().cancelRequest(TAG + toString());
    }

    public void loadCategories() {
        view.showLoading();
        String eventTag = TAG + "_" + "getCategory" + toString();
        // Wallpaper with variety "23" is the default, so a categoryType such as 2 or 7 requests
        // wallpaper categories; 1 gives font "22", 3 gives ringtone "24" and 0 gives theme "21".
        String varietyType = "23";
        ThemeDataTypes.ResourceType type = ThemeDataTypes.ResourceType.WALLPAPER;
        if (1 == categoryType) {
            varietyType = "22";
            type = ThemeDataTypes.ResourceType.FONT;
        } else if (3 == categoryType) {
            type = ThemeDataTypes.ResourceType.RINGTONE;
            varietyType = "24";
        } else if (0 == categoryType) {
            type = ThemeDataTypes.ResourceType.THEME;
            varietyType = "21";
        }
        // The last argument, TAG + toString(), is the same tag that unregister cancels, so
        // unregister can stop this instance's request.
        CategoryCollection.getFirstCategoryList(eventTag, type, TAG + toString(), varietyType);
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = TAG + "_" + "getCategory")
    public void onEventBusGetCategory(CategoryCollection categoryCollection) {
        showCategories(categoryCollection);
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = TAG + "_" + "getCategory")
    public void onEventBusGetCategoryError(ResultCode errorCode) {
        showCategoryError(errorCode);
    }

    private void showCategoryError(ResultCode result) {
        view.showEmpty();
        ThemeLog.infoAlways(TAG, "getCategoryError: " + result.toString());
    }

    private void showCategories(CategoryCollection collection) {
        // Loading is hidden only when there is at least one category; a null collection, a null
        // list and an empty list all end in showNoData without hideLoading.
        if (null != collection) {
            List<Category> data = collection.getDataCollection();
            if (null != data && data.size() > 0) {
                view.hideLoading();
                view.showData(data);
                return;
            }
        }
        view.showNoData();
    }
}
