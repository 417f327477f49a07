/*
 * Turns one day's sleep records from the repository into text for data binding: start and end
 * clock times, plus hours and minutes for total, deep, light and awake sleep. All fields start at
 * a placeholder, and the duration fields are then restyled with units. loadSleepData fetches the
 * day's records and merges several into one record, filling the awake gaps between them. It then
 * publishes that record and fills the text fields through bindSleepData. The hour and minute
 * helpers split a millisecond duration into whole hours and leftover minutes.
 */
package cn.dradaria.fitapp.home.detail.sleep;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.databinding.ObservableField;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.data.Record;
import cn.dradaria.fitapp.home.data.SleepData;
import cn.dradaria.fitapp.home.detail.BaseViewModel;
import cn.dradaria.fitapp.home.detail.chart.SportTextUtils;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SleepContentViewModel extends BaseViewModel {

    /**
     * Formats start and end as 24-hour clock time in the default time zone, for example 23:05.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private ObservableField<SleepData> sleepData = new ObservableField<>();
    /**
     * Text shown until data arrives. startTime and endTime keep it as plain text, while
     * initDefaultValues styles it with a unit for the eight duration fields.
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
    private ObservableField<CharSequence> startTime;
    private ObservableField<CharSequence> endTime;

    public SleepContentViewModel(Application application, StateRepository repository) {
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

        startTime = new ObservableField<>(placeholder);
        endTime = new ObservableField<>(placeholder);

        // Runs after every field exists, since it writes into them.
        initDefaultValues();
    }

    /**
     * Whole hours by truncating division: 27,900 s gives 7. formatMinutes supplies the remainder.
     */
    private CharSequence formatHours(int seconds) {
        Context appContext = getApplication().getApplicationContext();
        Resources resources = appContext.getResources();
        String unit = resources.getString(R.string.time_unit_hour);
        int hour = seconds / 60 / 60;

        return SportTextUtils.buildStyledValue(appContext, String.valueOf(hour), unit);
    }

    /**
     * Input is milliseconds; the division drops the sub-second part before formatting, so
     * 27,900,000 becomes 27,900 s.
     */
    private void setHourValue(ObservableField<CharSequence> field, int ms) {
        int seconds = ms / 1000;
        field.set(formatHours(seconds));
    }

    /**
     * Fills every display field from one record. It is called only after loadSleepData has built
     * the merged record.
     */
    private void bindSleepData(SleepData data) {
        startTime.set(timeFormat.format(new Date(data.getStartTime())));
        endTime.set(timeFormat.format(new Date(data.getEndTime())));

        setHourValue(durationHours, data.getSleepDuration());
        setMinuteValue(durationMinutes, data.getSleepDuration());
        setHourValue(deepHours, data.getDeepSleepDuration());
        setMinuteValue(deepMinutes, data.getDeepSleepDuration());
        setHourValue(lightHours, data.getLightSleepDuration());
        setMinuteValue(lightMinutes, data.getLightSleepDuration());
        setHourValue(awakeHours, data.getAwakeDuration());
        setMinuteValue(awakeMinutes, data.getAwakeDuration());
    }

    // Copies the stages of src into dst, showing awake stages as light sleep
    private void copySegments(SleepData dst, SleepData src) {
        // Each stage is copied into a new object rather than shared, and appended to the end of
        // dst's detail list, so call order sets stage order. Only awake stages inside a record
        // become light. The awake gaps that loadSleepData adds between records are added directly
        // and keep their label.
        List<SleepData.SleepStage> stages = src.getDetail();

        for (SleepData.SleepStage d : stages) {
            SleepData.SleepStage dstStage = new SleepData.SleepStage();
            String srcStageLabel = d.getStage();
            dstStage.setStage("awake".equals(srcStageLabel) ? "light" : srcStageLabel);
            dstStage.setStartTime(d.getStartTime());
            dstStage.setEndTime(d.getEndTime());

            dst.getDetail().add(dstStage);
        }
    }

    /**
     * Minutes left after whole hours: 27,900 s is 465 minutes, and 465 % 60 gives 45. Together
     * with formatHours, the display reads 7 h 45 min.
     */
    private CharSequence formatMinutes(int seconds) {
        Context appContext = getApplication().getApplicationContext();
        Resources resources = appContext.getResources();
        String unit = resources.getString(R.string.time_unit_minute);
        int minute = seconds / 60 % 60;

        return SportTextUtils.buildStyledValue(appContext, String.valueOf(minute), unit);
    }

    private void setMinuteValue(ObservableField<CharSequence> field, int ms) {
        int seconds = ms / 1000;
        field.set(formatMinutes(seconds));
    }

    /**
     * Replaces the plain placeholder in the eight duration fields with the placeholder styled
     * beside its hour or minute unit, so the empty state has the same shape as real values.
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

    /**
     * Asks the repository for the records of the day containing time. On success it stores a
     * single merged record and refreshes the display fields. A null or empty list, or an error,
     * leaves every field as it was.
     */
    public void loadSleepData(long time) {
        Date date = new Date(time);

        getRepository().loadSleepOfDay(date, new SportDataRepository.ListCallback<SleepData>() {

            @Override
            public void onSuccess(List<SleepData> sleepDataList) {
                if (sleepDataList == null) {
                    return;
                }

                if (sleepDataList.size() == 0) {
                    return;
                }

                SleepData targetSleepData;
                if (sleepDataList.size() > 1) {
                    // Sorts the repository's list in place with Record.TIME_ORDER; the merged
                    // record then takes its start from the first entry and its end from the last.
                    sleepDataList.sort(Record.TIME_ORDER);

                    //当一天睡眠记录有两条及两条以上时需要把清醒时间算到下一期睡眠中。
                    targetSleepData = new SleepData(sleepDataList.get(0).getStartTime());
                    targetSleepData.setEndTime(sleepDataList.get(sleepDataList.size() - 1).getEndTime());
                    // Zero marks the first record, which has no gap before it. Example: records
                    // sorted as 22:00–02:00 then 03:00–07:00 give one record, 22:00–07:00. Its
                    // stages are the first record's stages, an awake stage from 02:00 to 03:00,
                    // then the second record's stages.
                    long lastEndTime = 0;

                    for (SleepData d : sleepDataList) {
                        if (lastEndTime > 0) {
                            SleepData.SleepStage awakeStage = new SleepData.SleepStage();
                            awakeStage.setStage("awake");
                            awakeStage.setStartTime(lastEndTime);
                            awakeStage.setEndTime(d.getStartTime());

                            targetSleepData.getDetail().add(awakeStage);
                        }

                        lastEndTime = d.getEndTime();
                        copySegments(targetSleepData, d);
                    }
                } else {
                    // A single record is still copied, so its awake stages are relabelled the same
                    // way.
                    targetSleepData = new SleepData(sleepDataList.get(0).getStartTime());
                    targetSleepData.setEndTime(sleepDataList.get(0).getEndTime());
                    copySegments(targetSleepData, sleepDataList.get(0));
                }

                // The record is published before the text fields are refreshed.
                sleepData.set(targetSleepData);
                bindSleepData(targetSleepData);
            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    /**
     * These getters expose the observable fields to the layout bound in SleepContentFragment.
     */
    public ObservableField<SleepData> getSleepData() {
        return sleepData;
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

    public ObservableField<CharSequence> getStartTime() {
        return startTime;
    }

    public ObservableField<CharSequence> getEndTime() {
        return endTime;
    }
}
