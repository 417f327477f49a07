/*
 * Holds the state behind a dialog: button references with the message sent when each is tapped,
 * layout and background resource ids, and a handler that dismisses the dialog. Each tap first
 * sends a copy of the matching button message, if one is set, then always posts a dismiss. As a
 * result, every button closes the dialog. The handler keeps the dialog only weakly, so queued
 * messages do nothing once it has been collected. AlertParams carries caller inputs, and
 * RecycleListView is a ListView with a recycleOnMeasure flag.
 */
package cn.dradaria.fitapp.commonui.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;

import cn.dradaria.fitapp.R;

import java.lang.ref.WeakReference;

public class AlertController {

    private final Context context;
    private final DialogInterface dialogInterface;
    private final Window window;

    private boolean isShowing = false;
    private int iconId = 0;

    private Button positiveButton;
    private Message positiveMessage;

    private Button negativeButton;
    private Message negativeMessage;

    private Button neutralButton;
    private Message neutralMessage;

    private int checkedItem = -1;
    private int layoutHint = 0;

    /**
     * When this is null, handleKeyDown and handleKeyUp both return false, so the activity handles
     * every key itself.
     */
    private ScrollView scrollView;

    private int alertDialogLayout;
    private int listLayout;
    private int multiChoiceItemLayout;
    private int singleChoiceItemLayout;
    private int listItemLayout;

    private int leftButtonBackground;
    private int rightButtonBackground;
    private int middleButtonBackground;

    private final Handler handler;

    /**
     * Buttons are matched by identity. Message.obtain copies the stored message because
     * sendToTarget hands its message over for recycling, and the original must survive for later
     * taps.
     */
    private final View.OnClickListener buttonHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Message message = null;

            if (v == positiveButton && positiveMessage != null) {
                message = Message.obtain(positiveMessage);
            } else if (v == negativeButton && negativeMessage != null) {
                message = Message.obtain(negativeMessage);
            } else if (v == neutralButton && neutralMessage != null) {
                message = Message.obtain(neutralMessage);
            }

            // The button's message is sent first and the dismiss is queued after it, even when the
            // tapped button has no message.
            if (message != null) {
                message.sendToTarget();
            }
            // 1: dismiss the dialog
            handler.obtainMessage(1, dialogInterface)
                    .sendToTarget();
        }
    };

    /**
     * The handler binds to the constructing thread's Looper, so the controller must be built on a
     * thread that has one, or Handler construction throws.
     */
    public AlertController(Context context, DialogInterface di, Window window) {
        this.context = context;
        this.dialogInterface = di;
        this.window = window;

        this.handler = new AlertHandler(di);

        initLayoutIds();
        // Arguments go left, middle, right, matching setButtonBackgrounds' parameter order, not
        // the order the fields are declared in.
        setButtonBackgrounds(R.drawable.nubia_dialog_left_btn_background,
                R.drawable.nubia_dialog_mid_btn_default_material_borderless,
                R.drawable.nubia_dialog_right_btn_background);
    }

    void initLayoutIds() {
        alertDialogLayout = R.layout.nubia_alert_dialog_holo;
        listLayout = R.layout.nubia_select_dialog_holo;
        multiChoiceItemLayout = R.layout.nubia_select_dialog_multichoice_holo;
        singleChoiceItemLayout = R.layout.nubia_select_dialog_singlechoice_holo;
        listItemLayout = R.layout.nubia_select_dialog_item_holo;
    }
    
    void setButtonBackgrounds(int leftBackgroundId,int middleBackgroundId,int rightBackgroundId) {
        leftButtonBackground = leftBackgroundId;
        middleButtonBackground = middleBackgroundId;
        rightButtonBackground = rightBackgroundId;
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return scrollView != null && scrollView.executeKeyEvent(event);
    }
    
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    /**
     * Plain holder filled in by callers; the inflater is fetched once from the given context,
     * cancelable starts false and hasViewSpacing true.
     */
    public static class AlertParams {
        public final Context context;
        public final LayoutInflater inflater;
        public int iconId = 0;
        public int titleId = 0;
        public boolean hasViewSpacing;
        public boolean cancelable = false;
        public int checkedItem = -1;
        public boolean enabled = true;
        
        public AlertParams(Context context) {
            this.context = context;
            hasViewSpacing = true;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    /**
     * Static and weakly referenced, so pending messages do not keep the dialog or its activity
     * alive.
     */
    private static final class AlertHandler extends Handler {

        private WeakReference<DialogInterface> dialogRef;

        public AlertHandler(DialogInterface dialog) {
            this.dialogRef = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {

            DialogInterface dialog = dialogRef.get();
            // Once the dialog has been collected, every message is dropped, button callbacks
            // included.
            if (dialog == null) {
                return;
            }

            switch (msg.what) {

                // dismiss the dialog
                case 1:
                    ((DialogInterface) msg.obj).dismiss();
                    break;

                // The button codes are negative DialogInterface constants, so they cannot clash
                // with the dismiss code 1; for them obj must be a DialogInterface.OnClickListener
                // or the cast throws.
                case DialogInterface.BUTTON_NEUTRAL:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_POSITIVE:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
                    break;
            }
        }
    }

    /**
     * Exposes the four standard ListView constructors so it can be inflated from XML;
     * recycleOnMeasure starts true and is visible within the package.
     */
    public static class RecycleListView extends ListView {
        boolean recycleOnMeasure = true;

        public RecycleListView(Context context) {
            super(context);
        }

        public RecycleListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public RecycleListView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public RecycleListView(Context context, AttributeSet attrs, int defStyleAttr,
                int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }
    }

}
