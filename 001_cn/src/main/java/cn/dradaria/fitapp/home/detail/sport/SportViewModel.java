/*
 * Turns one sport record into the values a detail screen binds to. loadSportData asks the
 * repository for records by id and keeps the first one returned. It stores the record itself plus
 * a clock-style duration text and a pace or speed text derived from it.
 */
package cn.dradaria.fitapp.home.detail.sport;

import android.app.Application;
import android.databinding.ObservableField;

import cn.dradaria.fitapp.home.data.SportData;
import cn.dradaria.fitapp.home.detail.BaseViewModel;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;

import java.util.List;

/**
 * sport detail view model.
 */
public class SportViewModel extends BaseViewModel {

    private ObservableField<SportData> sportData;
    private ObservableField<String> durationText;
    private ObservableField<String> paceText;

    public SportViewModel(Application application, StateRepository repository) {
        super(application, repository);
        sportData = new ObservableField<>();
        durationText = new ObservableField<>();
        paceText = new ObservableField<>();
    }

    /**
     * Riding shows speed with two decimals, other sports show pace per unit as m'ss".
     */
    private String formatPace(SportData data) {
        if ("Riding".equals(data.getType())) {
            // Speed is getMiles / 1000 over the duration in hours, truncated to two decimals:
            // 20,000 over 3,600,000 ms gives 20.0, and 12.349 becomes 12.34, not 12.35.
            return String.valueOf((int) ((data.getMiles() / 1000.0f / (data.getDuration()
                    / 1000.0f / 3600.0f))  * 100.0f) / 100.0f);
        }

        // Seconds per 1000 units of getMiles, rounded by adding 0.5 before the cast: 1,800,000 ms
        // over 5,000 gives 360, shown as 6'0" because seconds are not padded.
        int avgSeconds = (int) ((data.getDuration() / 1000.0f) / (data.getMiles() / 1000.0f) + 0.5f);
        int minutes = avgSeconds / 60;
        // Paces of 100 minutes or more collapse to ">100'"; a zero distance with a positive
        // duration divides to infinity, which casts to Integer.MAX_VALUE and lands here too.
        if (minutes >= 100) {
            return ">100'";
        } else {
            return String.valueOf(avgSeconds / 60) + "'" + avgSeconds % 60 + "\"";
        }
    }

    private String formatDuration(long duration) {
        // Milliseconds are truncated to whole seconds and each part padded to two digits:
        // 3,725,000 ms gives "01:02:05", and hours above 99 simply use more digits.
        int seconds = (int) (duration / 1000);
        String hStr = seconds / 3600 < 10 ? "0" + String.valueOf(seconds / 3600)
                : String.valueOf(seconds / 3600);
        String mStr = ((seconds / 60) % 60) < 10 ? "0" + String.valueOf((seconds / 60) % 60)
                : String.valueOf((seconds / 60) % 60);
        String sStr = seconds % 60 < 10 ? "0" + String.valueOf(seconds % 60)
                : String.valueOf(seconds % 60);
        return hStr + ":" + mStr + ":" + sStr;
    }

    public void loadSportData(long dataId) {
        getRepository().querySportDataSince(dataId,
                new SportDataRepository.ListCallback<SportData>() {
                    @Override
                    public void onError(int code, String msg) {
                    }

                    @Override
                    public void onSuccess(List<SportData> resultList) {
                        // Null or empty results, like errors, leave the previous values in place.
                        if (resultList == null) {
                            return;
                        }
                        if (resultList.size() == 0) {
                            return;
                        }
                        // Only the first record of the list is shown; the record is stored before
                        // the two texts derived from it.
                        SportData currentDaySleepData = resultList.get(0);
                        sportData.set(currentDaySleepData);
                        durationText.set(formatDuration(currentDaySleepData.getDuration()));
                        paceText.set(formatPace(currentDaySleepData));
                    }
                });

    }

    public ObservableField<SportData> getSportData() {
        return sportData;
    }

    public ObservableField<String> getDurationText() {
        return durationText;
    }

    public ObservableField<String> getPaceText() {
        return paceText;
    }
}
