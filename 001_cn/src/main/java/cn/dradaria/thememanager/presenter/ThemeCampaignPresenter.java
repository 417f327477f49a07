/*
 * Runs a campaign page that lists themes or fonts. It loads the campaign's resources, tracks each
 * one's download, purchase and apply state, and pushes a packed status integer to
 * ResourceManagerView. register must run first: it subscribes to the event bus, which delivers
 * every server reply, and it fills the SparseArray caches of local records and auth records, all
 * keyed by resource id. onTabChanged requests the resources, onRangeChanged builds each id's
 * status bean from local or download records, and onPageChanged turns a tap into buy, update,
 * download, pause, resume or apply. Download callbacks and event-bus replies come back through
 * updateResourceStatus, which merges download state with pay records.
 */
package cn.dradaria.thememanager.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.dradaria.componentsdk.callback.Callback;
import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.download.DownloadCallback;
import cn.dradaria.thememanager.download.DownloadComponent;
import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.download.model.DownloadDbManager;
import cn.dradaria.thememanager.download.model.DownloadProgress;
import cn.dradaria.thememanager.download.model.DownloadStatusEvent;
import cn.dradaria.thememanager.delete.DeleteManager;
import cn.dradaria.thememanager.model.business.CampaignReportBusiness;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.ReportManager;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.business.localfile.LocalFileManager;
import cn.dradaria.thememanager.model.business.payment.AuthDbManager;
import cn.dradaria.thememanager.model.business.payment.PaymentManager;
import cn.dradaria.thememanager.model.business.payment.TrialManager;
import cn.dradaria.thememanager.model.data.AuthDbInfo;
import cn.dradaria.thememanager.model.data.AuthInfoBean;
import cn.dradaria.thememanager.model.data.AuthInfoCollection;
import cn.dradaria.thememanager.model.data.CampaignReportModel;
import cn.dradaria.thememanager.model.data.CampaignResourceModel;
import cn.dradaria.thememanager.model.data.CouponCollection;
import cn.dradaria.thememanager.model.data.FileValidBean;
import cn.dradaria.thememanager.model.data.FontDetailIntentData;
import cn.dradaria.thememanager.model.data.FontDetailStatus;
import cn.dradaria.thememanager.model.data.FontInfo;
import cn.dradaria.thememanager.model.data.FontModel;
import cn.dradaria.thememanager.model.data.LocalFont;
import cn.dradaria.thememanager.model.data.LocalFontCollection;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.LocalThemeCollection;
import cn.dradaria.thememanager.model.data.OrderData;
import cn.dradaria.thememanager.model.data.PayOrderModel;
import cn.dradaria.thememanager.model.data.ProductInfo;
import cn.dradaria.thememanager.model.data.ResDataPair;
import cn.dradaria.thememanager.model.data.ResFilterBean;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.ResSortableBean;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.DownloadStatus;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ThemeSource;
import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.model.data.ThemeDetailIntentData;
import cn.dradaria.thememanager.model.data.ThemeDetailStatusBean;
import cn.dradaria.thememanager.model.data.ThemeVersion;
import cn.dradaria.thememanager.model.data.UpdateInfo;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.model.data.WebThemeModel;
import cn.dradaria.thememanager.ui.viewinterface.ResourceManagerView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.thememanager.util.DownloadStatusNames;
import cn.dradaria.thememanager.util.FailureCodes;
import cn.dradaria.thememanager.util.FileHelper;
import cn.dradaria.thememanager.util.NetworkUtils;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.SystemUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ThemePreferences;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * The presenter for the campaign page. Every cache below is keyed by the same resource id, a theme
 * id or a font id. So one id links the loaded resource, its status bean, its auth record, its
 * local record and its download listener.
 */
public class ThemeCampaignPresenter implements DetailPresenter {
    private Activity activity;
    private ResourceManagerView view;
    /**
     * Attached to every ThemeBean or FontInfo loaded in onResponseCampaignResources, so exposure,
     * click and failure report maps carry this set information.
     */
    private ResSetInfoBean resSetInfo;
    /**
     * Attached next to resSetInfo on every loaded resource, and read back by
     * putResSetInfoAndResInfo2Map in the report helpers.
     */
    private ResWhereBean resWhereInfo;
    /**
     * Set through setEditable. When true, onResponseCampaignResources caches resources without
     * sending exposure reports.
     */
    private boolean skipResInfo = false;
    /**
     * Chooses which local table register loads, the type used for auth and update lookups, and
     * which status bean class a new id gets (FontDetailStatus for FONT, ThemeDetailStatusBean
     * otherwise).
     */
    private ResourceType resourceType;

    /**
     * Holds ThemeBean or FontInfo values and is filled only by onResponseCampaignResources. Before
     * that, lookups return null and helpers such as getPayType2, getResourceId and getResInfoMap
     * fall back to -1 or an empty map.
     */
    private SparseArray<Object> resources;
    /**
     * Per-id download and apply state, created by updateInitStatus or handleAuthResult. While an
     * id has no bean, download progress and status events for it are dropped.
     */
    private SparseArray<ResFilterBean> statusBeans;

    /**
     * One DownloadListenerAdapter per id, created by getDownloadListener. unregister walks this
     * map to detach the listeners.
     */
    private SparseArray<DownloadListenerAdapter> downloadListeners;
    /**
     * Persisted payment records per id. handleAuthResult can store an explicit null, and get
     * returns null for that just as for a missing key, which the pay checks treat as unpaid.
     */
    private SparseArray<AuthDbInfo> authInfos;
    private SparseArray<LocalTheme> localThemes;
    /**
     * Local font records by font id. applyFont, onCheckApplyAuth and onCheckFontFileValid read the
     * file path from here.
     */
    public SparseArray<LocalFont> localFonts;
    /**
     * "0" marks a login started by startBuy or by a session-invalid order reply. onLoginSuccess
     * then retries the purchase of pendingResId.
     */
    private String loginFrom;

    /**
     * The last id passed to startBuy. onLoginSuccess retries it only when it is positive, so the
     * initial 0 never triggers a purchase.
     */
    private int pendingResId;

    /**
     * Stores the collaborators and creates empty caches. Nothing is loaded and no event is
     * received until register is called.
     */
    public ThemeCampaignPresenter(final Activity activity, ResourceManagerView view,
                                  ResourceType resourceType, ResSetInfoBean setInfo, ResWhereBean whereInfo) {
        this.activity = activity;
        this.view = view;
        this.resourceType = resourceType;

        this.resources = new SparseArray<>();
        this.downloadListeners = new SparseArray<>();
        this.authInfos = new SparseArray<>();
        this.statusBeans = new SparseArray<>();
        this.localThemes = new SparseArray<>();
        this.localFonts = new SparseArray<>();
        this.resSetInfo = setInfo;
        this.resWhereInfo = whereInfo;
    }

    /**
     * Adds or replaces entries in localThemes from the web-theme table, keyed by theme id. Entries
     * are never removed, and on error the cache is left as it was. register calls it, and
     * onDownloadStatusChanged calls it again when a download reaches APPLY_INIT so a newly
     * imported theme can be found.
     */
    private void loadLocalThemes() {
        LocalDatabaseManager.getInstance().queryWebThemes(new ResultCallback() {
            @Override
            public void onError(ResultCode resultCode, String msg) {
            }

            @Override
            public void onSuccess(Object localData) {
                List<LocalTheme> localThemeList = ((LocalThemeCollection) localData).getDataCollection();
                if (localThemeList != null) {
                    for (LocalTheme localTheme : localThemeList) {
                        localThemes.put(localTheme.getThemeId(), localTheme);
                    }
                }
            }
        });
    }

    /**
     * The font counterpart of loadLocalThemes. It fills localFonts from the font table, ignores
     * errors and never removes entries.
     */
    private void loadLocalFonts() {
        LocalDatabaseManager.getInstance().queryAllFonts(new ResultCallback() {
            @Override
            public void onError(ResultCode resultCode, String s) {
            }

            @Override
            public void onSuccess(Object localData) {
                List<LocalFont> localFontList = ((LocalFontCollection) localData).getDataCollection();
                if (localFontList != null) {
                    for (LocalFont localFont : localFontList) {
                        localFonts.put(localFont.getFontId(), localFont);
                    }
                }
            }
        });
    }

    /**
     * Loads every payment record for this page's resource type into authInfos. A result that is
     * not an AuthDbManager, or an empty list, leaves the cache unchanged.
     */
    private void loadAuthInfos() {
        LocalDatabaseManager.getInstance().queryPaymentByResType(new ResultCallback() {
            @Override
            public void onError(ResultCode resultCode, String s) {
            }

            @Override
            public void onSuccess(Object localData) {
                if (localData instanceof AuthDbManager) {
                    AuthDbManager authDbManager = (AuthDbManager) localData;
                    List<AuthDbInfo> authInfoList = authDbManager.getAuthInfos();
                    if (authInfoList != null && authInfoList.size() > 0) {
                        for (AuthDbInfo authDbInfo : authInfoList) {
                            authInfos.put(authDbInfo.getResId(), authDbInfo);
                        }
                    }
                }
            }
        }, resourceType.getType());
    }

    /**
     * Re-reads the payment record of one id after an outside pay-success notice. It keeps the
     * first record, then refreshes the view with a null bean. Only the base bits and the pay gate
     * then apply, giving 4096 or 4097, or 0 while the record still shows payResult 0.
     */
    private void loadAuthByResId(final int resId) {
        LocalDatabaseManager.getInstance().queryPaymentInfo(resId, resourceType.getType(), new ResultCallback() {
            @Override
            public void onError(ResultCode resultCode, String s) {
            }

            @Override
            public void onSuccess(Object localData) {
                if (localData != null && localData instanceof AuthDbManager) {
                    AuthDbManager authDbManager = (AuthDbManager) localData;
                    List<AuthDbInfo> authInfoList = authDbManager.getAuthInfos();
                    if (authInfoList != null && !authInfoList.isEmpty()) {
                        AuthDbInfo authDbInfo = authInfoList.get(0);
                        authInfos.put(resId, authDbInfo);
                        updateResourceStatus(resId, null);
                    }
                }
            }
        });
    }

