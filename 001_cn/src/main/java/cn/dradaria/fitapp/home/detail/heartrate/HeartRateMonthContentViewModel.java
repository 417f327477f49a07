/*
 * Holds one month's heart-rate summary for the data-bound layout: the month record plus four
 * styled values (average, resting range, maximum and minimum), each followed by the unit. The
 * fragment sets the month id with setDataId and then calls loadData. loadData passes that id to
 * the repository and fills the fields when a HeartRateMonthData comes back. Until then, the fields
 * show the placeholder with the unit.
 */
package cn.dradaria.fitapp.home.detail.heartrate;

import android.app.Application;
import android.content.Context;
import android.databinding.ObservableField;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.home.data.HeartRateMonthData;
import cn.dradaria.fitapp.home.detail.BaseViewModel;
import cn.dradaria.fitapp.home.detail.chart.SportTextUtils;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.utils.LogUtils;

public class HeartRateMonthContentViewModel extends BaseViewModel {
    private ObservableField<HeartRateMonthData> monthData = new ObservableField<>();
    /**
     * Compact month string supplied by the fragment. loadData reads it when called, so it has to
     * be set first.
     */
    private ObservableField<String> dataId = new ObservableField<>();

    private String unitText;
    private String placeholderText;

    private ObservableField<CharSequence> firstValueText;
    private ObservableField<CharSequence> secondValueText;
    private ObservableField<CharSequence> thirdValueText;
    private ObservableField<CharSequence> fourthValueText;

    public HeartRateMonthContentViewModel(Application application, StateRepository repository) {
        super(application, repository);
        unitText = application.getString(R.string.heart_rate_unit);
        placeholderText = application.getString(R.string.invalid_data_place_holder_long);
        // Each field starts with the raw placeholder so it is never null, then resetValues styles
        // it with the unit.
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

    public void setDataId(String idStr) {
        dataId.set(idStr);
    }

    public ObservableField<HeartRateMonthData> getMonthData() {
        return monthData;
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

    public ObservableField<String> getDataId() {
        return dataId;
    }

    /**
     * Queries by the current dataId. A success carrying anything other than a HeartRateMonthData,
     * including null, is logged and ignored, so the record and the four fields keep what they held
     * before.
     */
    public void loadData() {
        LogUtils.debug("HeartRateMonthContentViewModel", "loadHealthDataById dataId.get() ： " + dataId.get());
        getRepository().loadHeartRateMonthData(dataId.get(), new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data == null || !(data instanceof HeartRateMonthData)) {
                    LogUtils.debug("HeartRateMonthContentViewModel", "loadHealthDataById return ");
                    return;
                }
                HeartRateMonthData monthData = (HeartRateMonthData) data;

                // Keeps the whole record in monthData, which is exposed through getMonthData.
                HeartRateMonthContentViewModel.this.monthData.set(monthData);
                Context context = getApplication().getApplicationContext();
                firstValueText.set(SportTextUtils.buildStyledValue(context, String.valueOf(monthData.getAvg()), unitText));
                // Resting heart rate is shown as a range. For example, restingMin 55 and
                // restingMax 68 give "55-68" followed by the unit.
                secondValueText.set(SportTextUtils.buildStyledValue(context, String.valueOf(monthData.getRestingMin()) + "-" + String.valueOf(monthData.getRestingMax()), unitText));
                thirdValueText.set(SportTextUtils.buildStyledValue(context, String.valueOf(monthData.getMax()), unitText));
                fourthValueText.set(SportTextUtils.buildStyledValue(context, String.valueOf(monthData.getMin()), unitText));
            }

            @Override
            public void onError(int code, String error) {

            }
        });
    }
}
