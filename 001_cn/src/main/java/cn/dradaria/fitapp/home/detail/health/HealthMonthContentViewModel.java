/*
 * Holds the observable values a month page binds to: the month summary, its calorie and distance
 * texts, and every workout in the month. The year-month string set by setDataId is the only input.
 * loadMonthData fetches the summary for it, and loadSportDataByDate expands it into a start and
 * end timestamp for a range query. Both loads read the string at call time, so it must be set
 * before either is called.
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
import cn.dradaria.fitapp.home.data.SportMonthData;
import cn.dradaria.fitapp.home.detail.BaseViewModel;
import cn.dradaria.fitapp.home.detail.chart.SportTextUtils;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.TimeUtils;

import java.util.List;

public class HealthMonthContentViewModel extends BaseViewModel {
    /**
     * Compact year-month string as produced by TimeUtils.formatCompactMonthFromMillis;
     * loadSportDataByDate appends a day and a time to it.
     */
    private ObservableField<String> dataId = new ObservableField<String>();

    private ObservableList<SportData> sportDataList = new ObservableArrayList<>();
    /**
     * Set only when a summary load succeeds, and never cleared.
     */
    private ObservableField<SportMonthData> monthData = new ObservableField<>();
    private ObservableField<CharSequence> calorieText;
    private ObservableField<CharSequence> distanceText;

    private String placeholderText;

    public HealthMonthContentViewModel(Application application, StateRepository stateRepository) {
        super(application, stateRepository);
        placeholderText = application.getString(R.string.invalid_data_place_holder_long);

        // The plain placeholder goes in first, then initTexts swaps in the styled version with
        // units.
        calorieText = new ObservableField<>(placeholderText);
        distanceText = new ObservableField<>(placeholderText);
        initTexts();
    }

    public void setDataId(String dataId) {
        this.dataId.set(dataId);
    }

    public ObservableField<SportMonthData> getMonthData() {
        return monthData;
    }
    private void initTexts() {
        Context context = getApplication().getApplicationContext();
        String caloriesUnit = context.getString(R.string.sport_calorie_unit);
        calorieText.set(SportTextUtils.buildStyledValue(context, placeholderText, caloriesUnit));
        String distanceUnit = context.getString(R.string.sport_distance_unit);
        distanceText.set(SportTextUtils.buildStyledValue(context, placeholderText, distanceUnit));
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
     * Any result that is not a SportMonthData, including null, resets both texts to the
     * placeholder but leaves monthData as it was. Errors are only logged, so the texts keep their
     * previous values.
     */
    public void loadMonthData() {
        LogUtils.debug("HealthMonthContentViewModel", "loadHealthDataById dataId.get() ： " + dataId.get());

        getRepository().loadSportMonthData(dataId.get(), new ResultCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.debug("HealthMonthContentViewModel", "loadHealthDataById errorCode ：" + errorCode + " ; errorMessage : " + errorMessage);

            }

            @Override
            public void onSuccess(Object info) {
                Context context = getApplication().getApplicationContext();
                if (info instanceof SportMonthData && null != info) {
                    SportMonthData sportMonthData = (SportMonthData) info;
                    LogUtils.debug("HealthMonthContentViewModel", "loadHealthDataById sportMonthData : " + sportMonthData.toString());
                    monthData.set(sportMonthData);
                    // Calorie is shown as String.valueOf of the stored value, with no formatting.
                    calorieText.set(SportTextUtils.buildStyledValue(context, String.valueOf(sportMonthData.getCalorie()), context.getString(R.string.sport_calorie_unit)));
                    // Distance is rounded to one decimal: 3.46 times 10 is 34.6, Math.round gives
                    // 35, and dividing by 10f yields 3.5.
                    distanceText.set(SportTextUtils.buildStyledValue(context, String.valueOf(Math.round(sportMonthData.getDistance() * 10) / 10f), context.getString(R.string.sport_distance_unit)));
                } else {
                    LogUtils.debug("HealthMonthContentViewModel", "loadHealthDataById null == info");
                    calorieText.set(SportTextUtils.buildStyledValue(context, placeholderText, context.getString(R.string.sport_calorie_unit)));
                    distanceText.set(SportTextUtils.buildStyledValue(context, placeholderText, context.getString(R.string.sport_distance_unit)));
                }

            }
        });
    }

    public ObservableField<String> getDataId() {
        return dataId;
    }
    /**
     * For a 30-day month the end string is the month string followed by 30 23:59. Both strings
     * must therefore fit the pattern TimeUtils.parseDateTimeToMillis expects, and the range
     * depends on the two TimeUtils methods agreeing on the month string format.
     */
    public void loadSportDataByDate() {
        // From the first day of the month to the end of its last day.
        String startTimeStr = dataId.get() + "01 00:00";
        String endTimeStr = dataId.get() + TimeUtils.getDaysInMonth(dataId.get()) + " 23:59";

        long startTime = TimeUtils.parseDateTimeToMillis(startTimeStr);
        long endTime = TimeUtils.parseDateTimeToMillis(endTimeStr);

        LogUtils.debug("HealthMonthContentViewModel", "loadSportDataByDate " +
                "startTime : " + startTime + " ; endTime : " + endTime);
        // A null list is logged and ignored, and an empty one clears the rows. Otherwise the rows
        // are sorted in place by Record.TIME_ORDER and replace the current contents. Errors change
        // nothing.
        getRepository().loadSportRange(startTime, endTime, new SportDataRepository.ListCallback<SportData>() {
            @Override
            public void onSuccess(List<SportData> dataList) {
                if (dataList == null) {
                    LogUtils.debug("HealthMonthContentViewModel", "loadSportDataByDate info == null ");
                    return;
                }
                if (dataList.size() > 1) {
                    dataList.sort(Record.TIME_ORDER);
                }
                sportDataList.clear();
                sportDataList.addAll(dataList);
            }

            @Override
            public void onError(int code, String message) {

            }
        });

    }
}
