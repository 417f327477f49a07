/*
 * Shows the signed-in user's favourite fonts in a paged grid of 24 per page, marks which fonts are
 * downloaded and which one is in use, and removes selected favourites. Requests go out through
 * static model calls tagged with this instance. Results return through main-thread event-bus
 * subscribers that update the view and the page counter. loadFavFonts starts again at page 1, and
 * loadMoreFavFonts fetches whatever page pageIndex holds. The content observer on the font info
 * URI is added and removed apart from the event bus, through registerObserver and
 * unregisterObserver, and it re-queries downloaded fonts on any change.
 */
package cn.dradaria.thememanager.presenter;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.FavoriteCollection;
import cn.dradaria.thememanager.model.data.FavoriteModel;
import cn.dradaria.thememanager.model.data.FontInfo;
import cn.dradaria.thememanager.model.data.FontModel;
import cn.dradaria.thememanager.model.data.LocalFont;
import cn.dradaria.thememanager.model.data.LocalFontCollection;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.viewinterface.FavoriteFontGridView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.NetworkUtils;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class FavFontListPresenter implements Presenter {
    private FavoriteFontGridView view;
    private Activity activity;
    private Context context;
    private ContentObserver observer;
    /**
     * Next page to request. loadFavFonts resets it to 1, and each page that returns data advances
     * it.
     */
    private int pageIndex = 1;
    /**
     * Id of the font in use as last pushed to the view; it stays -1 until one arrives.
     */
    private int currentFontId = -1;
    private ArrayList<Integer> favFontIds = new ArrayList<>();

    public FavFontListPresenter(FavoriteFontGridView view, Activity activity) {
        observer = new FavFontObserver(new Handler(Looper.getMainLooper()), this);
        this.view = view;
        this.activity = activity;
        // The application context serves network checks and starting the detail screen, while the
        // activity is kept for the login flow.
        this.context = activity.getApplicationContext();
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    /**
     * Opens the detail screen of the font at this position as an online resource, then reports the
     * click with its resource info.
     */
    public void applyFont(int position) {
        FontInfo fontInfo = view.getFont(position).getFontInfo();
        CommonUtil.startDetailByType(context, fontInfo, ThemeDataTypes.ThemeSource.ONLINE);
        BigDataReporter.reportResClick(fontInfo.putResSetInfoAndResInfo2Map());
    }

    public void login(Activity activity) {
        AccountManager.getInstance().login(activity, "0", "4");
    }

    /**
     * Registered apart from register, and unregister does not remove it, so this must be paired
     * with unregisterObserver.
     */
    public void registerObserver(Context context) {
        context.getContentResolver().registerContentObserver(Uri.parse(ThemeProvider.fontInfosUri), true, observer);
    }

    /**
     * Checks run in this order: no network shows a notice, a null or empty set is only logged, and
     * a user without the flag set is sent to login instead of unfavouriting. Only FontModel
     * entries contribute ids. The progress indicator stays up until one of the two cancel
     * subscribers hides it.
     */
    public void cancelFavorites(Set<Object> selectedSet) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            view.showNoNetwork();
            return;
        }
        if (selectedSet == null || selectedSet.isEmpty()) {
            ThemeLog.infoAlways("FavFontListPresenter", "unCollect " + "set is empty");
            return;
        }
        if (!AccountManager.getInstance().isUserFlagSet()) {
            ThemeLog.debug("FavFontListPresenter", "unCollect  toAccountLoginActivity");
            login(activity);
        } else {
            List<Integer> ids = new ArrayList<Integer>();
            for (Object object : selectedSet) {
                if (object instanceof FontModel) {
                    FontModel model = (FontModel) object;
                    ids.add(model.getFontInfo().getFontId());
                }
            }
            view.showProgress();
            FavoriteCollection.unCollectRes("FavFontListPresenterCancel_FavFont_List" + toString(), AccountManager.getInstance().getUserName(),
                    ids, ThemeDataTypes.ResourceType.FONT, "FavFontListPresenter" + toString());
        }
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        // Cancels pending requests sent with this cancel tag. The content observer stays
        // registered until unregisterObserver is called.
        ServerRequest.getInstance().cancelRequest("FavFontListPresenter" + toString());
    }

    public void unregisterObserver(Context context) {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    public void loadFavFonts() {
        view.showLoading();
        pageIndex = 1;
        FavoriteCollection.getFavoriteLists("FavFontListPresenterGet_FavFont_List" + toString(), AccountManager.getInstance().getUserName(),
                ThemeDataTypes.ResourceType.FONT, pageIndex, 24, "FavFontListPresenter" + toString());
        // Downloaded font ids are requested alongside the first page.
        LocalFontCollection.queryFontList("FavFontListPresenterGet_Downloaded_Fonts" + toString());
    }

    public void loadUsingFont() {
        LocalFont.getWebUsingFont("FavFontListPresenterGet_IsUsing_Font" + toString());
    }

    public void loadMoreFavFonts() {
        // Uses pageIndex as advanced by the last page that returned data.
        FavoriteCollection.getFavoriteLists("FavFontListPresenterGet_FavFont_List_More" + toString(), AccountManager.getInstance().getUserName(),
                ThemeDataTypes.ResourceType.FONT, pageIndex, 24, "FavFontListPresenter" + toString());
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "FavFontListPresenterGet_Downloaded_Fonts", singlePost = true)
    public void onGetDownloadedOnlineFonts(LocalFontCollection collection) {
        // A null result leaves the previous ids in place; an empty one clears them. The list holds
        // downloaded font ids.
        if (collection == null || collection.getDataCollection() == null) {
            return;
        }
        favFontIds.clear();
        for (LocalFont localFont : collection.getDataCollection()) {
            if (localFont != null) {
                favFontIds.add(localFont.getFontId());
            }
        }
        view.setDownloadedFontIds(favFontIds);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "FavFontListPresenterGet_FavFont_List", singlePost = true)
    public void onGetFavs(FavoriteCollection collection) {
        List<FavoriteModel> data = collection.getDataCollection();
        List<FontModel> newData = new ArrayList<>();
        if (data != null) {
            for (FavoriteModel model : data) {
                // Each favourite's payload is cast to FontModel.
                FontModel f = (FontModel) model.getData();
                newData.add(f);
            }
        }
        ThemeLog.debug("FavFontListPresenter", "onGetFavs   newData.size(): " + newData.size());
        // The true argument marks this as the first page. The paging decision then reads the
        // view's own item count, not the size of this page: for example, 24 items keep load-more
        // on and 10 turn it off.
        view.setFonts(true, newData);
        int totalCount = view.getItemCount();
        // An empty grid shows the no-data state and leaves pageIndex at 1.
        if (totalCount == 0) {
            view.showNoData();
            view.setLoadMoreEnabled(false);
        } else {
            view.hideLoading();
            if (totalCount < 24) {
                view.setLoadMoreEnabled(false);
            } else {
                view.setLoadMoreEnabled(true);
            }
            pageIndex++;
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "FavFontListPresenterGet_FavFont_List", singlePost = true)
    public void onGetFavsError(ResultCode resultCode) {
        view.showEmpty();
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "FavFontListPresenterGet_FavFont_List_More", singlePost = true)
    public void onGetMoreFavs(FavoriteCollection collection) {
        List<FavoriteModel> data = collection.getDataCollection();
        List<FontModel> newData = new ArrayList<>();
        // A null or empty page ends paging without advancing pageIndex.
        if (data == null || data.size() <= 0) {
            view.finishLoadMore();
            view.setLoadMoreEnabled(false);
            return;
        } else {
            for (FavoriteModel model : data) {
                FontModel f = (FontModel) model.getData();
                newData.add(f);
            }
        }
        view.setFonts(false, newData);
        view.finishLoadMore();
        // A full page of 24 keeps load-more on, since another page may exist. For example, after
        // pages 1 and 2 come back full, pageIndex is 3, and a page of 7 then turns load-more off.
        if (data.size() < 24) {
            view.setLoadMoreEnabled(false);
        } else {
            view.setLoadMoreEnabled(true);
        }
        pageIndex++;
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "FavFontListPresenterGet_FavFont_List_More", singlePost = true)
    public void onGetMoreFavsError(ResultCode resultCode) {
        // pageIndex is not advanced, so a retry asks for the same page.
        view.loadMoreFailed();
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "FavFontListPresenterGet_IsUsing_Font", singlePost = true)
    public void onGetUsingFontId(Integer id) {
        // Negative ids are ignored, and an id equal to the one already shown skips the view
        // update.
        if (id >= 0) {
            if (currentFontId == id) {
                return;
            }
            currentFontId = id;
            view.setUsingFontId(currentFontId);
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "FavFontListPresenterCancel_FavFont_List", singlePost = true)
    public void onUncollectError(ResultCode resultCode) {
        ThemeLog.infoAlways("FavFontListPresenter", "onUncollectError" + " code: " + resultCode.toString());
        view.hideProgress();
        ToastUtils.showToast(R.string.cancel_favorite_fail);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "FavFontListPresenterCancel_FavFont_List", singlePost = true)
    public void onUncollectSuccess(Boolean result) {
        ThemeLog.debug("FavFontListPresenter", "onUncollectSuccess");
        view.hideProgress();
        ToastUtils.showToast(R.string.cancel_favorite_success);
        // Asks the view to refresh once the removal has succeeded.
        view.refresh();
    }

    /**
     * Holds the presenter weakly, so the content-resolver registration does not keep it alive.
     * Notifications that arrive after the presenter is collected do nothing.
     */
    private static class FavFontObserver extends ContentObserver {
        private WeakReference<FavFontListPresenter> presenterRef;

        public FavFontObserver(Handler handler, FavFontListPresenter presenter) {
            super(handler);
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            if (this.presenterRef == null || this.presenterRef.get() == null) {
                return;
            }
            // Any change under the font info URI reloads only the downloaded font ids.
            LocalFontCollection.queryFontList("FavFontListPresenterGet_Downloaded_Fonts" + presenterRef.get().toString());
        }
    }
}
