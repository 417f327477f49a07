/*
 * Holds the state of one year's health page for data binding: a year summary with styled calorie
 * and distance texts, and the year's sport records. The owner calls setYear, then loadHealthData
 * and loadSportDataByDate. Both loads read the year string, so it must be set first. Results
 * arrive through repository callbacks and are written into observable fields that the layout
 * reads. The texts start as the placeholder with its unit and fall back to it when the summary
 * result is not a SportYearData.
 */
package cn.dradaria.fitapp.home.detail.health;

import android.app.Application;
import android.content.Context;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableField;
import android.databinding.ObservableList;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.home.data.Record;
import cn.dradaria.fitapp.home.data.SportData;
import cn.dradaria.fitapp.home.data.SportYearData;
import cn.dradaria.fitapp.home.detail.BaseViewModel;
import cn.dradaria.fitapp.home.detail.chart.SportTextUtils;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.TimeUtils;

import java.util.List;

public class HealthYearContentViewModel extends BaseViewModel {

    /**
     * Year as a string. It is the repository key for the summary and the prefix of both range
     * strings.
     */
    private ObservableField<String> yearText = new ObservableField<>();

    /**
     * Records of the year. Each successful range load replaces them, and they are in
     * Record.TIME_ORDER.
     */
    private ObservableList<SportData> sportDataList = new ObservableArrayList<>();

    /**
     * Last year summary received. Only a successful summary load sets it.
     */
    private ObservableField<SportYearData> yearData = new ObservableField<>();
    private ObservableField<CharSequence> calorieText;
    private ObservableField<CharSequence> distanceText;
    private String placeholderText;

    public HealthYearContentViewModel(Application application, StateRepository stateRepository) {
        super(application, stateRepository);
        // Each text starts as the bare placeholder and is replaced by the styled placeholder with
        // its unit in initPlaceholders.
        placeholderText = application.getString(R.string.invalid_data_place_holder_long);
        calorieText = new ObservableField<>(placeholderText);
        distanceText = new ObservableField<>(placeholderText);
        initPlaceholders();
    }

    private void initPlaceholders() {
        Context appContext = getApplication().getApplicationContext();
        calorieText.set(SportTextUtils.buildStyledValue(
                appContext,
                placeholderText,
                appContext.getString(R.string.sport_calorie_unit)));
        distanceText.set(SportTextUtils.buildStyledValue(
                appContext,
                placeholderText,
                appContext.getString(R.string.sport_distance_unit)));
    }

    public void setYear(String value) {
        yearText.set(value);
    }

    public ObservableField<CharSequence> getCalorieText() {
        return calorieText;
    }

    public ObservableField<CharSequence> getDistanceText() {
        return distanceText;
    }

    public ObservableList<SportData> getSportDataList() {
        return sportDataList;
    }

    public ObservableField<SportYearData> getYearData() {
        return yearData;
    }

    /**
     * Asks the repository for the summary of the year in yearText.
     */
    public void loadHealthData() {
        getRepository().loadSportYearData(yearText.get(), new ResultCallback() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onSuccess(Object result) {
                Context context = getApplication().getApplicationContext();
                // A null or other result type goes to the placeholder branch below.
                if (result instanceof SportYearData) {
                    SportYearData info = (SportYearData) result;
                    yearData.set(info);
                    calorieText.set(SportTextUtils.buildStyledValue(
                            context,
                            String.valueOf(info.getCalorie()),
                            context.getString(R.string.sport_calorie_unit)));
                    // The distance is rounded to one decimal: 12.34 becomes 123.4, rounds to 123,
                    // and is shown as 12.3.
                    distanceText.set(SportTextUtils.buildStyledValue(
                            context,
                            String.valueOf(Math.round(info.getDistance() * 10f) / 10f),
                            context.getString(R.string.sport_distance_unit)));
                    return;
                }
                // Both texts return to the styled placeholder, while yearData keeps any earlier
                // summary.
                LogUtils.debug("HealthYearContentViewModel", "loadHealthDataById null == info");
                calorieText.set(SportTextUtils.buildStyledValue(
                        context,
                        placeholderText,
                        context.getString(R.string.sport_calorie_unit)));
                distanceText.set(SportTextUtils.buildStyledValue(
                        context,
                        placeholderText,
                        context.getString(R.string.sport_distance_unit)));
            }
        });
    }

    public ObservableField<String> getYear() {
        return yearText;
    }

    /**
     * Builds the range by appending month, day and time to the year string. For example, a year
     * string YYYY gives YYYY0101 00:00 and YYYY1231 23:59, which is the first and last minute of
     * the year.
     */
    public void loadSportDataByDate() {
        String startTimeStr = yearText.get() + "0101 00:00";
        String endTimeStr = yearText.get() + "1231 23:59";
        long startTime = TimeUtils.parseDateTimeToMillis(startTimeStr);
        long endTime = TimeUtils.parseDateTimeToMillis(endTimeStr);
        LogUtils.debug("HealthYearContentViewModel", "loadSportDataByDate startTime : " + startTime + " ; endTime : " + endTime);
        getRepository().loadSportRange(startTime, endTime, new SportDataRepository.ListCallback<SportData>() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onSuccess(List<SportData> info) {
                // A null result keeps the current records. An empty result clears them below.
                if (info == null) {
                    return;
                }
                // Sorts the received list in place by Record.TIME_ORDER. Zero or one item needs no
                // sort.
                if (info.size() > 1) {
                    info.sort(Record.TIME_ORDER);
                }
                // Replaces the content of the same observable list, so bound views are notified of
                // the clear and the insert.
                sportDataList.clear();
                sportDataList.addAll(info);
            }
        });
    }
}
