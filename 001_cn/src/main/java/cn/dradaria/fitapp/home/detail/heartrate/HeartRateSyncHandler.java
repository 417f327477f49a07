/*
 * Fetches a requested number of heart rate detail records from the paired device in blocks and
 * turns them into hourly data. run sends the first block request through SyncManager. Each
 * request's state callback either reports an error or advances offset. Each matching device
 * payload is parsed into HeartRateData and appended to mHeartRateList, and the next block is
 * requested until offset reaches the requested size. Requests and payload handling both run as
 * tasks on the disk executor, and mHeartRateList and offset are the state those tasks share.
 */
package cn.dradaria.fitapp.home.detail.heartrate;

import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.home.data.HeartRateData;
import cn.dradaria.fitapp.home.data.HeartRateDataReq;
import cn.dradaria.fitapp.home.data.HeartRateHourData;
import cn.dradaria.fitapp.home.detail.chart.HeartRateHourDataConverter;
import cn.dradaria.fitapp.home.detail.chart.TaskExecutors;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.EventCenter;
import cn.dradaria.fitapp.utils.EventListener;
import cn.dradaria.fitapp.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pulls heart rate detail records from the device in blocks of 1000 and collects them. It hands
 * hourly data to the callback once offset reaches the requested size. The event listener is
 * registered in the constructor, so payloads can arrive before run is called, and removed once
 * the callback gets its result or error.
 */
public class HeartRateSyncHandler implements Runnable {
    /**
     * Holds every parsed record across all blocks; it is converted and handed on only once the
     * final block has been handled.
     */
    private List<HeartRateData> mHeartRateList;
    private HeartRateDataReq mHeartRateDataReq;
    /**
     * Index of the next record to request. The send state callback writes it as block start plus
     * block length, and processHeartRateData reads it to decide whether another block is needed.
     */
    private int offset = 0;
    private SportDataRepository.ListCallback<HeartRateHourData> callback;
    private TaskExecutors executor;
    private SyncManager syncManager;

    public HeartRateSyncHandler(HeartRateDataReq heartRateDataReq, SportDataRepository.ListCallback<HeartRateHourData> callback, TaskExecutors executor) {
        this.mHeartRateList = new ArrayList<>();
        this.mHeartRateDataReq = heartRateDataReq;
        this.callback = callback;
        this.executor = executor;
        syncManager = SyncManager.getInstance();
        registerDeviceListener();
    }

    private void registerDeviceListener() {
        LogUtils.debug("HeartRateHandlerSync", "add Device Listener.");
        EventCenter.addListenerForEvent(deviceEventListener, 12);
    }

    // Receives device record events (id 12) and processes heart rate detail payloads
    private EventListener deviceEventListener = new EventListener() {
        @Override
        public void onEvent(int eventId, Object... params) {
            // Only event 12 with at least three params is handled, because params[2] carries the
            // payload string.
            if (eventId != 12 || params == null || params.length < 3) {
                return;
            }

            // Parsing and the follow-up request run on the disk executor, off the thread that
            // delivered the event.
            executor.getDiskExecutor().execute(() -> {
                String fn = String.valueOf(params[0]);
                if (!(params[2] instanceof String)) {
                    LogUtils.debug("HeartRateHandlerSync", "params[2] params not String , return ");
                    return;
                } else {
                    // Payloads whose text lacks heart_rate_detail are dropped without touching
                    // offset or the list.
                    if(String.valueOf(params[2]).contains("heart_rate_detail")){
                        String jsonStr = String.valueOf(params[2]);
                        processHeartRateData(jsonStr);
                    }
                }
            });
        }
    };


    private void processHeartRateData(String jsonStr) {
        List<HeartRateData> list = parseHeartRateData(jsonStr);
        // An empty or unparsable payload adds nothing but still goes through the size check below.
        mHeartRateList.addAll(list);

        LogUtils.debug("HeartRateHandlerSync", "processHeartRateData onDataLoaded offset ： " + offset + " ; mHeartRateDataReq.getHeart_rate_size() : " + mHeartRateDataReq.getHeartRateSize());
        // Compares against the offset set by the last request's state callback. For a size of
        // 2500: after block 0 the offset is 1000, so block 1000 is requested; then block 2000 is
        // requested; then 3000 ends the loop, so three requests are made in all.
        if (offset >= mHeartRateDataReq.getHeartRateSize()) {
            LogUtils.infoLong("HeartRateHandlerSync", "deviceEventListener  mHeartRateList size : " + mHeartRateList.size());
            // The whole accumulated list is converted at once, not block by block.
            List<HeartRateHourData> hrHourDataList = HeartRateHourDataConverter.transformRawData(mHeartRateList);
            LogUtils.infoLong("HeartRateHandlerSync", "deviceEventListener  list size : " + hrHourDataList.size());
            // Removing the listener before onSuccess stops later events from appending to the list
            // after the result is delivered.
            EventCenter.removeListener(deviceEventListener);
            callback.onSuccess(hrHourDataList);
        } else {
            // Asks for the next 1000 records, starting at the current offset.
            requestHeartRateData(offset, 1000);
        }
    }

