/*
 * Holds the state of one week's health page for data binding: a week summary with styled calorie
 * and distance texts, and the list of sport records in that week. The owner sets the time with
 * setDataId and then calls loadHealthData and loadSportDataByDate. Both loads read that time, so
 * setDataId must come first. Each load asks the repository and writes the callback result into
 * observable fields that the bound layout reads. Until a summary arrives, and whenever the result
 * is not a SportWeekData, both texts show the placeholder string followed by its unit.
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
import cn.dradaria.fitapp.home.data.SportWeekData;
import cn.dradaria.fitapp.home.detail.BaseViewModel;
import cn.dradaria.fitapp.home.detail.chart.SportTextUtils;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.TimeUtils;

import java.util.List;

public class HealthWeekContentViewModel extends BaseViewModel {

    /**
     * Timestamp that picks the week. Both load methods derive their week bounds from it.
     */
    private ObservableField<Long> dataId = new ObservableField<>();

    /**
     * Sport records of the week. Each successful range load replaces the whole list, and the
     * records are in Record.TIME_ORDER.
     */
    private ObservableList<SportData> sportDataList = new ObservableArrayList<>();

    /**
     * Last week summary received. Only a successful summary load sets it, and nothing in this
     * class clears it.
     */
    private ObservableField<SportWeekData> monthData = new ObservableField<>();
    private ObservableField<CharSequence> calorieText;
    private ObservableField<CharSequence> distanceText;
    /**
     * Text shown in place of a number when no summary is available.
     */
    private String placeholderText;

    public HealthWeekContentViewModel(Application application, StateRepository stateRepository) {
        super(application, stateRepository);
        // The fields first hold the bare placeholder. initPlaceholders then replaces each value
        // with the styled placeholder plus its unit.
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

    public void setDataId(long id) {
        this.dataId.set(id);
    }

    public ObservableField<SportWeekData> getMonthData() {
        return monthData;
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

    /**
     * Fetches the summary of the week that contains dataId. The repository is asked by the compact
     * week start date that TimeUtils derives from it.
     */
    public void loadHealthData() {
        LogUtils.debug("HealthWeekContentViewModel", "loadHealthDataById dataId.get() ： " + dataId.get());
        getRepository().loadSportWeekData(TimeUtils.getWeekStartDateCompact(dataId.get()), new ResultCallback() {
            @Override
            public void onError(int code, String message) {
                LogUtils.debug("HealthWeekContentViewModel", "loadHealthDataById errorCode ：" + code + " ; errorMessage : " + message);
            }

            @Override
            public void onSuccess(Object result) {
                Context context = getApplication().getApplicationContext();
                // Any result that is not a SportWeekData, null included, falls through to the
                // placeholder branch below.
                if (result instanceof SportWeekData) {
                    SportWeekData info = (SportWeekData) result;
                    LogUtils.debug("HealthWeekContentViewModel", "loadHealthDataById sportMonthData : " + info.toString());
                    monthData.set(info);
                    calorieText.set(SportTextUtils.buildStyledValue(
                            context,
                            String.valueOf(info.getCalorie()),
                            context.getString(R.string.sport_calorie_unit)));
                    // The distance is rounded to one decimal: 3.46 becomes 34.6, rounds to 35, and
                    // is divided back to 3.5. A whole value such as 2 is shown as 2.0.
                    distanceText.set(SportTextUtils.buildStyledValue(
                            context,
                            String.valueOf(Math.round(info.getDistance() * 10f) / 10f),
                            context.getString(R.string.sport_distance_unit)));
                    return;
                }
                // Reached for null or unexpected results. Both texts go back to the styled
                // placeholder, but monthData keeps any earlier summary.
                LogUtils.debug("HealthWeekContentViewModel", "loadHealthDataById null == info");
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

    /**
     * Asks for the sport records from the first minute of the week's start day to the last minute
     * of its end day, with both days computed by TimeUtils from dataId.
     */
    public void loadSportDataByDate() {
        String endDay = TimeUtils.getWeekEndDate(dataId.get());
        String startDay = TimeUtils.getWeekStartDate(dataId.get());
        // Adding times turns the day strings into date-time strings for parseDateTimeToMillis. The
        // end uses 23:59 so that the last day of the week is covered.
        String startTimeStr = startDay + " 00:00";
        String endTimeStr = endDay + " 23:59";
        long startTime = TimeUtils.parseDateTimeToMillis(startTimeStr);
        long endTime = TimeUtils.parseDateTimeToMillis(endTimeStr);
        LogUtils.debug("HealthWeekContentViewModel", "loadSportDataByDate startTime : " + startTime + " ; endTime : " + endTime);
        getRepository().loadSportRange(startTime, endTime, new SportDataRepository.ListCallback<SportData>() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onSuccess(List<SportData> info) {
                // A null result leaves the current records in place. An empty result clears them
                // at the clear below.
                if (info == null) {
                    LogUtils.debug("HealthWeekContentViewModel", "loadSportDataByDate info == null ");
                    return;
                }
                // Sorts the repository's list in place. A list with zero or one item needs no
                // sort.
                if (info.size() > 1) {
                    info.sort(Record.TIME_ORDER);
                }
                // Clearing and then adding changes the content of the same observable list, so
                // bound views get change notifications and do not need a new list object.
                sportDataList.clear();
                sportDataList.addAll(info);

            }
        });
    }
}
