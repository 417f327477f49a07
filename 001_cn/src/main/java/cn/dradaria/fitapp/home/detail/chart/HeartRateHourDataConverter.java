package cn.dradaria.fitapp.home.detail.chart;

import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.home.data.DailyHeartRateData;
import cn.dradaria.fitapp.home.data.HeartRateData;
import cn.dradaria.fitapp.home.data.HeartRateHourData;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.utils.LogUtils2;
import cn.dradaria.fitapp.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HeartRateHourDataConverter {
    /**
     * Groups hourly records into one entry per calendar day in the default time zone. Null or
     * empty input gives an empty list; days appear in the order their first record is met.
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
            LogUtils2.debug("HeartRateHourDataConver", "splitHearRateDataToDaily datum : " + datum.toString());
            // The Calendar is reused, so the day fields are copied into locals before the inner
            // loop overwrites it.
            c.setTimeInMillis(TimeUtils.parseCompactHour(datum.a() + ""));

            boolean created = false;

            int dateYear = c.get(Calendar.YEAR);
            int dateDayOfYear = c.get(Calendar.DAY_OF_YEAR);
            LogUtils2.debug("HeartRateHourDataConver", "splitHearRateDataToDaily year : " + dateYear +
                    " ; dayOfYear : " + dateDayOfYear);

            // Linear search over the days found so far; cost grows with days times records.
            for (DailyHeartRateData per : dailyHeartRateData) {
                c.setTimeInMillis(per.a());

                LogUtils2.debug("HeartRateHourDataConver", "splitHearRateDataToDaily c.get(Calendar.YEAR) : " + c.get
                        (Calendar.YEAR) + " ; c.get(Calendar.DAY_OF_YEAR) : " + c.get(Calendar.DAY_OF_YEAR));
                if (c.get(Calendar.YEAR) == dateYear && c.get(Calendar.DAY_OF_YEAR) == dateDayOfYear) {
                    per.g().add(datum);
                    created = true;
                    break;
                }
            }

            if (!created) {
                DailyHeartRateData result = new DailyHeartRateData();
                // A new day takes the time of its first record, not midnight, which is why
                // matching above uses only year and day of year.
                result.a(TimeUtils.parseCompactHour(datum.a() + ""));
                result.g().add(datum);

                dailyHeartRateData.add(result);
            }
        }

        // Called only after every record has been attached to its day.
        for (DailyHeartRateData per : dailyHeartRateData) {
            per.c();
        }
        return dailyHeartRateData;
    }


    /**
     * Buckets raw samples by compact hour and reduces each bucket to one record. Null or empty
     * input gives an empty list; output follows HashMap order, not time.
     */
    public static List<HeartRateHourData> transformRawData(List<HeartRateData> heartRateData) {
        LogUtils2.debug("HeartRateHourDataConver", "enter heartRateDataTrans ");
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
                // A sample whose time does not format to an integer is logged and dropped; the
                // others still count.
                int hour = Integer.valueOf(TimeUtils.formatCompactHour(data.a()));
                List<HeartRateData> list;
                if (map.containsKey(hour)) {
                    list = map.get(hour);
                } else {
                    list = new ArrayList<>();
                }
                list.add(data);
                map.put(hour, list);
            } catch (Exception e) {
                LogUtils2.debug("HeartRateHourDataConver", " heartRateDataTrans Exception ：" + e.getMessage());
            }
        }

        for (Map.Entry<Integer, List<HeartRateData>> entry : map.entrySet()) {
            List<HeartRateData> list = entry.getValue();
            int hour = entry.getKey();

            HeartRateHourData hourdata = new HeartRateHourData();
            // -1 means no value yet. An hour without resting samples keeps -1 for the resting
            // extremes and 0 for the resting average.
            int max = -1;
            int min = -1;
            int avg = -1;

            int maxResting = -1;
            int minResting = -1;
            int avgResting = 0;

            int sum = 0;
            int sumResting = 0;

            int restingCount = 0;
            int count = 0;

            for (int j = 0; j < list.size(); j++) {
                HeartRateData temp = list.get(j);

                max = Math.max(temp.b(), max);
                if (min == -1) {
                    min = temp.b();
                } else {
                    min = Math.min(temp.b(), min);
                }

                // Samples with c() equal to 0 feed the resting figures as well as the overall
                // ones.
                if (temp.c() == 0) {
                    maxResting = Math.max(temp.b(), maxResting);
                    if (minResting == -1) {
                        minResting = temp.b();
                    } else {
                        minResting = Math.min(temp.b(), minResting);
                    }

                    restingCount++;
                    sumResting += temp.b();
                }

                sum += temp.b();
                count++;
            }

            //计算平均心率
            if (count != 0) {
                // Integer division truncates: samples 61, 62 and 64 give sum 187 and average 62.
                avg = sum / count;
                if (restingCount != 0) {
                    avgResting = sumResting / restingCount;
                }
                hourdata.f(avg);
                hourdata.h(count);
                hourdata.a(hour);
                hourdata.c(max);
                hourdata.b(min);
                hourdata.d(maxResting);
                hourdata.e(minResting);
                hourdata.b(UserCenterMgr.getUserId());
                hourdata.a(SocketUtils.getBondedAddress());
                hourdata.i(avgResting);
                hourdata.j(restingCount);

                hourData.add(hourdata);
            }
        }

        return hourData;
    }

    /**
     * Combines records sharing the same a() key, weighting averages by sample counts. Output
     * follows HashMap order.
     */
    public static List<HeartRateHourData> mergeByKey(List<HeartRateHourData> hourData) {
        Map<Integer, HeartRateHourData> restoreHeartRateHourDataMap = new HashMap<Integer, HeartRateHourData>();

        for (int i = 0; i < hourData.size(); i++) {
            HeartRateHourData add = hourData.get(i);

            int date = add.a();


            if (restoreHeartRateHourDataMap.containsKey(date)) {
                HeartRateHourData oldData
                        = restoreHeartRateHourDataMap.get(date);

                int min = Math.min(oldData.b(), add.b());
                int max = Math.max(oldData.c(), add.c());

                int maxResting = Math.max(oldData.d(), add.d());
                int minResting = Math.min(oldData.e(), add.e());

                // Averages are turned back into sums: 60 over 10 samples and 70 over 30 give (600
                // + 2100) / 40 = 67.
                int newAvg = oldData.f() * oldData.j() + add.f() * add.j();
                int newAvgResting = oldData.k() * oldData.l() + add.k() * add.l();

                int newCount = oldData.j() + add.j();
                int newCountResting = oldData.l() + add.l();

                int avg = newAvg / newCount;
                // no resting samples in either record: average stays 0
                int avgResting = newCountResting != 0 ? newAvgResting / newCountResting : 0;

                HeartRateHourData hourdata = new HeartRateHourData();
                hourdata.f(avg);
                hourdata.h(newCount);
                hourdata.a(date);
                hourdata.c(max);
                hourdata.b(min);
                hourdata.d(maxResting);
                hourdata.e(minResting);
                // The merged record takes the current user id and bonded address, not those of its
                // inputs.
                hourdata.b(UserCenterMgr.getUserId());
                hourdata.a(SocketUtils.getBondedAddress());
                hourdata.i(avgResting);
                hourdata.j(newCountResting);
                restoreHeartRateHourDataMap.put(date, hourdata);
            } else {
                // The first record for a key is stored as is; a later merge builds a new object
                // instead of changing it.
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
