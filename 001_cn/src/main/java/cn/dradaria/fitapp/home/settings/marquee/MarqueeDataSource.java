/*
 * Stores a user's marquee items through a local DAO and exchanges them with a connected device
 * through SyncManager, as one process-wide instance. Reads, inserts and sends run on the disk-IO
 * executor, mostly under a lock on the class object. sendToDevice stores a one-shot callback, and
 * the device's reply arrives later as event 13 on EventCenter. handleDeviceResponse then saves the
 * device's list locally, deletes uploaded items the device lacks, and fires and clears the stored
 * callback.
 */
package cn.dradaria.fitapp.home.settings.marquee;

import android.arch.lifecycle.LiveData;
import android.content.Context;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.home.settings.marquee.dao.MarqueeDao;
import cn.dradaria.fitapp.home.settings.marquee.entity.MarqueeData;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.AppExecutors;
import cn.dradaria.fitapp.utils.EventCenter;
import cn.dradaria.fitapp.utils.EventListener;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarqueeDataSource {
    private AppExecutors appExecutors;
    private final MarqueeDao marqueeDao;
    private SyncManager syncManager;
    private final Context context;
    /**
     * Callback of the latest sendToDevice. A second send before the device replies replaces it, so
     * only the last caller hears the result. It is cleared after each reply.
     */
    private MarqueeCallback<MarqueeData> callback;
    /**
     * volatile, so the double-checked locking in getInstance sees a fully built object.
     */
    private volatile static MarqueeDataSource instance = null;

    /**
     * Registered in the constructor. bundle[0] must be a JSONObject. A missing "marquee" key gives
     * an empty string, which fails to parse in handleDeviceResponse and reports code -2.
     */
    private EventListener eventListener = (eventTag, bundle) -> {
        if (eventTag == 13) {
            JSONObject jsonObject = (JSONObject) bundle[0];
            String message = jsonObject.optString("marquee");
            LogUtils.debug("MarqueeDataSource", "onEvent: marquee result length : " + message.length());
            handleDeviceResponse(message);
        }
    };

    private MarqueeDataSource(final Context context, AppExecutors appExecutors, final MarqueeDao marqueeDao) {
        this.context = context;
        this.appExecutors = appExecutors;
        this.marqueeDao = marqueeDao;
        syncManager = SyncManager.getInstance();
        EventCenter.addListenerForEvent(eventListener, 13);
    }

    private MarqueeData createItem(String content, int color) {
        MarqueeData speedData = new MarqueeData();
        speedData.setUserId(UserCenterMgr.getUserId());
        speedData.setColor(color);
        speedData.setUserId(UserCenterMgr.getUserId());
        speedData.setContent(content);
        return speedData;
    }

    /**
     * The arguments matter only on the first call. Later calls return the existing instance and
     * ignore them until destroy clears it.
     */
    public static MarqueeDataSource getInstance(Context context, AppExecutors appExecutors, MarqueeDao marqueeDao) {
        if (instance == null) {
            synchronized (MarqueeDataSource.class) {
                if (instance == null) {
                    instance = new MarqueeDataSource(context, appExecutors, marqueeDao);
                }
            }
        }
        return instance;
    }

    /**
     * Returns a copy of allItems without every item whose marquee id appears in subItems, and
     * changes neither input. For example, ids {1,2,3} minus ids {2} give {1,3}.
     */
    private List<MarqueeData> excludeItems(List<MarqueeData> allItems, List<MarqueeData> subItems) {
        List<MarqueeData> items = new ArrayList<>(allItems);
        for (Iterator<MarqueeData> iter = items.iterator(); iter.hasNext(); ) {
            MarqueeData in = iter.next();
            for (MarqueeData out : subItems) {
                if (in.getMarqueeId() == out.getMarqueeId()) {
                    iter.remove();
                    break;
                }
            }
        }
        return items;
    }

    /**
     * Every parsed item gets the current user id and status 1, the status the adapter draws in
     * full color with no spinner.
     */
    private List<MarqueeData> parseItems(JSONArray array) throws JSONException {
        List<MarqueeData> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            MarqueeData item = new MarqueeData();
            item.readJson(array.getJSONObject(i));
            item.setUserId(UserCenterMgr.getUserId());
            item.setStatus(1);
            items.add(item);
        }
        return items;
    }

    // Replaces local data with the device's list and removes items the device no longer has
    private void handleDeviceResponse(String json) {
        appExecutors.getDiskIO().execute(() -> {
            try {
                JSONArray array = new JSONArray(json);
                List<MarqueeData> items = parseItems(array);
                // Old items are read before insertAll, so the diff is against the state before
                // this reply.
                List<MarqueeData> oldItems = marqueeDao.loadUploadedByUser(UserCenterMgr.getUserId());
                List<MarqueeData> deletedItems = excludeItems(oldItems, items);
                // An empty device list inserts nothing, yet every uploaded local item is still
                // deleted below, and the callback then receives failure -1.
                if (items.size() > 0) {
                    marqueeDao.insertAll(items);
                }
                if (deletedItems.size() > 0) {
                    marqueeDao.deleteAll(deletedItems);
                }
                if (callback != null) {
                    if (items == null || items.size() < 1) {
                        callback.onFailure(-1, "device data is empty!");
                    } else {
                        callback.onSuccess(items);
                    }
                }
            } catch (JSONException e) {
                if (callback != null) {
                    callback.onFailure(-2, e.getMessage());
                }
            } finally {
                // Runs after success, the empty case and a parse error alike, so each stored
                // callback is invoked at most once.
                callback = null;
            }
        });
    }

    /**
     * Stops at the first item whose toJson throws. Items added before it stay in the array and are
     * still sent.
     */
    private JSONArray toJsonArray(List<MarqueeData> items) {
        JSONArray info = new JSONArray();
        try {
            for (MarqueeData item : items) {
                info.put(item.toJson());
            }
        } catch (JSONException e) {
            LogUtils.debug("MarqueeDataSource", "JSONException = " + e.getMessage());
        }
        LogUtils.debug("MarqueeDataSource", "dataToJson result length : " + info.length());
        return info;
    }

    /**
     * Builds the three starter items from string and color resources. No marquee id is set on them
     * here.
     */
    private List<MarqueeData> createDefaultItems() {
        MarqueeData item1 = createItem(FitAppApplication.getInstance().getString(R.string.defualt_marquee_item_01), context.getColor(R.color.marquee_color_01));
        MarqueeData item2 = createItem(FitAppApplication.getInstance().getString(R.string.defualt_marquee_item_02), context.getColor(R.color.marquee_color_02));
        MarqueeData item3 = createItem(FitAppApplication.getInstance().getString(R.string.defualt_marquee_item_03), context.getColor(R.color.marquee_color_03));
        List<MarqueeData> items = new ArrayList<>(3);
        items.add(item1);
        items.add(item2);
        items.add(item3);
        return items;
    }

    public LiveData<List<MarqueeData>> getLiveItems() {
        synchronized (MarqueeDataSource.class) {
            return marqueeDao.loadAllLive();
        }
    }

    /**
     * The callback runs on the disk-IO thread, not the main thread. With a null callback the query
     * still runs and the result is dropped.
     */
    public void loadLocalItems(MarqueeCallback<MarqueeData> loadCallback) {
        LogUtils.debug("MarqueeDataSource", "load No Delete Marquee Data From Db");
        appExecutors.getDiskIO().execute(() -> {
            synchronized (MarqueeDataSource.class) {
                List<MarqueeData> marqueeData = marqueeDao.loadByUser(UserCenterMgr.getUserId());
                LogUtils.debug("MarqueeDataSource", "load No Delete marquee data marqueeData size ："
                        + marqueeData.size());
                if (loadCallback == null) {
                    return;
                }
                if (marqueeData == null) {
                    loadCallback.onFailure(1, "error in local data source");
                } else {
                    loadCallback.onSuccess(marqueeData);
                }
            }
        });
    }

    public void insertItems(List<MarqueeData> items) {
        LogUtils.debug("MarqueeDataSource", "insert marquee data!");
        appExecutors.getDiskIO().execute(() -> {
            synchronized (MarqueeDataSource.class) {
                marqueeDao.insertAll(items);
            }
        });
    }

    /**
     * Without a callback nothing is sent. The callback is stored before the send task is queued,
     * so it is in place before any reply to this request.
     */
    public void sendToDevice(List<MarqueeData> items, MarqueeCallback<MarqueeData> callback) {
        if (callback == null) {
            return;
        }
        this.callback = callback;
        appExecutors.getDiskIO().execute(() -> {
            synchronized (MarqueeDataSource.class) {
                LogUtils.debug("MarqueeDataSource", "send marquee data size : " + items.size());
                syncManager.sendRequest(toJsonArray(items).toString());
            }
        });
    }

    // Inserts the default items once per user
    public void seedDefaultItems() {
        appExecutors.getDiskIO().execute(() -> {
            // The preference key is the user id itself, so the flag is kept per user. It is set
            // once insertItems has queued its task, not after the insert finishes.
            if (!PreferenceUtils.getBoolean(UserCenterMgr.getUserId(), false)) {
                insertItems(createDefaultItems());
                PreferenceUtils.putBoolean(UserCenterMgr.getUserId(), true);
            }
        });
    }


    /**
     * Clears only the singleton reference, so the next getInstance builds a new source that
     * registers its own event listener.
     */
    public void destroy() {
        instance = null;
    }
}
