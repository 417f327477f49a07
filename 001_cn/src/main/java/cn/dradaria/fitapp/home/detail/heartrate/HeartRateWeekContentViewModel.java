/*
 * Holds the heart rate week detail state that a bound layout observes. The constructor fills four
 * text fields with the placeholder styled with the heart rate unit. setDataId must be called
 * before loadHealthData, which turns that time into a week start date and asks the repository for
 * the week's data. On success the week data and all four texts are replaced; a null or wrong-typed
 * result, or an error, leaves them as they were.
 */
package cn.dradaria.fitapp.home.detail.heartrate;

import android.app.Application;
import android.content.Context;
import android.databinding.ObservableField;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.home.data.HeartRateWeekData;
import cn.dradaria.fitapp.home.detail.BaseViewModel;
import cn.dradaria.fitapp.home.detail.chart.SportTextUtils;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.TimeUtils;

public class HeartRateWeekContentViewModel extends BaseViewModel {
    /**
     * Latest week summary from the repository; it stays null until a load succeeds.
     */
    private final ObservableField<HeartRateWeekData> weekData = new ObservableField<>();
    /**
     * Time chosen for this page through setDataId; loadHealthData reads it to pick the week.
     */
    private final ObservableField<Long> dataId = new ObservableField<>();

    private final String heartRateUnit;
    private final String placeholderText;

    /**
     * Styled value-plus-unit texts for the layout. Each starts as the placeholder and is rebuilt
     * on every successful load.
     */
    private final ObservableField<CharSequence> maxRateText;
    private final ObservableField<CharSequence> dateRangeText;
    private final ObservableField<CharSequence> minRateText;
    private final ObservableField<CharSequence> avgRateText;

    public HeartRateWeekContentViewModel(Application application, StateRepository repository) {
        super(application, repository);
        heartRateUnit = application.getString(R.string.heart_rate_unit);
        placeholderText = application.getString(R.string.invalid_data_place_holder_long);
        // The plain placeholder is set first so the final fields are non-null; initDefaultTexts
        // then swaps in the styled form.
        maxRateText = new ObservableField<>(placeholderText);
        dateRangeText = new ObservableField<>(placeholderText);
        minRateText = new ObservableField<>(placeholderText);
        avgRateText = new ObservableField<>(placeholderText);
        initDefaultTexts();
    }

    private void initDefaultTexts() {
        Context context = getApplication().getApplicationContext();
        maxRateText.set(SportTextUtils.buildStyledValue(context, placeholderText, heartRateUnit));
        dateRangeText.set(SportTextUtils.buildStyledValue(context, placeholderText, heartRateUnit));
        minRateText.set(SportTextUtils.buildStyledValue(context, placeholderText, heartRateUnit));
        avgRateText.set(SportTextUtils.buildStyledValue(context, placeholderText, heartRateUnit));
    }

    public void setDataId(long time) {
        dataId.set(time);
    }

    public ObservableField<HeartRateWeekData> getWeekData() {
        return weekData;
    }

    public ObservableField<CharSequence> getMaxRateText() {
        return maxRateText;
    }

    public ObservableField<CharSequence> getDateRangeText() {
        return dateRangeText;
    }

    public ObservableField<CharSequence> getMinRateText() {
        return minRateText;
    }

    public ObservableField<CharSequence> getAvgRateText() {
        return avgRateText;
    }

    public void loadHealthData() {
        LogUtils.debug("HeartRateMonthContentViewModel", "loadHealthDataById dataId.get() ： " + dataId.get());
        // TimeUtils reduces dataId to a week start date before it reaches the repository.
        getRepository().loadHeartRateWeekData(TimeUtils.getWeekStartDateCompact(dataId.get()), new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // Only a non-null HeartRateWeekData is applied; anything else is logged and
                // ignored.
                if (data != null && data instanceof HeartRateWeekData) {
                    HeartRateWeekData heartRateWeekData = (HeartRateWeekData) data;
                    weekData.set(heartRateWeekData);

                    Context context = getApplication().getApplicationContext();
                    maxRateText.set(SportTextUtils.buildStyledValue(context, String.valueOf(heartRateWeekData.getAvg()), heartRateUnit));
                    // The resting range is joined with a hyphen before styling; for example,
                    // resting min 55 and max 62 give "55-62".
                    dateRangeText.set(SportTextUtils.buildStyledValue(context, String.valueOf(heartRateWeekData.getRestingMin())+"-"+String.valueOf(heartRateWeekData.getRestingMax()), heartRateUnit));
                    minRateText.set(SportTextUtils.buildStyledValue(context, String.valueOf(heartRateWeekData.getMax()), heartRateUnit));
                    avgRateText.set(SportTextUtils.buildStyledValue(context, String.valueOf(heartRateWeekData.getMin()), heartRateUnit));

                } else {
                    LogUtils.debug("HeartRateMonthContentViewModel", "loadHealthDataById return ");
                }
            }

            // Errors are ignored, so the texts keep their previous contents.
            @Override
            public void onError(int code, String message) {

            }
        });
    }
}
