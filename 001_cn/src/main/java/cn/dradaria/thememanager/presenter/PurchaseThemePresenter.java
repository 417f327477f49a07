/*
 * Shows the user's purchased themes in a paged grid and lets them cancel purchases. Each request
 * method starts an asynchronous model call that answers through the event bus, and the matching
 * @Subscriber methods run on the main thread to push results to the PurchasedThemeGridView.
 * register() has to come before the requests so those answers are received. unregister() removes
 * the subscription and cancels pending server calls keyed by TAG plus this instance's toString().
 * currentPage and localThemeIds are shared between the request methods and the callbacks, and a
 * content observer on the theme provider reloads the downloaded-theme IDs whenever that data
 * changes.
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
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.LocalThemeCollection;
import cn.dradaria.thememanager.model.data.PurchaseHistoryData;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.model.data.WebThemeModel;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.viewinterface.PurchasedThemeGridView;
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
 * 已购主题Presenter
 */
public class PurchaseThemePresenter implements Presenter {

	private static final String TAG = "PurchaseThemePresenter";

	private PurchasedThemeGridView view;
	private Activity activity;
	private Context appContext;
	/**
	 * Next page to ask the server for. A fresh load resets it to 1, and each non-empty page that
	 * arrives advances it by one, so requestPurchaseMore asks for the page after the last one
	 * shown.
	 */
	private int currentPage = 1;
	private String resourceSource;

	private int usingThemeId = -1; // 当前正在使用的主题id
	/**
	 * IDs of locally found themes. The list is rebuilt on each valid local-theme result and handed
	 * to the view to mark downloaded items.
	 */
	private ArrayList<Integer> localThemeIds = new ArrayList<Integer>();

	/**
	 * Reloads local themes whenever theme-info provider data changes. It holds the presenter only
	 * weakly, so the registered observer does not keep the presenter reachable, and it does
	 * nothing once the presenter has been collected.
	 */
	private static class DownloadedThemeObserver extends ContentObserver {
		private WeakReference<PurchaseThemePresenter> presenterRef;

