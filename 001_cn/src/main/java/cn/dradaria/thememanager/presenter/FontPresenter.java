/*
 * Builds one sorted font list for a FontListAdapter by merging locally stored fonts with
 * unfinished font downloads, and handles importing, deleting, updating and pausing or resuming
 * those fonts. The two sources load asynchronously: local fonts come back as an EventBus event
 * tagged GET_LOCAL_FONT_LIST, and download rows come from a DownloadDbManager query. Each
 * completion sets its own flag, and refreshList runs only once both flags are set. Content
 * observers on the font and download URIs run on the main looper and restart these loads when
 * provider data changes. register() attaches the event bus and observers, and unregister()
 * detaches them along with the per-URL download listeners.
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
import cn.dradaria.thememanager.model.data.FileDownloadInfo;
import cn.dradaria.thememanager.model.data.FontInfo;
import cn.dradaria.thememanager.model.data.LocalFont;
import cn.dradaria.thememanager.model.data.LocalFontCollection;
import cn.dradaria.thememanager.model.data.ResSortableBean;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ThemeSource;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.adapter2.FontListAdapter;
import cn.dradaria.thememanager.ui.viewinterface.TabView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.UpdateListHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Several SearchResultPresenter callbacks are used for font actions here: onSearch imports a file,
 * onFilterChanged deletes the chosen items, and showLoading and hideLoading reload both data
 * sources.
 */
public class FontPresenter implements SearchResultPresenter {
    private static final String TAG = "MyFontPresenter";

    private Context context;
    private TabView view;
    /**
     * Latest collection delivered on GET_LOCAL_FONT_LIST; null until the first successful result.
     */
    private LocalFontCollection localFontList;
    /**
     * Each completed download query assigns a new list object here, so other code must not keep a
     * reference to an old one.
     */
    private List<DownloadBean> downloadingBeans;
    /**
     * Set by the download query callback and reset by reloadDownloadingData; refreshList waits for
     * this and localFontsLoaded.
     */
    private boolean unDownloadedLoaded = false;
    private boolean localFontsLoaded = false;
    /**
     * File URL mapped to the FontDownloadListener registered with DownloadComponent for that URL,
     * kept so the same instance can be removed later.
     */
    private Map<String, DownloadCallback> downloadListeners = new HashMap<>();
    /**
     * Pending font updates keyed by file URL; rebuilt by onUpdateAll, pruned on 400/401 download
     * errors, and queued in full on FONT_ALL_ADD_TO_DOWNLOAD.
     */
    private ArrayMap<String, FontInfo> updateFontBeanMap;
    private FontListAdapter adapter;
    /**
     * Reused list that refreshList clears and refills; pause, resume and update matching all read
     * it as last refreshed.
     */
    private List<ResSortableBean> fontItems;
    /**
     * Last flag handed to the adapter, so a repeated flag does not trigger another redraw.
     */
    private String usingFontFlag = null;

    /**
     * Both observers post to a main-looper handler, so their onChange runs on the UI thread where
     * the view and adapter are touched.
     */
    private ResourceObserver resourceObserver = new ResourceObserver(
            new Handler(Looper.getMainLooper()), this);
    private DownloadStatusObserver downloadStatusObserver = new DownloadStatusObserver(
            new Handler(Looper.getMainLooper()), this);
    /**
     * A successful file import is stored through LocalDatabaseManager; a database failure is
     * reported to the view as import error 8.
     */
    private LocalFileManager.FontImportListener importListener = new LocalFileManager.FontImportListener() {
        @Override
        public void onError(int errorCode) {
            ThemeLog.infoAlways(TAG, "mImportListener onImportError  errorCode: " + errorCode);
            view.showImportError(errorCode);
        }

        @Override
        public void onImported(LocalFont localFont) {
            ThemeLog.info(TAG, "mImportListener onImportComplete");
            final ArrayList<LocalFont> localFonts = new ArrayList<>();
            localFonts.add(localFont);
            LocalDatabaseManager.getInstance().insertImportedFonts(localFonts, new ResultCallback() {
                @Override
                public void onSuccess(Object obj) {
                    view.showImportSuccess();
                }

                @Override
                public void onError(ResultCode code, String errorMsg) {
                    ThemeLog.infoAlways(TAG, "mImportListener onError errorCode: " + code.getValue());
                    view.showImportError(8);
                }
            });
        }
    };

