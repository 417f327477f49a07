/*
 * Backs the purchased-fonts screen: it pages the user's font purchase history from the server,
 * marks which purchased fonts are downloaded and which one is in use, and deletes selected
 * purchases. Each load or delete method starts an asynchronous request, and EventBus delivers the
 * result on the main thread to the subscriber methods below, which update the WallpaperGridView.
 * page counts pages of 24 items: loadPurchaseFonts resets it to 1, and each non-empty result
 * advances it for loadMorePurchaseFonts. A ContentObserver on the font-info provider URI
 * re-queries the downloaded fonts whenever that data changes. The caller has to pair
 * registerObserver with unregisterObserver and register with unregister.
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
import cn.dradaria.thememanager.model.data.FontInfo;
import cn.dradaria.thememanager.model.data.FontModel;
import cn.dradaria.thememanager.model.data.LocalFont;
import cn.dradaria.thememanager.model.data.LocalFontCollection;
import cn.dradaria.thememanager.model.data.PurchaseHistoryData;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.viewinterface.WallpaperGridView;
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

/**
 * 类描述：我的购买字体Presenter
 */
public class PurchaseFontPresenter implements Presenter {

    private WallpaperGridView view;

    private Activity activity;

    /**
     * The page the next load-more request asks for. It starts at 1, loadPurchaseFonts resets it to
     * 1, and it advances after each non-empty result.
     */
    private int page = 1;

    /**
     * The last in-use font id passed to the view, or -1 before any non-negative id has arrived. It
     * lets repeated reports of the same id be skipped.
     */
    private int usingFontId = -1;

    private Context context;

    /**
     * Reused for every downloaded-font result; it is cleared and refilled, not replaced.
     */
    private ArrayList<Integer> fontIds = new ArrayList<Integer>();

    private ContentChangeObserver observer;

    public PurchaseFontPresenter(WallpaperGridView view, Activity activity) {

        // The Handler is built on the main looper, so onChange, and through it the downloaded-font
        // query, starts on the main thread.
        observer = new ContentChangeObserver(new Handler(Looper.getMainLooper()), this);
        this.view = view;
        this.activity = activity;
        // The application context serves the network checks and the detail launch, while the
        // Activity itself is kept for the login screen.
        this.context = activity.getApplicationContext();
    }

