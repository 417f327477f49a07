/*
 * Turns a month's sleep summary from the repository into text for data binding. The text covers
 * hours and minutes for total, deep, light and awake sleep. The month is set first through
 * setMonth as a compact string; loadMonthData then queries the repository with that key. On
 * success, loadMonthData publishes the summary object and splits each duration into whole hours
 * and leftover minutes. Until then, the duration fields show a placeholder styled with its unit.
 */
package cn.dradaria.fitapp.home.detail.sleep;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.databinding.ObservableField;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.home.data.SleepMonthData;
import cn.dradaria.fitapp.home.detail.BaseViewModel;
import cn.dradaria.fitapp.home.detail.chart.SportTextUtils;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.TimeUtils;

import java.text.SimpleDateFormat;

public class SleepMonthContentViewModel extends BaseViewModel {

    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private ObservableField<SleepMonthData> monthData = new ObservableField<>();
    /**
     * Month key in the compact form produced by TimeUtils. loadMonthData uses it for the
     * repository query, so setMonth must be called first.
     */
    private ObservableField<String> monthKey = new ObservableField<>();

    /**
     * Text shown until data arrives; initDefaultValues styles it with an hour or minute unit for
     * the eight sleep duration fields.
     */
    private CharSequence placeholder;
    private ObservableField<CharSequence> durationHours;
    private ObservableField<CharSequence> durationMinutes;
    private ObservableField<CharSequence> deepHours;
    private ObservableField<CharSequence> deepMinutes;
    private ObservableField<CharSequence> lightHours;
    private ObservableField<CharSequence> lightMinutes;
    private ObservableField<CharSequence> awakeHours;
    private ObservableField<CharSequence> awakeMinutes;
    private ObservableField<CharSequence> averageHours;
    private ObservableField<CharSequence> averageMinutes;

    public SleepMonthContentViewModel(Application application, StateRepository repository) {
        super(application, repository);

        placeholder = application.getString(R.string.invalid_data_place_holder_long);
        durationHours = new ObservableField<>(placeholder);
        durationMinutes = new ObservableField<>(placeholder);
        deepHours = new ObservableField<>(placeholder);
        deepMinutes = new ObservableField<>(placeholder);
        lightHours = new ObservableField<>(placeholder);
        lightMinutes = new ObservableField<>(placeholder);
        awakeHours = new ObservableField<>(placeholder);
        awakeMinutes = new ObservableField<>(placeholder);
        averageHours = new ObservableField<>(placeholder);
        averageMinutes = new ObservableField<>(placeholder);
        initDefaultValues();
    }

    /**
     * Uses long and does not wrap hours at 24, so a month total of 720,000 s shows 200. An int
     * millisecond value would stop near 596 hours.
     */
    private CharSequence formatHours(long seconds) {
        Context appContext = getApplication().getApplicationContext();
        Resources resources = appContext.getResources();
        String unit = resources.getString(R.string.time_unit_hour);
        long hour = seconds / 60 / 60;

        return SportTextUtils.buildStyledValue(appContext, String.valueOf(hour), unit);
    }

    /**
     * Input is milliseconds; the division drops the sub-second part before formatting.
     */
    private void setHourValue(ObservableField<CharSequence> field, long ms) {
        long seconds = ms / 1000;
        field.set(formatHours(seconds));
    }

    /**
     * Minutes left after whole hours: 723,000 s is 12,050 minutes, and 12,050 % 60 gives 50.
     */
    private CharSequence formatMinutes(long seconds) {
        Context appContext = getApplication().getApplicationContext();
        Resources resources = appContext.getResources();
        String unit = resources.getString(R.string.time_unit_minute);
        long minute = seconds / 60 % 60;

        return SportTextUtils.buildStyledValue(appContext, String.valueOf(minute), unit);
    }

    private void setMinuteValue(ObservableField<CharSequence> field, long ms) {
        long seconds = ms / 1000;
        field.set(formatMinutes(seconds));
    }

