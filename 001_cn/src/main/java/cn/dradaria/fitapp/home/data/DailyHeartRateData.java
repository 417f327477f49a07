/*
 * Rolls a day's HeartRateHourData records up into daily average, resting average, max and min, and
 * takes the user and device ids from them. The stat getters are lazy: each calls computeStats
 * while its field still holds its starting value (0 for the averages, -1 for max and min), then
 * returns the field. Callers fill the list from getHourlyData first, because figures already
 * computed are not recomputed when the list changes.
 */
package cn.dradaria.fitapp.home.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DailyHeartRateData {

    /**
     * Orders by timeStamp ascending and places null entries before non-null ones.
     */
    public static final Comparator<DailyHeartRateData> BY_TIME_COMPARATOR = (o1, o2) -> {
        if (o1 == null && o2 == null) {
            return 0;
        } else if (o2 == null) {
            return 1;
        } else if (o1 == null) {
            return -1;
        } else {
            return Long.compare(o1.getTimeStamp(), o2.getTimeStamp());
        }
    };

    private long timeStamp;
    private int avg = 0;
    private int restingAvg = 0;
    private int max = -1;
    private int min = -1;
    private List<HeartRateHourData> hourlyData = new ArrayList<>();
    private String userId;
    private String deviceId;

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getAvg() {
        if (avg == 0) {
            computeStats();
        }

        return avg;
    }

    // Aggregates the hourly records; averages are weighted by each hour's sample count.
    public void computeStats() {
        // With no hours the fields keep their starting values, so every later getter call comes
        // back here and returns at once.
        if (hourlyData == null || hourlyData.size() == 0) {
            return;
        }

        int sum = 0;
        int count = 0;
        int stepCountSum = 0;
        int caloriesSum = 0;
        for (HeartRateHourData hd : hourlyData) {
            // Overwritten on each pass, so the ids end up from the last hour in the list.
            userId = hd.getUserId();
            deviceId = hd.getDeviceId();
            max = Math.max(hd.getMax(), max);
            // -1 marks min as unset, so the first hour's min is taken as is instead of losing to
            // -1 in Math.min.
            min = min == -1 ? hd.getMin() : Math.min(hd.getMin(), min);
            count += hd.getCount();
            sum += hd.getAvg() * hd.getCount();
            stepCountSum += hd.getStepCount();
            caloriesSum += hd.getCalorie() * hd.getStepCount();
        }
        if (count > 0) {
            // Integer division of the count-weighted sum: hours averaging 60 over 10 samples and
            // 90 over 20 give 2400 / 30 = 80.
            avg = sum / count;
        }
        if (stepCountSum > 0) {
            // Calories weighted by step count: 100 steps at 5 and 300 steps at 1 give (500 + 300)
            // / 400 = 2.
            restingAvg = caloriesSum / stepCountSum;
        }
    }

    public int getRestingAvg() {
        if (restingAvg == 0) {
            computeStats();
        }

        return restingAvg;
    }

    public int getMax() {
        if (max == -1) {
            computeStats();
        }

        return max;
    }

    public int getMin() {
        if (min == -1) {
            computeStats();
        }

        return min;
    }

    public List<HeartRateHourData> getHourlyData() {
        return hourlyData;
    }

    public String getUserId() {
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String toString() {
        return "DailyHearRateData{" +
                "timeStamp=" + timeStamp +
                ", avg=" + avg +
                ", silent=" + restingAvg +
                ", max=" + max +
                ", min=" + min +
                ", userID='" + userId + '\'' +
                ", deviceID='" + deviceId + '\'' +
                ", data=" + hourlyData +
                '}';
    }
}