    /**
     * 注册事件中心
     */
    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    /**
     * 反注册事件中心
     */
    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        // Cancels pending server requests by the same tag that getPurchaseHistory and
        // cancelPurchaseHistory receive as their last argument.
        ServerRequest.getInstance().cancelRequest("PurchaseFontPresenter" + toString());
    }

    /**
     * 加载详情页面
     *
     * @param position 字体在购买列表的位置
     */
    public void applyFont(int position) {

        // position indexes the view's current list. The detail screen opens with the ONLINE
        // source, and the click is reported with the font's info map.
        FontModel fontModel = view.getFont(position);
        FontInfo fontInfo = fontModel.getFontInfo();
        CommonUtil.startFontDetailWithSource(context, fontInfo, ThemeDataTypes.ThemeSource.ONLINE);
        BigDataReporter.reportResClick(fontInfo.putResSetInfoAndResInfo2Map());

    }

    /**
     * 登录或跳到登录界面
     */
    public void toAccountLogin(Activity activity) {
        AccountManager.getInstance().login(activity, "0", "4");
    }

    /**
     * 注册ContentProvider监听器
     *
     * @param context :Activity
     */
    public void registerObserver(Context context) {
        // notifyForDescendants is true, so changes under child URIs of the font-info URI also
        // trigger onChange.
        context.getContentResolver().registerContentObserver(Uri.parse(ThemeProvider.fontInfosUri), true, observer);
    }

    /**
     * 删除购买记录
     *
     * @param set :字体id的集合
     */
    public void deletePurchaseHistory(Set<Object> set) {

        // The network check comes before the set check, so being offline shows the no-network view
        // even for an empty selection.
        if (!NetworkUtils.isNetworkConnected(context)) {
            view.showNoNetwork();
            return;
        }
        if (set != null && !set.isEmpty()) {

            // A user who is not logged in is sent to login, and nothing is deleted.
            if (!AccountManager.getInstance().isUserFlagSet()) {
                ThemeLog.debug("PurchaseFontPresenter", "deletePurchaseHistory  toAccountLoginActivity");
                toAccountLogin(activity);
                return;
            }

            List<Integer> fontList = new ArrayList<Integer>();
            // Only FontModel elements add their font id; any other element in the set is skipped.
            for (Object m : set) {
                if (m instanceof FontModel) {
                    fontList.add(((FontModel) m).getFontInfo().getFontId());
                }
            }
            view.showDeleting();
            // The outcome arrives at onDeletePurchaseError or onDeletePurchaseSuccess, and either
            // one hides the deleting view.
            PurchaseHistoryData.cancelPurchaseHistory(
                    "PurchaseFontPresenterCancel_Purchase_Font_List" + PurchaseFontPresenter.this.toString(),
                    AccountManager.getInstance().getUserName(), ThemeDataTypes.ResourceType.FONT,
                    fontList, "PurchaseFontPresenter" + this.toString());
        } else {
            ThemeLog.infoAlways("PurchaseFontPresenter", "deletePurchaseHistory  set is empty");
        }

    }

    /**
     * 反注册ContentProvider监听器
     *
     * @param c
     */
    public void unregisterObserver(Context c) {
        c.getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * 加载购买数据
     */
    public void loadPurchaseFonts() {
        view.showLoading();
        // A full reload always requests page 1 with 24 items, discarding how far earlier load-more
        // calls had advanced.
        page = 1;
        PurchaseHistoryData.getPurchaseHistory(
                "PurchaseFontPresenterGet_Purchase_Font_List" + PurchaseFontPresenter.this.toString(),
                AccountManager.getInstance().getUserName(), ThemeDataTypes.ResourceType.FONT, page,
                24, "PurchaseFontPresenter" + this.toString());
    }

    /**
     * 加载字体本地的数据
     */
    public void loadDownloadedFonts() {
        LocalFontCollection.queryFontList("PurchaseFontPresenterGet_Downloaded_Fonts" + PurchaseFontPresenter.this.toString());
    }

    /**
     * 获取正在使用的字体id
     */
    public void loadUsingFont() {
        LocalFont.getWebUsingFont("PurchaseFontPresenterGet_Is_Using_Font" + PurchaseFontPresenter.this.toString());
    }

    /**
     * 加载更多购买数据
     */
    public void loadMorePurchaseFonts() {
        // Uses the current page. After a first load of 24 items this is page 2.
        PurchaseHistoryData.getPurchaseHistory(
                "PurchaseFontPresenterGet_Purchase_Font_List_More" + PurchaseFontPresenter.this.toString(),
                AccountManager.getInstance().getUserName(), ThemeDataTypes.ResourceType.FONT, page,
                24, "PurchaseFontPresenter" + this.toString());
    }

    /**
     * 购买数据删除失败回调（异步操作）
     *
     * @param errorCode
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "PurchaseFontPresenterCancel_Purchase_Font_List")
    public void onDeletePurchaseError(ResultCode errorCode) {
        ThemeLog.infoAlways("PurchaseFontPresenter", "onDeletePurchaseError code: " + errorCode.toString());
        view.hideDeleting();
        ToastUtils.showToast(R.string.cancel_purchase_fail);
    }

    /**
     * 购买数据删除成功回调（异步操作）
     *
     * @param event 是否删除成功
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "PurchaseFontPresenterCancel_Purchase_Font_List")
    public void onDeletePurchaseSuccess(Boolean event) {
        ThemeLog.debug("PurchaseFontPresenter", "onDeletePurchaseSuccess");
        view.hideDeleting();
        ToastUtils.showToast(R.string.cancel_purchase_success);
        // After a successful delete, the list is refreshed so the removed purchases disappear.
        view.refreshList();
    }

    /**
     * 加载数据回调（异步操作）
     *
     * @param localFontCollection
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "PurchaseFontPresenterGet_Downloaded_Fonts")
    public void onGetDownloadedFonts(LocalFontCollection localFontCollection) {

        if (localFontCollection != null && localFontCollection.getDataCollection() != null) {

            // A null collection leaves the previous ids and the view untouched. Otherwise the ids
            // are rebuilt and null entries are skipped.
            fontIds.clear();
            for (LocalFont f : localFontCollection.getDataCollection()) {
                if (f != null) {
                    fontIds.add(f.getFontId());
                }
            }
            view.showDownloadedFonts(fontIds);
        }
    }

    /**
     * 购买数据加载更多成功回调（异步操作）
     *
     * @param data 字体数据集
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "PurchaseFontPresenterGet_Purchase_Font_List_More")
    public void onGetMorePurchaseFonts(PurchaseHistoryData data) {
        List list = data.getPurchaseList();

        List<FontModel> fontModels = new ArrayList<FontModel>();
        // For example, 24 items append, keep hasMore true and advance page; 10 items append and
        // set hasMore false. An empty or null list sets hasMore false and leaves page unchanged.
        if (list != null && list.size() > 0) {
            for (FontModel font : (List<FontModel>) list) {
                fontModels.add(font);
            }
            view.updateFonts(false, fontModels);
            view.hideLoadMore();
            if (list.size() < 24) {
                view.setHasMore(false);
            } else {
                view.setHasMore(true);
            }
            page++;
        } else {
            view.hideLoadMore();
            view.setHasMore(false);
        }
    }

    /**
     * 购买数据加载更多失败回调（异步操作）
     *
     * @param errorCode
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "PurchaseFontPresenterGet_Purchase_Font_List_More")
    public void onGetMorePurchaseFontsError(ResultCode errorCode) {
        view.onLoadMoreFailed();
    }

    /**
     * 购买数据加载成功回调（异步操作）
     *
     * @param data 字体数据集
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "PurchaseFontPresenterGet_Purchase_Font_List")
    public void onGetPurchaseFonts(PurchaseHistoryData data) {
        List list = data.getPurchaseList();
        List<FontModel> purchaseFontlistModel = new ArrayList<FontModel>();
        if (list != null) {
            for (FontModel font : (List<FontModel>) list) {
                purchaseFontlistModel.add(font);
            }
        }
        ThemeLog.debug("PurchaseFontPresenter",
                "onGetPurchaseFonts  newData.size(): " + purchaseFontlistModel.size());
        // true replaces the view's list. The count is then read back from the view rather than
        // taken from the new list.
        view.updateFonts(true, purchaseFontlistModel);
        int count = view.getFontCount();
        // For example, zero fonts shows the no-data view without advancing page. A count of 30
        // sets hasMore true, and 12 sets it false; both advance page.
        if (count == 0) {
            view.showNoData();
            view.setHasMore(false);
        } else {
            view.hideLoading();
            if (count < 24) {
                view.setHasMore(false);
            } else {
                view.setHasMore(true);
            }
            page++;
        }
    }

    /**
     * 购买数据加载失败回调（异步操作）
     *
     * @param errorCode
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "PurchaseFontPresenterGet_Purchase_Font_List")
    public void onGetPurchaseFontsError(ResultCode errorCode) {
        // A failed first load shows the empty view; page is left as it was.
        view.showEmpty();
    }

    /**
     * 获取正在使用字体ID回调（异步操作）
     *
     * @param fontId 字体ID
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "PurchaseFontPresenterGet_Is_Using_Font")
    public void onGetUsingFontId(Integer fontId) {
        // Negative ids are ignored, and an id equal to the stored one is not passed to the view
        // again.
        if (fontId >= 0) {
            if (this.usingFontId == fontId) {
                return;
            }
            usingFontId = fontId;
            view.setUsingFontId(fontId);
        }
    }

    /**
     * Reloads the downloaded-font ids whenever the font-info provider data changes. It holds the
     * presenter weakly, so the registration with the content resolver does not keep the presenter
     * reachable.
     */
    private static class ContentChangeObserver extends ContentObserver {

        private WeakReference<PurchaseFontPresenter> presenterRef;

        public ContentChangeObserver(Handler handler, PurchaseFontPresenter presenter) {
            super(handler);
            presenterRef = new WeakReference<PurchaseFontPresenter>(presenter);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning true also delivers change notifications that this observer itself caused.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            if (presenterRef == null || presenterRef.get() == null) {
                return;
            }
            presenterRef.get().loadDownloadedFonts();
        }
    }
}
