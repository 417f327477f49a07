/*
 * Composite button bar that shows either one DownloadButton or a left/right pair of Buttons, all
 * inflated from a single layout. Callers switch modes through changeButtonStyle, which hands each
 * ButtonStyle to a private setter; every setter first toggles which mode is visible, then sets
 * text, color and background. All three inner views share this view's onClick, which turns the
 * clicked id into a ButtonPosition and passes it, with the button's label, to the listener given
 * to setOnThemeDetailButtonClick. Until a listener is set, clicks are dropped.
 */
package cn.dradaria.thememanager.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

public class ThemeDetailButton extends LinearLayout implements View.OnClickListener {

    private DownloadButton singleButton = null;

    private Button leftButton = null;

    private Button rightButton = null;

    /**
     * Both colors are read from the same color resource in init, so the green and normal looks
     * differ only in their background drawable.
     */
    private int greenTextColor ;

    private int normalTextColor ;

    /**
     * SINGLE_* values act on the single button; LEFT_* and RIGHT_* act on one half of the pair and
     * leave the other half as it was.
     */
    public static enum ButtonStyle {
        SINGLE_NORMAL, SINGLE_PROGRESS, SINGLE_GREEN, LEFT_DISABLE, LEFT_NORMAL, RIGHT_GREEN, RIGHT_NORMAL
    }

    /**
     * Reported to the listener to say which inner button was tapped.
     */
    public static enum ButtonPosition {
        SINGLE, LEFT, RIGHT
    }

    public ThemeDetailButton(Context context) {
        super(context);
        init(context);
    }

    public ThemeDetailButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ThemeDetailButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflation must come before the findViewById calls; if an id is missing, setOnClickListener
     * throws a NullPointerException, and if single_button is not a DownloadButton, the cast
     * throws.
     */
    private void init(Context context) {
        greenTextColor = getResources().getColor(R.color.button_text_color);
        normalTextColor = getResources().getColor(R.color.button_text_color) ;
        inflate(context, R.layout.theme_detail_button_layout, this);
        singleButton = (DownloadButton) findViewById(R.id.single_button);
        leftButton = (Button) findViewById(R.id.left_btn);
        rightButton = (Button) findViewById(R.id.right_btn);
        // All three views share one listener, so onClick tells them apart by view id.
        singleButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * Switches to single mode; green chooses bg_button_selector, otherwise bg_button_selector_2.
     */
    private void setSingleButton(CharSequence text, boolean green) {
        setButtonVisibility(1);
        if (green) {
            singleButton.setTextColor(greenTextColor);
            singleButton.setBackgroundResource(R.drawable.bg_button_selector);
        } else {
            singleButton.setTextColor(normalTextColor);
            singleButton.setBackgroundResource(R.drawable.bg_button_selector_2);
        }
        singleButton.setText(text);
    }

    /**
     * Turns the left button back on, because LEFT_DISABLE may have disabled it earlier.
     */
    private void setLeftButton(CharSequence text, boolean green) {
        setButtonVisibility(2);
        leftButton.setEnabled(true);
        if (green) {
            leftButton.setTextColor(greenTextColor);
            leftButton.setBackgroundResource(R.drawable.bg_button_selector);
        } else {
            leftButton.setTextColor(normalTextColor);
            leftButton.setBackgroundResource(R.drawable.bg_button_selector_2);
        }
        leftButton.setText(text);
    }

    /**
     * Unlike the left setter, this one never changes the enabled state.
     */
    private void setRightButton(CharSequence text, boolean green) {
        setButtonVisibility(2);
        if (green) {
            rightButton.setTextColor(greenTextColor);
            rightButton.setBackgroundResource(R.drawable.bg_button_selector);
        } else {
            rightButton.setTextColor(normalTextColor);
            rightButton.setBackgroundResource(R.drawable.bg_button_selector_2);
        }
        rightButton.setText(text);
    }

    /**
     * Style 1 shows the single button and style 2 shows the pair; any other value changes nothing.
     * INVISIBLE keeps each hidden view's layout space.
     */
    private void setButtonVisibility(int style) {
        switch (style) {
            case 1:
                leftButton.setVisibility(View.INVISIBLE);
                rightButton.setVisibility(View.INVISIBLE);
                singleButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                singleButton.setVisibility(View.INVISIBLE);
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Changes only the progress; the single button's text, color and background stay as last set.
     */
    private void setDownloadingStyle(int progress) {
        setButtonVisibility(1);
        singleButton.setProgress(progress);
    }

    /**
     * Shows the pair, disables the left button and colors its text with
     * button_text_color_disable_2; its background stays as last set.
     */
    private void setLeftButtonEnable(CharSequence text) {
        setButtonVisibility(2);
        leftButton.setEnabled(false);
        leftButton.setTextColor(getResources().getColor(R.color.button_text_color_disable_2));
        leftButton.setText(text);
    }

    /**
     * progress is used only for SINGLE_PROGRESS, and text is ignored in that case. Each call
     * changes one button, so a full pair needs two calls, e.g. (LEFT_NORMAL, 0, "A") then
     * (RIGHT_GREEN, 0, "B"). A null buttonStyle throws a NullPointerException at the enum switch.
     */
    public void changeButtonStyle(ButtonStyle buttonStyle, int progress, CharSequence text) {
        ThemeLog.debug("ThemeDetailButton", "changeButtonStyle text = " + text +", buttonStyle = "
                + buttonStyle);
        switch (buttonStyle) {
            case SINGLE_NORMAL:
                setSingleButton(text, false);
                break;
            case SINGLE_GREEN:
                setSingleButton(text, true);
                break;
            case SINGLE_PROGRESS:
                setDownloadingStyle(progress);
                break;
            case LEFT_NORMAL:
                setLeftButton(text, false);
                break;
            case LEFT_DISABLE:
                setLeftButtonEnable(text);
                break;
            case RIGHT_GREEN:
                setRightButton(text, true);
                break;
            case RIGHT_NORMAL:
                setRightButton(text, false);
                break;
            default:
                break;

        }
    }

    @Override
    public void onClick(View v) {
        CharSequence text = null;
        // Button is checked first, so the DownloadButton branch runs only for views that are not
        // Buttons.
        if (v instanceof Button) {
            text = ((Button) v).getText().toString();
        } else if (v instanceof DownloadButton) {
            text = ((DownloadButton) v).getText();
        }
        ButtonPosition buttonPosition = null;
        v.clearFocus();
        int id = v.getId();
        // If the id matches none of the three, buttonPosition stays null and is still passed on.
        if (id == R.id.single_button) {
            buttonPosition = ButtonPosition.SINGLE;
        } else if (id == R.id.left_btn) {
            buttonPosition = ButtonPosition.LEFT;
        } else if (id == R.id.right_btn) {
            buttonPosition = ButtonPosition.RIGHT;
        }
        // The click is dropped when no listener is set or no text could be read.
        if (clickListener != null && text != null) {
            clickListener.onButtonClick(buttonPosition, text.toString());
        }
    }

    private OnButtonClickListener clickListener = null;

    public static interface OnButtonClickListener {
        void onButtonClick(ButtonPosition position, String text);
    }

    /**
     * Passing null removes the current listener.
     */
    public void setOnThemeDetailButtonClick(OnButtonClickListener l) {
        clickListener = l;
    }
}
