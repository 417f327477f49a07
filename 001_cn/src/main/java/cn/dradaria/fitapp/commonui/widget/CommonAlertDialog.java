package cn.dradaria.fitapp.commonui.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.R;

/**
 * Dialog whose fields are filled in by Builder. Views are looked up in onCreate and filled in
 * show(), so Builder settings take effect only when the dialog is shown.
 */
public class CommonAlertDialog extends Dialog {

    private String title;

    private String message;

    /** positive button text */
    private String positiveText;

    /** negative button text */
    private String negativeText;

    /** whether this dialog can be canceled or not */
    private boolean cancelable = false;

    /** callback listener for positive button */
    private ButtonClickListener positiveListener;

    /** callback listener for negative button */
    private ButtonClickListener negativeListener;

    /**callback listener for special dialog*/
    private ButtonClickListener singleListener;

    private Context context;

    /** negative button color */
    private int negativeTextColor;
    private View titleLine;
    private View buttonLine;
    private FrameLayout customViewContainer;

    /** positive button color */
    private int positiveTextColor;

    /**
     * -1 means unset. show() then uses white for the title color and keeps the layout's text size.
     */
    private int titleColor_int = -1;
    private int titleSize_dp = -1;

    private View customView;
    /**
     * Read by setContentView in onCreate, so setLayoutId must come before the first show(). A
     * replacement layout needs every id looked up in onCreate, because show() uses those views
     * without null checks.
     */
    private int layoutId = R.layout.alert_custom_dialog_layout;

    private TextView titleView;

    private TextView messageView;

    private Button negativeButton;

    private Button positiveButton;

    /**widget location in window*/
    private int gravity = Gravity.BOTTOM;

    /**
     * Create a new dialog in custom theme
     *
     * @param context
     *            context
     * @param theme
     *            dialog theme
     */
    public CommonAlertDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Apply related window params to dialog window
     *
     * @param window
     *            dialog window
     */
    private void applyWindowParams(Window window) {
        // Width is the shorter screen side, so it is the same in both orientations. For example,
        // 1080x2340 and 2340x1080 both give 1080. Height wraps content.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)window.getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int dialogWidth = (width < height) ? width : height;
        // dialog width is the shorter side of the screen
        WindowManager.LayoutParams lp = window.getAttributes();
        // Read on every show(), so a later setGravity applies on the next show.
        lp.gravity = gravity;
        lp.width = dialogWidth;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Set custom dialog layout resource id
     *
     * @param layoutId
     *            custom layout resource id
     */
    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * Set message of the dialog
     *
     * @param message
     *            message displayed in dialog
     */
    public void setMessageText(String message) {
        // Only replaces a message that is already non-null and different. If the Builder set no
        // message, this call has no effect. Only the field changes; the view picks it up on the
        // next show().
        if (this.message != null && !this.message.equals(message)) {
            this.message = message;
        }
    }

    /**
     * Set dialog's gravity
     *
     * @param gravity
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Set title of the dialog
     *
     * @param titleText
     */
    public void setTitleText(String titleText) {
        // Has no effect before onCreate has run. It changes the view but not the title field, so
        // the next show() puts the Builder title back.
        if (titleView != null) {
            titleView.setText(titleText);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set custom dialog layout
        setContentView(layoutId);
        // cancelable is read only here, so Builder.cancelable must be called before the first
        // show().
        setCanceledOnTouchOutside(cancelable);
        setCancelable(cancelable);

        // set title
        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        messageView = (TextView) findViewById(R.id.tv_dialog_message);
        titleLine = findViewById(R.id.tv_dialog_title_line);
        buttonLine = findViewById(R.id.tv_dialog_btn_line);

        // set the cancel button
        negativeButton = (Button) findViewById(R.id.alert_dialog_negative);
        positiveButton = (Button) findViewById(R.id.alert_dialog_positive);
        customViewContainer = (FrameLayout)findViewById(R.id.alert_custom_view);
    }

    @Override
    @SuppressLint("NewApi")
    public void show() {
        // On the first call super.show() runs onCreate, which assigns the view fields used below.
        // Before that they are null.
        super.show();
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
            titleLine.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            titleLine.setVisibility(View.VISIBLE);
            if (-1 != titleColor_int) {
                // titleColor_int is a color resource id resolved through the context, not a color
                // value.
                titleView.setTextColor(context.getColor(titleColor_int));
            } else {
                titleView.setTextColor(context.getColor(R.color.color_white_100));
            }
            if (-1 != titleSize_dp) {
                // Applied in dip units, even though the Builder parameter is named sp.
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize_dp);
            }
        }

        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }

