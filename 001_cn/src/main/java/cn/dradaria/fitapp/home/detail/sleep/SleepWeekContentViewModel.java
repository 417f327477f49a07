/*
 * Holds the text shown on one page of the weekly sleep view. The constructor fills the eight bound
 * hour and minute fields with a styled placeholder. setDataId stores the page id, and
 * loadSleepData must come after it because it reads that id to ask the repository for the week's
 * SleepWeekData. When a record arrives it is kept in sleepData. Each of its four durations (total,
 * deep, light, awake) is split into a whole-hours text and a leftover-minutes text, each paired
 * with its unit string.
 */
package cn.dradaria.fitapp.home.detail.sleep;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.databinding.ObservableField;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.home.data.SleepWeekData;
import cn.dradaria.fitapp.home.detail.BaseViewModel;
import cn.dradaria.fitapp.home.detail.chart.SportTextUtils;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.TimeUtils;

import java.text.SimpleDateFormat;

/**
 * sleep week content view model.
 */
public class SleepWeekContentViewModel extends BaseViewModel {

    /**
     * Last week record received; stays empty until a successful load.
     */
    private ObservableField<SleepWeekData> sleepData;
    /**
     * Page id, set by setDataId and read by loadSleepData, which passes it through
     * TimeUtils.getWeekStartDateCompact to choose the week.
     */
    private ObservableField<Long> dataId;

    /**
     * Each duration is shown as two bound fields, one for hours and one for the minutes left over,
     * so each pair set in loadSleepData comes from one duration.
     */
    private ObservableField<CharSequence> sleepHours;
    private ObservableField<CharSequence> sleepMinutes;
    private ObservableField<CharSequence> deepSleepHours;
    private ObservableField<CharSequence> deepSleepMinutes;
    private ObservableField<CharSequence> lightSleepHours;
    private ObservableField<CharSequence> lightSleepMinutes;
    private ObservableField<CharSequence> awakeHours;
    private ObservableField<CharSequence> awakeMinutes;
    private ObservableField<CharSequence> restHours;
    private ObservableField<CharSequence> restMinutes;
    /**
     * Text from R.string.invalid_data_place_holder_long, used as the initial field value and, by
     * resetTexts, as the number beside each unit.
     */
    private CharSequence placeholder;

    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");


    public SleepWeekContentViewModel(Application application, StateRepository repository) {
        super(application, repository);
        sleepData = new ObservableField<>();
        dataId = new ObservableField<>();
        placeholder = application.getString(R.string.invalid_data_place_holder_long);
        sleepHours = new ObservableField<>(placeholder);
        sleepMinutes = new ObservableField<>(placeholder);
        deepSleepHours = new ObservableField<>(placeholder);
        deepSleepMinutes = new ObservableField<>(placeholder);
        lightSleepHours = new ObservableField<>(placeholder);
        lightSleepMinutes = new ObservableField<>(placeholder);
        awakeHours = new ObservableField<>(placeholder);
        awakeMinutes = new ObservableField<>(placeholder);
        restHours = new ObservableField<>(placeholder);
        restMinutes = new ObservableField<>(placeholder);

        // Replaces the bare placeholders just set with placeholder-plus-unit text for the sleep,
        // deep, light and awake fields; those fields must already exist when this runs.
        resetTexts();
    }

    /**
     * The value passed in is divided by 1000 before formatting, so callers hand over milliseconds;
     * for example 27,000,000 becomes 27,000 seconds and shows as 7 hours.
     */
    private void setHoursText(ObservableField<CharSequence> textHolder, long seconds) {
        textHolder.set(formatHours(seconds / 1000));
    }

    /**
     * Whole hours only: 27,000 / 60 / 60 = 7 by integer division, with the remainder left to the
     * minutes field.
     */
    private CharSequence formatHours(long seconds) {
        Context context = getApplication().getApplicationContext();
        Resources res = context.getResources();
        return SportTextUtils.buildStyledValue(context, String.valueOf((seconds / 60 / 60)),
                res.getString(R.string.time_unit_hour));
    }

    /**
     * Also divides by 1000 first, so it takes the same value as setHoursText and the two fields of
     * a pair agree.
     */
    private void setMinutesText(ObservableField<CharSequence> textHolder, long seconds) {
        textHolder.set(formatMinutes(seconds / 1000));
    }

    /**
     * Minutes left after whole hours: 27,000 / 60 = 450, and 450 % 60 = 30, giving 30 beside the 7
     * hours from formatHours.
     */
    private CharSequence formatMinutes(long seconds) {
        Context context = getApplication().getApplicationContext();
        Resources res = context.getResources();
        return SportTextUtils.buildStyledValue(context, String.valueOf((seconds / 60 % 60)),
                res.getString(R.string.time_unit_minute));
    }