    /**
     * Attaches the listener to the shared DownloadComponent for one url. updateInitStatus and
     * onPageChanged call it with either the version url or the update url.
     */
    private void registerDownloadListener(DownloadListenerAdapter listener, String url) {
        DownloadComponent.getInstance(ThemeApplication.getApplication()).addListener(listener, url);
    }

    /**
     * Re-reads one theme's local record so localThemes holds the latest key and path data.
     * applyTheme and onCheckPayFileValid rely on that record. It is reached through
     * refreshResource when a status update reports APPLY_INIT. A query error shows the auth_failed
     * toast.
     */
    private void refreshLocalTheme(ThemeBean themeDetailInfo) {
        queryResourceInfo(themeDetailInfo.getID(), new ResultCallback() {
            @Override
            public void onError(ResultCode resultCode, String msg) {
                ToastUtils.showToast(R.string.auth_failed);
            }

            @Override
            public void onSuccess(Object localData) {
                List<LocalTheme> localThemeList = ((LocalThemeCollection) localData).getDataCollection();
                if (localThemeList != null && !localThemeList.isEmpty()) {
                    LocalTheme retLocalTheme = localThemeList.get(0);
                    localThemes.put(retLocalTheme.getThemeId(), retLocalTheme);
                }
            }
        });
    }

    /**
     * The font counterpart of refreshLocalTheme. It refreshes localFonts[fontId] from the first
     * matching record and shows auth_failed on a query error.
     */
    private void refreshFontAuth(FontInfo fontInfo) {
        queryResourceDetail(fontInfo.getFontId(), new ResultCallback() {
            @Override
            public void onError(ResultCode resultCode, String msg) {
                ToastUtils.showToast(R.string.auth_failed);
            }

            @Override
            public void onSuccess(Object localData) {
                List<LocalFont> localFontList = ((LocalFontCollection) localData).getDataCollection();
                if (localFontList != null && !localFontList.isEmpty()) {
                    LocalFont retLocalFont = localFontList.get(0);
                    localFonts.put(retLocalFont.getFontId(), retLocalFont);
                }
            }
        });
    }

    /**
     * Returns whether UpdateInfoCollection lists a pending update for the resource's id, checked
     * with the THEME or FONT type. updateResourceStatus uses the answer to set the low bit of the
     * base status. Null or other objects give false.
     */
    private boolean isInLocalDb(Object resource) {
        if (resource instanceof ThemeBean) {
            return UpdateInfoCollection.getInstance().hasUpdate(((ThemeBean) resource).getID(), ResourceType.THEME.getType());
        } else if (resource instanceof FontInfo) {
            return UpdateInfoCollection.getInstance().hasUpdate(((FontInfo) resource).getFontId(), ResourceType.FONT.getType());
        }
        return false;
    }

    /**
     * For pay-type 1 resources, progress is shown only once a paid record exists (payResult not
     * 0), matching the gate in updateResourceStatus. The percent is whole-number division: 512
     * received of 2048 total gives 51200 / 2048 = 25. A total of 0, or a null progress, is
     * skipped, which also avoids dividing by zero.
     */
    private void updateDownloadProgress(int resId, DownloadProgress progress) {
        Object res = resources.get(resId);
        int payType = getPayType2(res);
        if (payType == 1) { //pay auth, check is already pay
            AuthDbInfo authDbInfo = authInfos.get(resId);
            if (authDbInfo == null || authDbInfo.getPayResult() == 0) { //not pay, do not need update progress
                return;
            }
        }
        if (null != progress && progress.getTotal() != 0L) {
            int percent = (int) (progress.getReceived() * 100L / progress.getTotal());
            view.updateProgress(resId, percent);
        }
    }

    public void onDownloadProgressUpdate(DownloadProgress progress) {
        // getTaskStatus maps the event's url back to a resource id. Progress for an id that has no
        // status bean yet, or for a url this page does not know, is dropped.
        int resId = DownloadComponent.getInstance(ThemeApplication.getApplication()).getTaskStatus(progress.getUrl());
        ResFilterBean detailStatusBean = statusBeans.get(resId);
        if (detailStatusBean != null) {
            updateDownloadProgress(resId, progress);
        }
    }

    /**
     * Turns a raw download status into a DownloadStatus, stores it on the id's bean and repaints.
     * Events for ids without a bean are only logged.
     */
    public void onDownloadStatusChanged(DownloadStatusEvent event) {
        String url = event.getUrl();
        int status = event.getStatus();
        int resId = DownloadComponent.getInstance(ThemeApplication.getApplication()).getTaskStatus(url);
        ResFilterBean detailStatusBean = statusBeans.get(resId);
        ThemeLog.info("ThemeCampaignPresenter", " onEventBusDownloadStatus:" + resId + "  " + url + " status " + DownloadStatusNames.toStatusName(status));
        if (detailStatusBean != null) {
            detailStatusBean.setResWhereBean(toResourceStatus(status));

            // Reaching APPLY_INIT means the file was imported, so the local themes are reloaded to
            // let the apply path find the new record.
            if (detailStatusBean.getResWhereBean() == DownloadStatus.APPLY_INIT) {
                loadLocalThemes();
            }

            updateResourceStatus(resId, detailStatusBean);
        }
    }

    /**
     * Fills authDbInfo with the resource type, id, version item id and file MD5, then copies the
     * server fields through AuthDbManager.fillAuthInfo. The MD5 comes from the local record when
     * one is cached, and from the version's MD5 only when there is no local record. Without a
     * loaded resource, resType is left unset and resItemId is -1.
     */
    private void saveAuthInfo(AuthInfoBean authInfoBean, AuthDbInfo authDbInfo, int resId) {
        Object res = resources.get(resId);
        int resItemId = -1;
        String resMD5 = null;
        if (res instanceof ThemeBean) {
            authDbInfo.setResType(ResourceType.THEME.getType());
            LocalTheme localTheme = localThemes.get(resId);
            if (localTheme != null) {
                resMD5 = localTheme.getFileMD5();
            }

            ThemeBean info = (ThemeBean) res;
            if (info.getVersion() != null) {
                resItemId = info.getVersion().getID();

                if (localTheme == null) resMD5 = info.getVersion().getFileMD5();
            }
        } else if (res instanceof FontInfo) {
            authDbInfo.setResType(ResourceType.FONT.getType());
            LocalFont localFont = localFonts.get(resId);
            if (localFont != null) {
                resMD5 = localFont.getFileMD5();
            }
            FontInfo info = (FontInfo) res;
            if (info.getVersion() != null) {
                resItemId = info.getVersion().getId();

                if (localFont == null) resMD5 = info.getVersion().getFileMD5();
            }
        }
        ThemeLog.debug("ThemeCampaignPresenter", "resMD5: " + resMD5 + ", resId: " + resId + ", resItemId: " + resItemId);
        authDbInfo.setResId(resId);
        authDbInfo.setResItemId(resItemId);
        authDbInfo.setResMD5(resMD5);

        AuthDbManager.fillAuthInfo(authDbInfo, authInfoBean);
    }

    /**
     * Merges a payment record and saves it. It starts from the cached record, or a new one,
     * refills the shared fields through saveAuthInfo, then applies each override that is not -1.
     * For example, the pay-success call (-1, -1, 1, -1) changes only payResult to 1. The result is
     * cached in authInfos and inserted into the local database.
     */
    private void updateAuthDbInfo(int resId, AuthInfoBean authInfoBean, int resItemId, int trialState, int payResult, int expiredState) {
        AuthDbInfo authDbInfo = authInfos.get(resId);
        if (null == authDbInfo) {
            ThemeLog.infoAlways("ThemeCampaignPresenter", "resId: " + resId + " AuthDbInfo is null");
            authDbInfo = new AuthDbInfo();
        }
        saveAuthInfo(authInfoBean, authDbInfo, resId);
        if (resItemId != -1) authDbInfo.setResItemId(resItemId);
        if (trialState != -1) authDbInfo.setAuthResult(trialState);
        if (payResult != -1) authDbInfo.setPayResult(payResult);
        if (expiredState != -1) authDbInfo.setIsCouldTrial(expiredState);
        authInfos.put(resId, authDbInfo);
        LocalDatabaseManager.getInstance().insertAuthInfo(authDbInfo);
    }

    /**
     * Keeps one listener per resId, reused so repeated registrations and unregister use the same
     * instance.
     */
    private DownloadListenerAdapter getDownloadListener(int resId) {
        DownloadListenerAdapter downloadListener = downloadListeners.get(resId);
        if (downloadListener == null) {
            downloadListener = new DownloadListenerAdapter();
            downloadListeners.put(resId, downloadListener);
        }
        return downloadListener;
    }

    /**
     * Returns the resource's own report map, or a new empty map for null or unknown objects.
     * Callers that add keys, such as startBuy, copy the map first.
     */
    private Map<String, Object> getResInfoMap(Object object) {
        Map<String, Object> result = new HashMap<>();
        if (object instanceof ThemeBean) {
            return ((ThemeBean) object).putResSetInfoAndResInfo2Map();
        } else if (object instanceof FontInfo) {
            return ((FontInfo) object).putResSetInfoAndResInfo2Map();
        }
        return result;
    }