    /**
     * Replaces the plain placeholder in the eight sleep duration fields with the placeholder
     * styled beside its unit.
     */
    private void initDefaultValues() {
        Context appContext = getApplication().getApplicationContext();
        Resources resources = appContext.getResources();
        String hourUnit = resources.getString(R.string.time_unit_hour);
        String minuteUnit = resources.getString(R.string.time_unit_minute);

        durationHours.set(SportTextUtils.buildStyledValue(appContext, placeholder.toString(), hourUnit));
        durationMinutes.set(SportTextUtils.buildStyledValue(appContext, placeholder.toString(), minuteUnit));
        deepHours.set(SportTextUtils.buildStyledValue(appContext, placeholder.toString(), hourUnit));
        deepMinutes.set(SportTextUtils.buildStyledValue(appContext, placeholder.toString(), minuteUnit));
        lightHours.set(SportTextUtils.buildStyledValue(appContext, placeholder.toString(), hourUnit));
        lightMinutes.set(SportTextUtils.buildStyledValue(appContext, placeholder.toString(), minuteUnit));
        awakeHours.set(SportTextUtils.buildStyledValue(appContext, placeholder.toString(), hourUnit));
        awakeMinutes.set(SportTextUtils.buildStyledValue(appContext, placeholder.toString(), minuteUnit));
    }

    public void setMonth(String month) {
        monthKey.set(month);
    }

    public ObservableField<String> getMonthKey() {
        return monthKey;
    }

    /**
     * Appending "01" and the day count from TimeUtils to the key gives the month's first and last
     * day strings. These strings, along with TimeUtils' previous-day cutoff, go only to the debug
     * log. The repository query itself takes just the month key.
     */
    public void loadMonthData() {

        String fromTimeStr = monthKey.get() + "01";
        String endTimeStr = monthKey.get() + TimeUtils.getDaysInMonth(monthKey.get());

        LogUtils.debug("SleepMonthContentViewModel", "loadMonthSleepData fromTimeStr ： " + fromTimeStr + " ; endTimeStr : " + endTimeStr + " ; yesterday ： "
                + TimeUtils.getPreviousDayCutoff(fromTimeStr));
        getRepository().loadSleepMonthData(monthKey.get(), new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                if (object == null) {
                    return;
                }

                // A null result, or a result of any other type, is ignored and leaves the
                // placeholders showing.
                if (!(object instanceof SleepMonthData)) {
                    return;
                }

                SleepMonthData sleepMonthData = (SleepMonthData) object;
                LogUtils.debug("SleepMonthContentViewModel", "loadMonthSleepData heartRateMonthData ： " + sleepMonthData.toString());
                monthData.set(sleepMonthData);

                // Each total is split into whole hours and leftover minutes; for example,
                // 723,000,000 ms shows 200 h 50 min.
                setHourValue(durationHours, sleepMonthData.getSleepDuration());
                setMinuteValue(durationMinutes, sleepMonthData.getSleepDuration());
                setHourValue(deepHours, sleepMonthData.getDeepSleepDuration());
                setMinuteValue(deepMinutes, sleepMonthData.getDeepSleepDuration());
                setHourValue(lightHours, sleepMonthData.getLightSleepDuration());
                setMinuteValue(lightMinutes, sleepMonthData.getLightSleepDuration());
                setHourValue(awakeHours, sleepMonthData.getAwakeDuration());
                setMinuteValue(awakeMinutes, sleepMonthData.getAwakeDuration());
            }

            // Errors are not reported, and the fields keep their current values.
            @Override
            public void onError(int status, String msg) {
            }
        });

    }

    public ObservableField<SleepMonthData> getMonthData() {
        return monthData;
    }

    public ObservableField<CharSequence> getDurationHours() {
        return durationHours;
    }

    public ObservableField<CharSequence> getDurationMinutes() {
        return durationMinutes;
    }

    public ObservableField<CharSequence> getDeepHours() {
        return deepHours;
    }

    public ObservableField<CharSequence> getDeepMinutes() {
        return deepMinutes;
    }

    public ObservableField<CharSequence> getLightHours() {
        return lightHours;
    }

    public ObservableField<CharSequence> getLightMinutes() {
        return lightMinutes;
    }

    public ObservableField<CharSequence> getAwakeHours() {
        return awakeHours;
    }

    public ObservableField<CharSequence> getAwakeMinutes() {
        return awakeMinutes;
    }
}
