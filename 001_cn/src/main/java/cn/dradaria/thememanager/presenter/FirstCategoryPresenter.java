/*
 * Presenter that fetches the list of first-level theme categories and passes the result to a
 * list-loading view. register subscribes this instance to the default event bus.
 * loadFirstCategories shows the loading state and starts the request. The two main-thread
 * subscriber methods share one tag, so the posted object's type decides which one runs: a category
 * collection or a result code. unregister unsubscribes and cancels pending requests that carry
 * this instance's request key.
 */
package cn.dradaria.thememanager.presenter;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.Category;
import cn.dradaria.thememanager.model.data.CategoryCollection;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.ui.viewinterface.ListLoadView;
import cn.dradaria.thememanager.util.ThemeLog;

public class FirstCategoryPresenter implements ContentPresenter {

  public static final String TAG = "r";
  private ListLoadView view;

  public FirstCategoryPresenter(ListLoadView view) {
    this.view = view;
  }

  @Override
  public void register() {
    ThemeLog.debug(TAG, "presenter init");
    EventBus.getDefault().register(this);
  }

  @Override
  public void unregister() {
    ThemeLog.debug(TAG, "presenter clear");
    EventBus.getDefault().unregister(this);
    // This key is built the same way as the third argument of getFirstCategoryList, so only this
    // presenter's outstanding requests are cancelled.
    ServerRequest.getInstance().cancelRequest(TAG + this.toString());
  }

  public void loadFirstCategories() {
    view.showLoading();
    // The first argument joins an event name with this instance's string. The third argument, TAG
    // plus the instance string, is the key that unregister cancels.
    CategoryCollection.getFirstCategoryList("GET_FIRST_CATEGORY" + this.toString(),
            ResourceType.THEME, TAG + this.toString(), "21");
  }

  @Subscriber(mode = ThreadMode.MAIN, tag = "GET_FIRST_CATEGORY", singlePost = true)
  public void onEventBusGetFirstCategory(CategoryCollection categoryCollection) {

    // A null collection, a null list and an empty list all reach onEmptyState below. Only a list
    // with at least one category hides loading and fills the view.
    if (categoryCollection != null) {
      List<Category> categories = categoryCollection.getDataCollection();
      if (categories != null && categories.size() > 0) {
        view.hideLoading();
        view.setItems(categories);
        return;
      }
    }
    view.onEmptyState();
  }

  @Subscriber(mode = ThreadMode.MAIN, tag = "GET_FIRST_CATEGORY", singlePost = true)
  public void onEventBusGetFirstCategoryError(ResultCode result) {
    // A failed request uses showEmpty, while an empty but successful response uses onEmptyState.
    view.showEmpty();
    ThemeLog.error(TAG, "onEventBusGetFirstCategoryError: " + result.toString());
  }
}