    /**
     * Reacts to font-info changes with a full reload of both sources and a
     * RESOURCE_DOWNLOAD_STATE_CHANGE broadcast. The weak reference lets the presenter be collected
     * while the observer is still registered, and callbacks after that are ignored.
     */
    private static class ResourceObserver extends ContentObserver {
        private WeakReference<FontPresenter> presenter;

        public ResourceObserver(Handler h, FontPresenter presenter) {
            super(h);
            this.presenter = new WeakReference<>(presenter);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            ThemeLog.info(TAG, "++ onChange ++");
            if (null == presenter.get()) {
                return;
            }
            // 更新
            presenter.get().showLoading();

            EventBus.getDefault().post(true, "RESOURCE_DOWNLOAD_STATE_CHANGE");
        }
    }

    /**
     * Unlike ResourceObserver, reloads only the download rows; the stored local font collection is
     * kept.
     */
    private static class DownloadStatusObserver extends ContentObserver {
        private WeakReference<FontPresenter> presenter;

        public DownloadStatusObserver(Handler h, FontPresenter presenter) {
            super(h);
            this.presenter = new WeakReference<>(presenter);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            ThemeLog.info(TAG, "FontDownload status selfChange:" + selfChange);
            if (null == presenter.get()) {
                return;
            }
            presenter.get().reloadDownloadingData();
        }
    }

    /**
     * One instance is created per download URL; it finds the adapter row by URL and updates
     * progress, speed or state there.
     */
    private static class FontDownloadListener implements DownloadCallback {
        private WeakReference<FontPresenter> presenter;

        public FontDownloadListener(FontPresenter presenter) {
            this.presenter = new WeakReference<>(presenter);
        }

        @Override
        public void onProgress(String url, float speed, float progress, long currentSize) {
            if (null == presenter.get()) {
                return;
            }

            int position = presenter.get().adapter.indexOfUrl(url);
            // indexOfUrl is negative when the URL is not in the adapter's current items, for
            // example after a refresh; the row update is skipped but the view is still notified.
            if (position >= 0) {
                presenter.get().adapter.setDownloadProgress(position, progress);
                presenter.get().adapter.setDownloadSpeed(position, speed);
            }
            presenter.get().view.notifyDataSetChanged();
        }

        @Override
        public void onError(String url, int status) {
            if (null == presenter.get()) {
                return;
            }

            // Status 7 is ignored entirely: no row state, no broadcast and no error message.
            if (7 == status) {
                return;
            }
            // Status 9 leaves the row state untouched; it only broadcasts the state change and
            // shows the download error.
            if (9 == status) {
                EventBus.getDefault().post(true, "RESOURCE_DOWNLOAD_STATE_CHANGE");
                presenter.get().view.showDownloadError();
                return;
            }

            int position = presenter.get().adapter.indexOfUrl(url);

            if (position >= 0) {
                presenter.get().adapter.setDownloadState(position, status);
            }

            // Removing a 400/401 URL from the update map stops a later FONT_ALL_ADD_TO_DOWNLOAD
            // from queueing it again; rows with these statuses are also excluded by the query in
            // loadUnDownloadedData, so they leave the list on the next reload.
            if (401 == status
                    || 400 == status) {
                // remove from update list
                if (presenter.get().updateFontBeanMap != null
                        && presenter.get().updateFontBeanMap.containsKey(url)) {
                    ThemeLog.debug(TAG, "onDownloadStatusChanged remover url = "
                            + url);
                    presenter.get().updateFontBeanMap.remove(url);
                }
                presenter.get().view.showDownloadError();
            } else {
                presenter.get().view.notifyDataSetChanged();
            }
            // Reached for every status except 7 and 9, whether or not the URL was found in the
            // adapter.
            EventBus.getDefault().post(true, "RESOURCE_DOWNLOAD_STATE_CHANGE");
        }
    }

