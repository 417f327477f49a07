/*
 * Turns raw heart-rate samples into per-hour summaries, merges summaries that share an hour key,
 * and groups hour summaries into per-day records. transformRawData buckets samples by an integer
 * hour key and computes max, min, average and resting figures. mergeByKey folds records with equal
 * keys together using count-weighted averages. splitByDay files each hour record under a calendar
 * day and then has every day compute its stats. Throughout, the resting average and resting sample
 * count travel in the calorie and step-count fields.
 */
package cn.dradaria.fitapp.home.detail.chart;

import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.home.data.DailyHeartRateData;
import cn.dradaria.fitapp.home.data.HeartRateData;
import cn.dradaria.fitapp.home.data.HeartRateHourData;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HeartRateHourDataConverter {
    /**
     * Builds one day record per distinct calendar year and day-of-year among the inputs, in order
     * of first appearance; a null or empty list yields an empty list.
     */
    public static List<DailyHeartRateData> splitByDay(List<HeartRateHourData> hourData) {
        List<DailyHeartRateData> dailyHeartRateData = new ArrayList<>();

        if (hourData == null) {
            return dailyHeartRateData;
        }

        if (hourData.size() == 0) {
            return dailyHeartRateData;
        }

        Calendar c = Calendar.getInstance();

        for (HeartRateHourData datum : hourData) {
            LogUtils.debug("HeartRateHourDataConver", "splitHearRateDataToDaily datum : " + datum.toString());
            c.setTimeInMillis(TimeUtils.parseDateHourToMillis(datum.getDate() + ""));

            boolean created = false;

            // One Calendar is reused, so year and day are read out here before the inner loop
            // moves c to each existing day's timestamp.
            int dateYear = c.get(Calendar.YEAR);
            int dateDayOfYear = c.get(Calendar.DAY_OF_YEAR);
            LogUtils.debug("HeartRateHourDataConver", "splitHearRateDataToDaily year : " + dateYear +
                    " ; dayOfYear : " + dateDayOfYear);

            // Linear search over the days built so far, so each record costs one pass over the
            // existing days.
            for (DailyHeartRateData per : dailyHeartRateData) {
                c.setTimeInMillis(per.getTimeStamp());

                LogUtils.debug("HeartRateHourDataConver", "splitHearRateDataToDaily c.get(Calendar.YEAR) : " + c.get
                        (Calendar.YEAR) + " ; c.get(Calendar.DAY_OF_YEAR) : " + c.get(Calendar.DAY_OF_YEAR));
                if (c.get(Calendar.YEAR) == dateYear && c.get(Calendar.DAY_OF_YEAR) == dateDayOfYear) {
                    per.getHourlyData().add(datum);
                    created = true;
                    break;
                }
            }

            if (!created) {
                DailyHeartRateData result = new DailyHeartRateData();
                // The day's timestamp is taken from the first hour record seen for that day; later
                // records of the same day are matched only by year and day-of-year.
                result.setTimeStamp(TimeUtils.parseDateHourToMillis(datum.getDate() + ""));
                result.getHourlyData().add(datum);

                dailyHeartRateData.add(result);
            }
        }

        // Stats are computed only after every hour record has been placed, so each day sees its
        // full set of hours.
        for (DailyHeartRateData per : dailyHeartRateData) {
            per.computeStats();
        }
        return dailyHeartRateData;
    }


    /**
     * Groups samples by hour and returns one summary per hour that has samples; null or empty
     * input gives an empty list, and output order follows HashMap iteration.
     */
    public static List<HeartRateHourData> transformRawData(List<HeartRateData> heartRateData) {
        LogUtils.debug("HeartRateHourDataConver", "enter heartRateDataTrans ");
        List<HeartRateHourData> hourData = new ArrayList<>();

        if (heartRateData == null) {
            return hourData;
        }

        if (heartRateData.size() == 0) {
            return hourData;
        }

        //先按小时汇总
        Map<Integer, List<HeartRateData>> map = new HashMap<>();
        for (int i = 0; i < heartRateData.size(); i++) {
            HeartRateData data = heartRateData.get(i);

            try {
                // The key is the formatted start time parsed as an int; a sample whose formatted
                // time does not parse is logged and dropped instead of failing the whole batch.
                int hour = Integer.valueOf(TimeUtils.formatCompactDateHourFromMillis(data.getStartTime()));
                List<HeartRateData> list;
                if (map.containsKey(hour)) {
                    list = map.get(hour);
                } else {
                    list = new ArrayList<>();
                }
                list.add(data);
                map.put(hour, list);
            } catch (Exception e) {
                LogUtils.debug("HeartRateHourDataConver", " heartRateDataTrans Exception ：" + e.getMessage());
            }
        }

        for (Map.Entry<Integer, List<HeartRateData>> entry : map.entrySet()) {
            List<HeartRateData> list = entry.getValue();
            int hour = entry.getKey();

            HeartRateHourData hourdata = new HeartRateHourData();
            // -1 means no value yet: Math.max replaces it with any larger sample, while min and
            // minResting need the explicit -1 check so the sentinel is not kept as the minimum.
            int max = -1;
            int min = -1;
            int avg = -1;

            // With no resting samples in the hour, maxResting and minResting stay -1 and the
            // resting average stays 0.
            int maxResting = -1;
            int minResting = -1;
            int avgResting = 0;

            int sum = 0;
            int sumResting = 0;

            int restingCount = 0;
            int count = 0;

            for (int j = 0; j < list.size(); j++) {
                HeartRateData temp = list.get(j);

                max = Math.max(temp.getValue(), max);
                if (min == -1) {
                    min = temp.getValue();
                } else {
                    min = Math.min(temp.getValue(), min);
                }

                // Samples with type 0 feed the resting figures as well as the overall
                // ones.
                if (temp.getType() == 0) {
                    maxResting = Math.max(temp.getValue(), maxResting);
                    if (minResting == -1) {
                        minResting = temp.getValue();
                    } else {
                        minResting = Math.min(temp.getValue(), minResting);
                    }

                    restingCount++;
                    sumResting += temp.getValue();
                }

                sum += temp.getValue();
                count++;
            }

            //计算平均心率
            if (count != 0) {
                // Integer division truncates: samples 70, 71 and 73 give sum 214, count 3, avg 71.
                avg = sum / count;
                if (restingCount != 0) {
                    avgResting = sumResting / restingCount;
                }
                hourdata.setAvg(avg);
                hourdata.setCount(count);
                hourdata.setDate(hour);
                hourdata.setMax(max);
                hourdata.setMin(min);
                hourdata.setRestingMax(maxResting);
                hourdata.setRestingMin(minResting);
                hourdata.setUserId(UserCenterMgr.getUserId());
                hourdata.setDeviceId(SocketUtils.getBondedAddress());
                // mergeByKey reads these two fields back as the resting average and its weight.
                hourdata.setCalorie(avgResting);
                hourdata.setStepCount(restingCount);

                hourData.add(hourdata);
            }
        }

        return hourData;
    }

    /**
     * Combines records sharing the same date, weighting averages by sample counts. Output
     * follows HashMap order.
     */
    public static List<HeartRateHourData> mergeByKey(List<HeartRateHourData> hourData) {
        // Holds one record per date: the first record for a date is stored as it is, and each
        // repeat replaces it with a newly built merged record.
        Map<Integer, HeartRateHourData> restoreHeartRateHourDataMap = new HashMap<Integer, HeartRateHourData>();

        for (int i = 0; i < hourData.size(); i++) {
            HeartRateHourData add = hourData.get(i);

            int date = add.getDate();


            if (restoreHeartRateHourDataMap.containsKey(date)) {
                HeartRateHourData oldData
                        = restoreHeartRateHourDataMap.get(date);

                int min = Math.min(oldData.getMin(), add.getMin());
                int max = Math.max(oldData.getMax(), add.getMax());

                int maxResting = Math.max(oldData.getRestingMax(), add.getRestingMax());
                // -1 means no resting minimum, so a -1 on either side yields the other side's
                // value instead of winning Math.min.
                int minResting = oldData.getRestingMin() == -1 ? add.getRestingMin()
                        : (add.getRestingMin() == -1 ? oldData.getRestingMin() : Math.min(oldData.getRestingMin(), add.getRestingMin()));

                // Average times count rebuilds each side's total; avg 70 over 10 samples plus avg
                // 80 over 30 gives 3100, and 3100 / 40 is 77.
                int newAvg = oldData.getAvg() * oldData.getCount() + add.getAvg() * add.getCount();
                // Same weighting for the resting average, with calorie as the average and step
                // count as the weight.
                int newAvgResting = oldData.getCalorie() * oldData.getStepCount() + add.getCalorie() * add.getStepCount();

                int newCount = oldData.getCount() + add.getCount();
                int newCountResting = oldData.getStepCount() + add.getStepCount();

                int avg = newAvg / newCount;
                // no resting samples in either record: average stays 0
                int avgResting = newCountResting != 0 ? newAvgResting / newCountResting : 0;

                // A fresh record is built instead of editing oldData, and its user and device ids
                // come from the current user and bonded device, not from the inputs.
                HeartRateHourData hourdata = new HeartRateHourData();
                hourdata.setAvg(avg);
                hourdata.setCount(newCount);
                hourdata.setDate(date);
                hourdata.setMax(max);
                hourdata.setMin(min);
                hourdata.setRestingMax(maxResting);
                hourdata.setRestingMin(minResting);
                hourdata.setUserId(UserCenterMgr.getUserId());
                hourdata.setDeviceId(SocketUtils.getBondedAddress());
                hourdata.setCalorie(avgResting);
                hourdata.setStepCount(newCountResting);
                restoreHeartRateHourDataMap.put(date, hourdata);
            } else {
                restoreHeartRateHourDataMap.put(date, add);
            }
        }

        List<HeartRateHourData> heartRateData = new ArrayList<>();

        Set<Map.Entry<Integer, HeartRateHourData>> entrySet = restoreHeartRateHourDataMap.entrySet();
        for (Map.Entry<Integer, HeartRateHourData> entry : entrySet) {
            heartRateData.add(entry.getValue());
        }

        return heartRateData;
    }
}
