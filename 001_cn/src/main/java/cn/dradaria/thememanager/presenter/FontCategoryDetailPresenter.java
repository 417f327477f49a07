/*
 * Presenter for the fonts of one category. It pages web fonts into a view 12 at a time and tells
 * the view which fonts are downloaded and which one is in use. loadFonts requests currentPage
 * along with the downloaded-font list. The first-page handler merges fonts by id into fontMap,
 * advances currentPage, and then either preloads the next page or records NO_MORE_DATA. loadState
 * holds the outcome of the latest preload and loadingMore records that the user is waiting.
 * loadMoreFonts and the preload handlers combine the two so that a preloaded page is appended
 * either at once or as soon as its response arrives. A content observer, registered separately
 * from the event bus, re-queries downloaded fonts when the font provider changes.
 */
package cn.dradaria.thememanager.presenter;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.FontModel;
import cn.dradaria.thememanager.model.data.LocalFont;
import cn.dradaria.thememanager.model.data.LocalFontCollection;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.WebFontCollection;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.viewinterface.WallpaperView;
import cn.dradaria.thememanager.util.ThemeLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class FontCategoryDetailPresenter implements Presenter {

  private static final String TAG = "t";

  private WallpaperView view;
  private int currentPage = 1;
  /**
   * SUCCESS means preloadedFontMap holds a page waiting to be shown, LOADING means a preload
   * request is in flight, and DEFAULT is the initial value that loadMoreFonts also resets to after
   * reporting no more data.
   */
  private LoadState loadState = LoadState.DEFAULT;
  /**
   * True while the user has asked for more and nothing has been shown yet. The preload handlers
   * check it to decide whether to update the view immediately.
   */
  private boolean loadingMore = false;
  /**
   * Last id passed to showUsingFont; -1 until one arrives.
   */
  private int usingFontId = -1;
  private ArrayList<FontModel> fonts = new ArrayList<>();
  /**
   * Keyed by font id in insertion order. fonts is rebuilt from it whenever the display changes.
   */
  private LinkedHashMap<Integer, FontModel> fontMap = new LinkedHashMap<>();
  private LinkedHashMap<Integer, FontModel> preloadedFontMap = new LinkedHashMap<>();
  private ArrayList<Integer> downloadedFontIds = new ArrayList<>();
  /**
   * The handler wraps the main looper, so onChange runs on the main thread.
   */
  private WebFontObserver observer = new WebFontObserver(new Handler(Looper.getMainLooper()));
  private int categoryId;
  private final String categoryName;
  private final ResSetInfoBean category;

  public FontCategoryDetailPresenter(WallpaperView view, int categoryId, String categoryName,
      ResSetInfoBean category) {
    this.view = view;
    this.categoryId = categoryId;
    this.categoryName = categoryName;
    this.category = category;
  }

  // state: 1 no more data, 2 load more failed, 3 append preloaded data
  private void notifyViewState(final int state) {
    // The extra thread only posts the work to the main looper, so the view and the maps are always
    // updated on the main thread.
    new Thread(new Runnable() {
      @Override
      public void run() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            if (state == 1) {
              view.onLoadFinished();
            } else if (state == 2) {
              view.onLoadMoreFailed();
            } else if (state == 3) {//append data
              ThemeLog.error(TAG, "setMoreData");
              for (Integer key : preloadedFontMap.keySet()) {
                fontMap.put(key, preloadedFontMap.get(key));
              }
              preloadedFontMap.clear();
              fonts.clear();
              for (Integer key : fontMap.keySet()) {
                fonts.add(fontMap.get(key));
              }
              view.showLoadMore();
              view.showFonts(fonts);
              currentPage++;
              loadingMore = false;
              ThemeLog.debug(TAG, "refreshGridView   mCurrentPage:" + currentPage);
              loadState = LoadState.LOADING;
              WebFontCollection.getFontCategoryDetail(
                  "FontCategoryDetailPresenter_PRELOAD_MORE_WEBFONT_COLLECTION" + FontCategoryDetailPresenter.this
                      .toString(), currentPage, 12, categoryId, 0,
                  TAG + FontCategoryDetailPresenter.this.toString(), categoryName, category);
            }
          }
        });
      }
    }).start();
  }

  private void appendPreloadedFonts() {
    notifyViewState(3);
  }

  @Override
  public void register() {
    EventBus.getDefault().register(this);
  }

  public void registerObserver(Context context) {
    context.getContentResolver()
        .registerContentObserver(Uri.parse(ThemeProvider.fontInfosUri), true,
            observer);
  }

  @Override
  public void unregister() {
    EventBus.getDefault().unregister(this);
    // The cancel key is the same TAG-plus-instance string passed to every getFontCategoryDetail
    // call.
    ServerRequest.getInstance().cancelRequest(TAG + this.toString());
  }

  public void unregisterObserver(Context context) {
    context.getContentResolver().unregisterContentObserver(observer);
  }

  public void loadFonts() {
    ThemeLog.debug(TAG, "getData");
    view.showLoading();
    WebFontCollection.getFontCategoryDetail(
        "FontCategoryDetailPresenter_GET_WEBFONT_COLLECTION" + this.toString(), currentPage,
        12, categoryId, 0, TAG + this.toString(),
        categoryName, category);
    // The downloaded-font query runs next to the web request, and their results are handled
    // independently.
    LocalFontCollection.queryFontList(
        "FontCategoryDetailPresenter_GET_DOWNLOADED_FONTS" + this.toString());
  }

  public void refreshFonts() {
    // Resets only the page. fontMap is kept, so reloaded fonts with known ids replace their
    // entries in place.
    currentPage = 1;
    loadFonts();
  }

  public void loadMoreFonts() {
    switch (loadState) {
      // A first call reports a failure and moves to FAILED, so the following call retries the
      // fetch.
      case DEFAULT:
        ThemeLog.info(TAG, "loadMoreData " + loadState);
        loadingMore = true;
        notifyViewState(2);
        loadState = LoadState.FAILED;
        break;
      // Retries the preload of currentPage. If the user was already waiting, the view is first
      // told the last attempt failed; otherwise loadingMore is set so the result is shown when it
      // arrives.
      case FAILED:
        ThemeLog.error(TAG, "loadMoreData " + loadState);
        if (loadingMore) {
          notifyViewState(2);
        } else {
          loadingMore = true;
        }
        loadState = LoadState.LOADING;
        WebFontCollection.getFontCategoryDetail(
            "FontCategoryDetailPresenter_PRELOAD_MORE_WEBFONT_COLLECTION" + this.toString(),
            currentPage, 12, categoryId, 0,
            TAG + this.toString(), categoryName, category);
        break;
      // A preload is in flight; onPreLoadFontCollection appends it when it completes because
      // loadingMore is now set.
      case LOADING:
        loadingMore = true;
        break;
      case SUCCESS:
        loadingMore = true;
        appendPreloadedFonts();
        break;
      case NO_MORE_DATA:
        // Reports the end of the data and resets to DEFAULT.
        ThemeLog.error(TAG, "loadMoreData " + loadState);
        loadingMore = false;
        notifyViewState(1);
        loadState = LoadState.DEFAULT;
        break;
    }
  }

  public void loadUsingFont() {
    LocalFont.getWebUsingFont("FontCategoryDetailPresenter_GET_ISUSING_FONT" + this.toString());
  }

  @Subscriber(tag = "FontCategoryDetailPresenter_GET_DOWNLOADED_FONTS", mode = ThreadMode.MAIN, singlePost = true)
  public void onGetDownloadedOnlineFonts(LocalFontCollection collection) {
    // A null result keeps the previous id list and view; an empty one clears the list.
    if (collection == null
        || collection.getDataCollection() == null) {
      return;
    }
    downloadedFontIds.clear();
    for (LocalFont localFont : collection.getDataCollection()) {
      if (localFont != null) {
        downloadedFontIds.add(localFont.getFontId());
      }
    }
    view.showDownloadedFonts(downloadedFontIds);
  }

  @Subscriber(tag = "FontCategoryDetailPresenter_GET_ISUSING_FONT", mode = ThreadMode.MAIN, singlePost = true)
  public void onGetUsingFontId(Integer fontId) {
    // A negative id is ignored, and an unchanged id skips a redundant view update.
    if (fontId < 0) {
      return;
    }
    if (usingFontId == fontId) {
      return;
    }
    usingFontId = fontId;
    view.showUsingFont(fontId);
  }

  @Subscriber(tag = "FontCategoryDetailPresenter_GET_WEBFONT_COLLECTION", mode = ThreadMode.MAIN, singlePost = true)
  public void onGetWebFontCollection(WebFontCollection collection) {
    ThemeLog.info(TAG, "onGetWebFontCollection success");
    boolean isValid = (collection != null
        && collection.getDataCollection() != null
        && collection.getDataCollection().size() >= 1);
    // When the list is invalid, the empty state is shown only if no fonts are displayed yet;
    // existing fonts stay on screen.
    if (!isValid) {
      ThemeLog.debug(TAG, "onGetWebCardCollection   GET_WEBCARD_COLLECTION_CACHE");
      if (fonts.size() < 1) {
        view.onEmptyState();
      }
      return;
    }
    boolean isChanged = false;
    List<FontModel> tempFonts = (ArrayList) collection.getDataCollection();
    LinkedHashMap<Integer, FontModel> tempDirect = new LinkedHashMap<>();
    tempDirect.putAll(fontMap);
    for (FontModel tempFont : tempFonts) {
      // Fonts with no font info or no version are skipped.
      if (tempFont == null
          || tempFont.getFontInfo() == null || tempFont.getFontInfo().getVersion() == null) {
        continue;
      }
      int id = tempFont.getFontInfo().getFontId();
      // Only an id that was not already in fontMap counts as a change. Example: a refresh
      // returning the same 12 ids replaces their models but does not call showFonts.
      if (tempDirect.get(id) == null) {
        isChanged = true;
      }
      fontMap.put(id, tempFont);
    }
    view.showLoadMore();
    if (isChanged) {
      fonts.clear();
      for (Integer key : fontMap.keySet()) {
        fonts.add(fontMap.get(key));
      }
      view.showFonts(fonts);
    }
    currentPage++;
    // Compares the shown count with the server's total. Example: total 30 with 12 shown preloads
    // page 2; total 10 with 10 shown sets NO_MORE_DATA.
    if (fonts.size() < collection.getTotal()) {
      loadState = LoadState.LOADING;
      WebFontCollection.getFontCategoryDetail(
          "FontCategoryDetailPresenter_PRELOAD_MORE_WEBFONT_COLLECTION" + this.toString(),
          currentPage, 12, categoryId, 0,
          TAG + this.toString(), categoryName, category);
    } else {
      loadState = LoadState.NO_MORE_DATA;
      view.onNoMoreData();
    }
  }

  @Subscriber(tag = "FontCategoryDetailPresenter_GET_WEBFONT_COLLECTION", mode = ThreadMode.MAIN, singlePost = true)
  public void onGetWebFontCollectionError(ResultCode result) {
    ThemeLog.error(TAG, "onGetWebFontCollectionError code: " + result.getValue());
    // FAILED makes the next loadMoreFonts retry through its FAILED branch.
    loadState = LoadState.FAILED;
    if (fonts.size() < 1) {
      view.showEmpty();
    }
  }

  @Subscriber(tag = "FontCategoryDetailPresenter_PRELOAD_MORE_WEBFONT_COLLECTION", mode = ThreadMode.MAIN, singlePost = true)
  public void onPreLoadFontCollection(WebFontCollection collection) {
    ThemeLog.debug(TAG, "onPreLoadFontCollection  Success");
    boolean isValid = (collection.getDataCollection() != null
        && collection.getDataCollection().size() > 0);
    // An empty preload marks the end of the data. A waiting user is told through state 1 at once;
    // otherwise loadMoreFonts reports it later.
    if (!isValid) {
      ThemeLog.debug(TAG, "onPreLoadFontCollection  Success   NO_MORE_DATA");
      loadState = LoadState.NO_MORE_DATA;
      if (loadingMore) {
        notifyViewState(1);
        loadingMore = false;
      }
      return;
    }

    // The page is kept in preloadedFontMap. It is appended now only if the user is waiting,
    // otherwise on the next loadMoreFonts.
    loadState = LoadState.SUCCESS;
    List<FontModel> tempFonts = (ArrayList) collection.getDataCollection();
    for (FontModel tempFont : tempFonts) {
      if (tempFont == null
          || tempFont.getFontInfo() == null || tempFont.getFontInfo().getVersion() == null) {
        continue;
      }
      int id = tempFont.getFontInfo().getFontId();
      preloadedFontMap.put(id, tempFont);
    }
    if (loadingMore) {
      appendPreloadedFonts();
    }
  }

  @Subscriber(tag = "FontCategoryDetailPresenter_PRELOAD_MORE_WEBFONT_COLLECTION", mode = ThreadMode.MAIN, singlePost = true)
  public void onPreLoadFontCollectionError(ResultCode result) {
    ThemeLog.error(TAG, "onPreLoadFontCollectionError " + result.getValue());
    // If the user is waiting they see the failure now; otherwise the next loadMoreFonts retries
    // through the FAILED branch.
    loadState = LoadState.FAILED;
    if (loadingMore) {
      ThemeLog.error(TAG, "onPreLoadFontCollectionError onLoadMoreError");
      notifyViewState(2);
      loadingMore = false;
    }
  }

  private enum LoadState {
    DEFAULT, LOADING, SUCCESS, FAILED, NO_MORE_DATA
  }

  private class WebFontObserver extends ContentObserver {

    public WebFontObserver(Handler handler) {
      super(handler);
    }

    @Override
    public boolean deliverSelfNotifications() {
      // Returning true also delivers changes flagged as self changes.
      return true;
    }

    @Override
    public void onChange(boolean selfChange) {
      // Any change re-runs the same downloaded-font query that loadFonts issues.
      LocalFontCollection.queryFontList(
          "FontCategoryDetailPresenter_GET_DOWNLOADED_FONTS" + FontCategoryDetailPresenter.this
              .toString());
    }
  }
}