    /**
     * No observers or event subscriptions are attached here; register() must be called before any
     * data arrives.
     */
    public FontPresenter(Context context, TabView view) {
        this.context = context;
        this.view = view;
        this.downloadingBeans = new ArrayList<>();
        this.updateFontBeanMap = new ArrayMap<>();
        this.adapter = new FontListAdapter();
        this.fontItems = new ArrayList<>();
    }

    private ThemeSource toThemeSource(LocalFont fontInfo) {
        // Font type 1 maps to DEFAULT and 2 to PREDEFINED; every other value, including 0, is
        // treated as a downloaded font.
        switch (fontInfo.getFontType()) {
            case 1:
                return ThemeSource.DEFAULT;
            case 2:
                return ThemeSource.PREDEFINED;
            default:
                return ThemeSource.DOWNLOAD;
        }
    }

    private void registerObservers(Context application) {
        // With notifyForDescendants set to true, changes to child URIs under each base URI also
        // notify the observers.
        application.getContentResolver().registerContentObserver(
                Uri.parse(ThemeProvider.fontInfosUri), true, resourceObserver);
        application.getContentResolver().registerContentObserver(
                Uri.parse(ThemeProvider.downloadUri), true, downloadStatusObserver);
    }

    private void unregisterObservers(Context application) {
        application.getContentResolver().unregisterContentObserver(resourceObserver);
        application.getContentResolver().unregisterContentObserver(downloadStatusObserver);
    }

    private boolean isLoadComplete() {
        return unDownloadedLoaded && localFontsLoaded;
    }

    /**
     * Puts download beans first and local fonts second, then sorts by ResSortableBean's natural
     * order. For example, 2 downloads and 3 local fonts give 5 items in sorted order. An empty
     * result shows the empty state, and the adapter is handed to the view again on every call.
     */
    private void refreshList() {
        fontItems.clear();
        if (downloadingBeans.size() > 0) {
            fontItems.addAll(downloadingBeans);
        }
        if (localFontList != null && localFontList.getDataCollection().size() != 0) {
            fontItems.addAll(localFontList.getDataCollection());
        }
        Collections.sort(fontItems);
        if (fontItems.size() > 0) {
            view.hideLoading();
        } else {
            view.showEmpty();
        }
        adapter.setItems(fontItems);
        view.setAdapter(adapter);
    }

    private void requestLocalFonts() {
        // The result arrives asynchronously on the GET_LOCAL_FONT_LIST tag and is handled by
        // onGetLocalThemes or onGetLocalThemesError.
        LocalFontCollection.queryFontList("GET_LOCAL_FONT_LIST");
    }

    /**
     * Posted by deleteFonts on completion, so update downloads start only after the old versions
     * are deleted. Every entry in the map is queued.
     */
    @Subscriber(tag = "FONT_ALL_ADD_TO_DOWNLOAD")
    private void onResourceAllAddToDownload(Boolean fonts) {
        ThemeLog.debug(TAG, "enter onResourceAllAddToDownload fonts:" + fonts);
        if (this.updateFontBeanMap != null) {
            ThemeLog.debug(TAG, "onResourceAllAddToDownload mUpdateFontBeanMap size:" + updateFontBeanMap.size());
            for (String fileUrl : updateFontBeanMap.keySet()) {
                FontInfo FontBean = updateFontBeanMap.get(fileUrl);
                DownloadComponent.getInstance(context).addDownload(FontBean);
            }
        } else {
            ThemeLog.debug(TAG, "onResourceAllAddToDownload have no fontBeanList");
        }
    }

