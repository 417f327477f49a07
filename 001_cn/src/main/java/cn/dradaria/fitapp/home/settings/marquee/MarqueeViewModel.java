/*
 * Feeds the marquee screen from the repository's LiveData and keeps only the current user's items.
 * Each update is published again as LiveData and also copied into an observable list with an empty
 * flag for data binding. Selection methods change check flags on those copies, so ticking rows
 * leaves the LiveData objects untouched. getSelectedItems collects the ticked copies for
 * saveMarquees.
 */
package cn.dradaria.fitapp.home.settings.marquee;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MediatorLiveData;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableList;

import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.home.settings.marquee.entity.MarqueeData;
import cn.dradaria.fitapp.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MarqueeViewModel extends AndroidViewModel {
    private final Application application;
    private MediatorLiveData<List<MarqueeData>> marqueeLiveData;
    private final MarqueeRepository repository;
    private ObservableList<MarqueeData> items = new ObservableArrayList<>();
    private ObservableBoolean isEmpty = new ObservableBoolean();

    public MarqueeViewModel(final Application context,
                            final MarqueeRepository repository) {
        super(context);
        application = context;
        this.repository = repository;
        marqueeLiveData = new MediatorLiveData<>();
        marqueeLiveData.setValue(null);
        // The lambda runs on the main thread, so setValue is valid here. items is cleared and
        // refilled on every emission, which drops any check flags set on the earlier copies.
        marqueeLiveData.addSource(this.repository.getLiveData(), marqueeList -> {
            List<MarqueeData> data = filterCurrentDevice(marqueeList);
            LogUtils.info("MarqueeViewModel", "addSource Marquee data size : " + data.size());
            marqueeLiveData.setValue(data);
            items.clear();
            items.addAll(cloneMarquees(data));
            isEmpty.set(items.size() <= 0);
        });
    }

    /**
     * Keeps items whose user id equals the current one, so items with a null user id are dropped.
     */
    private List<MarqueeData> filterCurrentDevice(List<MarqueeData> marquees) {
        List<MarqueeData> target = new ArrayList<>();
        for (MarqueeData data : marquees) {
            if (UserCenterMgr.getUserId().equals(data.getUserId())) {
                target.add(data);
            }
        }
        return target;
    }

    /**
     * An item whose copy() throws is logged and left out, so the result can be shorter than the
     * input.
     */
    private List<MarqueeData> cloneMarquees(List<MarqueeData> items) {
        List<MarqueeData> datas = new ArrayList<>(items.size());
        for (MarqueeData data : items) {
            try {
                datas.add(data.copy());
            } catch (CloneNotSupportedException e) {
                LogUtils.info("MarqueeViewModel", "CloneNotSupportedException : " + e.getMessage());
            }
        }
        return datas;
    }

    /**
     * Flips the flag on the copy at this position. A position out of range throws from the list.
     */
    public void toggleSelection(int position) {
        boolean status;
        if (items.get(position).isCheckStatus()) {
            status = false;
        } else {
            status = true;
        }
        items.get(position).setCheckStatus(status);
    }

    public void setSelected(int position, boolean status) {
        items.get(position).setCheckStatus(status);
    }

    public void saveMarquees(List<MarqueeData> marquees) {
        repository.saveItems(marquees);
    }

    public void selectAll(boolean checked) {
        for (MarqueeData data : items) {
            data.setCheckStatus(checked);
        }
    }

    public ObservableList<MarqueeData> getItems() {
        return items;
    }

    public ObservableBoolean getEmptyState() {
        return isEmpty;
    }

    /**
     * Returns the copies themselves, so changes made by the caller, such as saveItems setting
     * status 2, also apply to the objects in items.
     */
    public List<MarqueeData> getSelectedItems() {
        List<MarqueeData> marqueeData = new ArrayList<>();
        for (MarqueeData data : items) {
            if (data.isCheckStatus()) {
                marqueeData.add(data);
            }
        }
        LogUtils.info("MarqueeViewModel", "getDeleteMarqueeData result size : " + marqueeData.size());
        return marqueeData;
    }

    public MediatorLiveData<List<MarqueeData>> getMarqueeLiveData() {
        return marqueeLiveData;
    }
}