    /**
     * Sends a click to statistics and to ReportManager with from "9". The report type is 6 for
     * "TapThemeCampaignPay" and 1 for any other event. For an id that is not loaded, only res_id
     * and from are sent.
     */
    private void reportClick(final String eventName, final int resId) {
        Object res = resources.get(resId);
        HashMap<String, String> map = new HashMap<>();
        map.put("res_id", String.valueOf(resId));
        map.put("from", "9");
        if (res instanceof ThemeBean) {
            ThemeBean themeDetailInfo = (ThemeBean) res;
            map.put("variety_type", "1");
            map.put("res_name", themeDetailInfo.getThemeName());
            map.put("res_item_id", (themeDetailInfo.getVersion() == null ? "" : String.valueOf(themeDetailInfo.getVersion().getID())));
        } else if (res instanceof FontInfo) {
            FontInfo fontInfo = (FontInfo) res;
            map.put("variety_type", "1");
            map.put("res_name", fontInfo.getFontName());
            map.put("res_item_id", (fontInfo.getVersion() == null ? "" : String.valueOf(fontInfo.getVersion().getId())));
        }
        StatisticsHelper.onEventWithParams(activity, eventName, map);
        ReportManager.report("TapThemeCampaignPay".equals(eventName) ? 6 : 1, map, false, activity);
    }

    /**
     * A null order does nothing. Otherwise PaymentManager runs the payment and its callback code
     * is handled by handlePayResult for the same id.
     */
    private void startPayComponent(final int resId, OrderData order) {
        if (order == null) {
            return;
        }
        ThemeLog.debug("ThemeCampaignPresenter", "startPayComponent payMap = " + order.getParams());
        PaymentManager.doPay(activity, order.getParams(), new Callback<String>() {
            @Override
            public void callback(int code, String result) {
                ThemeLog.debug("ThemeCampaignPresenter", "doPay callBack code = " + code);
                handlePayResult(resId, code);
            }
        });
    }

    /**
     * Sorts the payment result. 0 is success: it reports the purchase, records payResult 1, marks
     * the bean cached, repaints, starts a download if needed, and reports to the campaign and
     * coupon services. 10001, 10003 and 10004 report the failure code and return, each with its
     * own toast or log. The listed codes fall through to the shared failure handling after the
     * switch. Any other code reports UNKNOWN and shows nothing.
     */
    private void handlePayResult(final int resId, int result) {
        Object res = resources.get(resId);
        switch (result) {
            case 0:
                BigDataReporter.reportResNoTryBuy(getResInfoMap(res));
                ToastUtils.showToast(R.string.pay_success);
                // update pay result info
                updateAuthDbInfo(resId, null, -1, -1, 1, -1);
                //update ui status
                ResFilterBean detailStatusBean = statusBeans.get(resId);
                if (detailStatusBean != null) {
                    detailStatusBean.setCached(true);
                    updateResourceStatus(resId, detailStatusBean);
                }
                // Runs after the record and the bean are updated, so startDownload can see the
                // cached flag and set alreadyPurchase on the resource.
                handleDownloadAfterPay(resId);
                CampaignReportBusiness.reportPay(resId, resourceType.getType());
                CouponCollection.reportAfterPurchase(resourceType.getType(), resId, null,
                        this.toString());
                return;
            case 10003:
                BigDataReporter.reportResBuyFailed(getResInfoMap(res), FailureCodes.BuyFailureCode.getType(result));
                ToastUtils.showToast(R.string.pay_process);
                return;
            case 10001:
                BigDataReporter.reportResBuyFailed(getResInfoMap(res), FailureCodes.BuyFailureCode.getType(result));
                ToastUtils.showToast(R.string.pay_cancel);
                return;
            case 10004:
                BigDataReporter.reportResBuyFailed(getResInfoMap(res), FailureCodes.BuyFailureCode.getType(result));
                ThemeLog.debug("ThemeCampaignPresenter", "handlePayResult service is upgrade, pay failed");
                return;
            case -1:
            case 10002:
            case 10005:
            case 10006:
            case 10007:
            case 10008:
                break;
            default:
                BigDataReporter.reportResBuyFailed(getResInfoMap(res), FailureCodes.BuyFailureCode.UNKNOWN);
                return;
        }
        // Reached only by -1, 10002 and 10005 to 10008. These share the pay_failed toast and a
        // warning log.
        BigDataReporter.reportResBuyFailed(getResInfoMap(res), FailureCodes.BuyFailureCode.getType(result));
        ToastUtils.showToast(R.string.pay_failed);
        ThemeLog.warnAlways("ThemeCampaignPresenter", "handlePayResult pay failed, error code is " + result);
    }

    /**
     * Turns the auth info sent with each loaded resource into a stored record. authResult 1 stores
     * payResult 1 and marks the bean cached. 2 stores authResult 2. Any other value stores
     * payResult 0. A null authInfo stores a null entry, which the pay checks read as unpaid.
     */
    private void handleAuthResult(int resId, String resourceName, AuthInfoBean authInfo) {
        if (authInfo != null) {
            if (1 == authInfo.getAuthResult()) { // pay auth
                updateAuthDbInfo(resId, authInfo, -1,
                        -1, 1, -1);
                ThemeLog.debug("ThemeCampaignPresenter", "theme id: " + resId + " name: " + resourceName + " authResult1: " + authInfo.getAuthResult());
                ResFilterBean detailStatusBean = statusBeans.get(resId);
                // The bean may not exist yet, because this runs while resources load and before
                // onRangeChanged. It is created here so the paid flag is kept, and
                // updateInitStatus reuses it.
                if (detailStatusBean == null) {
                    ThemeLog.debug("ThemeCampaignPresenter", "detailStatusBean = null");
                    if (resourceType == ResourceType.FONT) {
                        detailStatusBean = new FontDetailStatus();
                    } else {
                        detailStatusBean = new ThemeDetailStatusBean();
                    }
                }
                ThemeLog.debug("ThemeCampaignPresenter", "setIsAlreadyPay true");
                detailStatusBean.setCached(true);
                statusBeans.put(resId, detailStatusBean);
            } else if (2 == authInfo.getAuthResult()) { // trial auth
                updateAuthDbInfo(resId, authInfo, -1,
                        2, -1, -1);
                ThemeLog.debug("ThemeCampaignPresenter", "theme id: " + resId + " name: " + resourceName + " authResult2: " + authInfo.getAuthResult());
            } else { // local no auth
                updateAuthDbInfo(resId, authInfo, -1,
                        -1, 0, -1);
                ThemeLog.debug("ThemeCampaignPresenter", "theme id: " + resId + " name: " + resourceName + " authResult3: " + authInfo.getAuthResult() + " no pay no auth");
            }
            ThemeLog.debug("ThemeCampaignPresenter", "theme id: " + resId + " name: " + resourceName + " auth info: " + authInfo.toString());
        } else {
            ThemeLog.debug("ThemeCampaignPresenter", "theme id: " + resId + " name: " + resourceName + " auth info is null");
            authInfos.put(resId, null);
        }
    }

    /**
     * Starts the download only when a bean exists and is not enabled. updateInitStatus enables a
     * bean only for status 400, when a local copy exists, so an already imported resource is not
     * downloaded again.
     */
    private void handleDownloadAfterPay(int resId) {
        ResFilterBean detailStatusBean = statusBeans.get(resId);
        ThemeLog.debug("ThemeCampaignPresenter", "handleIfStartDownloadByPaySuccess resId: " + resId);
        if (detailStatusBean != null && !detailStatusBean.isEnabled()) {
            Object res = resources.get(resId);
            ThemeLog.debug("ThemeCampaignPresenter", "handleIfStartDownloadByPaySuccess: " + detailStatusBean.toString());
            startDownload(res);
        }
    }

    /**
     * Looks up the local web-theme record for one id. The callback receives a
     * LocalThemeCollection, whose first entry the callers use.
     */
    private void queryResourceInfo(final int resId, ResultCallback callback) {
        LocalDatabaseManager.getInstance().queryWebThemeById(resId, callback);
    }

    // true when downloads over mobile data need a confirmation first
    private boolean needConfirmMobileDownload() {
        // Confirmation is needed only when the "mobile_download_on_off" preference is false (its
        // default when unset) and the device is on a mobile network.
        ThemePreferences preferences = ThemePreferences.getInstance();
        return !preferences.getBoolean("mobile_download_on_off", false)
                && NetworkUtils.isMobileNetwork(ThemeApplication.getApplication());
    }

