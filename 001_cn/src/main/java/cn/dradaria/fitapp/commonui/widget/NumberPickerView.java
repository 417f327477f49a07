/*
 * Combines a WheelView and a unit label, both inflated from a layout, into a number picker that
 * keeps its own copy of the selected value in number. When the wheel scrolls, its change callback
 * updates number and then passes it to a single listener. setValueWithListener, setDefaultValue
 * and state restore push number back into the wheel. onDraw paints a band between the wheel's
 * middle edges, and the value survives recreation through the nested SavedState parcel.
 */
package cn.dradaria.fitapp.commonui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.R;

public class NumberPickerView extends FrameLayout {
    private WheelView spinner;
    private int number;
    private TextView unitLabel;
    private OnNumberChangedListener listener;
    private Paint zonePaint;

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        zonePaint = new Paint();
        zonePaint.setColor(getContext().getResources().getColor(R.color.nubia_wheelview_middle_zone_color));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.commonui_number_picker, this, true);
        // Giving this view group a background, even a transparent one, makes Android draw its own
        // content, so onDraw runs and the band appears.
        setBackgroundColor(Color.TRANSPARENT);
        unitLabel = (TextView) findViewById(R.id.nubia_unit_label);
        spinner = (WheelView) findViewById(R.id.nubia_number_spinner);
        spinner.setFormatter(WheelView.getTwoDigitFormatter());
        spinner.setOnValueChangedListener(new WheelView.OnValueChangeListener() {
            @Override
            public void onValueChange(WheelView wheel, int oldVal, int newVal) {
                // The field is updated before the listener is called, so getNumber() inside the
                // callback already returns newVal.
                number = newVal;
                notifyValueChanged();
            }
        });
    }

    public NumberPickerView(Context context) {
        super(context);
    }

    public final void notifyValueChanged() {
        if (listener != null) {
            listener.onNumberChanged(this, number);
            // The wheel is redrawn only when a listener exists; with no listener the value is
            // stored without a redraw.
            spinner.invalidate();
        }
    }

    public void setRange(int minValue, int maxValue) {
        spinner.setMinValue(minValue);
        spinner.setMaxValue(maxValue);
    }

    public final void setValueWithListener(int value, OnNumberChangedListener listener) {
        this.number = value;
        // The listener is stored before the wheel is moved, so if setValue reports through the
        // change callback, the new listener already receives it.
        this.listener = listener;
        spinner.setValue(number);
    }

    public final int getNumber() {
        return number;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerTop = spinner.getMiddleTop();
        int centerBottom = spinner.getMiddleBottom();
        // onDraw runs before the children are drawn, so the band sits behind the wheel's text and
        // spans the width between the wheel's middle top and bottom.
        canvas.drawRect(0, centerTop, getRight(), centerBottom, zonePaint);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast relies on the state having come from onSaveInstanceState below. The parent's
        // state is unwrapped first, then the saved number is pushed back into the wheel.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        number = ss.value;
        spinner.setValue(number);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return new SavedState(superState, number);
    }

    public void setDefaultValue(int value) {
        number = value;
        spinner.setValue(number);
    }

    public interface OnNumberChangedListener {
        void onNumberChanged(NumberPickerView view, int number);
    }

    /**
     * Parcelable holder that appends the picker's number after the state written by the base
     * class. The Parcel constructor must read fields in the same order that writeToParcel writes
     * them.
     */
    private static class SavedState extends View.BaseSavedState {
        final int value;

        SavedState(Parcelable superState, int value) {
            super(superState);
            this.value = value;
        }

        SavedState(Parcel source) {
            super(source);
            this.value = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.value);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createSavedState(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState createFromParcel(Parcel source) {
                return createSavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return createSavedStateArray(size);
            }

            public SavedState[] createSavedStateArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public void setUnitText(int text) {
        unitLabel.setText(text);
    }
}