        // A click handler is attached only when a listener is set. Each handler runs the callback
        // and then dismisses.
        if (negativeListener != null) {
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    negativeListener.onClick();
                    dismiss();
                }
            });
        }

        if (positiveListener != null) {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    positiveListener.onClick();
                    dismiss();
                }
            });
        }

        // Set after the positive handler, so in single-button mode this replaces any positive
        // listener on the same button.
        if (singleListener != null) {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    singleListener.onClick();
                    dismiss();
                }
            });
        }

        // set positive and negative button
        if (positiveListener != null) {
            positiveButton.setText(positiveText);
            positiveButton.setTextColor(context.getColor(positiveTextColor));
        }

        if (negativeListener != null) {
            negativeButton.setText(negativeText);
            negativeButton.setTextColor(context.getColor(negativeTextColor));
        }

        // Single-button mode hides the negative button and its divider. It reuses positiveText and
        // positiveTextColor, so whichever of singleButton or positiveButton was called last sets
        // them.
        if (singleListener != null) {
            negativeButton.setVisibility(View.GONE);
            buttonLine.setVisibility(View.GONE);
            positiveButton.setText(positiveText);
            positiveButton.setTextColor(context.getColor(positiveTextColor));
            positiveButton.setBackgroundResource(R.drawable.nubia_dialog_btn_background);
            if (customView == null) {
                titleLine.setVisibility(View.GONE);
            }
        }

        // A custom view takes the place of the message, which stays hidden even if one was set.
        if (customView != null) {
            messageView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            if (customView.getParent() != customViewContainer) {
                customViewContainer.addView(customView);
            }
        }
        // Runs after super.show() so the window already exists when its attributes are changed.
        applyWindowParams(getWindow());
    }

    public interface ButtonClickListener {
        void onClick();
    }

    /**
     * Writes straight into one dialog instance. create() returns that same instance every time, so
     * all calls share state.
     */
    public static class Builder {
        private CommonAlertDialog dialog;

        public Builder(Context context, int theme) {
            dialog = new CommonAlertDialog(context, theme);
            dialog.context = context;
        }

        /**
         * Builds into the given dialog, so a subclass's builder can create its own kind.
         */
        protected Builder(CommonAlertDialog dialog) {
            this.dialog = dialog;
        }

        public Builder cancelable(boolean cancelable) {
            dialog.cancelable = cancelable;
            return this;
        }

        /**
         * Set title of the dialog
         *
         * @param title
         *            string title
         * @return Builder
         */
        public Builder title(String title) {
            dialog.title = title;
            return this;
        }

        public Builder titleWithColor(String title, int titleColor) {
            dialog.title = title;
            dialog.titleColor_int = titleColor;
            return this;
        }

        /**
         * The size is stored as titleSize_dp and shown in dip units.
         */
        public Builder titleWithColorAndSize(String title, int titleColor, int sp) {
            dialog.title = title;
            dialog.titleColor_int = titleColor;
            dialog.titleSize_dp = sp;
            return this;
        }

        /**
         * Set message of the dialog
         *
         * @param message
         *            string message
         * @return Builder
         */
        public Builder message(String message) {
            dialog.message = message;
            return this;
        }

        /**
         * Set custom view to dialog
         *
         * @param view
         *            custom view
         * @return Builder
         */
        public Builder customView(View view) {
            dialog.customView = view;
            return this;
        }

        /**
         * Set positive button text and button click listener
         *
         * @param text
         *            positive button text
         * @param listener
         *            positive button click listener
         * @return Builder
         */
        public Builder positiveButton(String text, int textColor, ButtonClickListener listener) {
            dialog.positiveText = text;
            dialog.positiveTextColor = textColor;
            dialog.positiveListener = listener;
            return this;
        }

        /**
         * Set negative button text and button click listener
         *
         * @param text
         *            negative button text
         * @param listener
         *            negative button click listener
         * @return Builder
         */
        public Builder negativeButton(String text, int textColor, ButtonClickListener listener) {
            dialog.negativeText = text;
            dialog.negativeTextColor = textColor;
            dialog.negativeListener = listener;
            return this;
        }

        /**
         * Shares positiveText and positiveTextColor with positiveButton(), since both drive the
         * same button.
         */
        public Builder singleButton(String text, int textColor, ButtonClickListener listener) {
            dialog.positiveText = text;
            dialog.positiveTextColor = textColor;
            dialog.singleListener = listener;
            return this;
        }

        /**
         * Create a custom dialog
         *
         * @return custom dialog object
         */
        public CommonAlertDialog create() {
            return dialog;
        }
    }
}
