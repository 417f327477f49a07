/*
 * Presents a combined list of a user's themes: rows still downloading, read from the download
 * database, and themes stored locally, delivered by an EventBus event. reloadLocalThemes and
 * reloadDownloading each clear their own flag and start an asynchronous load. Each completion sets
 * its flag back, and refreshList rebuilds the sorted themeList for ThemeGridAdapter only once
 * isReady sees both flags set. After register(), three content observers and several EventBus
 * subscribers start these reloads and refresh the update and download counters. Per-download
 * callbacks write progress and status into adapter rows. Import, deletion and bulk update, pause
 * and resume are handed to LocalFileManager, DeleteManager and DownloadComponent.
 */
package cn.dradaria.thememanager.presenter;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.delete.DeleteManager;
import cn.dradaria.thememanager.download.DownloadCallback;
import cn.dradaria.thememanager.download.DownloadComponent;
import cn.dradaria.thememanager.download.DownloadUtil;
import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.download.model.DownloadDbManager;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.localfile.LocalFileManager;
import cn.dradaria.thememanager.model.business.localfile.Md5Util;
import cn.dradaria.thememanager.model.business.payment.AuthDbManager;
import cn.dradaria.thememanager.model.data.AuthDbInfo;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.LocalThemeCollection;
import cn.dradaria.thememanager.model.data.MixThemeBean;
import cn.dradaria.thememanager.model.data.ResInfoHolder;
import cn.dradaria.thememanager.model.data.ResSortableBean;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ThemeSource;
import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.model.data.ThemeExtraInfoBean;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.adapter2.ThemeGridAdapter;
import cn.dradaria.thememanager.ui.viewinterface.PagerView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.FileHelper;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.UpdateListHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class MyThemePresenter implements ThemePresenter {

    private static final String TAG = "MyThemePresenter";

    /**
     * Used both as the request tag in requestLocalThemeList and as the Subscriber tag of
     * onGetLocalThemes, so a loaded list comes back to this class through that subscriber.
     */
    private static final String GET_LOCAL_THEME_LIST = "GET_LOCAL_THEME_LIST";
    private static final String GET_UPDATE_INFO = "GET_UPDATE_INFO";
    private static final String GET_USING_THEME = "MyThemePresenter_GET_IS_USING_THEME";
    private static final String GET_USING_THEME_ID = "MyThemePresenter_GET_IS_USING_THEME_ID";
    /**
     * Posted by deleteThemes when a deletion completes and handled by onResourceAllAddToDownload
     * in this class.
     */
    private static final String THEME_ALL_ADD_TO_DOWNLOAD = "THEME_ALL_ADD_TO_DOWNLOAD";
    /**
     * Handled by onResourceDownloadStateChange, which only re-queries the counters.
     */
    private static final String RESOURCE_DOWNLOAD_STATE_CHANGE = "RESOURCE_DOWNLOAD_STATE_CHANGE";
    /**
     * This and the two tags below are only posted by this class, by updateAll, resumeAll and
     * pauseAll, and only when ThemeApplication.isAgreedProtocol() is true.
     */
    private static final String FONT_UPDATE_RESOURCE_UPDATE_ALL = "FONT_UPDATE_RESOURCE_UPDATE_ALL";
    private static final String RESOURCE_UPDATE_RESUME_ALL = "RESOURCE_UPDATE_RESUME_ALL";
    private static final String RESOURCE_UPDATE_PAUSE_ALL = "RESOURCE_UPDATE_PAUSE_ALL";

    // 50 MB
    private static final long MAX_THEME_SIZE = 52428800L;

    private Context context;
    private PagerView view;

    /**
     * Download rows from the latest query. The query callback clears this list and then replaces
     * it with a new list when the cursor has rows.
     */
    private List<DownloadBean> downloadingBeans;
    /**
     * Stays null until the first onGetLocalThemes. refreshList dereferences it, which is only
     * reached once localThemesLoaded is true.
     */
    private LocalThemeCollection localThemes;
    
    private ThemeGridAdapter adapter;

    /**
     * Themes picked by updateAll for download. The callback URL is used as the key when
     * DownloadStatusListener drops entries on status 400 or 401, and onResourceAllAddToDownload
     * queues every value.
     */
    private ArrayMap<String, ThemeBean> themeBeanMap;
    /**
     * Downloads plus local themes, sorted. The same list object is cleared, refilled and handed to
     * the adapter on every refreshList.
     */
    private List<ResSortableBean> themeList;

    /**
     * Set true by the download-query callback and reset by reloadDownloading. Together with
     * localThemesLoaded it gates refreshList.
     */
    private boolean downloadingQueried = false;
    private boolean localThemesLoaded = false;
    /**
     * Set once in isReady and never cleared in this class, so isReady itself starts the counter
     * query only the first time both loads finish.
     */
    private boolean progressRegistered = false;
    
    private String resourceType;

    /**
     * Maps a download URL to the listener given to DownloadComponent, so unbindDownloadListeners
     * can remove that exact instance.
     */
    private Map<String, DownloadCallback> downloadListeners = new HashMap<String, DownloadCallback>();

    /**
     * Each observer posts to a main-looper Handler, so its onChange runs on the main thread. Each
     * holds this presenter only weakly.
     */
    private ThemeObserver themeObserver = new ThemeObserver(
            new Handler(Looper.getMainLooper()), this);
    private FontObserver fontObserver = new FontObserver(
            new Handler(Looper.getMainLooper()), this);
    private UpdateInfoObserver updateInfoObserver = new UpdateInfoObserver(
            new Handler(Looper.getMainLooper()), this);

    /**
     * Last applied in-use theme flag. onGetUsingThemeComplete compares against it to skip repeated
     * identical results.
     */
    private String usingThemeUniqueFlag = null;
    
    /**
     * Completion path for LocalFileManager.importTheme. An import error is forwarded to the view
     * with its own code. A successful import first asks for the theme's module types, then inserts
     * the theme into the database.
     */
    private LocalFileManager.ThemeImportListener importListener =
                                               new LocalFileManager.ThemeImportListener() {
        
        @Override
        public void onError(int errorCode) {
            ThemeLog.infoAlways(TAG, "mImportListener onImportError errorCode: " + errorCode);
            view.showError(errorCode);
        }
        
        @Override
        public void onImported(LocalTheme theme) {
            ThemeLog.info(TAG, "mImportListener  onImportComplete");
            // 获取主题的支持模块类型，添加到数据库中
            LocalFileManager.getInstance().queryMixThemeSupportModule(theme, 
                    new LocalFileManager.MixThemeSupportListener() {
                
                @Override
                public void onModulesLoaded(List<MixThemeBean> modules) {
                    ThemeLog.infoAlways(TAG, "after import success, queryMixThemeSupportModuleList"
                            + " onGetComplete");
                    // Only the first module's types are copied. With an empty list the theme keeps
                    // its existing module types and is still inserted.
                    if (!modules.isEmpty()) {
                        String moduleTypes = modules.get(0).getModuleTypes();
                        ThemeLog.debug(TAG, "queryMixThemeSupportModuleList moduleTypes = " 
                                + moduleTypes);
                        theme.setModuleTypes(moduleTypes);
                    }
                    // 导入完成，将其插入到数据库
                    List<LocalTheme> themes = new ArrayList<LocalTheme>();
                    themes.add(theme);
                    LocalDatabaseManager.getInstance().insertImportedThemes(themes, 
                            new ResultCallback() {
                                
                                @Override
                                public void onSuccess(Object obj) {
                                    view.showImportSuccess();
                                }
                                
                                @Override
                                public void onError(ResultCode code, String errorInfo) {
                                    ThemeLog.infoAlways(TAG, "IDataLoadedListener onError " 
                                            + "errorCode: " + code.getValue());
                                    // Any database failure is shown as error 8, whatever
                                    // ResultCode was returned.
                                    view.showError(8);
                                }
                            });
                }
            });
            
        }

    };
    
    
    /**
     * Neither registers for events nor loads data. register() and reloadAll() or refresh() must
     * follow, and localThemes stays null until the local list arrives.
     */
    public MyThemePresenter(Context context, PagerView view) {
        this.context = context;
        this.view = view;
        this.downloadingBeans = new ArrayList<DownloadBean>();
        this.themeBeanMap = new ArrayMap<String, ThemeBean>();
        this.adapter = new ThemeGridAdapter();
        this.themeList = new ArrayList<ResSortableBean>();
    }
    
    /**
     * Theme type 1 maps to DEFAULT and 2 to PREDEFINED. Any other type falls through to the id
     * check: for example, type 3 with id 0 gives IMPORT, and type 3 with id 42 gives DOWNLOAD.
     */
    private ThemeSource getThemeSource(LocalTheme theme) {
        int type = theme.getThemeType();
        switch (type) {
        case 1:
            return ThemeSource.DEFAULT;
        case 2:
            return ThemeSource.PREDEFINED;
        default:
            break;
        }
        if (theme.getThemeId() == 0) {
            return ThemeSource.IMPORT;
        } else {
            return ThemeSource.DOWNLOAD;
        }
    }
    
    @Override
    public void register() {
        EventBus.getDefault().register(this);
        registerObservers(context.getApplicationContext());
    }

    /**
     * The position is looked up in the adapter. A local theme opens its detail page with a source
     * derived from its type and id. A download row is wrapped in a new ThemeBean built from the
     * download record and opened as ONLINE. Any other row type is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResSortableBean bean = (ResSortableBean) adapter.getItem(position);
        if (bean == null) {
            return;
        }
        
        ResInfoHolder resHolder;
        int payType;
        ThemeSource themeSource;
        
        if (bean instanceof LocalTheme) {
            LocalTheme theme = (LocalTheme) bean;
            resHolder = theme;
            ThemeLog.debug(TAG, "onGridViewItemClick local theme hue = " + theme.getHue());
            payType = theme.getPayType();
            themeSource = getThemeSource(theme);

        } else if (bean instanceof DownloadBean) {
            DownloadBean downloadBean = (DownloadBean) bean;
            
            ThemeBean themeInfo = new ThemeBean();
            themeInfo.setThemeName(downloadBean.getTitle());
            themeInfo.setID((int) downloadBean.getNetId());
            themeInfo.setPayType(downloadBean.getPayType());
            
            themeInfo.setResInfoBean(downloadBean.getResInfoBean());
            themeInfo.setResSetInfoBean(downloadBean.getResSetInfoBean());
            themeInfo.setResWhereBean(downloadBean.getResWhereBean());

            resHolder = themeInfo;
            payType = themeInfo.getPayType();
            themeSource = ThemeSource.ONLINE;
        } else {
            return;
        }
     
        CommonUtil.startThemeDetailWithSource(context, resHolder, payType, 
                0, themeSource, resourceType);
        StatisticsHelper.onEvent(context, "TapMyThemeToLocalDetail");
    }


    @Override
    public void importLocalTheme(String importFileUrl) {
        // Checks run in this order and stop at the first failure: empty path or missing file gives
        // 2, oversize gives 9, a charge zip gives 10, and an empty MD5 gives 4.
        if (TextUtils.isEmpty(importFileUrl)) {
            ThemeLog.infoAlways(TAG, "importLocalTheme path is null");
            view.showError(2);
            return;
        }

        ThemeLog.info(TAG, "importLocalTheme  importTheme  path: " + importFileUrl);
        // file sanitary check
        File file = new File(importFileUrl);
        if (!file.exists()) {
            ThemeLog.infoAlways(TAG, "importLocalTheme fromFile not exist");
            view.showError(2);
            return;
        }
        
        long fileSize = file.length();
        if (fileSize > MAX_THEME_SIZE) {
            ThemeLog.error(TAG, "importLocalTheme fileSize more than 50Mb");
            view.showError(9);
            return;
        }
        
        
        if (FileHelper.isChargeZipFile(importFileUrl)) {
            ThemeLog.infoAlways(TAG, "importLocalTheme Error! is charge theme zip file");
            view.showError(10);
            return;
        }
        
        ThemeExtraInfoBean themeExtraInfo = new ThemeExtraInfoBean();
        
        // The importing state is shown before the MD5 is computed, so an MD5 failure replaces it
        // with error 4. The import itself then finishes asynchronously through importListener.
        view.showImporting();
        
        themeExtraInfo.setThemeSize(fileSize);
        
        String md5String = Md5Util.getFileMd5(importFileUrl);
        if (TextUtils.isEmpty(md5String)) {
            ThemeLog.infoAlways(TAG, "importLocalTheme calculateMD5 error! md5String is null");
            view.showError(4);
            return;
        }
        themeExtraInfo.setFileMd5(md5String);
        
        LocalFileManager.getInstance().importTheme(importFileUrl, themeExtraInfo, 
                importListener, true);
        
    }

    @Override
    public void deleteSelectedThemes(Set<Object> selected) {
        // A null set is ignored. An empty set is still copied and passed to DeleteManager.
        if (selected == null) {
            return;
        }
        List<Object> themesDelete = new ArrayList<Object>();
        themesDelete.addAll(selected);
        deleteThemes(themesDelete);
    }

    @Override
    public void unregister() {
        // Mirrors register(), and also drops the per-download listeners bound by the last query.
        EventBus.getDefault().unregister(this);
        unregisterObservers(context.getApplicationContext());
        unbindDownloadListeners();
    }

    @Override
    public void refresh() {
        // Both reloads clear their flags first, so the list is rebuilt only when both results have
        // returned again. reloadAll differs only in showing the loading state first.
        reloadLocalThemes();
        reloadDownloading();
    }
    
    @Override
    public void reloadAll(){
        view.showLoading();
        reloadLocalThemes();
        reloadDownloading();
    }
    @Override
    public void loadLocalUsingTheme() {
        LocalTheme.getLocalUsingTheme(GET_USING_THEME + toString());
    }

    @Override
    public void loadWebUsingTheme() {
        LocalTheme.getWebUsingTheme(GET_USING_THEME_ID + toString());
    }

    @Override
    public void loadAuthorizedThemes() {
        // The result counts only if it is an AuthDbManager. Other results are ignored with no UI
        // change.
        LocalDatabaseManager.getInstance().queryThemes(new ResultCallback() {

            @Override
            public void onSuccess(Object obj) {
                ThemeLog.debug(TAG, "getAlreadyAuthThemes   onSuccess: " + obj);
                if (obj == null || !(obj instanceof AuthDbManager)) {
                    return;
                }
                AuthDbManager authDbManager = (AuthDbManager) obj;
                List<AuthDbInfo> authInfos = authDbManager.getAuthInfos();
                // An empty or null list leaves the adapter's previous map in place. Only onError
                // clears it.
                if (authInfos != null && authInfos.size() > 0) {
                    // Keyed by resource id in input order. A duplicate resId keeps its last
                    // AuthDbInfo.
                    LinkedHashMap<Integer, AuthDbInfo> authDbs = new LinkedHashMap<Integer, AuthDbInfo>();
                    for (AuthDbInfo authDb : authInfos) {
                        authDbs.put(authDb.getResId(), authDb);
                    }
                    adapter.setThemeInfoMap(authDbs);
                    view.notifyDataChanged();
                }
            }

            @Override
            public void onError(ResultCode code, String errorInfo) {
                ThemeLog.infoAlways(TAG, "getAlreadyAuthThemes onError errorCode: "
                        + code + ", "+errorInfo);
                adapter.setThemeInfoMap((LinkedHashMap<Integer, AuthDbInfo>)null);
                view.notifyDataChanged();
            }
        });
    }

    /**
     * Splits themeList into the themes to delete and themeBeanMap, which holds the themes to
     * download again. The map must be filled before deleteThemes runs, because that deletion's
     * completion posts THEME_ALL_ADD_TO_DOWNLOAD and queues whatever the map then holds.
     */
    @Override
    public void updateAll() {
        ThemeLog.debug(TAG,"enter updateAll");
        themeBeanMap.clear();
        List<Object> themesDelete = UpdateListHelper.getUpdateThemeList(
                UpdateInfoCollection.getInstance().getThemeIds(), themeList);

        themeBeanMap = UpdateListHelper.getUpdateThemeMap(
                UpdateInfoCollection.getInstance().getThemeUpdates(), 
                themeList);
        
        for (String key : themeBeanMap.keySet()) {
            ThemeBean info = themeBeanMap.get(key);
            // Each queued theme gets ResWhereBean "29" before its update click is reported.
            info.setResWhereBean(new ResWhereBean("29"));
            BigDataReporter.reportResUpdateClick(info.putResSetInfoAndResInfo2Map());
        }
        
        if (ThemeApplication.isAgreedProtocol()) {
            EventBus.getDefault().post(Boolean.TRUE, FONT_UPDATE_RESOURCE_UPDATE_ALL);
        }
        
        deleteThemes(themesDelete);
    }
    
    @Override
    public void resumeAll() {
        // Acts only on the DownloadBean rows of the current themeList. Local themes are skipped.
        // pauseAll below follows the same pattern.
        ThemeLog.debug(TAG,"enter theme resumeAll");

        List<DownloadBean> items = UpdateListHelper.filterDownloadBeans(themeList);
        
        for (DownloadBean downloadBean : items) {
            ThemeLog.debug(TAG,"resume theme DownloadBean:" + downloadBean.getFileUrl());
            DownloadComponent.getInstance(context).resumeDownloadBean(downloadBean);
        }

        if (ThemeApplication.isAgreedProtocol()) {
            EventBus.getDefault().post(Boolean.TRUE, RESOURCE_UPDATE_RESUME_ALL);
        }
    }
    
    @Override
    public void pauseAll() {
        ThemeLog.debug(TAG,"enter theme pauseAll");

        List<DownloadBean> items = UpdateListHelper.filterDownloadBeans(themeList);
        
        for (DownloadBean downloadBean : items) {
            ThemeLog.debug(TAG,"pause Theme DownloadBean:" + downloadBean.getFileUrl());
            DownloadComponent.getInstance(context).pauseDownloadBean(downloadBean);
        }
        

        if (ThemeApplication.isAgreedProtocol()) {
            EventBus.getDefault().post(Boolean.TRUE, RESOURCE_UPDATE_PAUSE_ALL);
        }
    }
    
    private void requestLocalThemeList(){
        LocalThemeCollection.loadThemeList(GET_LOCAL_THEME_LIST);
    }
    
    /**
     * True only when both loads have finished since their last reset. As a side effect, the first
     * time this is true it starts registerProgressListener.
     */
    private boolean isReady() {
        boolean isReady = downloadingQueried && localThemesLoaded;
        if (isReady && !progressRegistered) {
            progressRegistered = true;
            registerProgressListener();
        }
        return isReady;
    }

    /**
     * Downloads are added before local themes, then Collections.sort applies ResSortableBean's
     * natural ordering. The view gets the adapter again on every call, after either hide-loading
     * or the empty state.
     */
    private void refreshList() {
        themeList.clear();
        if (downloadingBeans.size() > 0) {
            themeList.addAll(downloadingBeans);
        }
        if (localThemes.getDataCollection().size() != 0) {
            themeList.addAll(localThemes.getDataCollection());
        }
        
        Collections.sort(themeList);

        if (themeList.size() > 0) {
            view.hideLoading();
        } else {
            view.showEmpty();
        }
        
        adapter.setItems(themeList);
        view.setAdapter(adapter);
    }

    /**
     * notifyForDescendants is true, so changes to child URIs also fire. Theme info refreshes
     * everything, update info re-requests updates, and the download URI reloads the download rows.
     */
    private void registerObservers(Context context) {
        context.getContentResolver()
                .registerContentObserver(Uri.parse(ThemeProvider.themeInfosUri), true,
                        themeObserver);
        context.getContentResolver()
                .registerContentObserver(Uri.parse(ThemeProvider.updateInfosUri), true,
                        updateInfoObserver);
        context.getContentResolver().registerContentObserver(Uri.parse(ThemeProvider.downloadUri),
                        true, fontObserver);
    }

    private void unregisterObservers(Context context) {
        context.getContentResolver().unregisterContentObserver(themeObserver);
        context.getContentResolver().unregisterContentObserver(updateInfoObserver);
        context.getContentResolver().unregisterContentObserver(fontObserver);
    }

    /**
     * A null list is ignored. onComplete posts THEME_ALL_ADD_TO_DOWNLOAD after every completed
     * deletion, whether it came from deleteSelectedThemes or updateAll. The count shown is the
     * size of the requested list, not a count reported by DeleteManager.
     */
    private void deleteThemes(final List<Object> themes) {
        if (themes == null) {
            return;
        }
        
        DeleteManager.getInstance(context.getApplicationContext()).deleteThemes(
                themes, new DeleteManager.DeleteListener() {
                    
                    @Override
                    public void onProgress(int progress, int max) {
                        
                    }
                    
                    @Override
                    public void onEmpty() {
                        ThemeLog.verbose(TAG,"delete themes error");
                    }
                    
                    @Override
                    public void onComplete() {
                        ThemeLog.verbose(TAG,"delete themes success");
                        EventBus.getDefault().post(Boolean.TRUE, THEME_ALL_ADD_TO_DOWNLOAD);
                        view.showDeletedCount(themes.size());
                    }
                });
    }

    private void queryDownloadingThemes() {
        // The selection becomes "status not in (7, 400, 401) and type = 0", with a null
        // projection, ordered by added_time ascending by default.
        StringBuilder builder = new StringBuilder();
        // exclude downloads in states 7, 400 and 401
        builder.append("status").append(" not in (")
                .append(7).append(", ")
                .append("400, ")
                .append(401).append(")")
                .append(" and ")
                .append("type").append(" = 0");
        String orderBy = "added_time";

        DownloadDbManager.getInstance(context.getApplicationContext()).queryAsync(null, 
                builder.toString(), orderBy,
                new DownloadDbManager.CursorCallback() {

                    @Override
                    public void onQueryComplete(Cursor result) {
                        // Set before the result is checked, so a null or empty cursor still counts
                        // as loaded and shows an empty download section.
                        downloadingQueried = true;

                        // Listeners from the previous query must be removed from DownloadComponent
                        // before the map is cleared. In the other order, they would stay attached
                        // with no reference left to remove them.
                        unbindDownloadListeners();

                        downloadingBeans.clear();
                        downloadListeners.clear();

                        if (result == null || result.getCount() <= 0) {
                            ThemeLog.verbose(TAG, (result == null) ? " query downloading data null"
                                    : result.getCount() + " query downloading data 0");
                        } else {
                            ThemeLog.verbose(TAG, result.getCount()
                                    + " query downloading data");

                            ResWhereBean wb = new ResWhereBean("29");
                            // Replaces the list object. Every bean built from this cursor gets the
                            // same ResWhereBean instance.
                            downloadingBeans = DownloadUtil.createDownloadBeans(result, wb); 
                                                        
                            bindDownloadListeners();
                        }

                        // The cursor is closed only after DownloadUtil has read it into beans.
                        if (result != null) {
                            result.close();
                        }

                        if (isReady()) {
                            refreshList();
                        }
                    }
                });
    }

    /**
     * The result arrives later in onGetLocalThemes. Until then isReady is false and refreshList is
     * not called.
     */
    public void reloadLocalThemes() {
        localThemesLoaded = false;
        requestLocalThemeList();
    }

    public void reloadDownloading() {
        downloadingQueried = false;
        queryDownloadingThemes();
    }

    /**
     * Adds one new DownloadStatusListener per bean, registered under the bean's file URL and
     * recorded in downloadListeners for later removal.
     */
    public void bindDownloadListeners() {
        for (DownloadBean bean : downloadingBeans) {
            DownloadStatusListener listener = new DownloadStatusListener(this);
            downloadListeners.put(bean.getFileUrl(), listener);
            DownloadComponent.getInstance(context.getApplicationContext()).addListener(
                    listener, bean.getFileUrl());
        }
    }

    /**
     * Removes the listeners but leaves the map intact. The query callback clears it afterwards.
     */
    public void unbindDownloadListeners() {
        for (String url : downloadListeners.keySet()) {
            DownloadComponent.getInstance(context.getApplicationContext()).removeListener(
                    downloadListeners.get(url), url);
        }
    }

    /**
     * Each call runs queryUpdateCount again and sends four counts to the view: theme and font
     * update counts from UpdateInfoCollection, plus the downloading and finished counts from the
     * query.
     */
    public void registerProgressListener() {
        DownloadDbManager.getInstance(context).queryUpdateCount(
                new DownloadDbManager.QueryUpdateCallback() {

                    @Override
                    public void onResult(int downloadingCount, int finishedCount) {
                        int themeUpdateCount = UpdateInfoCollection.
                                getInstance().countByType(ResourceType.THEME.getType());
                        int fontUpdateCount = UpdateInfoCollection.
                                getInstance().countByType(ResourceType.FONT.getType());

                        view.showUpdateCounts(themeUpdateCount, fontUpdateCount, 
                                downloadingCount,finishedCount);
                    }
                });
    }

    @Subscriber(tag = GET_LOCAL_THEME_LIST)
    public void onGetLocalThemes(LocalThemeCollection collection) {
        ThemeLog.verbose(TAG, "get local themes " + collection.getDataCollection().size() + " "
                + Thread.currentThread().getName());
        localThemesLoaded = true;
        localThemes = collection;
        
        if (isReady()) {
            refreshList();
        }
    }

    @Subscriber(tag = GET_UPDATE_INFO)
    public void onGetUpdateInfo(UpdateInfoCollection updateInfo) {
        if (isReady()) {
            refreshList();
            registerProgressListener();
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = GET_USING_THEME)
    public void onGetUsingThemeComplete(String uniqueFlag) {
        if(TextUtils.isEmpty(uniqueFlag) || uniqueFlag.equals(usingThemeUniqueFlag)) {
            return;
        }
        ThemeLog.debug(TAG, "onGetUsingThemeComplete  uniqueFlag: " 
                + uniqueFlag + ", " + usingThemeUniqueFlag);
        
        usingThemeUniqueFlag = uniqueFlag;
        
        adapter.setThemeFlag(usingThemeUniqueFlag);
        view.notifyDataChanged();
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = GET_USING_THEME_ID)
    public void onGetUsingThemeId(Integer id) {
        if (id < 0) {
            return;
        }
        
        ThemeLog.info(TAG, "onGetUsingThemeId themeId: " + id);
        adapter.setUsingId(id);
    }

    @Subscriber(tag = THEME_ALL_ADD_TO_DOWNLOAD)
    public void onResourceAllAddToDownload(final Boolean flag) {
        if (themeBeanMap != null) {
            ThemeLog.debug(TAG,"onResourceAllAddToDownload size:" + themeBeanMap.size());
            for (String key : themeBeanMap.keySet()) {
                DownloadComponent.getInstance(context).addDownload(themeBeanMap.get(key));
            }
        } else {
            ThemeLog.debug(TAG, "onResourceAllAddToDownload have no themeBeanList");
        }
    }

    @Subscriber(tag = RESOURCE_DOWNLOAD_STATE_CHANGE)
    public void onResourceDownloadStateChange(Boolean resume) {
        ThemeLog.debug(TAG, "enter onResourceDownloadStateChange:" + resume);
        registerProgressListener();
    }

    /**
     * The weak reference keeps this observer, which the ContentResolver holds until unregister,
     * from keeping the presenter alive. A theme-info change reloads both lists and the
     * authorized-theme map.
     */
    private static class ThemeObserver extends ContentObserver{
        private WeakReference<MyThemePresenter> presenterRef;
                
        public ThemeObserver(Handler handler, MyThemePresenter presenter) {
            super(handler);
            presenterRef = new WeakReference<MyThemePresenter>(presenter);
        }
        
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }
        
        @Override
        public void onChange(boolean selfChange) {
            ThemeLog.info(TAG, "++ onChange ++");
            if (presenterRef.get() == null) {
                return;
            }
            
            presenterRef.get().refresh();
            presenterRef.get().loadAuthorizedThemes();
        }
    }
    
    /**
     * Listens on ThemeProvider.downloadUri and only reloads the download rows, not the local
     * themes.
     */
    private static class FontObserver extends ContentObserver {
        private WeakReference<MyThemePresenter> presenterRef;
        
        public FontObserver(Handler handler, MyThemePresenter presenter) {
            super(handler);
            presenterRef = new WeakReference<MyThemePresenter>(presenter);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            ThemeLog.info(TAG,"FontDownload status selfChange:" + selfChange);
            if (presenterRef.get() == null) {
                return;
            }
            
            presenterRef.get().reloadDownloading();
        }
    }
    
    /**
     * The presenter is only checked for liveness. The request uses the GET_UPDATE_INFO tag, so the
     * result comes back through onGetUpdateInfo.
     */
    private static class UpdateInfoObserver extends ContentObserver {
        private WeakReference<MyThemePresenter> presenterRef;
        
        public UpdateInfoObserver(Handler handler, MyThemePresenter presenter) {
            super(handler);
            presenterRef = new WeakReference<MyThemePresenter>(presenter);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            if(presenterRef == null || presenterRef.get() == null) {
                return;
            }
            
            UpdateInfoCollection.getInstance().requestThemeList(GET_UPDATE_INFO);
        }
    }
    
    /**
     * One instance per download URL. It finds the matching adapter row with indexOfId(url) and
     * holds the presenter weakly.
     */
    private static class DownloadStatusListener implements DownloadCallback {
        private WeakReference<MyThemePresenter> presenterRef;
        
        public DownloadStatusListener(MyThemePresenter presenter) {
            presenterRef = new WeakReference<MyThemePresenter>(presenter);
        }
        
        @Override
        public void onProgress(String url, float speed, float progress, long totalSize) {
            if (presenterRef.get() == null) {
                return;
            }
            int index = presenterRef.get().adapter.indexOfId(url);
            if (index >= 0) {
                presenterRef.get().adapter.setBeanProgress(index, progress);
                presenterRef.get().adapter.setBeanSpeed(index, speed);
            }
            presenterRef.get().view.notifyDataChanged();
        }
        
        @Override
        public void onError(String url, int status) {
            ThemeLog.debug(TAG,"onDownloadStatusChanged url = " + url + ", status = " + status);
            
            if (presenterRef.get() == null) {
                return;
            }

            if (status == 7) {
                return;
            }
            
            if (status == 9) {
                presenterRef.get().view.notifyDownloadStatusChanged();
            } else {
                int index = presenterRef.get().adapter.indexOfId(url);
                if (index >= 0) {
                    presenterRef.get().adapter.setBeanStatus(index, status);
                }

                if (status == 400 || status == 401) {
                    if (presenterRef.get().themeBeanMap != null && 
                            presenterRef.get().themeBeanMap.containsKey(url)) {
                        ThemeLog.debug(TAG,"onDownloadStatusChanged remover url = " + url);
                        presenterRef.get().themeBeanMap.remove(url);
                    }
                    
                    presenterRef.get().view.notifyDownloadStatusChanged();
                } else {
                    presenterRef.get().view.notifyDataChanged();
                }
            }
            
            presenterRef.get().registerProgressListener();
        }
    }

}
