/*
 * Runs an Android Service that keeps a queue of DownloadModel objects keyed by file URL and drives
 * them from start intents and from a binder interface. Each model reports back through
 * downloadListener. The listener updates the bean, refreshes the ongoing notification, forwards
 * the event to the single registered remote listener, shows toasts, sends statistics, and then
 * decides whether the service may stop. On a start with an empty queue, unfinished rows are first
 * loaded from the database asynchronously, so the intent is handled only after they are restored.
 * A delayed handler message stops the service 30 seconds after no entry is left in status 3 or 8.
 */
package cn.dradaria.thememanager.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.download.model.DownloadDbManager;
import cn.dradaria.thememanager.download.model.DownloadModel;
import cn.dradaria.thememanager.model.business.ReportManager;
import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.business.payment.PaymentManager;
import cn.dradaria.thememanager.model.data.PurchaseHistoryData;
import cn.dradaria.thememanager.model.data.StateKeys;
import cn.dradaria.thememanager.model.data.StatisticsExtraData;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.FailureCodes;
import cn.dradaria.thememanager.util.NetworkUtils;
import cn.dradaria.thememanager.util.NotificationHelper;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;
import cn.dradaria.wear.notification.NotificationBuilderFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    /**
     * The binder reaches this service only through a WeakReference, so binder calls made after the
     * service object is collected become no-ops or return defaults.
     */
    private final IBinder binder = new DownloadBinder(this);
    /**
     * Keys are file URLs, so one URL maps to at most one model. LinkedHashMap keeps insertion
     * order, so notifications and getDownloadBeans see entries in the order they were added. The
     * synchronized wrapper makes each single get, put and remove call atomic.
     */
    private Map<String, DownloadModel> downloadQueue = Collections.synchronizedMap(new LinkedHashMap<String, DownloadModel>());
    /**
     * Only one UI listener is held. Each registerListener call replaces the previous one, and
     * while this is null, progress and status events are not forwarded.
     */
    private IUIDownloadListener remoteCallback;
    
    private static final int MSG_CHECK_IDLE = 1;

    /**
     * Remembers the status whose toast was last shown, so a repeated status does not toast again.
     * For example, two 201 events in a row give one storage toast. It is reset to -1 by status
     * 205, by unlisted statuses and by the binder's reportStart and reportPause.
     */
    private int lastNotifiedStatus = -1;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only sent by scheduleIdleCheck, 30 seconds after the last status change that
                // left nothing in status 3 or 8.
                case MSG_CHECK_IDLE:
                    // Check if we should stop the service
                    if (!hasDownloadingSource()) {
                        ThemeLog.verbose(TAG, "destory self");
                        // Called before stopSelf so that a downloading notification still shown is
                        // cancelled or refreshed from the current queue state.
                        updateNotification();
                        stopSelf();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private DownloadListener downloadListener = new DownloadListener() {
        // Builds the report map for ReportManager. For a network resource, for example net id 123,
        // it sends res_id "123", the item id, and a null md5. For a local one (net id 0 or below)
        // both ids are "0" and the file md5 is sent instead. The status string goes under the key
        // that StateKeys derives from the report type.
        private HashMap<String, String> buildResMap(int statusReport, String status, String varietyType, DownloadBean b) {
            HashMap<String, String> resMap = new HashMap<String, String>();
            long resId = b.getNetId();
            resMap.put("variety_type", varietyType);
            if (0 < resId) {
                resMap.put("res_id", String.valueOf(b.getNetId()));
                resMap.put("res_item_id", String.valueOf(b.getNetItemId()));
            } else {
                resMap.put("res_id", "0");
                resMap.put("res_item_id", "0");
            }
            String md5 = null;
            if(0 >= resId)  {
                md5 = b.getFileMd5();
            }
            resMap.put("res_md5", md5);
            resMap.put("res_name", b.getFileName());
            resMap.put(StateKeys.getStateKey(statusReport), status);
            return resMap;
        }

        // Adds the downloaded item to the user's purchase history. It does this only for types 0
        // and 2, only with a network connection, and only when AccountManager's user flag is set;
        // otherwise it returns silently. The id list always holds exactly one id.
        private void uploadPurchaseHistory(DownloadBean downBean) {
            if (downBean == null) {
                return;
            }

            List<Integer> list = new ArrayList<Integer>();
            final Context context = getApplicationContext();
            if (!NetworkUtils.isNetworkConnected(context)) {
                ThemeLog.info(TAG, "uploadPurchaseHistory  " + "Network is not connected");
                return;
            }

            if (!AccountManager.getInstance().isUserFlagSet()) {
                ThemeLog.infoAlways(TAG, "uploadPurchaseHistory  " + "is not login account: " + AccountManager.getInstance().isUserFlagSet());
                return;
            }

            // The long net id is narrowed to int here, so ids beyond the int range wrap.
            list.add((int)downBean.getNetId());
            ThemeLog.info(TAG, "uploadPurchaseHistory  " + "id: " + (int)downBean.getNetId());

            ThemeDataTypes.ResourceType themeDataType;
            int type = downBean.getType();
            // Types 0 and 2 map to THEME and FONT. Any other type returns before anything is
            // recorded.
            switch (type) {
                case 0:
                    themeDataType = ThemeDataTypes.ResourceType.THEME;
                    break;
                case 2:
                    themeDataType = ThemeDataTypes.ResourceType.FONT;
                    break;
                default:
                    return;
            }

            // When isPaymentSuccess is false for the bean's pay type, the entry is always added.
            // When it is true, the entry is added only if getAlreadyPurchase is exactly 1. Both
            // calls use the same caller tags, built from this service's toString.
            if (!PaymentManager.isPaymentSuccess(downBean.getPayType())) {
                ThemeLog.info(TAG, "uploadPurchaseHistory  " + "free theme or font");
                PurchaseHistoryData.addPurchaseHistory("DownloadServiceAdd_To_Purchase_List" + DownloadService.this.toString(),
                        AccountManager.getInstance().getUserName(), themeDataType, list,
                        "DownloadService" + DownloadService.this.toString());
            } else {
                ThemeLog.info(TAG, "uploadPurchaseHistory  " + "pay theme or font " + " " + downBean.getAlreadyPurchase());
                // 购买成功，上传订单历史记录
                if (1 == downBean.getAlreadyPurchase()) {
                    ThemeLog.info(TAG, "uploadPurchaseHistory  " + "pay theme or font" + "--addPurchaseHistory");
                    PurchaseHistoryData.addPurchaseHistory("DownloadServiceAdd_To_Purchase_List" + DownloadService.this.toString(),
                            AccountManager.getInstance().getUserName(), themeDataType, list,
                            "DownloadService" + DownloadService.this.toString());
                }
            }
        }

        // Maps type 0 to variety "1", 2 to "3" and 3 to "4"; other types keep the default "1". The
        // report type is 1 for a fresh download and 2 when the update flag is nonzero. The same
        // number also selects the state key inside buildResMap.
        private void reportDownloadSuccess(DownloadBean b, String status) {
            int reportType = 1;
            String varietyType = "1";
            switch (b.getType()) {
                case 0:
                    varietyType = "1";
                    break;
                case 2:
                    varietyType = "3";
                    break;
                case 3:
                	varietyType = "4";
                	break;
                default:
                    break;
            }
            if (0 != b.getUpdateDownload()) {
                reportType = 2;
            }
            HashMap<String, String> resMap = buildResMap(reportType, status, varietyType, b);
            ReportManager.report(reportType, resMap, false, getApplicationContext());
        }

        // All statistics events go through the application context, so they do not depend on the
        // service's own context.
        private void trackEvent(String event, HashMap<String, String> map) {
            final Context context = getApplicationContext();
			StatisticsHelper.onEventWithParams(context,event, map);
        }

        // Sends "TapThemeDetailDownload" when the update flag is 0 and "TapThemeDetailUpdate"
        // otherwise, always with state "State_Success".
        private void reportThemeDownload(DownloadBean b) {
            if (b == null) {
                return;
            }

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("variety_type", "Theme");
            map.put("res_id", String.valueOf(b.getNetId()));
            map.put("res_item_id", String.valueOf(b.getNetItemId()));
            map.put("res_name", b.getFileName());
            map.put("STATE", "State_Success");
            String action = b.getUpdateDownload() == 0 ? "TapThemeDetailDownload" : "TapThemeDetailUpdate";
            trackEvent(action, map);
        }

        // Picks the event name from the update flag, then sends the font name plus ids with
        // variety "3".
        private void reportFontDownload(DownloadBean b) {
            if (b == null) {
                return;
            }

            HashMap<String, String> map = new HashMap<String, String>();
            String action = b.getUpdateDownload() == 0 ? "TapFontDetailUpdateSuccess" : "TapThemeDetailUpdate";
            map.put("TapFontDetailInfo", "字体 FontName:" + b.getFileName());
            map.put("res_id", String.valueOf(b.getNetId()));
            map.put("variety_type", "3");
            map.put("res_name", b.getFileName());
            map.put("res_item_id", String.valueOf(b.getNetItemId()));
            trackEvent(action, map);
        }

        // Only downloads whose from-type is 2 produce the search event; other from-types are
        // ignored without logging.
        private void reportSearchDownload(DownloadBean downloadBean) {
            if (downloadBean == null) {
                ThemeLog.info(TAG, "onEventUploadByFromType: downloadBean is null");
                return;
            }
            if (2 == downloadBean.getFromType()) {
                ThemeLog.info(TAG, "onEventUploadByFromType search type");
                String event = "searchlist_downlaod";
                HashMap<String, String> map = buildSearchDownloadMap(downloadBean);
                trackEvent(event, map);
            }
        }

        // res_type stays null for types other than 0, 2 and 3, for example ring type 1. resId
        // falls back to 0 when the bean is null.
        private HashMap<String, String> buildSearchDownloadMap(DownloadBean downloadBean) {
            HashMap<String, String> map = new HashMap<String, String>();
            String resType = null;
            long resId = null == downloadBean ? 0l : downloadBean.getNetId();
            
            if (null != downloadBean && 0 == downloadBean.getType()) {
        		resType = "res_theme";
        		
        	} else if (null != downloadBean && 2 == downloadBean.getType()) {
        		resType = "res_font";
        		
        	}else if (null != downloadBean && 3 == downloadBean.getType()) {
        		resType = "res_wallpaper";
        		
        	}
            map.put("res_type", resType);
            map.put("download_status", "download_success");
            map.put("res_id", String.valueOf(resId));
            map.put("keyword", downloadBean.getFromTypeText());
            return map;
        }

        @Override
        public void onProgressChanged(String url, float fileSize, float downloadedSize, long time) {
            // Progress for a URL that is no longer queued, or whose model has no bean, is dropped
            // before the notification or the remote listener is touched.
            if (null != downloadQueue) {
                if (downloadQueue.get(url) == null || downloadQueue.get(url).getBean() == null) {
                    ThemeLog.infoAlways(TAG, "downloadModel is null or dowloadBean is null");
                    return;
                }
                DownloadBean downBean = downloadQueue.get(url).getBean();
                // Stores the sizes on the shared bean so that calculateProgress, called from
                // updateNotification just below, sums the latest values.
                downBean.setDownloadedSize(downloadedSize);
                downBean.setFileSize(fileSize);
            }
            // updateNotification throttles itself to one rebuild per 1.5 seconds, so frequent
            // progress calls do not redraw the notification each time.
            updateNotification();
            if (remoteCallback != null) {
                try {
                    remoteCallback.onProgress(url, fileSize, downloadedSize, time);
                } catch (RemoteException e) {
                    ThemeLog.warnAlways(TAG, "RemoteException e = " + e.getMessage());
                }
            }
        }

        @Override
        public void onStatusChanged(String url, int status) {
            // Order matters in this handler. It records the status on the bean first, then
            // refreshes the notification and notifies the remote listener, then runs per-status
            // side effects, and only then decides about stopping the service.
            DownloadBean downBean = null;
            if (null != downloadQueue && downloadQueue.get(url) != null
                    && downloadQueue.get(url).getBean() != null) {
                ThemeLog.debug(TAG, "download service on status changed " + status + " url status " + downloadQueue.get(url).getBean().getStatus());
                downBean = downloadQueue.get(url).getBean();
                // The status must be set before updateNotification, because the notification
                // helpers choose what to show by reading bean statuses from the queue.
                downBean.setStatus(status);
            } else {
                ThemeLog.verbose(TAG, "download service on status changed null");
            }

            updateNotification();
            if (remoteCallback != null) {
                try {
                    // Every status, not only failures, is forwarded through the listener's onError
                    // with the raw status code.
                    remoteCallback.onError(url, status);
                } catch (RemoteException e) {
                    ThemeLog.infoAlways(TAG, "" + e.getMessage());
                }
            }
            
            switch (status) {
                case 201:
                    // Resets the success notification counts when no notifiable download is active
                    // any more.
                    cancelNotificationIfIdle();
                    if (lastNotifiedStatus == 201) {
                        break;
                    }
                    lastNotifiedStatus = 201;
                    ToastUtils.showToast(R.string.storage_not_enough);
                    break;
                case 4:
                case 10:
                    // nothing to show for these states
                    break;
                // Statuses 5 and 204 share one branch and both record 204. As a result, 5 followed
                // by 204 shows a single network toast.
                case 5:
                case 204:
                    cancelNotificationIfIdle();
                    if (lastNotifiedStatus == 204) {
                        ThemeLog.verbose(TAG, "show toast no more");
                        break;
                    }
                    ThemeLog.verbose(TAG, "show toast " + Thread.currentThread().getName());
                    lastNotifiedStatus = 204;
                    // For ring downloads the toast is suppressed, but lastNotifiedStatus is still
                    // updated, so a later non-ring download with the same status shows no toast
                    // either.
                    if (isRingType(downBean)) {
                        break;
                    }
                    ToastUtils.showToast(R.string.network_disconnect);
                    break;

                case 6:
                    cancelNotificationIfIdle();
                    if (lastNotifiedStatus == 6) {
                        break;
                    }
                    lastNotifiedStatus = 6;
                    if (isRingType(downBean)) {
                        break;
                    }
                    ToastUtils.showToast(R.string.mobile_network);
                    break;

                case 205:
                    cancelNotificationIfIdle();
                    // Resetting to -1 here means every 205 shows its failure toast, and the next
                    // network or storage status will toast again.
                    lastNotifiedStatus = -1;
                    if (!isRingType(downBean)) {
                        ToastUtils.showToast(R.string.download_fail);
                    }
                    // The failure report needs the bean's statistics map, so it is skipped when
                    // the URL was not queued.
                    if (null != downBean) {
                        Map<String, Object> map = downBean.putResSetInfoAndResInfo2Map();
                        BigDataReporter.reportResDownloadFailed(map, FailureCodes.DownloadFailureCode.UNKNOWN);
                    }
                    break;

                // Status 7 reports success or update success, shows a toast prefixed with the
                // type's label, records purchase history, sends a type-specific event, sends a
                // ReportManager report except for ring type 1, and finally sends the search event
                // when it applies.
                case 7:
                    if (null != downBean) {
                        if(downBean.isUpdateDownload()){
                        	BigDataReporter.reportResUpdateSuccess(downBean.putResSetInfoAndResInfo2Map());
                        } else {
                        	BigDataReporter.reportResDownloadSuccess(downBean.putResSetInfoAndResInfo2Map());
                        }
                        int type = downBean.getType();
                        // Unknown types get an empty prefix, so the toast shows only the
                        // completion text.
                        String placeholder = "";
                        switch (type) {
                            case 0:
                                placeholder = getString(R.string.local_list_title_theme);
                                break;
                            case 1:
                                placeholder = getString(R.string.title_ring);
                                break;
                            case 2:
                                placeholder = getString(R.string.font_list);
                                break;
                            case 3:
                                placeholder = getString(R.string.wallpaper);
                                break;
                            case 4:
                                placeholder = getString(R.string.aod);
                                break;
                            case 5:
                                placeholder = getString(R.string.dial);
                                break;
                            default:
                                placeholder = "";
                                break;
                        }
                        // For example, a font completes with the font_list string directly
                        // followed by the download_complete string, with no separator added.
                        String text = placeholder + getResources().getString(R.string.download_complete);
                        ToastUtils.showToast(text);

                        uploadPurchaseHistory(downBean);
                        ThemeLog.debug(TAG,"downloadSuccess hue = " + downBean.getHue());
                        if (0 == downBean.getType()) {
                            reportThemeDownload(downBean);
                        } else if (2 == downBean.getType()) {
                            reportFontDownload(downBean);
                        } else if (3 == downBean.getType()) {
                        	HashMap<String, String> map = new HashMap<String, String>();
                            String action = "wallpaper_download_success";
                            map.put("wallpaper_detail_info", "壁纸 WallpaperName:" + downBean.getFileName());
                            map.put("res_id", String.valueOf(downBean.getNetId()));
                            map.put("variety_type", "4");
                            map.put("res_name", downBean.getFileName());
                            map.put("res_item_id", String.valueOf(downBean.getNetItemId()));
                            trackEvent(action, map);
                        }

                        // Ring downloads (type 1) skip the ReportManager report; every other type,
                        // including unlisted ones, is reported with status "1".
                        if (1 != downBean.getType()) {
                            reportDownloadSuccess(downBean, "1");
                        }
                        reportSearchDownload(downBean);
                    }
                    break;
                case 8:
                    ThemeLog.info(TAG,"PENDING success notify to refresh theme status state:"+ status);
                    break;
                case 400:
                case 401:
                    ThemeLog.debug(TAG,"import success notify to refresh theme status state:"+ status);
                    // The success notification is shown while the entry is still queued. Its
                    // status is already 400 or 401, so it does not count as active when
                    // keepRunning is computed.
                    showSuccessNotification(downBean);
                    // After removal, getDownloadStatus for this URL returns 1 and getDownloadState
                    // returns 0.
                    downloadQueue.remove(url);
                    break;
                case 9:
                    ThemeLog.debug(TAG,"onDownloadStatusChanged delete");
                     // Removal and the cancel report happen only while the URL is still queued, so
                     // a second status 9 for the same URL reports nothing.
                     if (downloadQueue.get(url) != null) {
                        downloadQueue.remove(url);
                        if (null != downBean) {
                            Map<String, Object> map = downBean.putResSetInfoAndResInfo2Map();
                            BigDataReporter.reportResDownloadCancel(map);
                        }
                    }
                    cancelNotificationIfIdle();
                    break;
                default:
                    ThemeLog.verbose(TAG,"show toast no more default "+ status);
                    lastNotifiedStatus = -1;
                    break;
            }

            // Only stop service if nothing notifiable is downloading any more
            if (!hasActiveNotifiableDownload()) {
                 if (status == 9
                         || status == 401
                         || status == 400
                         || status == 6
                         || status == 5
                         || status == 204
                         || status == 201
                         || status == 205
                         || status == 4) {
                     // Before Android O this cancels notification id 2 and leaves the service
                     // running. From O on, it stops the foreground service instead, but only when
                     // no entry of any type is in status 3, 8 or 2.
                     if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        NotificationHelper.getInstance().cancelNotificationById(2);
                    } else if (getDownloadBeans() == null || getDownloadBeans().isEmpty()) {
                        stopSelf(); // stop foreground service if we're the last
                                // download
                    }
                 }
            }

            
            // Track whether any download is still running
            if (!hasDownloadingSource()) {
                CommonUtil.updateDownloadStatus(false);
                 scheduleIdleCheck();
            } else {
                CommonUtil.updateDownloadStatus(true);
            }
        }

    };

    /**
     * Sums sizes over the queued entries of one type in status 3, 8 or 2 and returns the count in
     * position and the percentage in state. For example, two themes of sizes 100 and 300 with 50
     * and 100 downloaded give (150 / 400) * 100 = 37.5, truncated to 37, with position 2.
     */
    private DownloadItem calculateProgress(int type) {
        DownloadItem item = new DownloadItem();
        float progressOfTotal = 0;
        int num = 0;
        float downloadSize = 0;
        Collection<DownloadModel> downloads = downloadQueue.values();
        for (DownloadModel downloadModel : downloads) {
            if (isDownloadingOfType(downloadModel.getBean(), type)) {
                num++;
                progressOfTotal += downloadModel.getBean().getFileSize();
                downloadSize += downloadModel.getBean().getDownloadedSize();
                item.setBean(downloadModel.getBean());
            }
        }

        item.setPosition(num);
        // A bean is attached only when exactly one download of the type is active, so the
        // notification can name that item. With two or more, only the count and percentage are
        // shown.
        if (1 != num) {
            item.setBean(null);
        }
        int progress = (int) (downloadSize / progressOfTotal * 100);
        item.setState(progress);
        ThemeLog.verbose(TAG, "progerss = " + progress);
        return item;
    }

    /**
     * Dispatches on the intent action; a null intent is only logged. The add, resume and
     * resume-network-error actions call the methods of the same names. The startdownload action
     * goes to pauseDownload, which starts the model. The resumepausedbysystem action resumes
     * entries in status 12.
     */
    private void handleStartIntent(Intent intent) {
        if (intent  != null) {
            String opt = intent.getAction();
            ThemeLog.info(TAG, "onStartOpt " + opt);
            if ("cn.dradaria.thememanager.adddownload".equals(opt)) {
                Bundle bundle = intent.getBundleExtra("cn.dradaria.thememanager.intent.extra.bundle");
                // The bundle, the bean and the statistics parcel are used without null checks, so
                // the add action requires all three in the intent.
                DownloadBean downloadBean = bundle.getParcelable("cn.dradaria.thememanager.intent.extra.bundle.bean");
                StatisticsExtraData bd = bundle.getParcelable("cn.dradaria.thememanager.intent.extra.bundle.statistics");
                boolean themeIsTrialed = bundle.getBoolean("cn.dradaria.thememanager.intent.extra.bundle.themeIsTrialed");
                float hue = bundle.getFloat("hue");
                // The statistics beans, trial flag and hue are copied onto the bean before
                // addDownload, so the start report sent there already carries them.
                downloadBean.setResInfoBean(bd.getResInfo());
                downloadBean.setResSetInfoBean(bd.getResSetInfo());
                downloadBean.setResWhereBean(bd.getResWhere());
                downloadBean.setSelected(themeIsTrialed);
                downloadBean.setHue(hue);
                addDownload(downloadBean);
            } else if ("cn.dradaria.thememanager.resumedownload".equals(opt)) {
                Bundle bundle = intent.getBundleExtra("cn.dradaria.thememanager.intent.extra.bundle");
                String url = bundle.getString("cn.dradaria.thememanager.intent.extra.bundle.url");
                StatisticsExtraData bd = bundle.getParcelable("cn.dradaria.thememanager.intent.extra.bundle.statistics");
                resumeDownload(url, bd);
            } else if ("cn.dradaria.thememanager.resumenetworkerrordownload".equals(opt)) {
                resumeNetworkErrorDownloads();
            } else if ("cn.dradaria.thememanager.startdownload".equals(opt)) {
                final String url = intent.getStringExtra("cn.dradaria.thememanager.intent.extra.bundle.url");
                // An empty or missing URL extra is ignored rather than looked up in the queue.
                if (!TextUtils.isEmpty(url)) {
                    pauseDownload(url);
                }
            } else if ("cn.dradaria.thememanager.resumepausedbysystemdownload".equals(opt)) {
                resumePausedBySystem();
            }
        } else {
            ThemeLog.verbose(TAG, "onStartCommand intent null");
        }
    }

    /**
     * Callers must pass a non-null bean; statuses 3, 8 and 2 are the ones this class treats as in
     * progress throughout.
     */
    private boolean isDownloadingOfType(DownloadBean bean, int type) {
        return bean.getType() == type
                && (bean.getStatus() == 3
                || bean.getStatus() == 8
                || bean.getStatus() == 2);
    }

    /**
     * Statuses 204, 5, 6 and 205 are the ones whose branches above show network, mobile-network or
     * failure toasts. Each call logs the status it checked.
     */
    private boolean isNetworkErrorStatus(int status) {
        ThemeLog.infoAlways(TAG, "networkErrorPause status" + status);
        return status == 204
                || status == 5
                || status == 6
                || status == 205;
    }

    /**
     * Null-safe, so callers may pass the possibly-null bean from onStatusChanged.
     */
    private boolean isRingType(DownloadBean downBean) {
        return null != downBean && 1 == downBean.getType();
    }

    /**
     * Same in-progress test as isDownloadingOfType, but skips null beans and stops at the first
     * match.
     */
    private boolean hasActiveTaskOfType(int type) {
        for (DownloadModel downloadModel : downloadQueue.values()) {
            DownloadBean bean = downloadModel.getBean();
            if (null == bean) {
                continue;
            }
            int status = bean.getStatus();
            if ((status == 3
                    || status == 8
                    || status == 2)
                    && type == bean.getType()) {
                return true;
            }
        }
        return false;
    }

    private boolean shouldNotifyResult(DownloadBean bean) {
        // Only types 0, 2, 4 and 5 get downloading and success notifications. Types 1 and 3, and a
        // null bean, are excluded.
        return null != bean
                && (0 == bean.getType()
                || 2 == bean.getType()
                || 4 == bean.getType()
                || 5 == bean.getType());

    }

    /**
     * Stub for the IDownloadService binder interface. Every method first checks that the weakly
     * held service still exists and otherwise does nothing or returns its default value.
     */
    static class DownloadBinder extends IDownloadService.IDownloadServiceStub {
        WeakReference<DownloadService> service ;

        public DownloadBinder(DownloadService service) {
            this.service = new WeakReference<DownloadService>(service);
        }

        @Override
        public List<DownloadBean> getDownloadList()
                throws RemoteException {
            // Returns null when the service is gone or its queue is empty, so remote callers must
            // handle null as well as an empty list.
            if (service.get() != null) {
                return service.get().getDownloadBeans();
            }
            return null;
        }

        @Override
        public void registerListener(IUIDownloadListener listener)
                throws RemoteException {
            if (service.get() != null) {
                // Replaces any earlier listener; the field is written from the binder thread
                // without extra locking.
                service.get().remoteCallback = listener;
            }
        }

        @Override
        public void addDownload(DownloadBean dl)
                throws RemoteException {
            ThemeLog.info(TAG, "aidl addDownload:" + dl.getFileUrl());
            if (service.get() != null) {
                service.get().addDownload(dl);
            }
        }

        @Override
        public void startDownload(String url) throws RemoteException {
            if (service.get() != null) {
                service.get().pauseDownload(url);
            }
        }

        @Override
        public void reportStart(String url, StatisticsExtraData data)
                throws RemoteException {
            if (service.get() != null) {
                // Clearing lastNotifiedStatus lets the next network or storage status show its
                // toast again after the user acts.
                service.get().lastNotifiedStatus = -1;
                service.get().pauseDownloadWithStats(url, data);
            }
        }

        @Override
        public int getDownloadStatus(String fileUrl)
                throws RemoteException {
            if (service.get() != null) {
                // 1 is returned both for an unknown URL and when the service is gone. For a queued
                // URL the bean's own status is returned, so the model must hold a bean.
                if (service.get().downloadQueue.get(fileUrl) == null) {
                    return 1;
                } else {
                    return service.get().downloadQueue.get(fileUrl).getBean().getStatus();
                }
            }
            return 1;
        }

        @Override
        public void pauseAll() throws RemoteException {
            if (service.get() != null) {
                // Calls resumeNetworkErrorDownloads, which restarts every non-ring entry whose
                // status is 204, 5, 6 or 205.
                service.get().resumeNetworkErrorDownloads();
            }
        }

        @Override
        public void reportPause(String url, StatisticsExtraData data)
                throws RemoteException {
            if (service.get() != null) {
                service.get().lastNotifiedStatus = -1;
                // Forwards the statistics so that resumeDownload can send a resume report when the
                // entry was in status 4.
                service.get().resumeDownload(url, data);
            }
        }

        @Override
        public int getDownloadState(String fileUrl)
                throws RemoteException {
            if (service.get() != null) {
                // Returns the queued bean's net id narrowed to int, or 0 when the URL is unknown
                // or the service is gone.
                if (service.get().downloadQueue.get(fileUrl) == null) {
                    return 0;
                } else {
                    return (int) service.get().downloadQueue.get(fileUrl).getBean().getNetId();
                }
            }
            return 0;
        }

        @Override
        public void cancelAll() throws RemoteException {
            if (service.get() != null) {
                // Calls pauseAllDownloads, which resets every entry currently in status 3.
                service.get().pauseAllDownloads();
            }
        }

        @Override
        public void reportFinish(String url, StatisticsExtraData data)
                throws RemoteException {
            if (service.get() != null) {
                // The statistics data is attached to the bean before the model is told to remove
                // the download.
                service.get().deleteDownload(url, data);
            }
        }

        @Override
        public void clearAllDownloads() throws RemoteException {
            if (service.get() != null) {
                // Calls resumePausedBySystem, which resumes every entry in status 12.
                service.get().resumePausedBySystem();
            }
        }

        @Override
        public void removeDownload(String url) throws RemoteException {
            if (service.get() != null) {
                service.get().cancelDownload(url);
            }
        }
    }
    
    private void showSuccessNotification(DownloadBean bean) {
        // Rings, wallpapers and null beans never get a success notification.
        if (!shouldNotifyResult(bean)) {
            return;
        }
        // Tells the notification manager whether other notifiable downloads are still active, so
        // the success notification can be shown alongside an ongoing one.
        boolean keepRunning = hasActiveNotifiableDownload();
        switch (bean.getType()) {
            case 0:
                ThemeLog.debug(TAG, "showDownloadSuccessNotification TYPE_THEME");
                DownloadNotificationManager.getInstance().showDownloadSuccessNotification(0, bean, keepRunning);
                break;
            case 2:
                ThemeLog.debug(TAG, "showDownloadSuccessNotification TYPE_FONT");
                DownloadNotificationManager.getInstance().showDownloadSuccessNotification(2, bean, keepRunning);
                break;
            case 4:
                ThemeLog.debug(TAG, "showDownloadSuccessNotification TYPE_AOD");
                DownloadNotificationManager.getInstance().showDownloadSuccessNotification(4, bean, keepRunning);
                break;
            case 5:
                ThemeLog.debug(TAG, "showDownloadSuccessNotification TYPE_DIAL");
                DownloadNotificationManager.getInstance().showDownloadSuccessNotification(5, bean, keepRunning);
                break;
            default:
                break;
        }
    }

    /**
     * Time in milliseconds of the last notification rebuild, used by updateNotification's
     * 1.5-second throttle; it starts at 0, so the first rebuild is never throttled.
     */
    private long lastNotifyTime;
    private void updateNotification() {
        // Cancelling is not throttled, so the downloading notification disappears as soon as the
        // last notifiable download stops being active.
        if (!hasActiveNotifiableDownload()) {
            ThemeLog.verbose(TAG, "cancel notification");
            DownloadNotificationManager.getInstance().cancelAllDownloadingNotification();
            return;
        } else {
            ThemeLog.info(TAG, "hasDownload theme or font");
            long currentTime = System.currentTimeMillis();
            // For example, with the last rebuild at 10,000 ms, a call at 11,200 ms (difference
            // 1,200) is skipped and a call at 11,600 ms (difference 1,600) rebuilds. A skipped
            // update is not replayed later.
            if (currentTime - lastNotifyTime <= 1500) {
                return;
            }
            lastNotifyTime = currentTime;
            // Any two of types 0, 2 and 4 active together switch to the single combined
            // notification. Type 5 never takes part in the combined case.
            if ((hasActiveTaskOfType(0) && hasActiveTaskOfType(2))
                    || (hasActiveTaskOfType(2) && hasActiveTaskOfType(4))
                    || (hasActiveTaskOfType(0) && hasActiveTaskOfType(4))) {
                updateCombinedNotification();
                return;
            }
            // Otherwise one type is shown, checked in the order 0, 2, 4, 5. The notifications of
            // earlier types are cancelled as each check falls through, while later types are left
            // as they are when an earlier type is shown.
            if (hasActiveTaskOfType(0)) {
                DownloadItem item = calculateProgress(0);
                ThemeLog.debug(TAG, "num = " + item.getPosition() + ", progress =" + item.getState());
                DownloadNotificationManager.getInstance().showDownloadingNotification(0, item);
                return;
            }
            DownloadNotificationManager.getInstance().cancelDownloading(0);
            if (hasActiveTaskOfType(2)) {
                DownloadItem item = calculateProgress(2);
                DownloadNotificationManager.getInstance().showDownloadingNotification(2, item);
                return;
            }
            DownloadNotificationManager.getInstance().cancelDownloading(2);
            if (hasActiveTaskOfType(4)) {
                DownloadItem item = calculateProgress(4);
                DownloadNotificationManager.getInstance().showDownloadingNotification(4, item);
                return;
            }
            DownloadNotificationManager.getInstance().cancelDownloading(4);
            if (hasActiveTaskOfType(5)) {
                DownloadItem item = calculateProgress(5);
                DownloadNotificationManager.getInstance().showDownloadingNotification(5, item);
                return;
            }
            DownloadNotificationManager.getInstance().cancelDownloading(5);
        }
    }

    /**
     * Averages the per-type percentages with equal weight and sums the per-type counts. For
     * example, a theme at 20% and a font at 80% show 50% whatever their byte sizes.
     */
    private void updateCombinedNotification() {
        int num;
        int progress;
        DownloadItem item1;
        DownloadItem item2;
        // Reached only when at least two of types 0, 2 and 4 are active. No theme means aod plus
        // font; no font means theme plus aod; otherwise theme and font, plus aod when it is also
        // active.
        if (!hasActiveTaskOfType(0)) {
            item1 = calculateProgress(4);
            item2 = calculateProgress(2);
            progress = (item1.getState() + item2.getState()) / 2;
            num = item1.getPosition() + item2.getPosition();
        } else if (!hasActiveTaskOfType(2)) {
            DownloadItem item3 = calculateProgress(0);
            DownloadItem item4 = calculateProgress(4);
            progress = (item4.getState() + item3.getState()) / 2;
            num = item4.getPosition() + item3.getPosition();
        } else {
            if (hasActiveTaskOfType(4)) {
                DownloadItem item3 = calculateProgress(0);
                DownloadItem item4 = calculateProgress(2);
                DownloadItem item5 = calculateProgress(4);
                progress = (item3.getState() + item5.getState() + item4.getState()) / 3;
                num = item3.getPosition() + item5.getPosition() + item4.getPosition();
            } else {
                item1 = calculateProgress(0);
                item2 = calculateProgress(2);
                progress = (item1.getState() + item2.getState()) / 2;
                num = item1.getPosition() + item2.getPosition();
            }
        }
        DownloadNotificationManager.getInstance().showMoreDownloading(progress, num);
    }

    private void scheduleIdleCheck() {
        // Removing all callbacks and messages restarts the timer, so each idle status change
        // pushes the stop back to a full 30 seconds.
        handler.removeCallbacksAndMessages(null);
        Message msg = handler.obtainMessage(MSG_CHECK_IDLE);
        handler.sendMessageDelayed(msg, 30 * 1000);
    }

    /**
     * Unlike the other activity checks, this one ignores status 2 and bean type. It decides the
     * download flag passed to CommonUtil and the idle stop.
     */
    private boolean hasDownloadingSource() {
        for (DownloadModel model : downloadQueue.values()) {
            DownloadBean bean = model.getBean();
            if (null != bean) {
                ThemeLog.verbose(TAG, "hasDownloadingSource  status: " + bean.getStatus());
                if (bean.getStatus() == 3 || bean.getStatus() == 8) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any notifiable type (0, 2, 4, 5) has an entry in status 3, 8 or 2. This gates
     * notification updates, count resets and the foreground stop.
     */
    private boolean hasActiveNotifiableDownload() {
        for (DownloadModel model : downloadQueue.values()) {
            DownloadBean bean = model.getBean();
            if (null == bean) {
                continue;
            }
            int status = bean.getStatus();
            if ((status == 3
                    || status == 8
                    || status == 2)
                    && shouldNotifyResult(bean)) {
                return true;
            }
        }
        return false;
    }

    private void cancelNotificationIfIdle() {
        if (!hasActiveNotifiableDownload()) {
            // Only the success counts are reset here; downloading notifications are cancelled by
            // updateNotification.
            DownloadNotificationManager.getInstance().resetSuccessCounts();
        }
    }
    
    /**
     * Passing null statistics means resumeDownload sends no resume report for these entries.
     */
    public void resumePausedBySystem() {
        for (DownloadModel model : downloadQueue.values()) {
            DownloadBean bean = model.getBean();
            if (null != bean && 12 == bean.getStatus()) {
                resumeDownload(bean.getFileUrl(), null);
            }
        }
    }

    //add
    public void addDownload(DownloadBean b) {
        // A null bean is reported with its own failure code and is never queued.
        if (b == null) {
            BigDataReporter.reportResDownloadFailed(null, FailureCodes.DownloadFailureCode.DOWNLOAD_BEAN_IS_NULL);
            ThemeLog.warnAlways(TAG, "service addDownload error, bean is null");
            return;
        }
        // A URL already in the queue is rejected, except for types 3 and 1. For those the new
        // model replaces the old one in the map, because put overwrites the key.
        if (downloadQueue.containsKey(b.getFileUrl()) && 
                b.getType() != 3 && b.getType() != 1 ) {
            BigDataReporter.reportResDownloadFailed(null, FailureCodes.DownloadFailureCode.DOWNLOAD_BEAN_EXISTS);
            ThemeLog.warnAlways(TAG, "service addDownload error, downloadQueue contain this bean");
            return;
        }
        // The task id is the hash of the URL joined with the current time in milliseconds, so
        // re-adding the same URL later usually gets a different id. The value may be negative.
        int taskId = (b.getFileUrl() + "_"  + System.currentTimeMillis()).hashCode();
        ThemeLog.debug(TAG, "addDownload taskId = " + taskId);
        b.setTaskId(taskId);
        ThemeLog.debug(TAG, "addDownload isTrialed = " + b.isSelected());

        DownloadModel model = new DownloadModel(b, DownloadService.this);
        // The listener is set before the model starts, so its first callbacks already reach this
        // service.
        model.setStatusListener(downloadListener);
        ThemeLog.debug(TAG, "addDownload fileUrl = : " + b.getHue());
        // The entry is queued before model.addDownload runs, because the listener looks models up
        // by URL and drops events for URLs not in the queue.
        downloadQueue.put(b.getFileUrl(), model);
        model.addDownload();

        // The start report is sent only after the model was queued and asked to download.
        Map<String, Object> map = b.putResSetInfoAndResInfo2Map();
        BigDataReporter.reportResDownloadStart(map);
    }

    //start
    public void pauseDownload(String fileUrl) {
        // Starts the queued model for the URL; unknown URLs are ignored.
        if (downloadQueue.get(fileUrl) != null) {
            downloadQueue.get(fileUrl).startDownload();
        }
    }
    //report start
    public void pauseDownloadWithStats(String fileUrl, StatisticsExtraData bd) {
        // Does nothing for an unknown URL. The pause report is sent only when statistics are
        // supplied, but the model is paused either way.
        if (!downloadQueue.containsKey(fileUrl)) {
            return;
        }
        DownloadBean downloadBean = downloadQueue.get(fileUrl).getBean();
        if (null != downloadBean && null != bd) {
            BigDataReporter.reportResDownloadPause(downloadBean.toStatisticsMap(bd));
        }
        downloadQueue.get(fileUrl).pauseDownload();
    }
    
    public void resumeNetworkErrorDownloads() {
        for (DownloadModel model :  downloadQueue.values()) {
            DownloadBean bean = model.getBean();
            // Ring downloads are left in their error state; only other types are resumed.
            if (null != bean && isNetworkErrorStatus(bean.getStatus()) && !isRingType(bean)) {
                resumeDownload(bean.getFileUrl(), null);
            }
        }
    }
    
    //remove
    public void cancelDownload(String fileUrl) {
        // Does nothing for an unknown URL; the entry stays in the queue until a later status
        // callback removes it.
        if (!downloadQueue.containsKey(fileUrl)) {
            return;
        }
        downloadQueue.get(fileUrl).cancelDownload();
    }

    //report pause
    public void resumeDownload(String fileUrl, StatisticsExtraData bd) {
        if (downloadQueue.get(fileUrl) == null) {
            ThemeLog.infoAlways(TAG, "resume downloadbean is null");
            return;
        }
        ThemeLog.infoAlways(TAG, "resume download start");
        DownloadModel model = downloadQueue.get(fileUrl);
        // On a mobile network the bean is flagged to allow mobile download before resuming.
        if(NetworkUtils.isMobileNetwork(this)) {
            model.getBean().setAllowMobileDownload(1);
        }
        DownloadBean downloadBean = model.getBean();
        // The resume report needs both the statistics and a bean in status 4; other resumes are
        // not reported.
        if (null != downloadBean && 4 == downloadBean.getStatus() && null != bd) {
            BigDataReporter.reportResDownloadResume(downloadBean.toStatisticsMap(bd));
        }
        model.resumeDownload();
    }
    
    //cancel
    public void pauseAllDownloads() {
        // Only entries in status 3 are reset; entries in 8 or 2 are left alone. Each model must
        // hold a bean.
        for (DownloadModel model : downloadQueue.values()) {
            if (model.getBean().getStatus() == 3) {
                model.resetDownload();
            }
        }
    }
    
    //report finish
    public void deleteDownload(String fileUrl, StatisticsExtraData bd) {
        ThemeLog.debug(TAG, "service deleteDownload:" + fileUrl);
        DownloadModel model = downloadQueue.get(fileUrl);
        // The entry is not removed from the queue here; the listener's status 9 and 400/401
        // branches are where queue entries are dropped.
        if (model != null) {
            DownloadBean downloadBean = model.getBean();
            if (null != downloadBean && null != bd) {
                downloadBean.setResInfoBean(bd.getResInfo());
                downloadBean.setResSetInfoBean(bd.getResSetInfo());
                downloadBean.setResWhereBean(bd.getResWhere());
            }
            model.removeDownload();
        }
    }

    public List<DownloadBean> getDownloadBeans() {
        // Returns null, not an empty list, when nothing is queued. Callers such as the stop check
        // in onStatusChanged test for both cases.
        if (downloadQueue.size() == 0) {
            return null;
        }
        List<DownloadBean> beans = new ArrayList<DownloadBean>();
        //values的时候要执行遍历操作
        for (DownloadModel downloadModel : downloadQueue.values()) {
            DownloadBean bean = downloadModel.getBean();
            if (null != bean) {
                int status = bean.getStatus();
                if (status == 3
                        || status == 8
                        || status == 2) {
                    beans.add(bean);
                }
            }
        }
        // A fresh list holding only entries in status 3, 8 or 2, in queue insertion order.
        return beans;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same binder instance created with the service.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Clears the notification and the queue, then removes any pending idle check, so the
        // handler does not call stopSelf on a destroyed service. The downloader singleton is
        // released afterwards.
        DownloadNotificationManager.getInstance().cancelAllDownloadingNotification();
        downloadQueue.clear();
        handler.removeCallbacksAndMessages(null);
        FileDownloader.getInstance().release();
        ThemeLog.verbose(TAG, "download service onDestroy");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Removes the foreground notification started in onStartCommand on Android O and
            // later.
            stopForeground(true);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        ThemeLog.info(TAG, "onStartCommand download service " + intent);
        // On O and later every start command re-enters the foreground with notification id 2
        // before any other work. This is the same id cancelled in onStatusChanged below O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(2,NotificationBuilderFactory.getInstance()
                    .createBuilder().build());
        }
        // The queue is restored from the database only when it is empty, typically on the first
        // start after the process began.
        if (downloadQueue.size() == 0) {
            StringBuilder builder = new StringBuilder();
            // Builds the selection "status not in (7, 400, 401)", so rows in those statuses are
            // not restored. Rows are ordered by added_time, keeping the queue in add order.
            builder.append("status" + " not in (")
                    .append(7).append(", ")
                    .append(400).append(", ")
                    .append(401).append(")");

            DownloadDbManager.getInstance(DownloadService.this).queryAsync
                    (null, builder.toString(),
                            "added_time", new DownloadDbManager
                                    .CursorCallback() {
                                @Override
                                public void onQueryComplete
                                        (Cursor cursor) {
                                    // Rechecked inside the callback because entries may have been
                                    // added while the query ran; in that case the restored rows
                                    // are ignored.
                                    if (downloadQueue.size() != 0) {
                                        ThemeLog.warn(TAG, "onStartCommand " +
                                                "mDownloadQueue size " +
                                                "is not 0 so return");
                                    } else {
                                        if (null == cursor || cursor.getCount
                                                () <= 0) {
                                            ThemeLog.info(TAG, "onStartCommand " +
                                                    "cursor is null");
                                        } else {
                                            List<DownloadBean> beans =
                                                    DownloadUtil
                                                            .createDownloadBeans
                                                                    (cursor);
                                            for (DownloadBean bean : beans) {
                                                ThemeLog.info(TAG, "onQueryComplete status = " +
                                                        bean.getStatus());
                                                // Rows in status 3, 8 or 2 go through addDownload
                                                // and start again, with a new task id and a new
                                                // start report. Other rows are only queued, so
                                                // status queries and later resume calls can find
                                                // them.
                                                if (bean.getStatus() == 3
                                                        || bean.getStatus() == 8
                                                        || bean.getStatus() == 2) {
                                                    addDownload(bean);
                                                    ThemeLog.infoAlways(TAG, "resume download from database");
                                                } else {
                                                    ThemeLog.infoAlways(TAG, "put to download queue");
                                                    // Restored idle models get the application context,
                                                    // whereas addDownload passes the service itself.
                                                    DownloadModel model = new DownloadModel(bean, getApplicationContext());
                                                    model.setStatusListener(downloadListener);
                                                    downloadQueue.put(bean.getFileUrl(), model);
                                                }
                                            }
                                        }

                                        // The cursor is closed only after DownloadUtil has built
                                        // the beans from it.
                                        if (null != cursor) {
                                            cursor.close();
                                        }
                                    }
                                // The intent is handled after the restore attempt in every case,
                                // so an action aimed at a restored URL finds its model.
                                handleStartIntent(intent);
                        }});
        } else {
            handleStartIntent(intent);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Implemented by downloadListener and set on each DownloadModel. Progress reports sizes as
     * floats, and status changes carry the same integer codes stored on DownloadBean.
     */
    public interface DownloadListener {
        public void onProgressChanged(String url, float fileSize, float downloadedSize, long time);

        public void onStatusChanged(String url, int status);

    }
}
