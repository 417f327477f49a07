/*
 * Holds the observable values a day page binds to: the latest daily health record, its calorie and
 * distance texts, and the day's workouts. Both texts start as a styled placeholder with its unit.
 * loadDayData replaces them from the repository's daily records, and loadSportData replaces the
 * workout list. Each load works through a repository callback whose errors are ignored.
 */
package cn.dradaria.fitapp.home.detail.health;

import android.app.Application;
import android.content.Context;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableField;
import android.databinding.ObservableList;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.data.HealthData;
import cn.dradaria.fitapp.home.data.Record;
import cn.dradaria.fitapp.home.data.SportData;
import cn.dradaria.fitapp.home.detail.BaseViewModel;
import cn.dradaria.fitapp.home.detail.chart.SportTextUtils;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.utils.LogUtils;

import java.util.Date;
import java.util.List;

/**
 * View model for state content.
 */
public class HealthContentViewModel extends BaseViewModel {
    /**
     * Set by the fragment before loading; neither load reads it, since both take the date as a
     * parameter.
     */
    private ObservableField<Long> dataId = new ObservableField<>();

    private ObservableList<SportData> sportDataList = new ObservableArrayList<>();
    private ObservableField<HealthData> dailyData = new ObservableField<>();
    private ObservableField<CharSequence> calorieText;
    private ObservableField<CharSequence> distanceText;

    private String placeholderText;


    public HealthContentViewModel(Application application, StateRepository stateRepository) {
        super(application, stateRepository);

        // The plain placeholder fills both fields first, then initTexts replaces it with the
        // styled placeholder-plus-unit text.
        placeholderText = application.getString(R.string.invalid_data_place_holder_long);
        calorieText = new ObservableField<>(placeholderText);
        distanceText = new ObservableField<>(placeholderText);
        initTexts();
    }

    private void initTexts() {
        Context context = getApplication().getApplicationContext();
        final String caloriesUnit = context.getString(R.string.sport_calorie_unit);
        calorieText.set(SportTextUtils.buildStyledValue(context, placeholderText, caloriesUnit));

        final String distanceUnit = context.getString(R.string.sport_distance_unit);
        distanceText.set(SportTextUtils.buildStyledValue(context, placeholderText, distanceUnit));
    }

    /**
     * Uses the last record after sorting by Record.TIME_ORDER when there is more than one. An
     * empty result returns early and leaves the current texts and record untouched.
     */
    public void loadDayData(long date) {


        getRepository().loadDailySportOfDay(new Date(date), new SportDataRepository.ListCallback<HealthData>() {
            @Override
            public void onSuccess(List<HealthData> events) {
                if (0 == events.size()) return;

                if (events.size() > 1) {
                    events.sort(Record.TIME_ORDER);
                }
                HealthData data = events.get(events.size() - 1);

                LogUtils.debug("HealthContentViewModel", "onDataLoaded(data : " + data + ")");
                dailyData.set(data);
                // Calorie and distance are shown only when the record has hourly data. With a null
                // or empty hour list the placeholder is used, even though dailyData is still
                // updated.
                boolean notEmpty = (data.getHourDataList() != null) && !data.getHourDataList().isEmpty();
                Context context = getApplication().getApplicationContext();
                String caloriesValue = notEmpty ? String.valueOf(data.getCalorie()) : placeholderText;
                final String caloriesUnit = context.getString(R.string.sport_calorie_unit);
                calorieText.set(SportTextUtils.buildStyledValue(context, caloriesValue, caloriesUnit));

                // Mileage is divided by 1000 as a float with no rounding, so 2500 becomes 2.5 and
                // 1234 becomes 1.234.
                String distanceValue = notEmpty ? String.valueOf(data.getMileage() / 1000.0F) : placeholderText;
                String distanceUnit = context.getString(R.string.sport_distance_unit);
                distanceText.set(SportTextUtils.buildStyledValue(context, distanceValue, distanceUnit));
            }

            @Override
            public void onError(int code, String message) {

            }

        });
    }

    /**
     * A null list is ignored, and an empty list clears the rows. Otherwise the list is sorted in
     * place by Record.TIME_ORDER and replaces the contents through clear then addAll, so bound
     * lists see a removal followed by an insertion.
     */
    public void loadSportData(Date date) {
        getRepository().loadSportOfDay(date, new SportDataRepository.ListCallback<SportData>() {
            @Override
            public void onSuccess(List<SportData> dataList) {
                if (dataList == null) {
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

    public void setDataId(long dataId) {
        this.dataId.set(dataId);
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

    public ObservableField<HealthData> getDailyData() {
        return dailyData;
    }
    public ObservableField<Long> getDataId() {
        return dataId;
    }
}