    /**
     * Builds each placeholder with its hour or minute unit through
     * SportTextUtils.buildStyledValue, the same helper used for loaded values.
     */
    private void resetTexts() {
        Context context = getApplication().getApplicationContext();
        Resources res = context.getResources();
        sleepHours.set(SportTextUtils.buildStyledValue(context, placeholder.toString(),
                res.getString(R.string.time_unit_hour)));
        sleepMinutes.set(SportTextUtils.buildStyledValue(context, placeholder.toString(),
                res.getString(R.string.time_unit_minute)));
        deepSleepHours.set(SportTextUtils.buildStyledValue(context, placeholder.toString(),
                res.getString(R.string.time_unit_hour)));
        deepSleepMinutes.set(SportTextUtils.buildStyledValue(context, placeholder.toString(),
                res.getString(R.string.time_unit_minute)));
        lightSleepHours.set(SportTextUtils.buildStyledValue(context, placeholder.toString(),
                res.getString(R.string.time_unit_hour)));
        lightSleepMinutes.set(SportTextUtils.buildStyledValue(context, placeholder.toString(),
                res.getString(R.string.time_unit_minute)));
        awakeHours.set(SportTextUtils.buildStyledValue(context, placeholder.toString(),
                res.getString(R.string.time_unit_hour)));
        awakeMinutes.set(SportTextUtils.buildStyledValue(context, placeholder.toString(),
                res.getString(R.string.time_unit_minute)));
    }

    /**
     * Must be called before loadSleepData, which reads this value.
     */
    public void setDataId(long id) {
        dataId.set(id);
    }


    public void loadSleepData() {
        LogUtils.debug("SleepWeekContentViewModel", "loadHealthDataById dataId.get() ： "
                + dataId.get());

        // The result comes back through the callback, not as a return value.
        getRepository().loadSleepWeekData(TimeUtils.getWeekStartDateCompact(dataId.get()),
                new ResultCallback() {
            // Errors are dropped, so the fields keep their current text, which is the placeholders
            // on a first load.
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    // Results of any other type are ignored, like null, and leave the fields as
                    // they were.
                    if (result instanceof SleepWeekData == false) {
                        return;
                    }
                    SleepWeekData heartRateMonthData = (SleepWeekData) result;
                    LogUtils.debug("SleepWeekContentViewModel", "loadMonthSleepData "
                            + "heartRateMonthData ： " + heartRateMonthData.toString());

                    // Each duration getter feeds both its hours and minutes field; for example a
                    // deep sleep value of 5,400,000 gives 1 hour and 30 minutes.
                    sleepData.set(heartRateMonthData);
                    setHoursText(sleepHours, heartRateMonthData.getSleepDuration());
                    setMinutesText(sleepMinutes, heartRateMonthData.getSleepDuration());
                    setHoursText(deepSleepHours, heartRateMonthData.getDeepSleepDuration());
                    setMinutesText(deepSleepMinutes, heartRateMonthData.getDeepSleepDuration());
                    setHoursText(lightSleepHours, heartRateMonthData.getLightSleepDuration());
                    setMinutesText(lightSleepMinutes, heartRateMonthData.getLightSleepDuration());
                    setHoursText(awakeHours, heartRateMonthData.getAwakeDuration());
                    setMinutesText(awakeMinutes, heartRateMonthData.getAwakeDuration());
                }
            }
        });

    }

    /**
     * These getters return the same field objects for the model's whole life, since the fields are
     * only assigned in the constructor, so bindings stay attached across loads.
     */
    public ObservableField<SleepWeekData> getSleepData() {
        return sleepData;
    }

    public ObservableField<CharSequence> getSleepHours() {
        return sleepHours;
    }

    public ObservableField<CharSequence> getSleepMinutes() {
        return sleepMinutes;
    }

    public ObservableField<CharSequence> getDeepSleepHours() {
        return deepSleepHours;
    }

    public ObservableField<CharSequence> getDeepSleepMinutes() {
        return deepSleepMinutes;
    }

    public ObservableField<CharSequence> getLightSleepHours() {
        return lightSleepHours;
    }

    public ObservableField<CharSequence> getLightSleepMinutes() {
        return lightSleepMinutes;
    }

    public ObservableField<CharSequence> getAwakeHours() {
        return awakeHours;
    }

    public ObservableField<CharSequence> getAwakeMinutes() {
        return awakeMinutes;
    }

}