    /**
     * Resumes an existing download task for the resource, behind the mobile-data dialog when
     * needed. In that case the resume happens only from the dialog's click listener.
     */
    private void downloadWithConfirm(final Object resource) {
        if (needConfirmMobileDownload()) {
            view.showMobileNetworkDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DownloadComponent.getInstance(ThemeApplication.getApplication()).resumeDownloadBean(resource);
                }
            });
        } else {
            DownloadComponent.getInstance(ThemeApplication.getApplication()).resumeDownloadBean(resource);
        }
    }

    /**
     * Starts the update flow for the resource, behind the same mobile-data dialog as downloads.
     */
    private void updateWithConfirm(final Object resource) {
        if (needConfirmMobileDownload()) {
            view.showMobileNetworkDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateResource(resource);
                }
            });
        } else {
            updateResource(resource);
        }
    }

    // net request
    private void requestAuth(int resId, int resourceItemId, ResourceType resourceType, String tag) {
        // Asks PaymentManager for price and auth of one resource version. The reply is posted on
        // the event bus under the given tag, which applyFont builds from
        // "event_tag_check_apply_auth".
        ThemeLog.debug("ThemeCampaignPresenter", "authOnline " + tag);
        PaymentManager.getProductPrice(tag, "ThemeCampaignPresenter" + this.toString(), resId, resourceItemId, resourceType);
    }

    /**
     * Reports the buy click, then records pendingResId before anything else so a login round trip
     * can retry. When logged in, it sets the dialog state (2, 0) and requests the order, whose
     * reply arrives at onGetOrderInfo or onGetOrderInfoError. Otherwise it reports NOT_LOGIN, sets
     * loginFrom to "0" and starts the login, which ends in onLoginSuccess.
     */
    private void startBuy(int resId) {
        Object res = resources.get(resId);
        Map<String, Object> logInfo = new HashMap<>(getResInfoMap(res));
        logInfo.put("buyClickFrom ", "0");
        logInfo.put("buyClickTrial", "1");
        BigDataReporter.reportResBuyClick(logInfo);
        this.pendingResId = resId;
        boolean isLogin = AccountManager.getInstance().isUserFlagSet();
        if (isLogin) {
            view.updateApplyDialog(2, 0);
            PaymentManager.getPayInfo(AccountManager.getInstance().getUserName(),
                    "ThemeCampaignPresenter_GET_PAY_ORDER_INFO" + this.toString(), "ThemeCampaignPresenter" + this.toString(), resId, resourceType);
        } else {
            BigDataReporter.reportResBuyFailed(getResInfoMap(res), FailureCodes.BuyFailureCode.NOT_LOGIN);
            loginFrom = "0";
            AccountManager.getInstance().login(activity, "0", loginFrom);
        }
    }

    /**
     * Used after a failed file check. It unlocks the bean, shows auth_failed and repaints. Ids
     * without a bean are ignored.
     */
    private void resetAuthStatus(final int resId) {
        ResFilterBean detailStatusBean = statusBeans.get(resId);
        if (detailStatusBean != null) {
            // trial theme without a current trial
            boolean isAuthPayMode = (detailStatusBean instanceof ThemeDetailStatusBean
                    && ((ThemeDetailStatusBean) detailStatusBean).isTrialApply()
                    && TrialManager.getTrialData() == null);
            // Only a theme bean in trial-apply mode with no current trial data sends this
            // trial-status notice to LocalFileManager.
            if (isAuthPayMode) {
                LocalFileManager.getInstance().notifyTrialStatusWithPayment(14, 1, false, null);
            }
            detailStatusBean.setLocked(false);
            ToastUtils.showToast(R.string.auth_failed);
            updateResourceStatus(resId, detailStatusBean);
        }
    }

    /**
     * Returns the theme id or font id, or -1 for null and other objects. startDownload uses it to
     * find the status bean.
     */
    private int getResourceId(Object res) {
        if (res instanceof ThemeBean) {
            return ((ThemeBean) res).getID();
        } else if (res instanceof FontInfo) {
            return ((FontInfo) res).getFontId();
        } else {
            return -1;
        }
    }

    /**
     * Returns the resource's pay type, or -1 for null and unknown objects. Throughout the class, 1
     * marks a resource that needs a paid record before progress, status or apply are allowed.
     */
    private int getPayType2(Object res) {
        if (res instanceof ThemeBean) {
            return ((ThemeBean) res).getPayType();
        } else if (res instanceof FontInfo) {
            return ((FontInfo) res).getPayType();
        } else {
            return -1;
        }
    }

    /**
     * Requests the campaign's resources for the current user. The reply arrives by tag at
     * onResponseCampaignResources, either the CampaignResourceModel overload on success or the
     * ResultCode overload on failure.
     */
    private void requestCampaignResource(int resId) {
        CampaignResourceModel.requestCampaignResources(AccountManager.getInstance().getUserName(),
                resId,
                "ThemeCampaignPresenter_GET_CAMPAIGN_RESOURCE_RESULT", "ThemeCampaignPresenter");
    }

    /**
     * Applies a font in two steps. It reloads and caches the local record. A font that is not a
     * special type and is either free or from the default source goes straight to a file check
     * with the local MD5. Any other font first requests online auth, which continues in
     * onCheckApplyAuth. A missing record reports LOCAL_THEME_IS_NULL and shows auth_failed.
     */
    private void applyFont(final FontInfo fontInfo) {
        ThemeLog.debug("ThemeCampaignPresenter", "applyFont " + fontInfo.toString());
        queryResourceDetail(fontInfo.getFontId(), new ResultCallback() {
            @Override
            public void onError(ResultCode resultCode, String msg) {
                BigDataReporter.reportResApplyFailed(getResInfoMap(fontInfo), FailureCodes.ApplyFailureCode.QUERY_LOCAL_THEME_ERROR);
                ToastUtils.showToast(R.string.auth_failed);
            }

            @Override
            public void onSuccess(Object o) {
                List<LocalFont> localFontList = ((LocalFontCollection) o).getDataCollection();
                if (localFontList != null && !localFontList.isEmpty()) {
                    LocalFont retLocalFont = localFontList.get(0);
                    if (retLocalFont != null) {
                        localFonts.put(retLocalFont.getFontId(), retLocalFont);
                        // This expects onRangeChanged to have created the font's status bean.
                        FontDetailStatus statusBean = (FontDetailStatus) statusBeans.get(fontInfo.getFontId());
                        // The checked file is always this fixed font file name inside the font's
                        // info directory. onCheckApplyAuth builds the same path.
                        String fontFilePath = retLocalFont.getFontInfosPath() + File.separator + "NotoSansHans-Regular.otf";
                        if (!statusBean.isSpecialType()) {
                            ThemeLog.debug("ThemeCampaignPresenter", "isFreeFont " + statusBean.isFreeType());
                            ThemeLog.debug("ThemeCampaignPresenter", "hasAuth " + statusBean.isDefaultSource());
                            if (statusBean.isFreeType() || statusBean.isDefaultSource()) {
                                // check file valid
                                FileHelper.postFileCheckResult(fontInfo.getFontId(), retLocalFont.getFontResMD5(), fontFilePath,
                                        "check_font_file_valid" + ThemeCampaignPresenter.this.toString());
                                return;
                            }
                        }
                        requestAuth(fontInfo.getFontId(), fontInfo.getVersion().getId(), ResourceType.FONT,
                                "event_tag_check_apply_auth" + ThemeCampaignPresenter.this.toString());
                        return;
                    }
                } else {
                    ThemeLog.infoAlways("ThemeCampaignPresenter", "getLocalData onSuccess null");
                }
                BigDataReporter.reportResApplyFailed(getResInfoMap(fontInfo), FailureCodes.ApplyFailureCode.LOCAL_THEME_IS_NULL);
                ToastUtils.showToast(R.string.auth_failed);
            }
        });
    }

    /**
     * Looks up a local font by id only, with a null path. The callback receives a
     * LocalFontCollection.
     */
    private void queryResourceDetail(int resourceId, ResultCallback callback) {
        LocalDatabaseManager.getInstance().queryFontByIdOrPath(resourceId, null, callback);
    }

    /**
     * Applies a theme from its local record. If the pay type is not 1, it applies at once and
     * reports through ApplyResultCallback. A pay theme needs a cached auth record, and its
     * neo.theme file is then checked against the recorded MD5, with the result handled in
     * onCheckPayFileValid. Every other branch reports its failure code and ends at the auth_failed
     * toast.
     */
    private void applyTheme(final ThemeBean themeDetailInfo) {
        queryResourceInfo(themeDetailInfo.getID(), new ResultCallback() {
            @Override
            public void onError(ResultCode resultCode, String msg) {
                BigDataReporter.reportResApplyFailed(getResInfoMap(themeDetailInfo), FailureCodes.ApplyFailureCode.QUERY_LOCAL_THEME_ERROR);
                ToastUtils.showToast(R.string.auth_failed);
            }

            @Override
            public void onSuccess(Object localData) {
                List<LocalTheme> localThemeList = ((LocalThemeCollection) localData).getDataCollection();
                if (localThemeList != null && !localThemeList.isEmpty()) {
                    LocalTheme retLocalTheme = localThemeList.get(0);
                    if (retLocalTheme != null) {
                        localThemes.put(retLocalTheme.getThemeId(), retLocalTheme);

                        // The cached record has its font path cleared, so the record handed to
                        // LocalFileManager.applyTheme carries no font path.
                        retLocalTheme.setFontPath(null);
                        ThemeLog.debug("ThemeCampaignPresenter", "LocalTheme = " + retLocalTheme.toString());
                        int payType = getPayType2(themeDetailInfo);
                        if (1 != payType) {
                            LocalFileManager.getInstance().applyTheme(retLocalTheme,
                                    new ApplyResultCallback(themeDetailInfo), ThemeApplication.getApplication());
                            return;
                        } else {
                            ThemeLog.debug("ThemeCampaignPresenter", "applyTheme pay theme, check File valid");
                            AuthDbInfo authDbInfo = authInfos.get(themeDetailInfo.getID());
                            if (null != authDbInfo) {
                                ThemeLog.debug("ThemeCampaignPresenter", "applyTheme null != mAuthDbInfo");
                                String path = retLocalTheme.getThemeInfosPath() + File.separator + "neo.theme";
                                FileHelper.postFileCheckResult(themeDetailInfo.getID(), authDbInfo.getResMD5(), path,
                                        "ThemeCampaignPresenter_CHECK_PAY_FILE_VAILD" + ThemeCampaignPresenter.this.toString());
                                return;
                            } else {
                                BigDataReporter.reportResApplyFailed(getResInfoMap(themeDetailInfo), FailureCodes.ApplyFailureCode.NO_AUTH);
                            }
                        }
                    } else {
                        BigDataReporter.reportResApplyFailed(getResInfoMap(themeDetailInfo), FailureCodes.ApplyFailureCode.LOCAL_THEME_IS_NULL);
                    }
                } else {
                    BigDataReporter.reportResApplyFailed(getResInfoMap(themeDetailInfo), FailureCodes.ApplyFailureCode.LOCAL_THEME_IS_NULL);
                }
                ToastUtils.showToast(R.string.auth_failed);
            }
        });
    }

    /**
     * Sets an id's first status. When an update is pending, the listener is attached to the update
     * file's url instead of the version url, so progress for the update download maps back to this
     * id. Status 400 (already imported) is kept only when a local record was passed. Otherwise it
     * becomes 1 (DOWNLOAD_INIT). The bean is created if missing, repainted, given progress when
     * DOWNLOADING, and enabled for 400.
     */
    private void updateInitStatus(int status, DownloadProgress progress, ResSortableBean localRes, int resId, String url) {
        if (resourceType == ResourceType.THEME && UpdateInfoCollection.getInstance().hasUpdate(resId, ResourceType.THEME.getType())) {
            UpdateInfo updateInfo = UpdateInfoCollection.getInstance().getUpdate(resId, ResourceType.THEME.getType());
            if (null != updateInfo) {
                url = updateInfo.getFileUrl();
            }
        } else if (resourceType == ResourceType.FONT && UpdateInfoCollection.getInstance().hasUpdate(resId, ResourceType.FONT.getType())) {
            UpdateInfo updateInfo = UpdateInfoCollection.getInstance().getUpdate(resId, ResourceType.FONT.getType());
            if (null != updateInfo) {
                url = updateInfo.getFileUrl();
            }
        }
        registerDownloadListener(getDownloadListener(resId), url);
        ThemeLog.debug("ThemeCampaignPresenter", "resId " + resId + " init status = " + status + ": " + DownloadStatusNames.toStatusName(status));
        // 400: already imported, only valid when the local record exists
        if (status == 400) {
            boolean isExistLocal = false;
            if (localRes != null) {
                ThemeLog.debug("ThemeCampaignPresenter", "found this resource in imported resource database,can apply");
                isExistLocal = true;
            }
            if (!isExistLocal) {
                ThemeLog.debug("ThemeCampaignPresenter", "have not found this resource in imported resource database,can not apply");
                // Without a local record the resource cannot be applied, so it is shown as not
                // downloaded.
                status = 1;
            }
        }
        ResFilterBean detailStatusBean = statusBeans.get(resId);
        // Reuses a bean that handleAuthResult may already have made and marked cached, so the paid
        // flag is kept.
        if (null == detailStatusBean) {
            if (resourceType == ResourceType.FONT) {
                detailStatusBean = new FontDetailStatus();
            } else {
                detailStatusBean = new ThemeDetailStatusBean();
            }
            statusBeans.put(resId, detailStatusBean);
        }
        detailStatusBean.setResWhereBean(toResourceStatus(status));
        updateResourceStatus(resId, detailStatusBean);
        if (detailStatusBean.getResWhereBean() == DownloadStatus.DOWNLOADING) {
            updateDownloadProgress(resId, progress);
        }
        // for init enabled status
        if (400 == status) {
            // This is set after the repaint. handleDownloadAfterPay reads it to skip downloading
            // resources that already exist locally.
            detailStatusBean.setEnabled(true);
        }
        ThemeLog.debug("ThemeCampaignPresenter", "ThemeStatus_resId " + resId + "   " + detailStatusBean.getResWhereBean() + ", isLocal = " + detailStatusBean.isEnabled());
    }

    /**
     * A cached local theme means status 400. Otherwise the download database is queried for this
     * id with type 0, and initStatusByDownloadBean derives the status from the stored bean. The
     * url is computed first, so the resource must be loaded with a version.
     */
    private void requestInitStatusTheme(final int resId) {
        final LocalTheme localTheme = localThemes.get(resId);
        final Object res = resources.get(resId);
        final String url = getDownloadUrl(res);
        if (res instanceof ThemeBean && null != localTheme) {
            ThemeLog.debug("ThemeCampaignPresenter", "requestInitStatusTheme null != mLocalTheme");
            updateInitStatus(400, null, localTheme, resId, url);
        } else {
            ThemeLog.debug("ThemeCampaignPresenter", "requestInitStatusTheme getDownloadBeanByThemeIdAsync");
            DownloadDbManager.getInstance(ThemeApplication.getApplication()).getDownloadBeanByThemeId(resId, 0, new DownloadDbManager.DownloadBeanCallback() {
                @Override
                public void onResult(DownloadBean bean) {
                    initStatusByDownloadBean(bean, resId, url);
                }
            });
        }
    }

    /**
     * The font counterpart of requestInitStatusTheme, querying the download database with type 2.
     * It logs res.toString(), so the id must already be loaded in resources.
     */
    private void requestInitStatusFont(final int resId) {
        final LocalFont localFont = localFonts.get(resId);
        final Object res = resources.get(resId);
        final String url = getDownloadUrl(res);

        ThemeLog.debug("ThemeCampaignPresenter", "requestInitStatusFont resource " + res.toString());

        if (res instanceof FontInfo && null != localFont) {
            ThemeLog.debug("ThemeCampaignPresenter", "requestInitStatusFont null != localFont");
            updateInitStatus(400, null, localFont, resId, url);
        } else {
            ThemeLog.debug("ThemeCampaignPresenter", "requestInitStatusFont getDownloadBeanByThemeIdAsync");
            DownloadDbManager.getInstance(ThemeApplication.getApplication()).getDownloadBeanByThemeId(resId, 2, new DownloadDbManager.DownloadBeanCallback() {
                @Override
                public void onResult(DownloadBean bean) {
                    initStatusByDownloadBean(bean, resId, url);
                }
            });
        }
    }

    /**
     * Uses the stored download's status and builds progress from its file size and downloaded size
     * with a rate of 0. Example: status 3 with sizes 4000 and 1000 becomes DOWNLOADING at 25
     * percent. With no stored download the id starts at status 1 and no progress.
     */
    private void initStatusByDownloadBean(DownloadBean downloadBean, int resId, String url) {
        int status;
        DownloadProgress downloadProgress;
        if (downloadBean != null) {
            status = downloadBean.getStatus();
            downloadProgress = new DownloadProgress((long) downloadBean.getFileSize(), (long) downloadBean.getDownloadedSize(), 0.0F,
                    downloadBean.getFileUrl());
            ThemeLog.debug("ThemeCampaignPresenter", "initStatusByDownloadBean: total = " + downloadBean.getFileSize() + "; recv = " + downloadBean.getDownloadedSize() + " " + downloadBean.getFileUrl());
        } else {
            status = 1;
            downloadProgress = null;
        }
        updateInitStatus(status, downloadProgress, null, resId, url);
    }

    /**
     * Maps raw download codes to the page's states. Several codes share a state, such as 4 to 6,
     * 12 and 200 to 205 all meaning DOWNLOAD_PAUSE. Unknown codes fall back to DOWNLOAD_INIT, the
     * same as 1. APPLY_COMPLETE and APPLYING are never returned here.
     */
    private DownloadStatus toResourceStatus(int status) {
        switch (status) {
            case 1:
                return DownloadStatus.DOWNLOAD_INIT;
            case 2:
            case 8:
            case 10:
                return DownloadStatus.DOWNLOAD_CONNECTING;
            case 3:
                return DownloadStatus.DOWNLOADING;
            case 4:
            case 5:
            case 6:
            case 12:
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
                return DownloadStatus.DOWNLOAD_PAUSE;
            case 7:
                return DownloadStatus.IMPORTING;
            case 11:
                return DownloadStatus.DOWNLOAD_EXIST;
            case 400:
                return DownloadStatus.APPLY_INIT;
            case 401:
                return DownloadStatus.IMPORT_FAILED;
            default:
                return DownloadStatus.DOWNLOAD_INIT;
        }
    }

    /**
     * Returns the version's file url, or null for null and other objects. Callers must pass
     * resources whose version is set.
     */
    private String getDownloadUrl(Object resource) {
        String fileUrl = null;
        if (resource instanceof ThemeBean) {
            fileUrl = ((ThemeBean) resource).getVersion().getFileUrl();
        } else if (resource instanceof FontInfo) {
            fileUrl = ((FontInfo) resource).getVersion().getFileUrl();
        }
        return fileUrl;
    }

    /**
     * Reports the click. When the bean is from the default source or cached as paid, it marks the
     * resource alreadyPurchase 1 before queueing it. The download is then added right away, or
     * from the mobile-data dialog's listener.
     */
    private void startDownload(final Object resource) {
        BigDataReporter.reportResDownloadClick(getResInfoMap(resource));
        reportClick("TapThemeCampaignDownload", getResourceId(resource));
        ResFilterBean detailStatusBean = statusBeans.get(getResourceId(resource));
        if (detailStatusBean != null && (detailStatusBean.isDefaultSource() || detailStatusBean.isCached())) {
            if (resource instanceof ThemeBean) {
                ((ThemeBean) resource).setAlreadyPurchase(1);
            } else if (resource instanceof FontInfo) {
                ((FontInfo) resource).setAlreadyPurchase(1);
            }
        }
        if (needConfirmMobileDownload()) {
            view.showMobileNetworkDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DownloadComponent.getInstance(ThemeApplication.getApplication()).addDownload(resource);
                }
            });
            return;
        }
        DownloadComponent.getInstance(ThemeApplication.getApplication()).addDownload(resource);
    }

    /**
     * Guards the apply. It stops with a toast when the system cannot apply
     * (apply_theme_need_close_multi_screen). A predefined source gets the auth-full dialog and a
     * failure report. Otherwise it dispatches to applyTheme or applyFont.
     */
    private void startApply(Object resource, ResFilterBean detailStatusBean) {
        if (!SystemUtil.isSupportApply(activity)) {
            ToastUtils.showToast(R.string.apply_theme_need_close_multi_screen);
            return;
        }
        BigDataReporter.reportResApplyClick(getResInfoMap(resource));
        if (detailStatusBean.isPredefinedSource()) {
            BigDataReporter.reportResApplyFailed(getResInfoMap(resource), FailureCodes.ApplyFailureCode.AUTH_FULL);
            DialogUtil.showResDialog(activity, R.string.cannot_use_theme_title, R.string.cannot_use_theme_message_auth_full,
                    R.string.confirm, null);
            ThemeLog.infoAlways("ThemeCampaignPresenter", "startApply is auth full, auth failed.");
            return;
        }
        if (resource instanceof ThemeBean) {
            applyTheme((ThemeBean) resource);
        } else if (resource instanceof FontInfo) {
            applyFont((FontInfo) resource);
        }
    }

    /**
     * Downloads a font update. With both a local record and update info, it deletes the old font,
     * which also drops its update entry, and queues a minimal FontInfo built from the update info
     * and flagged as an update download. Without either of them, nothing is deleted or queued.
     */
    public void updateFont(final int fontId) {
        ThemeLog.debug("ThemeCampaignPresenter", "updateFont fontId = " + fontId);
        queryResourceDetail(fontId, new ResultCallback() {
            @Override
            public void onError(ResultCode resultCode, String msg) {
                ThemeLog.infoAlways("ThemeCampaignPresenter", "updateFont onError errorCode = " + resultCode);
            }

            @Override
            public void onSuccess(Object localData) {
                ThemeLog.debug("ThemeCampaignPresenter", "updateFont onSuccess");
                List<LocalFont> localFontList = ((LocalFontCollection) localData).getDataCollection();
                if (localFontList != null && !localFontList.isEmpty()) {
                    LocalFont retLocalFont = localFontList.get(0);
                    if (retLocalFont != null) {
                        ThemeLog.debug("ThemeCampaignPresenter", "startDownload updateDownload localThemeId:" + fontId);
                        UpdateInfo info = UpdateInfoCollection.getInstance().getUpdate(fontId, ResourceType.FONT.getType());
                        if (null != info) {
                            deleteOldFont(retLocalFont);
                            FontInfo fontInfo = new FontInfo();
                            ProductInfo productInfo = new ProductInfo();
                            productInfo.setFileMD5(info.getFileMD5());
                            productInfo.setFileUrl(info.getFileUrl());
                            productInfo.setIconUrl(info.getIconUrl());
                            productInfo.setId(info.getItemID());
                            fontInfo.setVersion(productInfo);
                            fontInfo.setFontName(info.getResName());
                            fontInfo.setFontId(info.getID());
                            fontInfo.setPayType(info.getPayType());
                            fontInfo.setIsUpdateDownload(1);
                            DownloadComponent.getInstance(ThemeApplication.getApplication()).addDownload(fontInfo);
                        }
                        return;
                    }

                }
            }
        });
    }

    /**
     * Starts an update download. The installed copy is deleted and its update record removed. Then
     * a minimal ThemeBean is built from UpdateInfo, flagged isUpdateDownload 1, and
     * downloaded. Without a local record or update info, nothing is deleted or downloaded.
     */
    private void updateTheme(final int themeId) {
        ThemeLog.debug("ThemeCampaignPresenter", "updateTheme themeId = " + themeId);
        queryResourceInfo(themeId, new ResultCallback() {
            @Override
            public void onError(ResultCode resultCode, String msg) {
                ThemeLog.infoAlways("ThemeCampaignPresenter", "updateTheme onError errorCode = " + resultCode);
            }

            @Override
            public void onSuccess(Object o) {
                ThemeLog.debug("ThemeCampaignPresenter", "updateTheme onSuccess");
                List<LocalTheme> localThemeList = ((LocalThemeCollection) o).getDataCollection();
                if (localThemeList != null && !localThemeList.isEmpty()) {
                    LocalTheme retLocalTheme = localThemeList.get(0);
                    if (retLocalTheme != null) {
                        ThemeLog.debug("ThemeCampaignPresenter", "startDownload updateDownload localThemeId:" + themeId);
                        UpdateInfo info = UpdateInfoCollection.getInstance().getUpdate(themeId, ResourceType.THEME.getType());
                        if (null == info) {
                            return;
                        }
                        // Deleting also removes the update entry, so hasUpdate returns false for
                        // this id from here on and the base status drops its low bit.
                        deleteOldTheme(retLocalTheme);
                        ThemeBean themeDetailInfo = new ThemeBean();
                        ThemeVersion themeItem = new ThemeVersion();
                        themeItem.setFileMD5(info.getFileMD5());
                        themeItem.setFileUrl(info.getFileUrl());
                        themeItem.setIconUrl(info.getIconUrl());
                        themeItem.setID(info.getItemID());
                        themeDetailInfo.setVersion(themeItem);
                        themeDetailInfo.setThemeName(info.getResName());
                        themeDetailInfo.setID(info.getID());
                        themeDetailInfo.setPayType(info.getPayType());
                        themeDetailInfo.setIsUpdateDownload(1);
                        DownloadComponent.getInstance(ThemeApplication.getApplication()).addDownload(themeDetailInfo);
                    }

                }
            }
        });
    }

    /**
     * Removes the pending update entry, then hands the local theme to DeleteManager for removal. A
     * null record is only logged.
     */
    private void deleteOldTheme(LocalTheme localTheme) {
        if (localTheme == null) {
            ThemeLog.infoAlways("ThemeCampaignPresenter", "delete old theme error, localTheme is null !");
            return;
        }
        UpdateInfoCollection.getInstance().removeUpdate(localTheme.getThemeId(), ResourceType.THEME.getType());
        List<Object> list = new ArrayList<>();
        list.add(localTheme);
        DeleteManager.getInstance(ThemeApplication.getApplication()).deleteThemesAndFonts(list);
    }

    /**
     * The font counterpart of deleteOldTheme. It drops the FONT update entry and deletes the local
     * font.
     */
    private void deleteOldFont(LocalFont localFont) {
        if (localFont == null) {
            ThemeLog.infoAlways("ThemeCampaignPresenter", "delete old theme error, localTheme is null !");
            return;
        }
        UpdateInfoCollection.getInstance().removeUpdate(localFont.getFontId(), ResourceType.FONT.getType());
        List<Object> list = new ArrayList<>();
        list.add(localFont);
        DeleteManager.getInstance(ThemeApplication.getApplication()).deleteThemesAndFonts(list);
    }

    /**
     * Reloads the cached local record for the resource's type. Other objects are ignored.
     */
    private void refreshResource(Object res) {
        if (res instanceof ThemeBean) {
            refreshLocalTheme((ThemeBean) res);
        } else if (res instanceof FontInfo) {
            refreshFontAuth((FontInfo) res);
        }
    }

    /**
     * Dispatches an update by resource type. It logs res.toString(), so a null resource cannot be
     * passed.
     */
    private void updateResource(Object res) {
        ThemeLog.debug("ThemeCampaignPresenter", "update resource = " + res.toString());
        if (res instanceof ThemeBean) {
            updateTheme(((ThemeBean) res).getID());
        } else if (res instanceof FontInfo) {
            updateFont(((FontInfo) res).getFontId());
        }
    }

    /**
     * Packs the state into one integer for the view. The base is 4096 (0x1000), or 4097 when an
     * update is pending. The download state adds 0x100 to 0x500 and the apply states add 0x10 or
     * 0x20. Example: a pending update while paused gives 0x1001 | 0x300 = 0x1301 = 4865. A
     * pay-type 1 resource without a paid record is forced to 0. A null bean keeps only the base.
     */
    private void updateResourceStatus(int resId, ResFilterBean detailStatusBean) {
        Object res = resources.get(resId);
        // base status, 4097 when an update is available
        int status;
        if (isInLocalDb(res)) {
            status = 4097;
        } else {
            status = 4096;
        }

        DownloadStatus themeStatus = null;
        if (detailStatusBean != null) {
            themeStatus = detailStatusBean.getResWhereBean();
            ThemeLog.infoAlways("ThemeCampaignPresenter", "updateResourceStatus themeId: " + resId + " themeStatus : " + themeStatus + " status: " + status);
            switch (themeStatus) {
                case DOWNLOAD_INIT:
                    status |= 0;
                    break;
                case DOWNLOAD_CONNECTING:
                    status |= 0x100;
                    break;
                case DOWNLOADING:
                    status |= 0x200;
                    break;
                case DOWNLOAD_PAUSE:
                    status |= 0x300;
                    break;
                case IMPORTING:
                    status |= 0x400;
                    break;
                case IMPORT_FAILED:
                    status |= 0x500;
                    break;
                case APPLY_INIT:
                    status |= 0x10;
                    // APPLY_INIT also reloads the local record, so an apply right after import
                    // sees the new record.
                    refreshResource(res);
                    break;
                case APPLY_COMPLETE:
                    status |= 0x20;
                    break;
                case APPLYING:
                    status |= 0x10;
                    break;
                default:
                    break;
            }
        }

        int payType = getPayType2(res);
        if (1 == payType) {
            AuthDbInfo authDbInfo = authInfos.get(resId);
            if (null != authDbInfo) {
                ThemeLog.infoAlways("ThemeCampaignPresenter", "updateResourceStatus0 themeId: " + resId + " status: " + status + ", payResult: " + authDbInfo.getPayResult());
            } else {
                ThemeLog.infoAlways("ThemeCampaignPresenter", "updateResourceStatus0 themeId: " + resId + " status: " + status + ", authDbInfo is null");
            }
            if (null == authDbInfo || authDbInfo.getPayResult() == 0) {
                // ANDing with 0 clears every bit, so the view gets 0 for an unpaid pay-type 1
                // resource whatever its download or update state.
                status &= 0;
            }
        }
        ThemeLog.infoAlways("ThemeCampaignPresenter", "updateResourceStatus2 themeId: " + resId + " themeStatus : " + themeStatus + " status: " + status);
        view.updateStatus(resId, status);
    }

    /**
     * Passes apply progress and the result to the view, and reports success or the system failure
     * code using the target resource's report map.
     */
    class ApplyResultCallback implements LocalFileManager.ApplyListener {
        private Object target;

        public ApplyResultCallback(Object target) {
            this.target = target;
        }

        @Override
        public void onProgress(int progress) {
            view.onProgress(progress);
        }

        @Override
        public void onError(int error) {
            BigDataReporter.reportResApplyFailed(getResInfoMap(target), FailureCodes.ApplyFailureCode.getSystemApplyFailureCode(error));
            view.onError(error);
        }

        @Override
        public void onSuccess() {
            BigDataReporter.reportResApplySuccess(getResInfoMap(target));
            view.onSuccess();
        }
    }

    /**
     * Feeds DownloadComponent callbacks into the same handlers as the presenter's own events.
     * Progress is cast to long values, and onError's status code goes through the normal status
     * mapping.
     */
    private class DownloadListenerAdapter implements DownloadCallback {
        @Override
        public void onProgress(String url, float total, float received, long rate) {
            DownloadProgress progress = new DownloadProgress((long) total, (long) received, rate, url);
            onDownloadProgressUpdate(progress);
        }

        @Override
        public void onError(String url, int status) {
            DownloadStatusEvent event = new DownloadStatusEvent(url, status);
            onDownloadStatusChanged(event);
        }
    }

    /**
     * Called on the main thread when a pay-success notice for the campaign is posted. It reloads
     * that id's payment record, which then repaints its status.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "NOTIFY_CAMPAIGN_PAY_SUCCESS")
    private void onGetResouceId(int resId) {
        loadAuthByResId(resId);
    }

    /**
     * Reloads the view after any login. When the login began in a buy flow (loginFrom "0") and an
     * id was recorded, the purchase is retried for that id.
     */
    @Subscriber(tag = "request_check_login_success")
    public void onLoginSuccess(Object localData) {
        view.onReload();
        ThemeLog.debug("ThemeCampaignPresenter", "onLoginSuccess loginFrom: "
                + loginFrom + ", resId: " + pendingResId);
        if ("0".equals(loginFrom) && pendingResId > 0) {
            startBuy(pendingResId);
        }
    }

    /**
     * Reloads the view after logout, since the pay state shown may depend on the account.
     */
    @Subscriber(tag = "account_already_logout_success")
    public void onLogoutSuccess(Object localData) {
        view.onReload();
    }

    /**
     * Caches each theme or font from the reply. Each is unwrapped through its model, skipped if
     * null, given the page's set and where beans, reported as exposed unless skipResInfo is set,
     * cached by id, and has its auth handled. Pairs of any other type are skipped.
     * view.onResourcesLoaded runs even when the list is null.
     */
    @Subscriber(tag = "ThemeCampaignPresenter_GET_CAMPAIGN_RESOURCE_RESULT")
    private void onResponseCampaignResources(CampaignResourceModel items) {
        List<ResDataPair> list = items.getItems();
        if (list != null) {
            for (ResDataPair item : list) {
                AuthInfoBean authInfo = null;
                int resId = -1;
                String resName = "";
                if (item.getDetailInfo() == ResourceType.THEME) {
                    WebThemeModel webThemeModel = new WebThemeModel((ThemeBean) item.getResData());
                    ThemeBean info = webThemeModel.getThemeVersion();
                    if (info == null) continue;
                    info.initResInfoBean();
                    info.setResSetInfoBean(resSetInfo);
                    info.setResWhereBean(resWhereInfo);
                    if (!skipResInfo)
                        BigDataReporter.reportResExposure(info.putResSetInfoAndResInfo2Map());

                    resources.put(info.getID(), info);
                    resId = info.getID();
                    resName = info.getThemeName();
                    authInfo = info.getAuthInfo();

                } else if (item.getDetailInfo() == ResourceType.FONT) {
                    FontModel fontModel = new FontModel((FontInfo) item.getResData());
                    FontInfo info = fontModel.getFontInfo();
                    if (info == null) continue;
                    info.initResInfoBean();
                    info.setResSetInfoBean(resSetInfo);
                    info.setResWhereBean(resWhereInfo);
                    if (!skipResInfo)
                        BigDataReporter.reportResExposure(info.putResSetInfoAndResInfo2Map());

                    resources.put(info.getFontId(), info);
                    resId = info.getFontId();
                    resName = info.getFontName();
                    authInfo = info.getAuthInfo();
                } else {
                    continue;
                }
                handleAuthResult(resId, resName, authInfo);
            }
        }
        view.onResourcesLoaded();
    }

    /**
     * Forwards a finished campaign report, such as the one sent after a purchase, to the view.
     */
    @Subscriber(tag = "CampaignReportBusiness_TAG_REPORT_TASK")
    public void onCampaignReportSuccess(CampaignReportModel campaignReportModel) {
        view.onCampaignReported();
    }

    /**
     * Shares its tag with the success handler. The posted object's type, ResultCode here, selects
     * this overload, which tells the view the load failed.
     */
    @Subscriber(tag = "ThemeCampaignPresenter_GET_CAMPAIGN_RESOURCE_RESULT")
    public void onResponseCampaignResources(ResultCode code) {
        view.onResourcesLoadFailed();
    }

    /**
     * Handles the order reply. The dialog state is set to (2, 8) first, and getPayState carries
     * the resource id. Code 0 starts the payment. 5002 is treated as already bought: it records
     * payResult 1, marks the bean cached, reports and maybe downloads, with no payment and no
     * toast. 5003 reports AUTH_FULL, records authResult 2, repaints and maybe downloads. Other
     * codes do nothing further.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "ThemeCampaignPresenter_GET_PAY_ORDER_INFO")
    public void onGetOrderInfo(PayOrderModel payOrderInfoBean) {
        view.updateApplyDialog(2, 8);
        if (null != payOrderInfoBean.getOrder()) {
            ThemeLog.debug("ThemeCampaignPresenter", "onGetOrderInfo order code = " + payOrderInfoBean.getOrder().getCode()
                    + ", themeId = " + payOrderInfoBean.getPayState());
            int resId = payOrderInfoBean.getPayState();
            int errorCode = payOrderInfoBean.getOrder().getCode();
            switch (errorCode) {
                case 0:
                    startPayComponent(resId, payOrderInfoBean.getOrder());
                    break;
                case 5002: {
                    // update auth result info
                    updateAuthDbInfo(resId, null, -1,
                            -1, 1, -1);
                    //update ui status
                    ResFilterBean detailStatusBean = statusBeans.get(resId);
                    if (detailStatusBean != null) {
                        detailStatusBean.setCached(true);
                        updateResourceStatus(resId, detailStatusBean);
                    }
                    BigDataReporter.reportResNoTryBuy(getResInfoMap(resources.get(resId)));
                    handleDownloadAfterPay(resId);
                    CampaignReportBusiness.reportPay(resId, resourceType.getType());
                    CouponCollection.reportAfterPurchase(resourceType.getType(), resId, null,
                            this.toString());
                    break;
                }
                case 5003: {
                    BigDataReporter.reportResBuyFailed(getResInfoMap(resources.get(resId)), FailureCodes.BuyFailureCode.AUTH_FULL);
                    ToastUtils.showToast(R.string.cannot_use_theme_message_auth_full);
                    updateAuthDbInfo(resId, null, -1,
                            2, -1, -1);
                    ResFilterBean detailStatusBean = statusBeans.get(resId);
                    if (detailStatusBean != null) {
                        updateResourceStatus(resId, detailStatusBean);
                    }
                    handleDownloadAfterPay(resId);
                    break;
                }
                default:
                    break;
            }
        } else {
            ThemeLog.infoAlways("ThemeCampaignPresenter", "onGetOrderInfo order is null,  pay failed.");
            ToastUtils.showToast(R.string.pay_failed);
        }
    }

    /**
     * Sets the same dialog state as the success path. A SESSION_INVAILD code sets loginFrom to
     * "0", so the next login success retries the purchase of pendingResId.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "ThemeCampaignPresenter_GET_PAY_ORDER_INFO")
    public void onGetOrderInfoError(ResultCode code) {
        view.updateApplyDialog(2, 8);
        ThemeLog.infoAlways("ThemeCampaignPresenter", "onGetOrderInfoError errorCode : " + code + ", pay failed");

        if (code == ResultCode.SESSION_INVAILD) loginFrom = "0";
        ToastUtils.showToast(R.string.pay_failed);
    }

    /**
     * Copies the online auth into the cached record for its id, then checks the local font file
     * against the server's encrypted MD5. The result continues in onCheckFontFileValid. The id's
     * local font must be cached, which applyFont does before requesting auth.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "event_tag_check_apply_auth")
    public void onCheckApplyAuth(AuthInfoCollection authInfoCollection) {
        if (null != authInfoCollection) {
            ThemeLog.infoAlways("ThemeCampaignPresenter", "onCheckApplyAuth online auth is not null.");
            AuthInfoBean auth = authInfoCollection.getAuthInfoBean();
            saveAuthInfo(auth, authInfos.get(auth.getResId()), auth.getResId());
            String fileMD5 = auth.getEncryptFileMD5();
            String fileName = localFonts.get(auth.getResId()).getFontInfosPath() + File.separator + "NotoSansHans-Regular.otf";
            FileHelper.postFileCheckResult(auth.getResId(), fileMD5, fileName,
                    "check_font_file_valid" + toString());
        } else {
            ThemeLog.infoAlways("ThemeCampaignPresenter", "onCheckApplyAuth online auth is null, auth failed");
            ToastUtils.showToast(R.string.auth_failed);
        }
    }

    /**
     * A failed auth request ends the font apply with the auth_failed toast and changes no state.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "event_tag_check_apply_auth")
    public void onCheckApplyAuthError(ResultCode code) {
        ThemeLog.infoAlways("ThemeCampaignPresenter", "onCheckApplyAuth online auth is null, auth failed, errorCode = " + code);
        ToastUtils.showToast(R.string.auth_failed);
    }

    /**
     * Applies the cached local font when the file check passes, with results reported through
     * ApplyResultCallback. Otherwise it reports FILE_INVALID and shows the font-not-found toast.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "check_font_file_valid")
    public void onCheckFontFileValid(FileValidBean fileValidBean) {
        ThemeLog.debug("ThemeCampaignPresenter", "onCheckFontFileValid");
        Object res = resources.get(fileValidBean.getResId());
        LocalFont retLocalFont = localFonts.get(fileValidBean.getResId());
        if (fileValidBean.isValid()) {
            ThemeLog.debug("ThemeCampaignPresenter", "onCheckFontFileValid true");
            LocalFileManager.getInstance().applyFont(retLocalFont, new ApplyResultCallback(res));
        } else {
            BigDataReporter.reportResApplyFailed(getResInfoMap(res), FailureCodes.ApplyFailureCode.FILE_INVALID);
            ThemeLog.infoAlways("ThemeCampaignPresenter", "onCheckFontFileValid false, auth failed.");
            ToastUtils.showToast(R.string.apply_failed_can_not_find_font);
        }
    }

    /**
     * When the file is valid and the id has a local theme, an auth record and a bean, it copies
     * key and iv from the record into the local theme, sets its auth status from the bean's
     * source, unlocks the bean, repaints and applies. If any of the three is missing, nothing
     * happens. An invalid file reports FILE_INVALID and resets the auth state.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "ThemeCampaignPresenter_CHECK_PAY_FILE_VAILD")
    public void onCheckPayFileValid(FileValidBean fileValidBean) {
        Object res = resources.get(fileValidBean.getResId());
        if (fileValidBean.isValid()) {
            ThemeLog.debug("ThemeCampaignPresenter", "check file valid success");
            AuthDbInfo authDbInfo = authInfos.get(fileValidBean.getResId());
            LocalTheme retLocalTheme = localThemes.get(fileValidBean.getResId());
            ResFilterBean detailStatusBean = statusBeans.get(fileValidBean.getResId());
            if (null != retLocalTheme && null != authDbInfo && null != detailStatusBean) {
                retLocalTheme.setKey(authDbInfo.getKey());
                retLocalTheme.setIv(authDbInfo.getIv());
                retLocalTheme.setAuthStatus(detailStatusBean.getResSource());
                detailStatusBean.setLocked(false);
                updateResourceStatus(fileValidBean.getResId(), detailStatusBean);
                LocalFileManager.getInstance().applyTheme(retLocalTheme, new ApplyResultCallback(res), ThemeApplication.getApplication());
            }
        } else {
            ThemeLog.debug("ThemeCampaignPresenter", "check file valid failed");
            BigDataReporter.reportResApplyFailed(getResInfoMap(res), FailureCodes.ApplyFailureCode.FILE_INVALID);
            resetAuthStatus(fileValidBean.getResId());
        }
    }

    @Override
    public void register() {
        // Subscribes before loading, so the server replies to the later onTabChanged requests
        // reach this instance.
        EventBus.getDefault().register(this);
        if (resourceType == ResourceType.THEME) {
            loadLocalThemes();
        } else if (resourceType == ResourceType.FONT) {
            loadLocalFonts();
        }
        loadAuthInfos();
    }

    /**
     * Unregisters from the event bus and detaches each listener made by getDownloadListener, using
     * its resource id, that resource's version url and, when an update is recorded, the update
     * file's url.
     */
    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        // Listeners stay in downloadListeners after removal, so getDownloadListener hands the same
        // instances back if the page registers again.
        int count = downloadListeners.size();
        for (int index = 0; index < count; index++) {
            int key = downloadListeners.keyAt(index);
            DownloadListenerAdapter downloadListener = downloadListeners.get(key);
            String url = getDownloadUrl(resources.get(key));
            UpdateInfo updateInfo = UpdateInfoCollection.getInstance().getUpdate(key, resourceType.getType());
            if (null != downloadListener) {
                DownloadComponent.getInstance(ThemeApplication.getApplication()).removeListener(downloadListener, url);
                if (null != updateInfo) {
                    DownloadComponent.getInstance(ThemeApplication.getApplication()).removeListener(downloadListener, updateInfo.getFileUrl());
                }
            }
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        // Reads the "resId" string extra. A digits-only id sends a click report with that
        // resource's map, which is empty for an id that was never loaded.
        String res_id = intent.getStringExtra("resId");
        if (TextUtils.isDigitsOnly(res_id)) {
            BigDataReporter.reportResClick(getResInfoMap(resources.get(Integer.parseInt(res_id))));
        } else {
            ThemeLog.infoAlways("ThemeCampaignPresenter", "staticResClick error resId = " + res_id);
        }
    }

    /**
     * Casts the cached resource to ThemeBean, so the id must belong to a theme loaded by
     * onResponseCampaignResources.
     */
    @Override
    public ThemeDetailIntentData createResource(Intent intent, int payType) {
        String res_id = intent.getStringExtra("resId");
        if (TextUtils.isDigitsOnly(res_id)) {
            ThemeBean resource = (ThemeBean) resources.get(Integer.parseInt(res_id));
            // Changes the cached bean itself, so later pay checks for this id, such as getPayType2
            // in onPageChanged, see the new pay type.
            resource.setPayType(payType);
            return new ThemeDetailIntentData(0, ThemeSource.ONLINE, resource);
        } else {
            ThemeLog.infoAlways("ThemeCampaignPresenter", "createThemeDetailIntentData error resId = " + res_id);
            return null;
        }
    }

    @Override
    public FontDetailIntentData parseIntent(Intent intent) {
        String res_id = intent.getStringExtra("resId");
        if (TextUtils.isDigitsOnly(res_id)) {
            FontInfo fontInfo = (FontInfo) resources.get(Integer.parseInt(res_id));
            return new FontDetailIntentData(fontInfo, ThemeSource.ONLINE);
        } else {
            ThemeLog.infoAlways("ThemeCampaignPresenter", "createFontDetailIntentData error resId = " + res_id);
            return null;
        }
    }

    /**
     * Stores the flag that suppresses exposure reports for resources loaded after this call.
     */
    @Override
    public void setEditable(boolean skipResInfo) {
        this.skipResInfo = skipResInfo;
    }

    /**
     * Type 1 builds a theme's first status and type 3 a font's. Other types are ignored. The bean
     * created here is what onPageChanged and applyFont read later.
     */
    @Override
    public void onRangeChanged(int resId, int type) {
        if (type == 1) {
            requestInitStatusTheme(resId);
        } else if (type == 3) {
            requestInitStatusFont(resId);
        }
    }

    /**
     * Handles a tap in a fixed order. The pay gate comes first, then a pending update, then the
     * download state. Example: a pay-type 1 theme with payResult 0 on a system that supports
     * payment reports the click and starts the purchase, and nothing else happens. A paid or free
     * resource with a pending update goes to the update flow instead of its download state.
     */
    @Override
    public void onPageChanged(final int resId) {
        ResFilterBean resourceBean = statusBeans.get(resId);
        Object res = resources.get(resId);
        if (res != null) {
            int payType = getPayType2(res);
            if (payType == 1) {
                AuthDbInfo authDbInfo = authInfos.get(resId);
                if (authDbInfo == null || authDbInfo.getPayResult() == 0) {
                    // ignore when system cannot be pay
                    if (CommonUtil.isSupportPayTheme()) {
                        reportClick("TapThemeCampaignPay", resId);
                        startBuy(resId);
                    } else {
                        ToastUtils.showToast(R.string.system_cannot_pay_theme);
                    }
                    return;
                } else {
                    ThemeLog.debug("ThemeCampaignPresenter", "web theme authDbInfo payResult " + authDbInfo.getPayResult());
                }
            }
            if ((resourceType == ResourceType.THEME && UpdateInfoCollection.getInstance().hasUpdate(resId, ResourceType.THEME.getType()))
                    || (resourceType == ResourceType.FONT && UpdateInfoCollection.getInstance().hasUpdate(resId, ResourceType.FONT.getType()))) {
                BigDataReporter.reportResUpdateClick(getResInfoMap(res));
                updateWithConfirm(res);
                return;
            }
            // This expects onRangeChanged to have created a status bean for this id. The switch
            // picks start, pause, resume or apply from the bean's state.
            DownloadStatus themeStatus = resourceBean.getResWhereBean();
            ThemeLog.debug("ThemeCampaignPresenter", "startTask themeStatus " + themeStatus);
            switch (themeStatus) {
                // Leaves the switch and reaches startDownload below.
                case DOWNLOAD_INIT:
                    break;
                case DOWNLOAD_CONNECTING:
                case IMPORTING:
                    return;
                case DOWNLOADING:
                    DownloadComponent.getInstance(ThemeApplication.getApplication()).pauseDownloadBean(res);
                    return;
                case DOWNLOAD_PAUSE:
                case DOWNLOAD_EXIST: {
                    String url = getDownloadUrl(res);
                    ThemeLog.debug("ThemeCampaignPresenter", "web download url " + url);
                    if (DownloadComponent.getInstance(ThemeApplication.getApplication()).getTaskStatus(url) == 0) {
                        // no task for this url yet, start a new download
                        registerDownloadListener(getDownloadListener(resId), url);
                        break;
                    }
                }
                // falls through to resume the existing task
                case IMPORT_FAILED:
                    downloadWithConfirm(res);
                    return;
                case APPLY_INIT:
                case APPLY_COMPLETE:
                    startApply(res, resourceBean);
                    return;
                default:
                    return;
            }
            // Reached from DOWNLOAD_INIT, and from a paused or existing state whose url has no
            // task yet.
            startDownload(res);
        } else {
            ThemeLog.info("ThemeCampaignPresenter", " webTheme is null");
        }
    }

    /**
     * Each tab change requests the campaign's resources for the given id. The results replace
     * cache entries by id.
     */
    @Override
    public void onTabChanged(int resId) {
        requestCampaignResource(resId);
    }
}
