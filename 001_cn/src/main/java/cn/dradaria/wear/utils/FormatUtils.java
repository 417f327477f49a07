/*
 * Formats dates, download counts and byte sizes into display strings. SimpleDateFormat and
 * DecimalFormat are not thread-safe, so each formatter is held in a ThreadLocal that builds a
 * separate instance for each thread on its first get(). Several patterns come from string
 * resources, so AppContext resources must be available when a thread first uses them. The size and
 * count methods pick a unit by range and pass the number through trimTrailingZeros.
 */
package cn.dradaria.wear.utils;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Android基础格式化工具类
 */
public class FormatUtils {
    static ThreadLocal<SimpleDateFormat> dotDateFormat = new ThreadLocal() {
        @Override
        protected Object initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy.MM.dd");
        }
    };

    static ThreadLocal<SimpleDateFormat> monthDayFormat = new ThreadLocal() {
        @Override
        protected Object initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat(AppContext.getResources().getString(R.string.month_date));
        }
    };

    static ThreadLocal<SimpleDateFormat> yearMonthDayFormat = new ThreadLocal() {
        @Override
        protected Object initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat(AppContext.getResources().getString(R.string.year_month_date));
        }
    };

    static ThreadLocal<SimpleDateFormat> dottedYearMonthDayFormat = new ThreadLocal() {
        @Override
        protected Object initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat(AppContext.getResources().getString(R.string.year_month_date2));
        }
    };

    static ThreadLocal<SimpleDateFormat> timeStampFormat = new ThreadLocal() {
        @Override
        protected Object initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
        }
    };

    /**
     * "#.0" always prints one decimal and no leading zero below one: 1.5 gives "1.5", 2 gives
     * "2.0" and 0.5 gives ".5".
     */
    static ThreadLocal<DecimalFormat> oneDecimalFormat = new ThreadLocal() {
        @Override
        protected Object initialValue() {
            return createFormat();
        }

        protected DecimalFormat createFormat() {
            return new DecimalFormat("#.0");
        }
    };

    static ThreadLocal<DecimalFormat> integerFormat = new ThreadLocal() {
        @Override
        protected Object initialValue() {
            return createFormat();
        }

        protected DecimalFormat createFormat() {
            return new DecimalFormat("#");
        }
    };

    public static String formatNow() {
        try {
            Date currentTime = new Date();
            return timeStampFormat.get().format(currentTime);
        } catch (Exception ex) {
            // skip
        }
        return "";
    }


    /**
     * 根据传入的时间毫秒数格式化日期. 比如 "2015.01.01"
     */
    public static String formatDotDate(long stamp) {
        return dotDateFormat.get().format(new Date(stamp));
    }


    /**
     * 去除小数点后尾部的0
     */
    public static String trimTrailingZeros(String str) {
        // Only strings whose dot is past index 0 are trimmed, so integers such as "100" keep their
        // zeros. For "100.0" the first regex matches only the final run of zeros, giving "100.",
        // and the second removes the dot, giving "100".
        if (str.indexOf(".") > 0) {
            str = str.replaceAll("0+?$", "");//去掉多余的0
            str = str.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return str;
    }

    public static String formatMonthDay(long stamp) {
        return monthDayFormat.get().format(new Date(stamp));
    }

    public static String formatYearMonthDay(long stamp) {
        return yearMonthDayFormat.get().format(new Date(stamp));
    }

    public static String formatDottedYearMonthDay(long stamp) {
        return dottedYearMonthDayFormat.get().format(new Date(stamp));
    }

    public static String formatDownloadCount(long dc) {
        DecimalFormat oneDecimal = oneDecimalFormat.get();
        DecimalFormat wd = integerFormat.get();

        // Counts below 9999 are shown raw. 9999 itself takes the next branch: 9999*10/10000 =
        // 9.999, which rounds to 10; times 0.1 gives 1.0, printed "1.0" and trimmed to "1".
        if (dc < 9999) { // xxxx
            return AppContext.getResources().getString(R.string.download_number, dc);
        } else if (dc < 100000) { // xx.x万
            // For 12345: 123450/10000 = 12.345, which rounds to 12; times 0.1 gives 1.2, a count
            // in units of ten thousand.
            return AppContext.getResources().getString(R.string.download_number_w, trimTrailingZeros(oneDecimal.format(Math.round((dc * 10 / 10000f)) * 0.1)));
        } else if (dc < 100000000) { // xxx万
            // From 100000 up, the integer formatter drops the decimal. 5000000 gives 5000 after
            // rounding; times 0.1 gives 500, shown as "500".
            return AppContext.getResources().getString(R.string.download_number_w, trimTrailingZeros(wd.format(Math.round((dc * 10 / 10000f)) * 0.1)));
        } else {
            // Counts of 100000000 and more use units of one hundred million:
            // 250000000*10/100000000 = 25, and times 0.1 gives "2.5".
            return AppContext.getResources().getString(R.string.download_number_y, trimTrailingZeros(oneDecimal.format(Math.round((dc * 10 / 100000000f)) * 0.1)));
        }
    }

    /**
     * 根据传入的字节长度进行格式化
     *
     * @param size
     *            字节数
     */
    public static String formatFileSize(final long size) {

        final DecimalFormat oneDecimal = oneDecimalFormat.get();

        // Zero is special-cased because "#.0" would print ".0", which trimTrailingZeros leaves
        // alone since its dot is at index 0.
        if (size == 0)
            return "0B";

        if (size < 1024)
            return trimTrailingZeros(oneDecimal.format((double) size)) + "B";

        // Each range divides by its unit. 1536 bytes gives 1.5 and "1.5K", while 1048575 gives
        // 1023.999..., which prints as "1024.0" and is trimmed to "1024K".
        if (size < 1048576)
            return trimTrailingZeros(oneDecimal.format(size / 1024.0)) + "K";

        if (size < 1073741824)
            return trimTrailingZeros(oneDecimal.format(size / 1048576.0))
                    + "M";

        return trimTrailingZeros(oneDecimal.format(size / 1073741824.0))
                + "G";
    }

    /**
     * 根据传入的字节长度进行格式化
     *
     * @param size
     *            字节数
     */
    public static String formatFileSizeNoTrim(final long size) {

        // Uses the same ranges as formatFileSize but keeps the decimal, so 1024 bytes gives
        // "1.0K".
        if (size == 0)
            return "0B";

        final DecimalFormat oneDecimal = oneDecimalFormat.get();

        if (size < 1024)
            return oneDecimal.format((double) size) + "B";

        if (size < 1048576)
            return oneDecimal.format(size / 1024.0) + "K";

        if (size < 1073741824)
            return oneDecimal.format(size / 1048576.0) + "M";

        return oneDecimal.format(size / 1073741824.0) + "G";
    }

    public static String formatMegaGigaSize(final long size) {
        final DecimalFormat oneOecimalFormat = new DecimalFormat("0.0");
        // Sizes under 102400 bytes yield an empty string. The "0.0" pattern keeps a leading zero,
        // so 102400 bytes gives 0.0977 and then "0.1M".
        if (size < 102400) {
            return "";
        }
        if (size < 1073741824) {
            return trimTrailingZeros(oneOecimalFormat.format(size / 1048576.0))
                    + "M";
        }
        return trimTrailingZeros(oneOecimalFormat.format(size / 1073741824.0))
                + "G";
    }
}
