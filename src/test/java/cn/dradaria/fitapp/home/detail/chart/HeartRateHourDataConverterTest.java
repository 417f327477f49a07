package cn.dradaria.fitapp.home.detail.chart;

import static org.junit.Assert.assertEquals;


import cn.dradaria.fitapp.home.data.DailyHeartRateData;
import cn.dradaria.fitapp.home.data.HeartRateData;
import cn.dradaria.fitapp.home.data.HeartRateHourData;
import cn.dradaria.fitapp.utils.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The heart-rate aggregation: raw samples into hours, hours merged by key, hours split into days.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartRateHourDataConverterTest {

    @Before
    public void preferences() {
        PreferenceUtils.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void samplesAddUpPerHourWithRestingFiguresFromTypeZeroOnly() throws Exception {
        List<HeartRateHourData> hours = HeartRateHourDataConverter.transformRawData(Arrays.asList(
                sample("202612140810", 60, 0), sample("202612140840", 90, 1), sample("202612140905", 70, 0)));
        hours.sort(Comparator.comparingInt(HeartRateHourData::getDate));
        assertEquals(2, hours.size());
        HeartRateHourData eight = hours.get(0);
        assertEquals(2026121408, eight.getDate());
        assertEquals(60, eight.getMin());
        assertEquals(90, eight.getMax());
        assertEquals(75, eight.getAvg());
        assertEquals(2, eight.getCount());
        assertEquals(60, eight.getRestingMax());
        assertEquals(60, eight.getRestingMin());
        // resting average and resting count
        assertEquals(60, eight.getCalorie());
        assertEquals(1, eight.getStepCount());
    }

    @Test
    public void hoursWithOneKeyMergeWithCountWeightedAverages() {
        List<HeartRateHourData> merged = HeartRateHourDataConverter.mergeByKey(Arrays.asList(
                hour(2026121408, 60, 10, 50, 40, 55, 65), hour(2026121408, 70, 30, 0, 0, 80, 90)));
        assertEquals(1, merged.size());
        HeartRateHourData hour = merged.get(0);
        assertEquals(67, hour.getAvg());
        assertEquals(40, hour.getCount());
        assertEquals(50, hour.getCalorie());
        assertEquals(40, hour.getStepCount());
        assertEquals(55, hour.getMin());
        assertEquals(90, hour.getMax());
    }

    @Test
    public void anHourWithoutRestingSamplesKeepsTheOthersRestingMinimum() throws Exception {
        List<HeartRateHourData> stored = HeartRateHourDataConverter.transformRawData(Arrays.asList(sample("202612140810", 58, 0)));
        List<HeartRateHourData> fresh = HeartRateHourDataConverter.transformRawData(Arrays.asList(sample("202612140840", 95, 1)));
        List<HeartRateHourData> merged = HeartRateHourDataConverter.mergeByKey(Arrays.asList(stored.get(0), fresh.get(0)));
        assertEquals(1, merged.size());
        assertEquals(58, merged.get(0).getRestingMin());
        assertEquals(58, merged.get(0).getRestingMax());
    }

    @Test
    public void hoursAreGroupedIntoTheirCalendarDays() {
        List<DailyHeartRateData> days = HeartRateHourDataConverter.splitByDay(Arrays.asList(
                hour(2026121408, 60, 1, 0, 0, 60, 60), hour(2026121509, 70, 1, 0, 0, 70, 70),
                hour(2026121420, 80, 1, 0, 0, 80, 80)));
        assertEquals(2, days.size());
        assertEquals(2, days.get(0).getHourlyData().size());
        assertEquals(1, days.get(1).getHourlyData().size());
        assertEquals(80, days.get(0).getMax());
    }

    private static HeartRateData sample(String minute, int value, int type) throws Exception {
        HeartRateData data = new HeartRateData();
        data.setStartTime(new SimpleDateFormat("yyyyMMddHHmm").parse(minute).getTime());
        data.setValue(value);
        data.setType(type);
        return data;
    }

    private static HeartRateHourData hour(int date, int avg, int count, int restingAvg, int restingCount, int min, int max) {
        HeartRateHourData hour = new HeartRateHourData();
        hour.setDate(date);
        hour.setAvg(avg);
        hour.setCount(count);
        hour.setCalorie(restingAvg);
        hour.setStepCount(restingCount);
        hour.setMin(min);
        hour.setMax(max);
        return hour;
    }
}