    /**
     * The where clause is built as "status not in (7, 400, 401) and type = 2", and rows are
     * ordered by added_time.
     */
    private void loadUnDownloadedData() {
        // status not in (7, 400, 401) and type = 2
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("status").append(" not in (")
                .append(7).append(", ")
                .append("400, ")
                .append(401).append(")").append(" and ")
                .append("type").append(" = 2");
        DownloadDbManager.getInstance(context.getApplicationContext()).queryAsync(null,
                whereClause.toString(), "added_time",
                new DownloadDbManager.CursorCallback() {
                    @Override
                    public void onQueryComplete(final Cursor cursor) {
                        ThemeLog.debug(TAG, "loadUnDownloadedData--onQueryComplete  " + cursor);
                        // The flag is set before the cursor is checked, so a null or empty result
                        // still counts as loaded and lets the list be built.
                        unDownloadedLoaded = true;
                        // Old listeners must be detached from DownloadComponent before the map is
                        // cleared; once the map is cleared they can no longer be found for
                        // removal.
                        unregisterDownloadListeners();
                        downloadingBeans.clear();
                        downloadListeners.clear();
                        if (cursor == null || cursor.getCount() <= 0) {
                            ThemeLog.infoAlways(TAG, cursor == null ? "query downloading data null"
                                    : " query downloading" + cursor.getCount());
                        } else {
                            ThemeLog.verbose(TAG, cursor.getCount() + " query downloading data");
                            ResWhereBean resWhereBean = new ResWhereBean("29");
                            downloadingBeans = DownloadUtil.createDownloadBeans(cursor, resWhereBean);
                            registerDownloadListeners();
                        }
                        // The cursor is closed only after createDownloadBeans has read it.
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (isLoadComplete()) {
                            refreshList();
                        }
                    }
                });
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
        registerObservers(context.getApplicationContext());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ThemeLog.debug(TAG, "onGridViewItemClick    position: " + position);
        ResSortableBean sortableBean = (ResSortableBean) adapter.getItem(position);
        if (sortableBean == null) {
            return;
        }
        if (sortableBean instanceof LocalFont) {
            LocalFont font = (LocalFont) sortableBean;
            CommonUtil.startDetailByType(context, font, toThemeSource(font));
        } else if (sortableBean instanceof DownloadBean) {
            DownloadBean font = (DownloadBean) sortableBean;
            CommonUtil.startDetailByType(context, font, ThemeSource.ONLINE);
        } else {
            ThemeLog.infoAlways(TAG, "onGridViewItemClick    Error, item: " + sortableBean.toString());
        }
    }

    @Override
    public void onSearch(String path) {

        final File file;

        if (TextUtils.isEmpty(path)) {
            ThemeLog.infoAlways(TAG, "importLocalFont path is null");
            view.showImportError(2);
            return;
        }
        ThemeLog.info(TAG, "importLocalFont  importFont  path: " + path);
        file = new File(path);
        if (!file.exists()) {
            ThemeLog.infoAlways(TAG, "importLocalFont fromFile not exist");
            view.showImportError(2);
            return;
        }

        long fileSize = file.length();
        // 50 MB
        if (fileSize > 52428800L) {
            ThemeLog.infoAlways(TAG, "importLocalFont fileSize more 50Mb");
            view.showImportError(9);
            return;
        }
        FileDownloadInfo fileDownloadInfo = new FileDownloadInfo();
        // The progress view is shown before the MD5 is computed, so an MD5 failure replaces it
        // with error 4.
        view.showImportProgress();
        fileDownloadInfo.setTotalBytes(fileSize);
        String md5String = Md5Util.getFileMd5(path);
        if (TextUtils.isEmpty(md5String)) {
            ThemeLog.infoAlways(TAG, "importLocalFont calculateMD5 error,md5Stringis null");
            view.showImportError(4);
            return;
        }
        fileDownloadInfo.setLocalPath(md5String);
        LocalFileManager.getInstance().importFont(path, fileDownloadInfo,
                importListener, true);
    }

