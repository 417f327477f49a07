/*
 * Single shared layer over MarqueeDataSource that turns each write into two steps: store locally,
 * then send the user's whole list to the device. It re-exposes the data source's LiveData through
 * a MediatorLiveData for the view model. Every public write ends in sendToDevice.
 */
package cn.dradaria.fitapp.home.settings.marquee;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;

import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.home.settings.marquee.entity.MarqueeData;
import cn.dradaria.fitapp.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MarqueeRepository {
    private final MarqueeDataSource dataSource;
    private MediatorLiveData<List<MarqueeData>> marqueeLiveData;
    private volatile static MarqueeRepository instance = null;

    private MarqueeRepository(MarqueeDataSource dataSource) {
        this.dataSource = dataSource;
        marqueeLiveData = new MediatorLiveData<>();
        // postValue lets forwarding work from any thread; the value reaches observers on the main
        // thread later.
        marqueeLiveData.addSource(this.dataSource.getLiveItems(), marqueeList -> {
            marqueeLiveData.postValue(marqueeList);
        });
    }

    public static MarqueeRepository getInstance(MarqueeDataSource dataSource) {
        if (instance == null) {
            synchronized (MarqueeRepository.class) {
                if (instance == null) {
                    instance = new MarqueeRepository(dataSource);
                }
            }
        }
        return instance;
    }

    /**
     * A non-null wrapper is passed even when callback is null, because
     * MarqueeDataSource.sendToDevice returns without sending when its callback is null.
     */
    private void sendToDevice(List<MarqueeData> items, MarqueeCallback<MarqueeData> callback) {
        dataSource.sendToDevice(items, new MarqueeCallback<MarqueeData>() {
            @Override
            public void onSuccess(List<MarqueeData> items) {
                if (callback != null) callback.onSuccess(items);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (callback != null) callback.onFailure(code, msg);
            }
        });
    }

    private MarqueeData createItem(String content, int color) {
        MarqueeData speedData = new MarqueeData();
        speedData.setUserId(UserCenterMgr.getUserId());
        speedData.setColor(color);
        speedData.setContent(content);
        return speedData;
    }

    private List<MarqueeData> toSingleList(MarqueeData item) {
        List<MarqueeData> items = new ArrayList<>(1);
        items.add(item);
        return items;
    }

    /**
     * Sets status 2 on the given objects in place, so the caller's list changes too.
     */
    private void setSyncStatus(List<MarqueeData> items) {
        for (MarqueeData item : items) {
            item.setStatus(2);
        }
    }

    /**
     * Sends all of the current user's local items, not just the one that changed. A load failure
     * is ignored and nothing is sent.
     */
    private void loadAndSync() {
        dataSource.loadLocalItems(new MarqueeCallback<MarqueeData>() {
            @Override
            public void onSuccess(List<MarqueeData> items) {
                LogUtils.debug("MarqueeRepository", "onLoadDataSuccess info size = " + items.size());
                sendToDevice(items, null);
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * Seeding is queued first. The list loaded here is not used; loadAndSync queues a second load,
     * and that result is what gets sent.
     */
    public void reload() {
        dataSource.seedDefaultItems();
        dataSource.loadLocalItems(new MarqueeCallback<MarqueeData>() {
            @Override
            public void onSuccess(List<MarqueeData> items) {
                loadAndSync();
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * The insert and the later load are separate disk-IO tasks, and the send uses whatever the
     * load finds.
     */
    public void addItem(MarqueeData item) {
        dataSource.insertItems(toSingleList(item));
        loadAndSync();
    }

    public void addTextItem(String content, int textColor) {
        MarqueeData item = createItem(content, textColor);
        addItem(item);
    }

    /**
     * Items are inserted with status 2, then the full list is resent. A device reply later stores
     * the device's list with status 1.
     */
    public void saveItems(List<MarqueeData> items) {
        setSyncStatus(items);
        dataSource.insertItems(items);
        dataSource.loadLocalItems(new MarqueeCallback<MarqueeData>() {
            @Override
            public void onSuccess(List<MarqueeData> items) {
                sendToDevice(items, null);
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    public LiveData<List<MarqueeData>> getLiveData() {
        return marqueeLiveData;
    }

    /**
     * Also resets the data source instance, so the next factory call builds both layers anew.
     */
    public void destroy() {
        LogUtils.debug("MarqueeRepository", "destroyMaruqeeDataSource");
        dataSource.destroy();
        instance = null;
    }
}
