package cn.dradaria.fitapp.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * Year, month and day wheels side by side. init takes a 0-based month, as Calendar does;
 * getMonth returns the 1-based month that the wheel shows. The day wheel follows the length of
 * the chosen month.
 */
public class DatePickerView extends LinearLayout {
    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
    private OnDateChangedListener listener;

    public interface OnDateChangedListener {
        void onDateChanged(DatePickerView view, int year, int monthOfYear, int dayOfMonth);
    }

    public DatePickerView(Context context) {
        this(context, null);
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        yearWheel = addWheel(context, 1900, Calendar.getInstance().get(Calendar.YEAR));
        monthWheel = addWheel(context, 1, 12);
        dayWheel = addWheel(context, 1, 31);
        monthWheel.setFormatter(WheelView.getTwoDigitFormatter());
        dayWheel.setFormatter(WheelView.getTwoDigitFormatter());
        WheelView.OnValueChangeListener changed = (wheel, oldVal, newVal) -> {
            if (wheel != dayWheel) {
                updateDayRange();
            }
            if (listener != null) {
                listener.onDateChanged(this, getYear(), getMonth(), getDayOfMonth());
            }
        };
        yearWheel.setOnValueChangedListener(changed);
        monthWheel.setOnValueChangedListener(changed);
        dayWheel.setOnValueChangedListener(changed);
    }

    private WheelView addWheel(Context context, int min, int max) {
        WheelView wheel = new WheelView(context);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    public void init(int year, int monthOfYear, int dayOfMonth, OnDateChangedListener listener) {
        this.listener = null;
        yearWheel.setValue(year);
        monthWheel.setValue(monthOfYear + 1);
        updateDayRange();
        dayWheel.setValue(dayOfMonth);
        this.listener = listener;
    }

    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(getYear(), getMonth() - 1, 1);
        dayWheel.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return yearWheel.getValue();
    }

    public int getMonth() {
        return monthWheel.getValue();
    }

    public int getDayOfMonth() {
        return dayWheel.getValue();
    }
}