    /**
     * Only a null list is ignored; any other list goes to DeleteManager. The success count shown
     * is the size of the requested list, and completion posts FONT_ALL_ADD_TO_DOWNLOAD to queue
     * any pending updates.
     */
    public void deleteFonts(final List<Object> fonts) {
        if (fonts == null) {
            return;
        }

        DeleteManager.getInstance(context.getApplicationContext()).deleteFonts(fonts,
                new DeleteManager.DeleteListener() {

                    @Override
                    public void onProgress(int total, int num) {

                    }

                    @Override
                    public void onComplete() {
                        ThemeLog.verbose(TAG, "delete fonts success");
                        EventBus.getDefault().post(true, "FONT_ALL_ADD_TO_DOWNLOAD");
                        view.showDeleteSuccess(fonts.size());
                    }

                    @Override
                    public void onEmpty() {
                        ThemeLog.verbose(TAG, "delete fonts error");
                    }
                });
    }

    @Override
    public void onFilterChanged(Set<Object> items) {
        if (items == null) {
            return;
        }
        final List<Object> deleteItems = new ArrayList<Object>();
        deleteItems.addAll(items);

        deleteFonts(deleteItems);
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        unregisterObservers(context.getApplicationContext());
        unregisterDownloadListeners();
    }

    @Override
    public void showLoading() {
        reloadLocalFonts();
        reloadDownloadingData();
    }

    @Override
    public void hideLoading() {
        view.showLoading();
        reloadLocalFonts();
        reloadDownloadingData();
    }

    @Override
    public void loadFirstPage() {
        // The request tag has this presenter's toString() appended to the base tag.
        LocalFont.getLocalUsingFont("MyFontPresenter_GET_IS_USING_FONT" + toString());
    }

    @Override
    public void loadNextPage() {
        LocalFont.getWebUsingFont("MyFontPresenter_GET_ISUSING_FONT_ID" + toString());
    }

    // unregister
    public void unregisterDownloadListeners() {
        for (String url : downloadListeners.keySet()) {
            DownloadComponent.getInstance(context.getApplicationContext())
                    .removeListener(downloadListeners.get(url), url);
        }
    }

    // register
    public void registerDownloadListeners() {
        for (DownloadBean bean : downloadingBeans) {
            DownloadCallback listener = new FontDownloadListener(this);
            downloadListeners.put(bean.getFileUrl(), listener);
            DownloadComponent.getInstance(context.getApplicationContext()).addListener(listener,
            bean.getFileUrl());
        }
    }


    public void reloadLocalFonts() {
        // Clearing the flag first makes refreshList wait for this new result, even when the
        // download rows have already loaded.
        this.localFontsLoaded = false;
        requestLocalFonts();
    }

    public void reloadDownloadingData() {
        // Clearing the flag first makes refreshList wait for the new query, even when local fonts
        // have already loaded.
        this.unDownloadedLoaded = false;
        loadUnDownloadedData();
    }

    public void resumeAllDownloads() {
        ThemeLog.debug(TAG, "enter font resumeAll");
        // Resumes only the download beans present in fontItems as last refreshed.
        List<DownloadBean> downloadingList = UpdateListHelper.filterDownloadBeans(fontItems);
        for (DownloadBean bean : downloadingList) {
            ThemeLog.debug(TAG, "resume font DownloadBean:" + bean.getFileUrl());
            DownloadComponent.getInstance(context).resumeDownloadBean(bean);
        }
    }

    public void pauseAllDownloads() {
        ThemeLog.debug(TAG, "enter font pauseAll");
        // Pauses only the download beans present in fontItems as last refreshed.
        List<DownloadBean> downloadingList = UpdateListHelper.filterDownloadBeans(fontItems);
        for (DownloadBean bean : downloadingList) {
            ThemeLog.debug(TAG, "pause Font DownloaBean:" + bean.getFileUrl());
            DownloadComponent.getInstance(context).pauseDownloadBean(bean);
        }
    }