		public DownloadedThemeObserver(Handler handler, PurchaseThemePresenter presenter) {
			super(handler);
			presenterRef = new WeakReference<PurchaseThemePresenter>(presenter);
		}

		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			ThemeLog.debug(TAG, "DownloadedThemeObserver onChange");
			if (presenterRef != null && presenterRef.get() != null) {
				presenterRef.get().loadLocalThemes();
			}
		}
	}

	private DownloadedThemeObserver downloadedObserver;

	public PurchaseThemePresenter(PurchasedThemeGridView view, Activity activity) {
		// The handler ties onChange to the main looper, so local-theme reloads are started from
		// the main thread.
		downloadedObserver = new DownloadedThemeObserver(new Handler(Looper.getMainLooper()), this);
		this.view = view;
		this.activity = activity;
		this.appContext = activity.getApplicationContext();
	}

	@Override
	public void register() {
		EventBus.getDefault().register(this);
	}

	// 打开单个主题信息
	public void openThemeAt(int position) {
		// The position indexes the view's current list. The detail screen opens as an online theme
		// with this page's resourceSource, and the click is reported afterwards.
		ThemeBean themeFlag = view.getTheme(position).getThemeVersion();
		CommonUtil.startThemeDetailWithSource(activity, themeFlag, themeFlag.getPayType(), 0,
				ThemeDataTypes.ThemeSource.ONLINE, resourceSource);
		BigDataReporter.reportResClick(themeFlag.putResSetInfoAndResInfo2Map());
	}

	// 登录账户
	public void loginAccount(Activity activity) {
		AccountManager.getInstance().login(activity, "0", "12");
	}

	/**
	 * Watches the theme-info URI and its descendants (notifyForDescendants true). Pair it with
	 * unregisterObserver on the same context.
	 */
	public void registerObserver(Context context) {
		context.getContentResolver().registerContentObserver(Uri.parse(ThemeProvider.themeInfosUri), true,
				downloadedObserver);
	}

	// 删除用户已购
	public void deletePurchaseHistory(Set<Object> set) {
		// Network is checked first, so an offline user sees the no-network state even when the
		// selection is empty.
		if (!NetworkUtils.isNetworkConnected(appContext)) {
			view.showNoNetwork();
			return;
		}
		// A null or empty selection only logs an error. A logged-out user is sent to login
		// instead, and the selection is not kept for a retry.
		if (set != null && !set.isEmpty()) {
			// 判断用户是否已登陆
			if (!AccountManager.getInstance().isUserFlagSet()) {
				ThemeLog.debug(TAG, "deletePurchaseHistory  toAccountLoginActivity");
				loginAccount(activity);
			} else {
				List<Integer> themeIds = new ArrayList<Integer>();
				// Only WebThemeModel entries contribute IDs and other objects are skipped. A set
				// holding none of them still sends a request with an empty ID list.
				for (Object object : set) {
					if (object instanceof WebThemeModel) {
						themeIds.add(((WebThemeModel) object).getThemeVersion().getID());
					}
				}
				
				// The processing state stays up until onDeletePurchaseSuccess or
				// onDeletePurchaseError hides it.
				view.showProcessing(); // 显示加载页
				PurchaseHistoryData.cancelPurchaseHistory("PurchaseThemePresenterCancel_Purchase_Theme_List"
						+ toString(), AccountManager.getInstance().getUserName(),
						ThemeDataTypes.ResourceType.THEME, themeIds, TAG + toString());
			}
		} else {
			ThemeLog.error(TAG, "deletePurchaseHistory  set is empty");
		}
	}

	@Override
	public void unregister() {
		EventBus.getDefault().unregister(this);
		// Uses the same TAG + toString() key that is the last argument of each purchase-history
		// request, so this instance's pending calls are cancelled.
		ServerRequest.getInstance().cancelRequest(TAG + toString());
	}

	public void unregisterObserver(Context context){
		context.getContentResolver().unregisterContentObserver(downloadedObserver);
	}
	
	// 加载已购页面列表
	public void requestPurchaseThemeList() {
		ThemeLog.debug(TAG, "requestPurchaseThemeList");
		view.showLoading();
		// Restarting at page 1 matches onGetPurchaseThemes, which replaces the list rather than
		// appending to it. Downloaded IDs are reloaded at the same time so the marks fit the new
		// list.
		currentPage = 1;
		PurchaseHistoryData.getPurchaseHistory("PurchaseThemePresenterGet_Purchase_Theme_List"
				+ toString(), AccountManager.getInstance().getUserName(),
				ThemeDataTypes.ResourceType.THEME, currentPage,
				24, TAG + toString());
		loadLocalThemes();
	}

	public void loadLocalThemes() {
		LocalThemeCollection.loadThemeList("PurchaseThemePresenterGet_Local_Themes" + toString());
	}

	public void loadUsingTheme() {
		LocalTheme.getWebUsingTheme("PurchaseThemePresenterGet_Is_Using_Theme" + toString());
	}

	/**
	 * Leaves currentPage unchanged, because the previous successful page already advanced it.
	 */
	public void requestPurchaseMore() {
		ThemeLog.debug(TAG, "requestPurchaseMore mCurrentPage = " + currentPage);
		PurchaseHistoryData.getPurchaseHistory("PurchaseThemePresenterGet_Purchase_Theme_List_More"
				+ toString(), AccountManager.getInstance().getUserName(),
				ThemeDataTypes.ResourceType.THEME, currentPage,
				24, TAG + toString());
	}

	/**
	 * 服务器请求已购主题返回数据
	 **/
	@Subscriber(mode = ThreadMode.MAIN, tag = "PurchaseThemePresenterGet_Purchase_Theme_List", singlePost = true)
	public void onGetPurchaseThemes(PurchaseHistoryData newData) {
		// Raw cast, so the purchase list's elements are taken as WebThemeModel. A null list
		// becomes an empty one.
		List<WebThemeModel> data = (List) newData.getPurchaseList();

		List<WebThemeModel> listData = new ArrayList<WebThemeModel>();

		if (data != null) {
			for (WebThemeModel model : data) {
				listData.add(model);
			}
		}
		ThemeLog.debug(TAG, "onGetPurchaseThemes  newData.size(): " + listData.size());
		view.setThemeList(true, listData);
		// The paging decision uses the view's item count after the list is replaced, not the raw
		// response size. For example, 24 items count as a full page, so more may exist and
		// currentPage becomes 2, while 10 items mark the last page.
		int count = view.getItemCount();
		if (count != 0) {
			view.hideLoading();
			if(count < 24){
				view.setHasMore(false);
			}else{
				view.setHasMore(true);
			}
			currentPage++;
		} else {
			/** 用户无已购数据 **/
			view.showNoData();
			view.setHasMore(false);
		}
	}

	/**
	 * 服务器请求更多已购主题返回数据
	 **/
	@Subscriber(mode = ThreadMode.MAIN, tag = "PurchaseThemePresenterGet_Purchase_Theme_List_More", singlePost = true)
	public void onGetMorePurchaseThemes(PurchaseHistoryData newData) {
		List<WebThemeModel> data = (List) newData.getPurchaseList();

		List<WebThemeModel> listData = new ArrayList<WebThemeModel>();

		// A null or empty page only ends the loading-more state and turns paging off. currentPage
		// is not advanced.
		if (data != null && data.size() > 0) {
			for (WebThemeModel model : data) {
				listData.add(model);
			}
			view.setThemeList(false, listData);
			view.finishLoadMore();
			// Here the raw response size decides, so a short page such as 7 of 24 is taken as the
			// last one.
			if(data.size() < 24){
				view.setHasMore(false);
			}else{
				view.setHasMore(true);
			}
			currentPage++;
		} else {
			view.finishLoadMore();
			view.setHasMore(false);
		}
	}

	/* 请求获取已购主题数据错误 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "PurchaseThemePresenterGet_Purchase_Theme_List", singlePost = true)
	public void onGetFavsError(ResultCode code) {
		// Shares its tag with onGetPurchaseThemes but takes a ResultCode, so the event type
		// decides which of the two receives a post.
		view.showEmpty();
	}

	/* 请求获取更多 已购主题数据错误 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "PurchaseThemePresenterGet_Purchase_Theme_List_More", singlePost = true)
	public void onGetMoreFavsError(ResultCode code) {
		view.showLoadMoreError();
	}

	/*
	 * 用户删除已购主题结果返回
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "PurchaseThemePresenterCancel_Purchase_Theme_List", singlePost = true)
	public void onDeletePurchaseSuccess(Boolean data) {
		ThemeLog.info(TAG, "onDeletePurchaseSuccess");
		view.hideProcessing(); // 隐藏加载页
		ToastUtils.showToast(R.string.cancel_purchase_success);
		// The deleted IDs are not removed from the list here. Updating the list is left to the
		// view's refreshList.
		view.refreshList(); // 刷新列表页
	}

	/*
	 * 用户删除已购主题结果返回失败
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "PurchaseThemePresenterCancel_Purchase_Theme_List", singlePost = true)
	public void onDeletePurchaseError(ResultCode error) {
		ThemeLog.error(TAG, "onDeletePurchaseError code: " + error.toString());
		view.hideProcessing(); // 隐藏加载页

		/** 提示用户删除失败 **/
		ToastUtils.showToast(R.string.cancel_purchase_fail);
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "PurchaseThemePresenterGet_Local_Themes", singlePost = true)
	public void onGetDownloadedThemes(LocalThemeCollection collection) {
		if (collection != null && collection.getDataCollection() != null) {
			// Cleared only when a valid collection arrives, so a null result keeps the previous
			// IDs.
			localThemeIds.clear();
			for (LocalTheme ltm : collection.getDataCollection()) {
				if (ltm != null) {
					localThemeIds.add(ltm.getThemeId());
				}
			}
			view.setDownloadedThemeIds(localThemeIds);
		}
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "PurchaseThemePresenterGet_Is_Using_Theme", singlePost = true)
	public void onGetUsingThemeId(Integer id) {
		// Negative IDs are ignored, and the ID already shown is skipped so the view changes only
		// on a real switch. usingThemeId starts at -1, so the first non-negative ID always passes.
		if (id >= 0) {
			if (usingThemeId == id) {
				return;
			}
			usingThemeId = id;
			view.setUsingThemeId(id);
		}
	}

}
