/*
 * Wraps a CommonAlertDialog around an inflated number picker with a min/max range and a unit, and
 * keeps the dialog title formatted with the current number. The constructor sets up the builder,
 * the title and the picker. Once show() creates the dialog, the inner change handler stores each
 * new value and rewrites the title. notifyNumberSelected passes the stored value to the listener.
 */
package cn.dradaria.fitapp.commonui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.dradaria.fitapp.R;

public class NumberPickerDialog {

    private CommonAlertDialog.Builder builder;

    private CommonAlertDialog dialog;

    /**
     * Only the change handler updates this field, so it holds 0 until the first change callback
     * arrives.
     */
    private int selectedNumber;

    private int initialNumber;

    private int unitText;

    private int titleResId;

    private Context context;

    private final NumberSelectListener listener;

    private final NumberPickerView picker;

    private NumberPickerView.OnNumberChangedListener changeHandler;

    public interface NumberSelectListener {
        void onNumberSelected(NumberPickerView picker, int number);
    }

    public NumberPickerDialog(Context context, int theme, NumberSelectListener listener, int minValue,
            int maxValue, int defaultValue, int unitText, int titleResId) {
        this.context = context;
        builder = new CommonAlertDialog.Builder(this.context, R.style.Theme_Nubia_Dialog);
        this.listener = listener;
        this.unitText = unitText;
        this.titleResId = titleResId;
        // set layout of the custom view
        View view =
                LayoutInflater.from(this.context)
                        .inflate(R.layout.nubia_number_picker_dialog, null);
        builder.customView(view);
        picker = (NumberPickerView)view.findViewById(R.id.nubia_number_picker_view);

        if (changeHandler == null) {
            changeHandler = new NumberChangeHandler();
        }
        // titleResId must be a format string taking the number, for example with defaultValue 170
        // inserted into it; the same string is formatted again on every change.
        String title = this.context.getResources().getString(titleResId, defaultValue);
        builder.titleWithColorAndSize(title, R.color.color_white_50, 12);
        builder.cancelable(true);
        this.initialNumber = defaultValue;
        configurePicker(minValue, maxValue, unitText);
    }

    /**
     * Sets the range before the initial value, and registers the change handler together with that
     * value.
     */
    private void configurePicker(int minValue, int maxValue, int unitText) {
        picker.setRange(minValue, maxValue);
        picker.setUnitText(unitText);
        picker.setValueWithListener(initialNumber, changeHandler);
    }

    public void notifyNumberSelected() {
        if (listener != null) {
            picker.clearFocus();
            // Reports the stored selectedNumber rather than reading the picker, and does nothing
            // when listener is null.
            listener.onNumberSelected(picker, selectedNumber);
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
        builder.negativeButton(text, textColor, listener);
    }

    /**
     * Uses the same dialog instance on every call; dismiss() does nothing until this has run once.
     */
    public void show() {
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private class NumberChangeHandler implements NumberPickerView.OnNumberChangedListener {

        @Override
        public void onNumberChanged(NumberPickerView view, int newNumber) {
            selectedNumber = picker.getNumber();
            String title = context.getResources().getString(titleResId, selectedNumber);
            // Changes that arrive before show() leave the builder title, formatted with the
            // default value, in place.
            if(dialog != null) {
                dialog.setTitleText(title);
            }
        }
    }
}
