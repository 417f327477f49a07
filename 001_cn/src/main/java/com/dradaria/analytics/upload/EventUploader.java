/*
 * Stores analytics events encrypted in a local database and posts them to the server in batches,
 * under a policy fetched from the server. handleAction is the single dispatcher: its control
 * actions fetch the policy or server time or start a batch, and any other action name is stored as
 * an event, which may then trigger a batch depending on flags held by StatisticsUtil. A batch
 * reads EventDatabase, drops ids marked 1 (in flight) in the "ds" preferences, marks the rest 1
 * and posts them. BatchResponseHandler deletes the posted rows on success or resets their marks on
 * failure. The policy response sets the flags, counts and interval timer that keep re-running
 * batchTask.
 */
package com.dradaria.analytics.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dradaria.analytics.upload.CommonStrings.ResponseHandler;
import com.dradaria.analytics.util.EventDatabase;
import com.dradaria.analytics.util.LogConstants;
import com.dradaria.analytics.util.LogUtil;
import com.dradaria.analytics.util.crypto.CipherUtil;

@SuppressLint("NewApi")
public class EventUploader implements UploadTarget {

    private static final String TAG = AnalyticsSdk.class.getSimpleName();
    private Timer timer;
    private boolean batchIdle; // Set while a continuous batch is still posting; the timer then skips its run.
    /**
     * Running count of stored events. It is loaded from mSdk.getStoredCount() on the executor at
     * construction, raised for each stored event, lowered for each deleted row, and published
     * through setEventCount. handleAction checks it with isOutOfMaxCount before storing.
     */
    private AtomicInteger eventCount;