    /**
     * Each array element is a string of space-separated tokens: timestamp (also used as start
     * time), heart rate value, then type. For example, "1000 72 0" gives timestamp 1000, value 72
     * and type 0. A missing heart_rate_detail_data key or malformed JSON yields an empty list.
     * Only JSONException is caught, so a non-numeric token or an entry with fewer than three
     * tokens throws out of the method.
     */
    private List<HeartRateData> parseHeartRateData(String jsonStr) {
        List<HeartRateData> originList = new ArrayList<>();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (!jsonObj.has("heart_rate_detail_data")) {
                return new ArrayList<>();
            }
            String heartRateStr = jsonObj.getString("heart_rate_detail_data");
            // The field holds the array as a string, so it is read with getString and then parsed
            // a second time.
            JSONArray hrJsonArr = new JSONArray(heartRateStr);
            for (int i = 0; i < hrJsonArr.length(); i++) {
                String[] data = hrJsonArr.get(i).toString().split(" ");
                HeartRateData hrData = new HeartRateData();
                hrData.setTimestamp(Long.valueOf(data[0]));
                // User and device ids come from the current account and bonded device at parse
                // time, not from the payload.
                hrData.setUserId(UserCenterMgr.getUserId());
                hrData.setDeviceId(SocketUtils.getBondedAddress());
                hrData.setStartTime(Long.valueOf(data[0]).longValue());
                hrData.setValue(Integer.valueOf(data[1]).intValue());
                hrData.setType(Integer.valueOf(data[2]).intValue());
                originList.add(hrData);
            }
            LogUtils.debug("HeartRateHandlerSync", "processHeartRateData originData size : " + originList.size());
        } catch (JSONException e) {
            LogUtils.debug("HeartRateHandlerSync", "processHeartRateData JSONException : " + e.getMessage());
            return new ArrayList<>();
        }
        return originList;
    }

    /**
     * Sends one block request on the disk executor. The offset parameter shadows the field, so the
     * field changes only inside the state callback.
     */
    private void requestHeartRateData(int offset, int requestLength) {
        LogUtils.debug("HeartRateHandlerSync", "mHeartRateDataReq offse : " + offset + " ; requestLength : " + requestLength);
        executor.getDiskExecutor().execute(() -> syncManager.sendRecordsWithCallback("heart_rate_detail", mHeartRateDataReq.getStartTime(), mHeartRateDataReq.getEndTime(), offset, requestLength, String.valueOf(mHeartRateDataReq.getStartTime()), state -> {
            // State 1 means the send failed: listening stops, the error goes to the callback and
            // offset is left unchanged.
            if (1 == state) {
                LogUtils.debug("HeartRateHandlerSync", "loadHealthData callback state : " + state);
                EventCenter.removeListener(deviceEventListener);
                if (callback != null) {
                    callback.onError(state, "load Health Data error state : " + state);
                }
                return;
            } else {
                // Any other state moves offset past this block; for example, a request at 1000
                // with length 1000 sets it to 2000.
                this.offset = offset + requestLength;
            }
        }));
    }

    @Override
    public void run() {
        // Without a callback there is nowhere to deliver a result, so nothing is requested.
        if (callback == null) {
            return;
        }
        // A missing request or a zero size fails at once with code 1, the same code used for a
        // failed send.
        if (mHeartRateDataReq == null || mHeartRateDataReq.getHeartRateSize() == 0) {
            EventCenter.removeListener(deviceEventListener);
            callback.onError(1, "load run Heart Rate Data error state : 1");
            return;
        }
        LogUtils.debug("HeartRateHandlerSync", "mHeartRateDataReq size : " + mHeartRateDataReq.getHeartRateSize());
        requestHeartRateData(0, 1000);
    }
}