    @Subscriber(tag = "GET_LOCAL_FONT_LIST")
    public void onGetLocalThemes(LocalFontCollection FontCollection) {
        ThemeLog.verbose(TAG, "get local fonts " + FontCollection.getDataCollection().size()
                + ", " + Thread.currentThread().getName());
        this.localFontsLoaded = true;
        this.localFontList = FontCollection;
        if (isLoadComplete()) {
            refreshList();
        }
    }

    @Subscriber(tag = "GET_LOCAL_FONT_LIST")
    public void onGetLocalThemesError(ResultCode errorCode) {
        ThemeLog.infoAlways(TAG, "onGetLocalThemesError code: " + errorCode.toString()
                + ", " + Thread.currentThread().getName());
        // No collection is stored and no refresh runs here; a later download query completion
        // builds the list from the previously stored localFontList, or with no local fonts if none
        // was stored.
        this.localFontsLoaded = true;
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "MyFontPresenter_GET_IS_USING_FONT")
    public void onGetUsingFontComplete(String uniqueFlag) {
        if (TextUtils.isEmpty(uniqueFlag)) {
            return;
        }
        if (uniqueFlag.equals(usingFontFlag)) {
            return;
        }
        ThemeLog.debug(TAG, "onGetUsingFontComplete  uniqueFlag: " + uniqueFlag
                + ", mIsUsingFontFlag: " + usingFontFlag);
        usingFontFlag = uniqueFlag;
        adapter.setCurrentFlag(uniqueFlag);
        view.notifyDataSetChanged();
    }


    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "MyFontPresenter_GET_ISUSING_FONT_ID")
    public void onGetUsingFontId(Integer fontId) {
        // Negative ids are ignored; a valid id updates the adapter without notifying the view.
        if (fontId.intValue() < 0) {
            return;
        }
        ThemeLog.info(TAG, "onGetUsingFontId fontId: " + fontId);
        adapter.setCurrentNetId(fontId.intValue());
    }

    /*
       for update
    */
    @Subscriber(tag = "FONT_UPDATE_RESOURCE_UPDATE_ALL")
    public void onUpdateAll(Boolean fonts) {
        ThemeLog.debug(TAG, "enter onUpdateAll fonts:" + fonts);
        updateFontBeanMap.clear();
        List<Object> needRemoverList = UpdateListHelper.getUpdateFontList(UpdateInfoCollection.getInstance().getFontIds(), fontItems);
        updateFontBeanMap = UpdateListHelper.getUpdateFontMap(UpdateInfoCollection.getInstance().getFontUpdates(), fontItems);
        Iterator<String> iterator = updateFontBeanMap.keySet().iterator();
        while (iterator.hasNext()) {
            FontInfo fontInfo = updateFontBeanMap.get(iterator.next());
            fontInfo.setResWhereBean(new ResWhereBean("29"));
            BigDataReporter.reportResUpdateClick(fontInfo.putResSetInfoAndResInfo2Map());
        }
        deleteFonts(needRemoverList);
    }
    /*
           for resume or pause.
    */
    @Subscriber(tag = "RESOURCE_UPDATE_PAUSE_ALL")
    public void pauseAllUpdateFont(Boolean fonts) {
        ThemeLog.debug(TAG, "EventBus received RESOURCE_UPDATE_PAUSE:" + fonts);
        pauseAllDownloads();
    }

    @Subscriber(tag = "RESOURCE_UPDATE_RESUME_ALL")
    public void resumeAllUpdateFont(Boolean fonts) {
        ThemeLog.debug(TAG, "EventBus received RESOURCE_UPDATE_RESUME:" + fonts);
        resumeAllDownloads();
    }
}
