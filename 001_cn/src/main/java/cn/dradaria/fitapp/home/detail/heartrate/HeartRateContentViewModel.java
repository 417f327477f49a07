/*
 * Holds the four styled values shown for one day (average, resting average, maximum and minimum
 * heart rate), each followed by the unit string. They are observable fields that the data-bound
 * layout reads. loadData asks the repository for that day's records and fills the fields from the
 * first record. On error or an empty result, the fields fall back to the placeholder with the
 * unit.
 */
package cn.dradaria.fitapp.home.detail.heartrate;

import android.app.Application;
import android.content.Context;
import android.databinding.ObservableField;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.data.DailyHeartRateData;
import cn.dradaria.fitapp.home.detail.BaseViewModel;
import cn.dradaria.fitapp.home.detail.chart.SportTextUtils;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;

import java.util.Date;
import java.util.List;

public class HeartRateContentViewModel extends BaseViewModel {

    /**
     * First record of the last successful load. It is not cleared when a later load fails or
     * returns nothing.
     */
    private ObservableField<DailyHeartRateData> latestData = new ObservableField<>();

    private String unitText;
    private String placeholderText;

    private ObservableField<CharSequence> firstValueText;
    private ObservableField<CharSequence> secondValueText;
    private ObservableField<CharSequence> thirdValueText;
    private ObservableField<CharSequence> fourthValueText;

    public HeartRateContentViewModel(Application application, StateRepository repository) {
        super(application, repository);
        unitText = application.getString(R.string.heart_rate_unit);
        placeholderText = application.getString(R.string.invalid_data_place_holder_long);
        // Each field starts with the raw placeholder so it is never null. resetValues, called
        // right after, replaces these with the styled placeholder plus the unit.
        firstValueText = new ObservableField<>(placeholderText);
        secondValueText = new ObservableField<>(placeholderText);
        thirdValueText = new ObservableField<>(placeholderText);
        fourthValueText = new ObservableField<>(placeholderText);
        resetValues();
    }

    private void resetValues() {
        Context context = getApplication().getApplicationContext();
        firstValueText.set(SportTextUtils.buildStyledValue(context, placeholderText, unitText));
        secondValueText.set(SportTextUtils.buildStyledValue(context, placeholderText, unitText));
        thirdValueText.set(SportTextUtils.buildStyledValue(context, placeholderText, unitText));
        fourthValueText.set(SportTextUtils.buildStyledValue(context, placeholderText, unitText));
    }

    /**
     * keyId is the day in epoch milliseconds, wrapped in a Date for the repository. The fields
     * change only inside the callback, not in this method itself.
     */
    public void loadData(long keyId) {
        getRepository().loadHeartRateOfDay(new Date(keyId), new SportDataRepository.ListCallback<DailyHeartRateData>() {
            @Override
            public void onError(int code, String data) {
                resetValues();
            }

            @Override
            public void onSuccess(List<DailyHeartRateData> data) {
                if (data == null || data.size() == 0) {
                    resetValues();
                } else {
                    // Only element 0 is used. For example, a record with avg 72 sets the first
                    // field to buildStyledValue of "72" and the unit text.
                    DailyHeartRateData latestData = data.get(0);
                    HeartRateContentViewModel.this.latestData.set(latestData);
                    Context context = getApplication().getApplicationContext();
                    firstValueText.set(SportTextUtils.buildStyledValue(context, String.valueOf(latestData.getAvg()), unitText));
                    secondValueText.set(SportTextUtils.buildStyledValue(context, String.valueOf(latestData.getRestingAvg()), unitText));
                    thirdValueText.set(SportTextUtils.buildStyledValue(context, String.valueOf(latestData.getMax()), unitText));
                    fourthValueText.set(SportTextUtils.buildStyledValue(context, String.valueOf(latestData.getMin()), unitText));
                }
            }
        });
    }

    public ObservableField<DailyHeartRateData> getLatestData() {
        return latestData;
    }

    public ObservableField<CharSequence> getFirstValueText() {
        return firstValueText;
    }

    public ObservableField<CharSequence> getSecondValueText() {
        return secondValueText;
    }

    public ObservableField<CharSequence> getThirdValueText() {
        return thirdValueText;
    }

    public ObservableField<CharSequence> getFourthValueText() {
        return fourthValueText;
    }
}
