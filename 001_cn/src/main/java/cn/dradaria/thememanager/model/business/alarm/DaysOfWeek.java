package cn.dradaria.thememanager.model.business.alarm;

import android.content.Context;
import android.util.SparseIntArray;

import cn.dradaria.wear.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class DaysOfWeek {

    // Day of week is stored as a bit mask ranging from bit 0 to bit 6 where
    // bit 0 is Monday.
    private int daysOfWeekBits;
    // Calendar day values, indexed by bit position
    private static int[] DAY_ORDER = {
            Calendar.MONDAY,
            Calendar.TUESDAY,
            Calendar.WEDNESDAY,
            Calendar.THURSDAY,
            Calendar.FRIDAY,
            Calendar.SATURDAY,
            Calendar.SUNDAY
    };

    /**
     * Inverse of DAY_ORDER: maps a Calendar value to its bit, for example SUNDAY to bit 6.
     */
    private static SparseIntArray DAY_INDEX_BY_VALUE = new SparseIntArray();

    static {
        for (int i = 0; i < DAY_ORDER.length; i++) {
            DAY_INDEX_BY_VALUE.put(DAY_ORDER[i], i);
        }
    }

    private boolean workDaysOnly;

    public DaysOfWeek(int daysOfWeekBits, boolean workDaysOnly) {
        this.daysOfWeekBits = daysOfWeekBits;
        this.workDaysOnly = workDaysOnly;
    }

    // Creates a formatted String which describes daysOfWeek as
    // a list of days of the week.
    private String formatDays(Context context, boolean showNever, boolean longFormat) {
        StringBuilder result = new StringBuilder();
        // workDaysOnly ignores the bit mask completely.
        if (workDaysOnly) {
            result.append(context.getText(R.string.alarm_work_day).toString());
        } else {
            if (daysOfWeekBits == 0) {
                // With mask 0 and showNever false, the result is an empty string.
                if (showNever)
                    return context.getText(R.string.alarm_once).toString();
            } else if (daysOfWeekBits == 0x7f) {
                result.append(context.getText(R.string.alarm_every_day).toString());
            } else {
                // Count the selected days
                int dayCount = 0, bits = daysOfWeekBits;
                // Counts set bits. For example, 0b101 (Monday and Wednesday) gives 2.
                while (bits > 0) {
                    if ((bits & 1) == 1) dayCount++;
                    bits >>= 1;
                }

                // Display long form if single day is selected or short form if multiple days
                DateFormatSymbols dfs = new DateFormatSymbols();
                // One day uses the long name. Several days use short names unless longFormat is
                // set.
                String[] days = (longFormat || dayCount <= 1) ? dfs.getWeekdays() : dfs.getShortWeekdays();

                for (int i = 0; i < 7; i++) {
                    if ((daysOfWeekBits & (1 << i)) != 0) {
                        // DAY_ORDER turns the bit into the Calendar value that indexes the
                        // DateFormatSymbols arrays.
                        result.append(days[DAY_ORDER[i]]);
                        dayCount -= 1;
                        // The separator is added after every day except the last.
                        if (dayCount > 0) result.append(context.getText(R.string.alarm_day_concat));
                    }
                }
            }
        }

        return result.toString();
    }

    public String getDisplayText(Context context) {
        // showNever is true, so mask 0 reads as once.
        return formatDays(context, true, false);
    }


    public int getDaysOfWeekBits() {
        return daysOfWeekBits;
    }
}