    /**
     * Run by the interval timer. Exceptions are caught here because an uncaught exception would
     * end the java.util.Timer thread and stop every later run.
     */
    TimerTask batchTask = new TimerTask() {
        @Override
        public void run() {
            try {
                // If batchIdle is true, then exit immediately.
                if (!batchIdle) {
                    // Post the events cached in the database to the server.
                    handleAction("batch", null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Used for sync the time between the device and the analytics server.
    private ResponseHandler timeResponseHandler = new ResponseHandler() {
        // sysTime is read as seconds and scaled to milliseconds, so 5 becomes 5000. A missing data
        // object or a zero sysTime falls back to the device clock. The elapsedRealtime captured
        // right after it is stored with it as its base.
        @Override
        public void onSuccess(int statusCode, JSONObject response) {
            LogUtil.info(TAG, "@[^_^]@ mTimeResponseHandler.onSuccess\nresponseBody=["
                    + response.toString() + "]");
            JSONObject array = response.optJSONObject("data");
            long now = System.currentTimeMillis();
            Long serverTime = now;
            if (array != null) {
                serverTime = array.optLong("sysTime");
                if (serverTime != 0) {
                    serverTime = serverTime * 1000;
                } else {
                    serverTime = now;
                }
            }
            mSdk.setServerTime(serverTime);
            mSdk.setElapsedBase(SystemClock.elapsedRealtime());
        }

        // On failure the device clock stands in for server time, so both values are still set.
        @Override
        public void onFailure(Throwable e, String responseBody) {
            LogUtil.error(TAG, "mTimeResponseHandler.onFailure\nexception=["
                    + e.getMessage() + "]\nresponseBody=" + responseBody);
            mSdk.setElapsedBase(SystemClock.elapsedRealtime());
            mSdk.setServerTime(System.currentTimeMillis());
        }
    };

    // Used for fetch current policy information for the current sdk.
    private ResponseHandler policyResponseHandler = new ResponseHandler() {
        // Only the first entry in data whose app_key equals this SDK's app key is applied, and the
        // loop breaks after it. If data is missing, array.length() throws; the general catch below
        // absorbs it, so the timer is still scheduled.
        @Override
        public void onSuccess(int statusCode, JSONObject response) {
            LogUtil.info(TAG, "@[^_^]@ mPolicyResponseHandler.onSuccess\n["
                    + response.toString() + "]");
            JSONArray array = response.optJSONArray("data");
            try {
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    JSONObject data = array.getJSONObject(i);
                    if (data.optString("app_key").equals(mSdk.getAppKey())) {
                        // cache is given in days and converted to seconds: the default 3 gives 3 *
                        // 24 * 3600 = 259200.
                        int cache = data.optInt("cache", 3);
                        mSdk.setCacheDays(cache * 24 * 3600);
                        StatisticsUtil.resetPolicy();
                        StatisticsUtil.clearFlags();
                        // whitelist adds 1 only when it is true. sdk_upload, cc_upload and audit
                        // add 2, 4 and 8 unless they are explicitly false, because their defaults
                        // are true.
                        if (data.optBoolean("whitelist", false)) {
                            StatisticsUtil.addFlag(1);
                        }
                        if (data.optBoolean("sdk_upload", true)) {
                            StatisticsUtil.addFlag(2);
                        }
                        if (data.optBoolean("cc_upload", true)) {
                            StatisticsUtil.addFlag(4);
                        }
                        if (data.optBoolean("audit", true)) {
                            StatisticsUtil.addFlag(8);
                        }
                        // Recomputes the upload permission after the four flags above have been
                        // added.
                        updateUploadFlags();
                        // Each entry is an object, and only its non-empty name is kept.
                        // setDisableEvents is called only when the array is present.
                        JSONArray jsonArray = data.optJSONArray("disable_events");
                        if (jsonArray != null) {
                            List<String> disableEvents = new ArrayList<String>();
                            for (int index = 0; index < jsonArray.length(); index++) {
                                String name = jsonArray.getJSONObject(index).optString("name");
                                if (!TextUtils.isEmpty(name)) {
                                    disableEvents.add(name);
                                }
                            }
                            mSdk.setDisableEvents(disableEvents);
                        }
                        // Each policy key maps to one setFlag value: wifi 1, realtime 2, startup
                        // 4, batch 8, interval 16, quit 32, develop 64. batch also sets the batch
                        // count (default 50), and interval sets the batch interval (default
                        // 90000). Any other key is ignored.
                        JSONArray policys = data.optJSONArray("policys");
                        if (policys != null) {
                            int policySize = policys.length();
                            for (int index1 = 0; index1 < policySize; index1++) {
                                JSONObject policy = policys.getJSONObject(index1);
                                String key = policy.optString("key");
                                if (key.equals("wifi")) {
                                    StatisticsUtil.setFlag(1);
                                } else if (key.equals("realtime")) {
                                    StatisticsUtil.setFlag(2);
                                } else if (key.equals("batch")) {
                                    StatisticsUtil.setFlag(8);
                                    mSdk.setBatchCount(policy.optInt("count", 50));
                                } else if (key.equals("startup")) {
                                    StatisticsUtil.setFlag(4);
                                } else if (key.equals("develop")) {
                                    StatisticsUtil.setFlag(64);
                                } else if (key.equals("interval")) {
                                    StatisticsUtil.setFlag(16);
                                    mSdk.setBatchInterval(policy.optInt("time", 90000));
                                } else if (key.equals("quit")) {
                                    StatisticsUtil.setFlag(32);
                                }
                            }
                        }
                        // 62 is 2 + 4 + 8 + 16 + 32, the values set for realtime, startup, batch,
                        // interval and quit. When hasFlag reports false for it, 2 is set as the
                        // fallback.
                        if (!StatisticsUtil.hasFlag(62)) {
                            StatisticsUtil.setFlag(2);
                        }
                        // Flags are saved only after every policy key has been applied.
                        StatisticsUtil.saveState(mSdk.getContext());
                        // A non-zero version selects a stored key. When that key exists and its
                        // first byte is 0, it is deleted and the response's pub_key is saved.
                        int mVersion = data.optInt("version");
                        if (mVersion != 0) {
                            byte[] key = CipherUtil.getKey(mVersion);
                            if (key != null && key.length > 0 && key[0] == 0) {
                                CipherUtil.deleteKey(mVersion);
                                CipherUtil.savePubKey(data.optString("pub_key"));
                            }
                        }
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The interval timer is scheduled again after a policy arrives, unless an upload is in
            // progress.
            if (!mSdk.isUploading()) {
                scheduleBatchTimer();
            }
        }

        // On failure the timer is still scheduled, using the flags already set.
        @Override
        public void onFailure(Throwable e, String responseBody) {
            LogUtil.error(TAG, "mPolicyResponseHandler.onFailure\nexception=["
                    + e.getMessage() + "]\nresponseBody=" + responseBody);
            scheduleBatchTimer();
        }
    };

    private StatisticsUtil mSdk;

    /**
     * Loading the stored count and resetting send states run on mSdk's executor, so eventCount
     * reads 0 until that task has run.
     */
    EventUploader(StatisticsUtil sdk) {
        mSdk = sdk;
        eventCount = new AtomicInteger(0);
        mSdk.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                eventCount.set(mSdk.getStoredCount());
                clearSendStates();
            }
        });
    }

    @Override
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The three batch actions do nothing while mSdk reports an upload in progress. batch posts
     * with no limit, batchwithlimit applies the count and 60-second check in runBatch, and
     * batchwhenquit asks for all events to be cleared after a successful non-continuous post.
     */
    @Override
    public void handleAction(String action, JSONObject data) {
        if (action == "fetchpolicy") {
            fetchPolicy();
        } else if (action == "fetchtime") {
            fetchTime();
        } else if (action == "batch") {
            if (!mSdk.isUploading()) {
                runBatch(false, false);
            }
        } else if (action == "batchwithlimit") {
            if (!mSdk.isUploading()) {
                runBatch(false, true);
            }
        } else if (action == "batchwhenquit") {
            if (!mSdk.isUploading()) {
                runBatch(true, false);
            }
        } else {
            // The actual event data insertion is going to take place here...!!
            if (mSdk.isOutOfMaxCount(eventCount.get())) {
                LogUtil.error(LogConstants.TAG, "isOutOfMaxCount->" + action);
            } else {
                // The count rises only after the event is stored, and mSdk receives the new value
                // for its max-count check.
                storeEvent(action, data);
                mSdk.setEventCount(eventCount.incrementAndGet());
            }
        }
    }

    /**
     * Sets each id's state to 0. filterSentEvents skips only ids whose state is 1, so these ids
     * are sent with the next batch.
     */
    public void markUnsent(QueryData events) {
        SharedPreferences sharedPreferences = mSdk.getContext().getSharedPreferences(
                "ds", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (String id : events.ids) {
            editor.putInt(id, 0);
        }
        editor.apply();
    }

    /**
     * Records when a batch was posted under flag 8; the limited path in runBatch compares against
     * this time.
     */
    private void saveBatchTime(Context context) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("ry", Context.MODE_PRIVATE).edit();
            editor.putLong("post_batch_time", System.currentTimeMillis());
            editor.apply();
        }
    }

    /**
     * Returns 0 when context is null or nothing is stored, so the 60-second check in runBatch
     * passes.
     */
    private long getLastBatchTime(Context context) {
        if (context == null) {
            return 0;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("ry", Context.MODE_PRIVATE);
        return sharedPreferences.getLong("post_batch_time", 0);
    }

    /**
     * app_info is sent as a JSON array holding one object with the app key. The device id is saved
     * through LogUtil right after the request is issued.
     */
    private void fetchPolicy() {
        HashMap<String, String> extraParams = new HashMap<String, String>();
        try {
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("app_key", mSdk.getAppKey());
            LogUtil.error(TAG,"fetch policy app_key=" + object.optString("app_key"));
            array.put(object);
            extraParams.put("app_info", array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonStrings.request(mSdk.getContext(), mSdk.getUrl("fetchpolicy"), mSdk.getParams(extraParams, null), policyResponseHandler, 0);
        LogUtil.saveUserId(mSdk.getContext(), mSdk.getDeviceId());
    }

    private void fetchTime() {
        CommonStrings.request(mSdk.getContext(), mSdk.getUrl("fetchtime"), mSdk.getParams(null, null), timeResponseHandler, 0);
    }

    /**
     * Each early exit that finds nothing sendable, or finds sending blocked, sets batchIdle to
     * false so the timer's next run proceeds. purgeDatabase is handed on to the response handler
     * as its restart flag.
     */
    private void runBatch(boolean purgeDatabase, boolean hasLimitCount) {
        try {
            boolean continuous = false;
            if (!mSdk.canUpload()) {
                batchIdle = false;
                return;
            }
            EventDatabase eventDatabase = EventDatabase.getInstance(mSdk.getContext());
            eventDatabase.open();
            int batchCount = mSdk.getBatchCount();
            QueryData events = eventDatabase.query(hasLimitCount ? batchCount : -1);
            eventDatabase.close();
            if (events == null || events.ids == null || events.ids.size() == 0) {
                LogUtil.info(TAG, "there is no more data need to send in batch runnable");
                batchIdle = false;
                return;
            }

           // With a limit, posting waits until at least batchCount events exist and 60 seconds
           // have passed since the saved batch time. With a count of 50, 30 events return here,
           // and so do 60 events if the last batch was 20 seconds ago.
           if (hasLimitCount && events.ids.size() < mSdk.getBatchCount() || hasLimitCount && events.ids.size() >= mSdk.getBatchCount() && System.currentTimeMillis() - getLastBatchTime(mSdk.getContext()) < 60 * 1000) {
                LogUtil.info(TAG, "data.idList.size()=" + events.ids.size() + "   mSdk.getPostBatchCount()=" + mSdk.getBatchCount());
                return;
            }

            // When flag 1 is set, sending also requires LogUtil.isNetworkOk to report true.
            if (StatisticsUtil.hasFlag(1)) {
                if (!LogUtil.isNetworkOk(mSdk.getContext())) {
                    batchIdle = false;
                    return;
                }
            }

            boolean allowed = LogUtil.isAllowed(mSdk.getContext());
            if (!allowed) {//越权上传
                batchIdle = false;
                return;
            }
            // Only an unlimited batch whose batch count exceeds 500 is continuous. After each
            // success the handler starts another runBatch at once instead of waiting for the
            // timer.
            if (!hasLimitCount && batchCount > 500) {
                continuous = true;
            }

            // Under flag 8 the rows are read again with -1 instead of the batch count, and the
            // post time is saved for the 60-second check.
            if (StatisticsUtil.hasFlag(8)) {
                eventDatabase.open();
                events = eventDatabase.query(-1);
                eventDatabase.close();
                saveBatchTime(mSdk.getContext());
            }
            postBatch(events, purgeDatabase, continuous);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops every send state in "ds". It runs at construction so that ids still marked 1 by an
     * earlier process, which filterSentEvents would otherwise skip for good, are sent again.
     */
    void clearSendStates() {
        try {
            SharedPreferences.Editor editor = mSdk.getContext().getSharedPreferences("ds", Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ids already marked 1 are dropped first, so a batch started while another is in flight does
     * not post those events twice. The remaining ids are marked 1 before the request, and the
     * handler then removes or resets those marks.
     */
    private void postBatch(QueryData data, boolean restart, boolean continuous) throws JSONException {
        filterSentEvents(data);
        if (data.ids.size() == 0) {
            LogUtil.debug(TAG, "data size equals zero, so stop post");
        } else {
            markSending(data);
            BatchResponseHandler handler = new BatchResponseHandler(data, restart, mSdk.getCacheMode(), continuous);
            CommonStrings.request(mSdk.getContext(), mSdk.getUrl("batch"), mSdk.getParams(null, data.jsonData.toString()), handler, 2);
        }
    }

    /**
     * Deletes each posted row and lowers eventCount once per id, which keeps the count in step
     * with the database.
     */
    private void deleteSentEvents(QueryData events) {
        try {
            EventDatabase eventDatabase = EventDatabase.getInstance(mSdk.getContext());
            eventDatabase.open();
            int size = events.ids.size();
            for (int i = 0; i < size; i++) {
                eventDatabase.delete(events.ids.get(i));
                mSdk.setEventCount(eventCount.decrementAndGet());
            }
            eventDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The key is created once and kept on StatisticsUtil's shared instance, so later events in the
     * process are encrypted with the same key.
     */
    private String getOrCreateKey() {
        String id = StatisticsUtil.getInstance().key;
        if (TextUtils.isEmpty(id)) {
            id = CipherUtil.generateKey();
            StatisticsUtil.getInstance().key = id;
        }
        return id;
    }

    /**
     * The event is stored before any sending decision. Triggers then follow a fixed order: 2 posts
     * at once except for install events, 8 tries a limited batch, 32 or 16 trigger nothing here,
     * and 4 posts only for startup events. Under flag 1 with no network, nothing is triggered.
     */
    private void storeEvent(String action, JSONObject data) {
        String key = getOrCreateKey();
        byte[] encryptedData = CipherUtil.encrypt(data.toString(), key);
        LogUtil.storeEvent(mSdk.getContext(), action, encryptedData);
        if (StatisticsUtil.hasFlag(1) && !LogUtil.isNetworkOk(mSdk.getContext())) {
            return;
        }
        if (StatisticsUtil.hasFlag(2)) {
            if (action == "install") {
                return;
            }
            handleAction("batch", null);
        } else if (StatisticsUtil.hasFlag(8)) {
            handleAction("batchwithlimit", null);
        } else if (StatisticsUtil.hasFlag(32) || StatisticsUtil.hasFlag(16)) {
        } else if (action == "startup" && StatisticsUtil.hasFlag(4)) {
            handleAction("batch", null);
        }
    }

    /**
     * Iterates over a copy of the ids so that removeId can change events without disturbing the
     * loop.
     */
    private void filterSentEvents(QueryData events) {
        SharedPreferences sharedPreferences = mSdk.getContext().getSharedPreferences("ds", Context.MODE_PRIVATE);
        ArrayList<String> idList = new ArrayList<String>();
        idList.addAll(events.ids);
        for (String id : idList) {
            if (sharedPreferences.contains(id) && sharedPreferences.getInt(id, -1) == 1) {
                LogUtil.info(LogConstants.TAG, "remove data of id [" + id + "] from QueryData");
                events.removeId(id);
            }
        }
    }

    /**
     * State 1 marks ids as in flight until the response handler clears or resets it.
     */
    private void markSending(QueryData events) {
        SharedPreferences sharedPreferences = mSdk.getContext().getSharedPreferences("ds", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (String id : events.ids) {
            LogUtil.info(LogConstants.TAG, "set data of id [" + id + "] status to SENDING");
            editor.putInt(id, 1);
        }
        editor.apply();
    }

    /**
     * After a successful post the ids' entries are removed entirely rather than set to 0.
     */
    private void removeSent(QueryData events) {
        SharedPreferences sharedPreferences = mSdk.getContext().getSharedPreferences("ds", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (String id : events.ids) {
            editor.remove(id);
        }
        editor.apply();
    }

    /**
     * Any existing timer is cancelled first so only one schedule runs. A new timer starts only
     * under flag 16: its first run is after 5 seconds, then every getIntervalSeconds() seconds, so
     * 90 gives a period of 90000 ms.
     */
    private void scheduleBatchTimer() {
        if (timer != null) {
            timer.cancel();
        }
        if (StatisticsUtil.hasFlag(16)) {
            timer = new Timer();
            try {
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        batchTask.run();
                    }
                }, 5 * 1000, mSdk.getIntervalSeconds() * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the posted batch so its outcome is applied to exactly those ids.
     */
    private class BatchResponseHandler implements ResponseHandler {
        QueryData events;
        boolean restart;

        private boolean continuous;

        public BatchResponseHandler(QueryData events, boolean restartClear, int cacheModeNew, boolean continuousNew) {
            this.events = events;
            restart = restartClear;
            continuous = continuousNew;
        }

        /**
         * Rows are deleted first. A continuous batch sets batchIdle, so timer runs skip while this
         * handler starts the next post itself. A non-continuous purge batch clears all events
         * instead. Send states are removed last.
         */
        @Override
        public void onSuccess(int statusCode, JSONObject response) {
            try {
                LogUtil.info(TAG, "@[^_^]@ BatchJsonHttpResponseHandler.onSuccess\nresponseBody="
                        + response.toString());
                deleteSentEvents(events);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (continuous) {
                batchIdle = true;
                runBatch(restart, false);
            } else if (restart) {
                mSdk.clearEvents();
            }
            removeSent(events);
        }

        /**
         * Setting batchIdle to false lets the timer try again, and markUnsent makes these ids
         * eligible for the next batch; the rows stay in the database.
         */
        @Override
        public void onFailure(Throwable e, String responseBody) {
            LogUtil.error(TAG, "BatchJsonHttpResponseHandler.onFailure\nexception=["
                    + e.getMessage() + "]\n responseBody="
                    + responseBody);
            batchIdle = false;
            markUnsent(events);
        }
    }

    /**
     * Traced in order: sdk upload off gives false; otherwise whitelist and cc upload both off
     * while uploading gives false; otherwise audit and whitelist both off gives false; any other
     * combination gives true.
     */
    private void updateUploadFlags() {
        boolean allowSdkUpload = mSdk.isSdkUpload();
        boolean allowCCUpload = mSdk.isCcUpload();
        boolean allowWhitelist = mSdk.isWhitelist();
        boolean allowAudit = mSdk.isAudit();
        boolean allowUpload = mSdk.isUploading();
        boolean result = true;
        if (!allowSdkUpload) {
            result = false;
        } else if (!allowWhitelist && !allowCCUpload && allowUpload) {
            result = false;
        } else if (!allowAudit) {
            if (!allowWhitelist) {
                result = false;
            }
        }
        mSdk.setUploadEnabled(result);
    }
}
