/*
 * Date and time helpers that format and parse with static SimpleDateFormat instances fixed to
 * Locale.US. They also do Calendar arithmetic in the default time zone: day starts and ends, the
 * 21:00 and 09:00 marks, Monday-based weeks, and counts of days, weeks, months and years up to
 * now. SimpleDateFormat keeps mutable state, so the synchronized methods serialize access to the
 * shared formatters on the class lock. Parse helpers catch failures, log them and return a
 * fallback (null, 0, -1, 30 or an empty string) instead of throwing.
 */
package cn.dradaria.fitapp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 *
 */
public class TimeUtils {

    /**
     * Used only by formatDate.
     */
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Used by formatDateTimeMinute.
     */
    private final static SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);

    private static final SimpleDateFormat mMonthFormat = new SimpleDateFormat("yyyy-MM", Locale.US);
    /**
     * Used by both formatYear overloads.
     */
    private static final SimpleDateFormat mYearFormat = new SimpleDateFormat("yyyy", Locale.US);

    /**
     * Shared by getPreviousDayCutoff, formatCompactDate, parseDate and the two compact week
     * helpers.
     */
    private static final SimpleDateFormat mCompactDayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    /**
     * Used by getDaysInMonth and formatCompactMonth.
     */
    private static final SimpleDateFormat mCompactMonthFormat = new SimpleDateFormat("yyyyMM", Locale.US);

    /**
     * Parsed by parseDateTimeToMillis.
     */
    private static final SimpleDateFormat mLongTimeDayFormat = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.US);

    /**
     * Formats the result of getWeekStartDate, which diffWeeksByCurrentTime then parses back;
     * formatMonthDay uses it too.
     */
    private static final SimpleDateFormat mShortDayFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.US);

    /**
     * Gives getWeekEndDate a day with no year.
     */
    private static final SimpleDateFormat mShorMonthDayFormat = new SimpleDateFormat("MM.dd", Locale.US);

    /**
     * Used by formatMonth.
     */
    private static final SimpleDateFormat mYearMonthFormat = new SimpleDateFormat("yyyy-MM", Locale.US);
    //按照小时查找某一天的数据 yyyyMMddHH
    private static final SimpleDateFormat mYearMonthDayHourFormat = new SimpleDateFormat("yyyyMMddHH", Locale.US);

    /**
     * Used by formatDateTime(Date).
     */
    private static final SimpleDateFormat mShortDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    private static final SimpleDateFormat mHHmmFormat = new SimpleDateFormat("HH:mm", Locale.US);
    private static final SimpleDateFormat mMMddhhmmFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.US);

    private static final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);

    //按照天查找数据
    private static final SimpleDateFormat mDayFormate = new SimpleDateFormat("yyyyMMdd", Locale.US);

    /**
     * 获取开始时间到当前时间之间的间隔天数 (毫秒)
     *
     * @param startTime
     * @return
     */
    public static int diffDaysByCurrentTime(Long startTime) {
        // Counts the days from startTime to now with the start day counted as one, i.e. whole
        // 24-hour periods plus one. A start 30 hours ago gives 30/24 = 1 and so 2, and a start
        // earlier today gives 0 + 1 = 1. A null startTime fails when it is unboxed.
        long endTime = System.currentTimeMillis();
        long diff = (endTime - startTime);
        // Integer division already truncates here, so the Math.ceil that follows changes nothing.
        long diffMonths = diff / (24 * 60 * 60 * 1000);
        // 不足一天的不做计算，要求第二天凌晨才计算
        int days = (int) (Math.ceil(diffMonths)) + 1;

        try {
            Date buyDate = new Date(startTime);
            Date statTime = new Date(endTime);
            // When less than a full day has passed but the day of month differs, the start was on
            // the previous day, so it counts as 2. A start at 23:00 checked at 01:00 gives 0 + 1 +
            // 1.
            if (diffMonths <= 0 && buyDate.getDate() != statTime.getDate()) {
                days = days + 1;
            }
        } catch (Exception e) {
            LogUtils.debug("diffDayByCurrentTime", "e : " + e.getMessage());
        }

        return days;
    }

    /**
     * 时间毫秒数转日期yyyy-MM-dd
     *
     * @param time （毫秒）
     * @return yyyy-MM-dd
     */
    public synchronized static String formatDate(long time) {
        Date date = new Date(time);

        return dateFormat.format(date);
    }

    /**
     * 获取昨日分界线timestamp
     */
    public static long getPreviousDayCutoffMillis(Date date) {
        // Returns 21:00:00.000 on the day before date, in the default time zone; for any time on a
        // Wednesday this is Tuesday at 21:00.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 21);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 获取昨日分界线 String
     */
    public synchronized static String getPreviousDayCutoff(String strDate) {
        // Parses yyyyMMdd, steps back one day with month and year rollover, and formats yyyyMMdd
        // again. The 21:00 set on the way is therefore dropped, and the result is just the
        // previous day; the first of a month gives the last day of the month before. Unparseable
        // input gives an empty string.
        Calendar calendar = Calendar.getInstance();
        Date date;
        try {
            date = mCompactDayFormat.parse(strDate);
            calendar.setTime(date);
            calendar.add(Calendar.DATE, -1);
            calendar.set(Calendar.HOUR_OF_DAY, 21);
            calendar.set(Calendar.MINUTE, 00);
            calendar.set(Calendar.SECOND, 00);
            calendar.set(Calendar.MILLISECOND, 00);
            Date date1 = calendar.getTime();
            return mCompactDayFormat.format(date1);

        } catch (ParseException e) {
            LogUtils.error("TimeUtils", "getDate e : " + e.getMessage());
        }

        return "";
    }


    /**
     * 获取分界线timestamp
     */
    public static long getDayCutoffMillis(Date date) {
        // Returns 21:00:00.000 on date's own day, whether date falls before or after that hour.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 21);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }


    /**
     * 时间格式化 yyyy-MM-dd HH:mm
     *
     * @param date
     * @return
     */
    public synchronized static String formatDateTime(Date date) {
        return mShortDateTimeFormat.format(date);
    }

    /**
     * 时间格式化 yyyy-MM-dd HH:mm
     *
     * @param time （毫秒）
     * @return
     */
    public static String formatDateTime(long time) {
        // Delegates so that the lock is taken in the Date overload.
        return formatDateTime(new Date(time));
    }


    /**
     * 格式化同步时间 yyyy/MM/dd HH:mm
     *
     * @param time （毫秒）
     * @return
     */
    public synchronized static String formatDateTimeMinute(long time) {
        Date date = new Date(time);
        return mDateTimeFormat.format(date);
    }

    /**
     * Midnight at the start of the current day, as a Date; getDayStartMillis does the same for any
     * date.
     */
    public static Date getTodayStart() {
        Calendar todayStart = Calendar.getInstance();
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        return todayStart.getTime();
    }

    /**
     * 获取当天0点的timestamp
     */
    public static long getDayStartMillis(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 判断传入的时间戳是否为今天的时间戳
     * 时间戳格式1457146136760
     *
     * @param timestamp
     * @return
     */
    public static boolean isTodayMillis(long timestamp) {
        // Only a value whose decimal string has exactly 13 characters passes the first test, so
        // second-based timestamps of 10 digits return false. The range check is inclusive at both
        // ends, from 00:00:00.000 to 23:59:59.999 today.
        String timestampString = String.valueOf(timestamp);
        if (timestampString.length() == 13) {
            Date date = new Date();
            long todayStartTimeStamp = getDayStartMillis(date);
            long todayEndTimeStamp = getDayEndMillis(date);
            if (todayStartTimeStamp <= timestamp && timestamp <= todayEndTimeStamp) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断时间是否在21点到23:59:59之间。
     *
     * @param date
     * @return
     */
    public static boolean isNightTime(Date date) {
        // A new local SimpleDateFormat parses the bounds, so this method needs no lock; a parse
        // failure prints the stack trace and gives false.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date curDate = date;
        try {
            Date beginTime = sdf.parse("21:00:00");
        Date endTime = sdf.parse("23:59:59");
            return isBetween(curDate, beginTime, endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断timestamp是否在一天的开始到9点之间。
     *
     * @param date
     * @return
     */
    public static boolean isEarlyMorning(Date date) {
        // Same shape as isNightTime, with 00:00:00 and 09:00:00 as the bounds.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            Date curDate = date;
            Date beginMidTime = sdf.parse("00:00:00");
            Date endMidTime = sdf.parse("09:00:00");
            return isBetween(curDate, beginMidTime, endMidTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Inclusive at both ends: a time equal to before or after in milliseconds returns true at
     * once. Otherwise the Calendar copies compare as instants, and the time must lie strictly
     * between them. If before is later than after, only those two exact instants return true.
     */
    public static boolean isBetween(Date needChecked, Date before, Date after) {
        if (needChecked.getTime() != before.getTime() && needChecked.getTime() != after.getTime()) {
            Calendar cNeedChecked = Calendar.getInstance();
            cNeedChecked.setTime(needChecked);

            Calendar cBefore = Calendar.getInstance();
            cBefore.setTime(before);

            Calendar cAfter = Calendar.getInstance();
            cAfter.setTime(after);
            return cNeedChecked.after(cBefore) && cNeedChecked.before(cAfter);
        } else {
            return true;
        }
    }


    public synchronized static String formatCompactDate(Date date) {
        return mCompactDayFormat.format(date);
    }

    /**
     * Delegates so that formatCompactDate takes the lock.
     */
    public static String formatCompactDateFromMillis(long time) {
        Date date = new Date(time);
        return formatCompactDate(date);
    }

    /**
     * mDayFormate has the same yyyyMMdd pattern as mCompactDayFormat, so the output matches
     * formatCompactDateFromMillis.
     */
    public static String formatDayFromMillis(long time) {
        return mDayFormate.format(new Date(time));
    }

    /**
     * Counts from now and keeps the current time of day; a negative count moves back, and Calendar
     * carries the change across month and year ends.
     */
    public static Date getDateAfterDays(int numberOfDays) {
        java.util.Calendar date2 = java.util.Calendar.getInstance();
        date2.add(java.util.Calendar.DAY_OF_MONTH, numberOfDays);
        return date2.getTime();
    }

    /**
     * Same as the overload above, counted from the given date instead of now.
     */
    public static Date getDateAfterDays(Date date, int numberOfDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, numberOfDays);
        return calendar.getTime();
    }

    /**
     * Adding months keeps the day of month where it exists and otherwise clamps it, so the 31st
     * plus one month into a 30-day month gives the 30th.
     */
    public static Date getDateAfterMonths(int numberOfMonths) {
        java.util.Calendar date2 = java.util.Calendar.getInstance();
        date2.add(java.util.Calendar.MONTH, numberOfMonths);
        return date2.getTime();
    }

    /**
     * From a leap day, adding years that land on a non-leap year gives the 28th.
     */
    public static Date getDateAfterYears(int numberOfYears) {
        java.util.Calendar date2 = java.util.Calendar.getInstance();
        date2.add(java.util.Calendar.YEAR, numberOfYears);
        return date2.getTime();
    }

    /**
     * Moves from now by whole 7-day steps.
     */
    public static Date getDateAfterWeeks(int numberOfWeeks) {
        java.util.Calendar date2 = java.util.Calendar.getInstance();
        date2.add(java.util.Calendar.WEEK_OF_YEAR, numberOfWeeks);
        return date2.getTime();
    }

    /**
     * Returns null when parsing fails, so callers must check. SimpleDateFormat is lenient by
     * default, so out-of-range fields roll over instead of failing, and any text after a valid
     * prefix is ignored.
     */
    public synchronized static Date parseDate(String dayStr) {
        Date date = null;
        try {
            date = mCompactDayFormat.parse(dayStr);
        } catch (ParseException e) {
            LogUtils.error("TimeUtils", "getDate e : " + e.getMessage());
        }
        return date;
    }

    /**
     * Parses yyyyMMdd HH:mm and returns 0 on failure, which is the same value as the epoch itself.
     * The Calendar round trip gives back the parsed instant unchanged.
     */
    public static long parseDateTimeToMillis(String dayStr) {
        long timeMillis = 0;
        Calendar calendar = Calendar.getInstance();
        Date date;
        try {
            date = mLongTimeDayFormat.parse(dayStr);
            calendar.setTime(date);
            timeMillis = calendar.getTimeInMillis();
        } catch (ParseException e) {
            LogUtils.error("TimeUtils", "getlongTimeDayStr e : " + e.getMessage());
        }

        return timeMillis;
    }

    /**
     * Catches any exception, including one from a null string, and then returns -1.
     */
    public synchronized static long parseDateHourToMillis(String dayStr) {
        long result = -1;
        try {
            Date date = mYearMonthDayHourFormat.parse(dayStr);
            result = date.getTime();
        } catch (Exception e) {
            LogUtils.error("TimeUtils", "getDateByStr e : " + e.getMessage());
        }
        return result;
    }

    /**
     * yyyyMMddHH gives ten digits, which fit in an int up to year 2147. A larger value makes
     * Integer.valueOf throw, and the result stays -1.
     */
    public synchronized static int getCompactDateHourInt(long timeMillis) {
        int result = -1;
        try {
            Date date = new Date(timeMillis);
            result = Integer.valueOf(mYearMonthDayHourFormat.format(date));
        } catch (Exception e) {
            LogUtils.error("TimeUtils", "getDateByStr e : " + e.getMessage());
        }
        return result;
    }

    /**
     * One calendar day later, at the same time of day.
     */
    public static Date getNextDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * 获取指定月份的天数 (yyyyMM)
     * 30 31
     */
    public synchronized static int getDaysInMonth(String dayStr) {
        // Parsing yyyyMM sets the first day of that month, and getActualMaximum returns the
        // month's length, 28 to 31; February of a leap year gives 29. Unparseable input falls back
        // to 30.
        int result = 30;
        Calendar calendar = Calendar.getInstance();
        Date date;
        try {
            date = mCompactMonthFormat.parse(dayStr);
            calendar.setTime(date);
            result = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        } catch (ParseException e) {
            LogUtils.error("TimeUtils", "getDaysByYearAndMonth e : " + e.getMessage());
        }

        return result;
    }

    public synchronized static String formatCompactMonth(Date date) {
        return mCompactMonthFormat.format(date);
    }

    public static String formatCompactMonthFromMillis(long millis) {
        Date date = new Date(millis);
        return formatCompactMonth(date);
    }

    public synchronized static String formatMonth(long time) {
        Date date = new Date(time);
        return mYearMonthFormat.format(date);
    }

    /**
     * The output includes the year, in the form yyyy.MM.dd.
     */
    public synchronized static String formatMonthDay(long time) {
        Date date = new Date(time);
        return mShortDayFormat.format(date);
    }

    /**
     * The output has no year: MM-dd HH:mm.
     */
    public static String formatMonthDayTime(long time) {
        Date date = new Date(time);
        return mMMddhhmmFormat.format(date);
    }

    /**
     * 24-hour HH:mm.
     */
    public static String formatHourMinute(long time) {
        Date date = new Date(time);
        return mHHmmFormat.format(date);
    }

    /**
     * 时间格式化 yyyyMMddHH
     *
     * @param date
     * @return
     */
    public synchronized static String formatCompactDateHour(Date date) {
        return mYearMonthDayHourFormat.format(date);
    }

    //mYearMonthDayHourFormat
    public static String formatCompactDateHourFromMillis(long time) {
        Date date = new Date(time);
        return formatCompactDateHour(date);
    }

    public synchronized static String formatYear(Date date) {
        return mYearFormat.format(date);
    }

    /**
     * Gives the same result as formatYear(Date) and formatYearFromMillis for the same instant;
     * diffYearsByCurrentTime uses this overload.
     */
    public synchronized static String formatYear(long time) {
        Date date = new Date(time);
        return mYearFormat.format(date);
    }

    public static String formatYearFromMillis(long time) {
        Date date = new Date(time);
        return formatYear(date);
    }

    /**
     * Returns the first millisecond for the 9am of the given date.
     */
    public static long getMorningMillis(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    /**
     * Returns the last millisecond for the given date.
     */
    public static long getDayEndMillis(Date date) {
        // isTodayMillis uses this as its inclusive upper bound.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /**
     * 获取星期几，周一为1，周日为7
     */
    public static int getDayOfWeek(Date date) {
        // Calendar numbers Sunday as 1 through Saturday as 7, and subtracting one gives an index 0
        // to 6 into days. So Sunday maps to 7, Monday to 1 and Saturday to 6.
        Integer[] days = new Integer[]{7, 1, 2, 3, 4, 5, 6};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (index < 0) {
            index = 0;
        }
        return days[index];
    }

    /**
     * 毫秒数转换为hour,minute,second
     *
     * @param millis 毫秒
     * @return 三位数组（0小时1分2秒）
     */
    public static int[] toHourMinuteSecond(int millis) {
        // The sub-second remainder is dropped and hours are not capped at 24: 3,725,999 ms gives
        // 3725 s, which is 1 h, 2 min and 5 s. Negative input gives parts that are zero or
        // negative, because Java division truncates toward zero.
        int seconds = millis / 1000;
        int second = seconds;
        second = second % 60;
        int minute = (seconds / 60) % 60;
        int hour = (seconds / 60) / 60;
        return new int[]{hour, minute, second};

    }

    /**
     * 获取开始时间到结束时间之间的间隔月数
     *
     * @param endTime
     * @return
     */
    public static int diffMonthsByCurrentTime(long endTime) {
        // Counts calendar months from the month of the given time to the current month, both
        // included. begin moves to day 1 of its month and end to day 2 of this month, so begin
        // stays before end for every month up to and including this one. Two months ago gives 3,
        // this month gives 1, and a later month gives 0.
        int returnValue = 0;
        try {
            Calendar beginCalendar = Calendar.getInstance();
            Calendar endCalendar = Calendar.getInstance();
            Date beginTime = new Date(endTime);
            Date now = new Date();
            beginCalendar.setTime(beginTime);
            beginCalendar.set(beginCalendar.get(Calendar.YEAR),
                    beginCalendar.get(Calendar.MONTH), 1);
            endCalendar.setTime(now);
            endCalendar.set(endCalendar.get(Calendar.YEAR),
                    endCalendar.get(Calendar.MONTH), 2);

            while (beginCalendar.before(endCalendar)) {
                returnValue++;
                beginCalendar.add(Calendar.MONTH, 1);
            }

        } catch (Exception e) {
            LogUtils.debug("TimeUtils", "diffMonthByCurrentTime Exception : " + e.getMessage());
        }

        return returnValue;
    }


    /**
     * 获取开始时间到结束时间之间的间隔年数
     *
     * @param endTime
     * @return
     */
    public static int diffYearsByCurrentTime(long endTime) {
        // Counts calendar years inclusively, but only for an earlier year: two years ago gives 2 +
        // 1 = 3, while this year or a later one gives 0.
        int returnValue = 0;
        try {
            String eventYear = formatYear(endTime);
            String nowYear = formatYear(new Date().getTime());
            int intEventYear = Integer.valueOf(eventYear);
            int intNowYear = Integer.valueOf(nowYear);
            if (intEventYear < intNowYear) {
                return (intNowYear - intEventYear) + 1;
            }

        } catch (Exception e) {
            LogUtils.debug("TimeUtils", "diffYearByCurrentTime Exception : " + e.getMessage());
        }

        return returnValue;
    }

    /**
     * 获取某天相对的周一
     */
    public synchronized static String getWeekStartDate(long dataTimeMillis) {

        // Returns the Monday of the week that contains the time, as yyyy.MM.dd. DAY_OF_WEEK runs
        // from Sunday 1 to Saturday 7 and Monday is 2, so adding 2 minus the weekday lands on
        // Monday; a Wednesday (4) moves −2.
        Calendar calendar = Calendar.getInstance();

        try {
            Date date = new Date(dataTimeMillis);
            calendar.setTime(date);
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            //基于这一天，我们再重新设置一天的开始
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            //如果今天是周日的话，上面设置MONDAY时会加，所以这里需要先减
            if (day == Calendar.SUNDAY) {
                // A Sunday (1) would move +1, to the next Monday. Stepping back to Saturday (7)
                // first makes it move −5 instead, to the Monday six days earlier.
                calendar.add(Calendar.DATE, -1);
            }

        } catch (Exception e) {
            LogUtils.debug("TimeUtils", "getFirstDayOfWeek Exception : " + e.getMessage());
        }

        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        //首先设置本周的日期
        calendar.add(Calendar.DATE, calendar.getFirstDayOfWeek() - weekDay);
        Date beginCalendar = calendar.getTime();
        String beginDate = mShortDayFormat.format(beginCalendar);

        LogUtils.debug("TimeUtils", "getEndDayOfWeek beginDate : " + beginDate);


        return beginDate;
    }


    /**
     * 获取某天相对的周一
     */
    public synchronized static String getWeekStartDateCompact(long dataTimeMillis) {

        // Same steps as getWeekStartDate, with the result formatted as yyyyMMdd.
        Calendar calendar = Calendar.getInstance();

        try {
            Date date = new Date(dataTimeMillis);
            calendar.setTime(date);
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            //基于这一天，我们再重新设置一天的开始
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            //如果今天是周日的话，上面设置MONDAY时会加，所以这里需要先减
            if (day == Calendar.SUNDAY) {
                calendar.add(Calendar.DATE, -1);
            }

        } catch (Exception e) {
            LogUtils.debug("TimeUtils", "getFirstDayOfWeek Exception : " + e.getMessage());
        }

        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        //首先设置本周的日期
        calendar.add(Calendar.DATE, calendar.getFirstDayOfWeek() - weekDay);
        Date beginCalendar = calendar.getTime();
        String beginDate = mCompactDayFormat.format(beginCalendar);

        LogUtils.debug("TimeUtils", "getEndDayOfWeek beginDate : " + beginDate);


        return beginDate;
    }

    /**
     * 获取某天相对的周日
     */
    public synchronized static String getWeekEndDate(long dataTimeMillis) {
        // Finds Monday the same way as getWeekStartDate and then adds 6 days, so a Sunday input
        // returns that same Sunday. The MM.dd output has no year.
        Calendar calendar = Calendar.getInstance();

        try {
            Date date = new Date(dataTimeMillis);
            calendar.setTime(date);
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            //基于这一天，我们再重新设置一天的开始
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            //如果今天是周日的话，上面设置MONDAY时会加，所以这里需要先减
            if (day == Calendar.SUNDAY) {
                calendar.add(Calendar.DATE, -1);
            }
        } catch (Exception e) {
            LogUtils.debug("TimeUtils", "getEndDayOfWeek Exception : " + e.getMessage());
        }


        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        //首先设置本周的日期
        calendar.add(Calendar.DATE, calendar.getFirstDayOfWeek() - weekDay);
        //然后加6天即到周日，因为我们的默认从上面代码已经设置成周一
        calendar.add(Calendar.DATE, 6);
        Date endCalendar = calendar.getTime();
        String endDate = mShorMonthDayFormat.format(endCalendar);

        LogUtils.debug("TimeUtils", "getEndDayOfWeek endDate : " + endDate);

        return endDate;
    }

    /**
     * 获取某天相对的周日
     */
    public synchronized static String getWeekEndDateCompact(long dataTimeMillis) {
        // Same as getWeekEndDate, but the Sunday is formatted as yyyyMMdd.
        Calendar calendar = Calendar.getInstance();

        try {
            Date date = new Date(dataTimeMillis);
            calendar.setTime(date);
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            //基于这一天，我们再重新设置一天的开始
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            //如果今天是周日的话，上面设置MONDAY时会加，所以这里需要先减
            if (day == Calendar.SUNDAY) {
                calendar.add(Calendar.DATE, -1);
            }
        } catch (Exception e) {
            LogUtils.debug("TimeUtils", "getEndDayOfWeek Exception : " + e.getMessage());
        }


        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        //首先设置本周的日期
        calendar.add(Calendar.DATE, calendar.getFirstDayOfWeek() - weekDay);
        //然后加6天即到周日，因为我们的默认从上面代码已经设置成周一
        calendar.add(Calendar.DATE, 6);
        Date endCalendar = calendar.getTime();
        String endDate = mCompactDayFormat.format(endCalendar);

        LogUtils.debug("TimeUtils", "getEndDayOfWeek endDate : " + endDate);

        return endDate;
    }


    /**
     * 获取开始时间到结束时间之间的间隔周数
     *
     * @param endTime
     * @return
     */
    public synchronized static int diffWeeksByCurrentTime(long endTime) {
        // Counts Monday-based weeks from the time's week to the current week, both included, but
        // only when the time's week is earlier. Two weeks back gives 14 days / 7 + 1 = 3, and the
        // current or a later week gives 0. getWeekStartDate is synchronized on the same class
        // lock, which is reentrant, so these nested calls don't block.
        int returnValue = 0;
        String firstDayTime = getWeekStartDate(endTime);
        String currentDayTime = getWeekStartDate(System.currentTimeMillis());
        LogUtils.debug("TimeUtils", "diffWeekByCurrentTime firstDayTime " + firstDayTime + " ; currentDayTime : " + currentDayTime);

        try {
            // Parsing the yyyy.MM.dd Mondays gives midnight of each day in the default time zone.
            long firstTimeLong = mShortDayFormat.parse(firstDayTime).getTime();
            long currentTimeLong = mShortDayFormat.parse(currentDayTime).getTime();

            LogUtils.debug("TimeUtils", "diffWeekByCurrentTime firstTimeLong " + firstTimeLong + " ; currentTimeLong : " + currentTimeLong);

            if (firstTimeLong >= currentTimeLong) {
                return 0;
            } else {
                // 24 * 60 * 60 * 1000 * 7 = 604800000 is computed in int and stays below
                // Integer.MAX_VALUE.
                returnValue = (int) ((currentTimeLong - firstTimeLong) / (24 * 60 * 60 * 1000 * 7)) + 1;
                LogUtils.debug("TimeUtils", "diffWeekByCurrentTime weeks " + returnValue);
            }

        } catch (Exception e) {
            LogUtils.debug("TimeUtils", "diffWeekByCurrentTime Exception : " + e.getMessage());
        }

        return returnValue;
    }



}
