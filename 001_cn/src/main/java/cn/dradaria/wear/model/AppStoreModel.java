/*
 * Store data requests for the whole process go through this class. Most methods pass their
 * arguments straight to the RequestProxy singleton. Others build paged BaseListModel subclasses
 * whose loadData asks RequestProxy for the current page. Favorites are synced between the content
 * provider's collect table and the server on BackgroundThread workers. Results reach callers
 * either through an ApiCallback or as posts to the default EventBus under a string tag. The
 * recommend-user-apps request keeps the package list it built for page 1 in a field, and every
 * later page reuses it, so page 1 has to be requested first.
 */
package cn.dradaria.wear.model;

import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.utils.AppConstants;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.thread.BackgroundThread;
import cn.dradaria.wearstore.WearTransferManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class AppStoreModel {
    /**
     * Created lazily by getInstance and never cleared, so one object and all its fields last for
     * the life of the process.
     */
    private static AppStoreModel instance;
    private RecommendListFactory helper;
    private SearchEngine searchEngine;
    private HistoryRecordManager historyRecordManager;
    public boolean forceRefresh;
    public ApiCallback listener;

    private AppStoreModel() {
        initialize();
    }

    /**
     * The null check and the construction both run inside the class lock, so concurrent first
     * calls still create exactly one instance.
     */
    public static AppStoreModel getInstance() {
        synchronized (AppStoreModel.class) {
            if (instance == null) {
                instance = new AppStoreModel();
            }
        }
        return instance;
    }

    private void initialize() {

    }

    /**
     * Every call returns a fresh pager with its own paging state. The captured type goes with
     * every page request, which reads getCurrentPage() only after super.loadData has run.
     */
    public BaseListModel<BeautyNode> newRecommendPager(final int type){
        return new BaseListModel<BeautyNode>(){
            @Override
            public void loadData(int pageSize) {
                super.loadData(pageSize);
                RequestProxy.getInstance().requestBeautyList(getCurrentPage(),pageSize,type, getRequestListener());
            }
        };
    }

    public void requestPageData(int type, int tag) {
        RequestProxy.getInstance().requestCampaignDetail(type, tag, null);
    }

    /**
     * Fetches the server's favorites with the account token and, on success, inserts each item
     * into the local collect table on a worker thread. onError does nothing, so a failed fetch
     * leaves the table as it was.
     */
    private void saveCollectItems() {
        RequestProxy.getInstance().requestFavorites(AccountManager.getInstance().getToken(), new ApiCallback() {
            @Override
            public void onError(AppException error, String url) {

            }

            @Override
            public void onSuccess(final Object data, String url) {
                if (data != null) {
                    new BackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            // The callback is raw, so data arrives as Object and is cast here. Any
                            // other type would throw ClassCastException on the worker thread.
                            PagedModel<AppItem> collectList= (PagedModel<AppItem>) data;
                            List<AppItem> collectListData= collectList.getList();

                            // The list is walked from last to first, and each row is stamped with
                            // the current time. For [A, B, C], C is inserted first and A last, so
                            // A gets the latest or an equal update_time, which puts it first under
                            // the update_time DESC order used by postCollectList.
                            for (int i =  collectListData.size() - 1; i >= 0; i--) {
                                ContentValues values = collectListData.get(i).buildContentValues();
                                values.put("update_time", System.currentTimeMillis());
                                AppContext.getApplication().getContentResolver().insert(Uri.parse("content://cn.dradaria.wear/collect"), values);
                            }
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Returns only package_name from every row of the package table. Any exception is printed, and
     * the names read so far are returned, so the result is never null but may be partial or empty.
     */
    private JSONArray loadCachedPackageNames() {
        JSONArray jsonArray = new JSONArray();
        Cursor cursor = AppContext.getApplication().getContentResolver().query(Uri.parse("content://cn.dradaria.wear/package"), new String[]{"package_name", "version_code", "check_sum"}, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String packageName = cursor.getString(cursor.getColumnIndexOrThrow("package_name"));
                    jsonArray.put(packageName);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return jsonArray;
    }

    // User-installed apps (except this one) plus preset system apps
    private JSONArray getInstalledUserPackages() {
        JSONArray jsonArray = new JSONArray();
        List<PackageInfo> installedPackages = AppContext.getApplication().getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < installedPackages.size(); i++) {
            PackageInfo info = installedPackages.get(i);
            // A non-system app is added unless it is this app, and continue then skips the preset
            // check. A system app is added only when it matches an entry in presetPackages, and it
            // is added once per matching entry.
            if ((info.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0) {
                if (!AppContext.getApplication().getPackageName().equals(info.packageName)) {
                    jsonArray.put(info.packageName);
                }
                continue;
            }
            for (int j = 0; j < AppConstants.presetPackages.length; j++) {
                if (AppConstants.presetPackages[j].equals(info.packageName)) {
                    jsonArray.put(info.packageName);
                }
            }
        }
        return jsonArray;
    }

    /**
     * Kept between calls. Only page 1 rebuilds it, so other pages resend the last array, which is
     * null until a page 1 call has run.
     */
    private JSONArray recommendApps = null;

    // Page 1 rebuilds the package list, falling back to the installed packages
    public void requestRecommendUserApps(int pageNo, int pageSize, String tag, ApiCallback callback) {
        if (pageNo == 1) {
            recommendApps = loadCachedPackageNames();
            // loadCachedPackageNames returns an empty array, never null, both when the table has
            // no rows and when the query fails, so that case is what switches to the installed
            // packages.
            if (recommendApps == null || recommendApps.length() == 0) {
                recommendApps = getInstalledUserPackages();
            }
        }
        Log.d("AppStore", "getRecommendUserAppsV2, jsonArray:" + recommendApps);
        // Every page sends the same array instance, so the server sees one package set for a whole
        // paging session.
        RequestProxy.getInstance().requestRecommendUserApps(recommendApps, pageNo, pageSize, tag, callback);
    }

    public void requestResource(int id, int type, String card, String lastCard, ApiCallback callback) {
        RequestProxy.getInstance().requestResource(id, type, card, lastCard, "get_resource", callback);
    }

    /**
     * Forwards to reportSoft with a null callback, so no result comes back to the caller.
     */
    public void requestAppsById(int tag, List<Integer> ids, String key) {
        RequestProxy.getInstance().reportSoft(tag, ids, key, null);
    }

    /**
     * Overwrites both public fields on each call, then starts the app list fetch through
     * WearTransferManager with the application context.
     */
    public void initStore(ApiCallback listener,boolean forceRefresh){
        this.listener = listener;
        this.forceRefresh = forceRefresh;
        WearTransferManager.getInstance().getAppList(AppContext.getApplication());
    }

    public void requestTopic(TopicBean topic ,String key){
        RequestProxy.getInstance().requestTopicDetail(null,topic,key);
    }

    /**
     * Each request method creates a new ItemCallback, so the hall type of that request travels
     * with its reply. Success is wrapped as an ExhibitionHallList tagged with that type.
     */
    private class ItemCallback implements ApiCallback<PagedModel<ExhibitionPosition>> {
        private ExhibitionHallType source;
        private ApiCallback listener;

        public ItemCallback(ExhibitionHallType source) {
            this.source = source;
        }

        @Override
        public void onSuccess(PagedModel<ExhibitionPosition> data, String url) {
            ExhibitionHallList list = new ExhibitionHallList();
            list.setExhibitionHallType(source);
            list.setData(data);
            if (listener != null) {
                listener.onSuccess(list, url);
            }
            // The request URL is used as the EventBus tag, so subscribers match on the URL string
            // and not on a fixed name. The post happens whether or not a listener is set.
            EventBus.getDefault().post(list, url);
        }

        @Override
        public void onError(AppException error, String url) {
            EventBus.getDefault().post(error, url);
            if (listener != null) {
                listener.onError(error, url);
            }
        }
    }

    /**
     * The parent-category, default-ad and cached-ad requests all share ItemCallback, so their
     * replies reach subscribers in the same ExhibitionHallList form.
     */
    public void requestItemList(ExhibitionHallType source, int index, String key) {
        RequestProxy.getInstance().requestParentCategory(new ItemCallback(source), source, index, key);
    }

    public void requestItemDetail(ExhibitionHallType source, String key) {
        RequestProxy.getInstance().requestAdDefault(new ItemCallback(source), source, key);
    }

    public void requestTopicByType(TopicType id, String key) {
        NeoStoreLog.debugFormat(" App store getTopicByType: %s", id);
        RequestProxy.getInstance().requestTopics(null, id, key);
    }

    public void requestTopicByTypePaged(TopicType id, String key, int length) {
        RequestProxy.getInstance().requestTopicsByDate(null, id, key, length);
    }

    public void requestCategory(AppType type, String key) {
        RequestProxy.getInstance().requestBelongList(null, type, key);
    }


    public SearchEngine getSearchEngine() {
        if(searchEngine == null){
            searchEngine = new SearchEngine();
        }
        return searchEngine;
    }

    public void requestBannerList(int key) {
        RequestProxy.getInstance().requestHotComments(key, null);
    }

    public void requestItemUpdate(ExhibitionHallType source, String key) {
        RequestProxy.getInstance().requestAdCached(new ItemCallback(source), source, key);
    }

    /**
     * A two-step chain. It first fetches the topic for the type with an empty key, and on success
     * it requests that topic's app list tagged with the caller's key. Errors from the first step
     * are posted to EventBus under key, not under the URL.
     */
    public void requestTopicSoft(TopicType id, final String key) {
        RequestProxy.getInstance().requestTopics(new ApiCallback() {
            @Override
            public void onError(AppException error, String url) {
                NeoStoreLog.verboseWithTag("AppStore", "getTopicSoft, onError:" + error +", " + key);
                EventBus.getDefault().post(error, key);
            }

            @Override
            public void onSuccess(Object data, String url) {
                // Null data ends the chain without any post, so subscribers waiting on key receive
                // nothing.
                if (data != null) {
                    TopicModel topic = (TopicModel) data;
                    // Asks for page 1 with Integer.MAX_VALUE as the page size, so all of the
                    // topic's apps come back as one page. The empty string stands in the slot
                    // before the page number.
                    RequestProxy.getInstance().requestTopicAppList(null, topic.getTopic().getId(), "", 1, Integer.MAX_VALUE, key);
                }
            }
        }, id, "");
    }

    public HistoryRecordManager getHistoryRecordManager() {
        if(historyRecordManager == null){
            historyRecordManager = new HistoryRecordManager();
        }
        return historyRecordManager;
    }

    /**
     * Page 1 with Integer.MAX_VALUE as the size returns the whole list in one page, and a null
     * callback leaves the result to RequestProxy.
     */
    public void requestPagedTopics(int tag) {
        RequestProxy.getInstance().requestActivitySoftList(tag, 1, Integer.MAX_VALUE, null);
    }

    public BaseListModel<CampaignNode> newActivityPager(final int activityType){
        return new BaseListModel<CampaignNode>(){
            @Override
            public void loadData(int pageSize) {
                super.loadData(pageSize);
                RequestProxy.getInstance().requestCampaignForApp(activityType,getCurrentPage(),pageSize, getRequestListener());
            }
        };
    }

    public RecommendListFactory getHelper() {
        if(helper == null){
            return new RecommendListFactory();
        }
        return helper;
    }

    /**
     * Builds one object per package row, with VersionCode sent as a string. A row (x, 12, abc)
     * becomes {"PackageName":"x","VersionCode":"12","CheckSum":"abc"}, and a row whose
     * version_code is 0 is skipped.
     */
    public JSONArray getPackageVersions() {
        JSONArray jsonArray = new JSONArray();
        Cursor cursor = AppContext.getApplication().getContentResolver().query(Uri.parse("content://cn.dradaria.wear/package"), new String[]{"package_name", "version_code", "check_sum"}, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String packageName = cursor.getString(cursor.getColumnIndexOrThrow("package_name"));
                    int versionCode = cursor.getInt(cursor.getColumnIndexOrThrow("version_code"));
                    String checkSum = cursor.getString(cursor.getColumnIndexOrThrow("check_sum"));
                    if (versionCode != 0) {
                        String version = String.valueOf(versionCode);
                        JSONObject object = new JSONObject();
                        object.put("PackageName", packageName);
                        object.put("VersionCode", version);
                        object.put("CheckSum", checkSum);
                        jsonArray.put(object);
                    }
                } while (cursor.moveToNext());
            }
        } catch (JSONException e) {
            // Only JSONException is caught. A missing column from getColumnIndexOrThrow propagates
            // to the caller, and the finally block still closes the cursor first.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return jsonArray;
    }

    /**
     * Runs on a worker thread and reads the current user's local favorite ids, oldest first. With
     * no ids it only pulls the server list into the table. Otherwise it uploads the ids with
     * requestInFavorite and pulls the list only after that succeeds, so a failed upload skips the
     * pull.
     */
    public void syncCollectList(){
        new BackgroundThread(new Runnable() {
            @Override
            public void run() {
                List<Integer> localCollectList = new ArrayList<>();
                Cursor cursor = null;
                try {
                    cursor = AppContext.getApplication().getContentResolver().query(Uri.parse("content://cn.dradaria.wear/collect"), new String[]{"app_id"}, "user_id =?", new String[]{String.valueOf(AccountManager.getInstance().getUserId())}, "update_time ASC");
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            int id = cursor.getInt(cursor.getColumnIndexOrThrow("app_id"));
                            localCollectList.add(id);
                        }
                    }
                } catch (Exception e) {
                    // A failed query is logged and treated as an empty local list, so the flow
                    // falls through to a plain server pull.
                    NeoStoreLog.debug(e.getMessage());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (localCollectList.isEmpty()) {
                    saveCollectItems();
                } else {
                    RequestProxy.getInstance().requestInFavorite(AccountManager.getInstance().getToken(), localCollectList, new ApiCallback() {
                        @Override
                        public void onError(AppException error, String url) {

                        }

                        @Override
                        public void onSuccess(Object data, String url) {
                            saveCollectItems();
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Loads the current user's collect rows newest first into AppItems on a worker thread, then
     * posts them as a GroupModel under request_collect_list. The total count equals the rows read,
     * so a failed query posts a partial or empty list.
     */
    public void postCollectList(){
        new BackgroundThread(new Runnable() {
            @Override
            public void run() {
                List<AppItem> collectList = new ArrayList<>();
                Cursor cursor = null;
                try {
                    cursor = AppContext.getApplication().getContentResolver().query(Uri.parse("content://cn.dradaria.wear/collect"), null, "user_id =?", new String[]{String.valueOf(AccountManager.getInstance().getUserId())}, "update_time DESC");
                    AppItem item = null;
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            item = AppItem.fromCursor(cursor);
                            collectList.add(item);
                        }
                    }
                } catch (Exception e) {
                    NeoStoreLog.debug(e.getMessage());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                BaseListModel<AppItem>  list= new GroupModel(){
                    @Override
                    protected JSONObject generateGroupHeritedProperty(JSONObject heritedProperty) throws JSONException {
                        // A null inherited object is returned as is. Otherwise the group's
                        // inherited JSON gains appParentType Collect.
                        if(heritedProperty == null){
                            return heritedProperty;
                        }
                        heritedProperty.put("appParentType", "Collect");
                        return heritedProperty;
                    }
                };
                list.setTotalCount(collectList.size());
                list.setList(collectList);
                EventBus.getDefault().post(list, "request_collect_list");
            }
        }).start();

    }


    /**
     * Each page of this topic list is fetched with requestBanners, which takes the listener before
     * the page number and size.
     */
    public BaseListModel<TopicModel> newTopicPager(){
        return new BaseListModel<TopicModel>(){
            @Override
            protected JSONObject generateGroupHeritedProperty(JSONObject heritedProperty) {
                try {
                    heritedProperty.put(TextUtils.isEmpty("") ? "where" : "", "专题列表");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return heritedProperty;
            }

            @Override
            public void loadData(int pageSize) {
                super.loadData(pageSize);

                RequestProxy.getInstance().requestBanners(getRequestListener(),getCurrentPage(),pageSize);
            }
        };
    }

    /**
     * Pages the campaign list and adds pageType activity_list to the group's inherited properties.
     */
    public BaseListModel<CampaignNode> newActivityPagerList(){
        return new BaseListModel<CampaignNode>(){
            @Override
            protected JSONObject generateGroupHeritedProperty(JSONObject heritedProperty) {
                try {
                    heritedProperty.put("pageType", "activity_list");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return heritedProperty;
            }

            @Override
            public void loadData(int pageSize) {
                super.loadData(pageSize);
                RequestProxy.getInstance().requestCampaignList(getCurrentPage(), pageSize, getRequestListener());
            }
        };
    }
}
