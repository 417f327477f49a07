/*
 * Wraps a CommonAlertDialog around an inflated date picker view so a user can pick a date, while
 * the dialog title echoes that date. The constructor prepares the builder, seeds the picker and
 * sets the first title on the builder. Callers then add buttons through the setters, and show()
 * creates the dialog. After that, the inner change handler pushes each picked date into the live
 * title. notifyDateSelected hands the picker's current date to the listener.
 */
package cn.dradaria.fitapp.commonui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.utils.LogUtils;

public class DatePickerDialog{

    private CommonAlertDialog.Builder builder;

    private CommonAlertDialog dialog;

    private int selectedYear;

    private int selectedMonth;

    private int selectedDay;

    private int initYear;

    private int initMonth;

    private int initDay;

    private Context context;

    /**
     * Receives the date in notifyDateSelected; when it is null that method does nothing.
     */
    private final DateSelectListener listener;

    private final DatePickerView picker;

    private DateChangeHandler changeHandler;

    public interface DateSelectListener {
        void onDateSelected(DatePickerView datePicker, int year, int month, int day);
    }

    public DatePickerDialog(Context context, int theme, DateSelectListener listener, int defaultYear,
            int defaultMonth, int defaultDay) {
        this.context = context;
        this.listener = listener;
        builder = new CommonAlertDialog.Builder(this.context, R.style.Theme_Nubia_Dialog);
        builder.cancelable(true);
        // set layout of the custom view
        View view =
                LayoutInflater.from(this.context)
                        .inflate(R.layout.nubia_date_picker_dialog, null);
        // The picker view becomes the dialog's custom view, so CommonAlertDialog.show hides the
        // message text and adds this view to its container instead.
        builder.customView(view);
        picker = (DatePickerView)view.findViewById(R.id.nubia_date_picker_view);

        if (changeHandler == null) {
            changeHandler = new DateChangeHandler();
        }

        this.initYear = defaultYear;
        // The title counts months from 1, but the picker is initialised with the zero-based value
        // handed back as initMonth - 1, so a defaultMonth of 0 shows as 1 in the title and goes
        // into the picker as 0.
        this.initMonth = defaultMonth + 1;
        this.initDay = defaultDay;
        // The dialog does not exist yet, so the first title is stored on the builder rather than
        // set on a view.
        updateBuilderTitle(initYear, initMonth, initDay);
        picker.init(initYear, initMonth - 1, initDay, changeHandler);
    }

    /**
     * Used once the dialog exists: it rewrites the shown title through setTitleText, and before
     * show() dialog is null so the update is skipped.
     */
    private void updateDialogTitle(int year, int month, int day) {
        StringBuilder builderDate = new StringBuilder();
        // Languages whose code ends in zh get the localized year, month and day suffix strings
        // after each number; all others get the plain numbers joined by dashes with no padding, so
        // 1990, 5, 3 gives 1990-5-3.
        if (context.getResources().getConfiguration().locale.getLanguage().endsWith("zh")) {
            builderDate.append(year)
                    .append(context.getResources().getString(R.string.nubia_date_year)).append(month)
                    .append(context.getResources().getString(R.string.nubia_date_month)).append(day)
                    .append(context.getResources().getString(R.string.nubia_date_day));
        } else {
            builderDate.append(year).append("-").append(month).append("-").append(day);
        }
        String title =
                context.getResources().getString(R.string.nubia_wear_user_my_birthday,
                        builderDate.toString());
        if (dialog != null) {
            dialog.setTitleText(title);
        }
    }

    private void updateBuilderTitle(int year, int month, int day) {
        StringBuilder builderDate = new StringBuilder();
        if (context.getResources().getConfiguration().locale.getLanguage().endsWith("zh")) {
            builderDate.append(year)
                    .append(context.getResources().getString(R.string.nubia_date_year)).append(month)
                    .append(context.getResources().getString(R.string.nubia_date_month)).append(day)
                    .append(context.getResources().getString(R.string.nubia_date_day));
        } else {
            builderDate.append(year).append("-").append(month).append("-").append(day);
        }
        String title =
                context.getResources().getString(R.string.nubia_wear_user_my_birthday,
                        builderDate.toString());
        // CommonAlertDialog.show reads these builder fields, applying the colour resource and a
        // size of 12 dp when the dialog is shown.
        builder.titleWithColorAndSize(title, R.color.color_white_50, 12);
    }

    public void notifyDateSelected() {
        if (listener != null) {
            picker.clearFocus();
            // Reads the picker's current values directly, not the selected fields kept by the
            // change handler.
            listener.onDateSelected(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        }
    }

    public void setPositiveButton(String text, int textColor, CommonAlertDialog.ButtonClickListener listener) {
        builder.positiveButton(text, textColor, listener);
    }

    public void dismiss(){
        if (dialog != null){
            dialog.dismiss();
        }
    }

    public void setNegativeButton(String text, int textColor, CommonAlertDialog.ButtonClickListener listener) {
        builder.negativeButton(text, textColor,listener);
    }

    /**
     * create() returns the same dialog object on every call, so buttons set after an earlier show
     * take effect on the next show, when CommonAlertDialog wires its listeners.
     */
    public void show() {
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private class DateChangeHandler implements DatePickerView.OnDateChangedListener {

        @Override
        public void onDateChanged(DatePickerView datePicker, int year, int monthOfYear, int dayOfMonth) {
            // The values come from the picker field, not from the callback arguments.
            selectedYear = picker.getYear();
            selectedMonth = picker.getMonth();
            selectedDay = picker.getDayOfMonth();
            LogUtils.debug("DatePickerDialog",
                    "onDateChanged date pick year : " + selectedYear + " month : " + selectedMonth + " day : "
                            + selectedDay);
            updateDialogTitle(selectedYear, selectedMonth, selectedDay);
        }
    }
}
