/*
 * Holds the heart rate year detail state that a bound layout observes. The constructor fills four
 * text fields with the placeholder styled with the heart rate unit. setDataId stores a year
 * string, and loadHeartRateData passes it unchanged to the repository's year query. On success the
 * year data and all four texts are replaced; a null or wrong-typed result, or an error, leaves
 * them as they were.
 */
package cn.dradaria.fitapp.home.detail.heartrate;

import android.app.Application;
import android.content.Context;
import android.databinding.ObservableField;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.home.data.HeartRateYearData;
import cn.dradaria.fitapp.home.detail.BaseViewModel;
import cn.dradaria.fitapp.home.detail.chart.SportTextUtils;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.utils.LogUtils;

public class HeartRateYearContentViewModel extends BaseViewModel {
    /**
     * Latest year summary from the repository; it stays null until a load succeeds.
     */
    private final ObservableField<HeartRateYearData> yearData = new ObservableField<>();
    /**
     * Year string formatted by the content fragment; it goes to the repository as is and is also
     * exposed through getDataId.
     */
    private final ObservableField<String> dataId = new ObservableField<>();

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

    public HeartRateYearContentViewModel(Application application, StateRepository repository) {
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

    public void setDataId(String time) {
        dataId.set(time);
    }

    public ObservableField<HeartRateYearData> getYearData() {
        return yearData;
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

    public ObservableField<String> getDataId() {
        return dataId;
    }

    public void loadHeartRateData() {
        LogUtils.debug("HeartRateYearContentViewModel", "loadHeartRateData dataId.get() ： " + dataId.get());
        // dataId goes to the repository without conversion, so setDataId must be called first or a
        // null key is passed.
        getRepository().loadHeartRateYearData(dataId.get(), new ResultCallback() {

            @Override
            public void onSuccess(Object data) {
                LogUtils.debug("HeartRateYearContentViewModel", "loadHeartRateData onSuccess ");
                // Only a non-null HeartRateYearData is applied; other results are dropped without
                // a log line.
                if (data != null && data instanceof HeartRateYearData) {
                    HeartRateYearData heartRateYearData = (HeartRateYearData) data;
                    yearData.set(heartRateYearData);

                    Context context = getApplication().getApplicationContext();
                    maxRateText.set(SportTextUtils.buildStyledValue(context, String.valueOf(heartRateYearData.getAvg()), heartRateUnit));
                    // The resting range is joined with a hyphen before styling; for example,
                    // resting min 55 and max 62 give "55-62".
                    dateRangeText.set(SportTextUtils.buildStyledValue(context, String.valueOf(heartRateYearData.getRestingMin())+"-"+String.valueOf(heartRateYearData.getRestingMax()), heartRateUnit));
                    minRateText.set(SportTextUtils.buildStyledValue(context, String.valueOf(heartRateYearData.getMax()), heartRateUnit));
                    avgRateText.set(SportTextUtils.buildStyledValue(context, String.valueOf(heartRateYearData.getMin()), heartRateUnit));
                }
            }

            // Errors are ignored, so the texts keep their previous contents.
            @Override
            public void onError(int code, String message) {

            }
        });
    }
}
