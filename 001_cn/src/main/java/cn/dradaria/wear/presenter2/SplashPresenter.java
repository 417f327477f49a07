/*
 * Chooses and shows a splash item from the exhibition-hall list delivered under "get_splash". The
 * first item that is not an ad position wins, with the first item as fallback. A soft item goes to
 * trackEvent and showSoftSplash, a banner goes to trackResult and showBannerSplash, and an ad
 * position goes only to trackExposure. The choice stays in splashItem for onAdClosed, which needs
 * a network, reports a click and opens the app detail or banner target. onAdClicked requests the
 * splash detail under the same tag, so its answer comes back through these handlers.
 */
package cn.dradaria.wear.presenter2;

import android.content.Context;
import android.text.TextUtils;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.Banner;
import cn.dradaria.wear.model.ExhibitionHallList;
import cn.dradaria.wear.model.ExhibitionHallType;
import cn.dradaria.wear.model.ExhibitionPosition;
import cn.dradaria.wear.model.ExhibitionPositionType;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.presenter.BasePresenter;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.CommonRouteActivityUtils;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.ad.AdPosition;
import cn.dradaria.wear.utils.stat.ExhibitionStatUtils;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.view.ToastUtils;
import cn.dradaria.wear.viewinterface.TrackView;

import java.util.List;

import org.simple.eventbus.Subscriber;

public abstract class SplashPresenter extends BasePresenter {

  private TrackView view;
  /**
   * Set by onResponseGetSplash and read by isBannerItem and onAdClosed.
   */
  private ExhibitionPosition splashItem;
  private Context context;

  public SplashPresenter(TrackView view, Context context) {
    this.view = view;
    this.context = context;
  }

  /**
   * True only for a banner position whose banner has a product; false when nothing has been
   * chosen.
   */
  private boolean isBannerItem() {
    return splashItem != null
            && splashItem.getPositionKind() == ExhibitionPositionType.BANNER
            && ((Banner) splashItem.getContent()).getProduct() != null;
  }

  /**
   * 获取闪屏图片出错
   */
  @Subscriber(tag = "get_splash")
  private void onResponseErrorGetSplash(AppException error) {
    // Both handlers share "get_splash", and the bus chooses one by parameter type. Any error
    // tells the view that there is no splash.
    NeoStoreLog.debugWithTag(SplashPresenter.class.getSimpleName(), "onResponseErrorGetSplash: %s", error);
    view.onSplashEmpty();
  }

  /**
   * 接收闪屏图片信息
   */
  @Subscriber(tag = "get_splash")
  private void onResponseGetSplash(ExhibitionHallList splashList) {
    NeoStoreLog.debugWithTag(SplashPresenter.class.getSimpleName(), "onResponseGetSplash: ");

    // The list must be non-null here, because its items are read directly.
    List<ExhibitionPosition> exhibitionHallItems = splashList.getList();

    // An empty list tells the view that there is no splash, without choosing a splash item.
    if (CommonUtils.isListEmpty(exhibitionHallItems)) {
      view.onSplashEmpty();
      return;
    }
    // 优先展示Banner或应用
    for (ExhibitionPosition item : exhibitionHallItems) {
      // Example: for [ad, banner, soft] the banner is chosen and the soft item is ignored.
      if (item.getPositionType() != ExhibitionPositionType.ADPOSITION) {
        splashItem = item;
        break;
      }
    }
    // The fallback applies only when every item is an ad position and no earlier response set
    // splashItem; an item kept from an earlier response stays.
    if (splashItem == null) {
      splashItem = exhibitionHallItems.get(0);
    }
    NeoStoreLog.debugWithTag(SplashPresenter.class.getSimpleName(), "onResponseGetSplash: title= %s ",
                splashItem.getTitle());

    if (splashItem.getPositionType() == ExhibitionPositionType.SOFT) {
      AppItem item = (AppItem) splashItem.getContent();
      AppInfoBean bean = item.getAppInfo();
      String advPkgName = bean.getAppPackage();
      String advAppName = bean.getAppName();
      // The ad icon URL is preferred, and the plain icon URL is used when it is null or empty.
      String advIconPath = TextUtils.isEmpty(bean.getAdvIconUrl()) ? bean.getIconUrl() : bean.getAdvIconUrl();
      // The item's title is passed in the image-path slot.
      String advImagePath = splashItem.getTitle();
      view.trackEvent(advPkgName, advAppName, advIconPath, advImagePath, bean.getAdvInfo());
      //展示应用闪屏
      showSoftSplash(bean);
    } else if (splashItem.getPositionType() == ExhibitionPositionType.BANNER) {
      Banner banner = (Banner) splashItem.getContent();
      // The second argument is true only when the banner has a product; the display time comes
      // from ModelDelegate.
      view.trackResult(banner.getIcon(), isBannerItem(), ModelDelegate.getInstance().getAdFlashScreenTimeMillis());
      //展示banner
      showBannerSplash(banner);
    } else if (splashItem.getPositionType() == ExhibitionPositionType.ADPOSITION) {
      AdPosition adPosition = (AdPosition) splashItem.getContent();
      // Ad positions are reported with a fixed true flag and no show hook is called.
      view.trackExposure(adPosition, true, ModelDelegate.getInstance().getAdFlashScreenTimeMillis());
    }
  }

  protected abstract void showSoftSplash(AppInfoBean bean);

  protected abstract void showBannerSplash(Banner banner);

  public void onAdClicked() {
    // The same "get_splash" tag routes the reply to onResponseGetSplash or
    // onResponseErrorGetSplash, depending on its type.
    AppStoreModel.getInstance().requestItemDetail(ExhibitionHallType.SPLASH, "get_splash");
  }

  public void onAdClosed() {
    // Without a network it shows a toast and returns before the click is reported.
    if (!CommonUtils.isNetworkAvailable(AppContext.getApplication())) {
      ToastUtils.showToast(R.string.load_no_net, 0);
      return;
    }
    // 上报统计数据
    ExhibitionStatUtils.reportExhibitionByName(context, ExhibitionType.SPLASH.name() + "CLICK");
    // 判断跳转类型
    if (splashItem.getPositionType() == ExhibitionPositionType.SOFT) {
      AppItem appItem = (AppItem) splashItem.getContent();
      AppInfoBean item = appItem.getAppInfo();
      //跳转到应用详情页
      CommonRouteActivityUtils.openAppDetail(context, item, new Hook());
    } else if (splashItem.getPositionType() == ExhibitionPositionType.BANNER) {

      Banner banner = (Banner) splashItem.getContent();
      //进行Banner跳转
      CommonRouteActivityUtils.openBanner(context, banner, ExhibitionType.SPLASH.name());
    }
  }
}
