/*
 * Builds and fills the content of an alert dialog window. Callers store a title, message, custom
 * view and button texts, then installContent sets the layout and wires these into views found by
 * id. installContent runs setupViews, which calls setupMessage, setupButtons and setupTitle in
 * that order, attaches the custom view, and hands the panels to setupPanelBackgrounds for
 * backgrounds and list binding. A button click sends a copy of that button's stored Message, then
 * posts a dismiss message to ButtonHandler. setTitle and setMessage keep the text and, once the
 * views exist, update what is shown.
 */
package cn.dradaria.fitapp.commonui.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.commonui.ReflectUtils;

public class AlertControllerPro {
    private final Context context;
    private final DialogInterface dialog;
    private final Window window;

    private CharSequence title;
    private CharSequence message;    
    private View customTitleView;

    private ListView listView;
    private View customView;
    /**
     * Layout inflated into the custom frame when customView is null; zero means none.
     * setCustomView resets it to zero, so a view given later takes over.
     */
    private int customLayoutId;
    
    private boolean forceTitlePadding;
    /**
     * Only when true are the four viewPadding values applied to the custom frame; setCustomView
     * clears it.
     */
    private boolean viewSpacingSpecified = false;
    private int viewPaddingLeft;
    private int viewPaddingTop;
    private int viewPaddingRight;
    private int viewPaddingBottom;
    
    private Button positiveButton;
    private CharSequence positiveButtonText;
    /**
     * Template for the button's callback message. A click sends a copy made with Message.obtain,
     * so this one can be reused for every click.
     */
    private Message positiveButtonMessage;

    private Button negativeButton;
    private CharSequence negativeButtonText;
    private Message negativeButtonMessage;
    
    private Button neutralButton;
    private CharSequence neutralButtonText;
    private Message neutralButtonMessage;

    private ScrollView scrollView;
    private Drawable iconDrawable;
    private TextView titleView;
    private TextView messageView;
    
    private ImageView iconView;
    private int iconId = 0;
    /**
     * -1 means no row is checked. Any value above -1 is checked and scrolled to when the adapter
     * is bound in setupPanelBackgrounds.
     */
    private int checkedItem = -1;
    /**
     * Read only by selectLayout; while it stays ORIENTATION_UNDEFINED the alternate layout is not
     * picked.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;
    private int layoutId;
    private int listLayoutId;
    private int multiChoiceLayoutId;
    private int singleChoiceLayoutId;
    private int listItemLayoutId;
    /**
     * Zero means there is no alternate layout, so selectLayout returns layoutId.
     */
    private int alternateLayoutId;
    
    /**
     * Drawable ids for the positive (1), negative (2) and neutral (3) buttons, filled by
     * setButtonBackgrounds and applied only in setupButtonDividers.
     */
    private int button1Background;
    private int button2Background;
    private int button3Background;
    private View button1Divider;
    private View button2Divider;
    
    private ListAdapter listAdapter;
    /**
     * Receives the dismiss message posted after each button click. It is bound to the Looper of
     * the thread that built this controller.
     */
    private final Handler handler;

    public AlertControllerPro(Context context, DialogInterface dialog, Window window) {
        this.context = context;
        this.dialog = dialog;
        this.window = window;
        // ButtonHandler holds the dialog only weakly, so a pending message does not keep the
        // dialog reachable.
        this.handler = new ButtonHandler(dialog);
        initLayoutIds();
        // The left drawable goes to the negative button and the right one to the positive button;
        // see setButtonBackgrounds.
        setButtonBackgrounds(R.drawable.nubia_dialog_left_btn_background, R.drawable.nubia_dialog_mid_btn_default_material_borderless,R.drawable.nubia_dialog_right_btn_background);
    }

    /**
     * Every click on any of the three buttons ends by dismissing the dialog, whether or not a
     * message was stored for that button.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message m = null;
            if (v == AlertControllerPro.this.positiveButton && AlertControllerPro.this.positiveButtonMessage != null) {
                // A copy is sent because a Message cannot be sent twice; the stored template stays
                // usable for the next click.
                m = Message.obtain(AlertControllerPro.this.positiveButtonMessage);
            } else if (v == AlertControllerPro.this.negativeButton && AlertControllerPro.this.negativeButtonMessage != null) {
                m = Message.obtain(AlertControllerPro.this.negativeButtonMessage);
            } else if (v == AlertControllerPro.this.neutralButton && AlertControllerPro.this.neutralButtonMessage != null) {
                m = Message.obtain(AlertControllerPro.this.neutralButtonMessage);
            }
            if (m != null) {
                m.sendToTarget();
            }
            // What value 1 matches the dismiss case in ButtonHandler. It cannot clash with the
            // DialogInterface button constants, which are negative.
            AlertControllerPro.this.handler.obtainMessage(1,AlertControllerPro.this.dialog).sendToTarget();
        }
    };
    
    /**
     * Lists the panels top to bottom in four slots, gives each one the transparent dialog
     * background, then binds the list adapter. y advances past the content slot even when that
     * slot is null. Example: a title, a hidden content panel and buttons give [topPanel, null,
     * buttonPanel, null].
     */
    private void setupPanelBackgrounds(View topPanel, View contentPanel, View customPanel, View buttonPanel,  boolean hasTitle, boolean hasCustomPanel, boolean hasButtonPanel) {
        View[] panels = new View[4];
        boolean[] hasMargin = new boolean[4];
        int contentPanelVisibility;
        View panelToUse;
        int y = 0;
        if (hasTitle) {
            panels[0] = topPanel;
            hasMargin[0] = false;
            y = 0 + 1;
        }
        contentPanelVisibility = contentPanel.getVisibility();
        // 8 is View.GONE. A hidden content panel leaves its slot null, so the loop skips it.
        if (contentPanelVisibility == 8) {
            panelToUse = null;
        } else {
            panelToUse = contentPanel;
        }
        panels[y] = panelToUse;
        hasMargin[y] = this.listView != null;
        y++;
        if (hasCustomPanel) {
            panels[y] = customPanel;
            hasMargin[y] = this.forceTitlePadding;
            y++;
        }
        if (hasButtonPanel) {
            panels[y] = buttonPanel;
            hasMargin[y] = true;
        }
        View lastPanel = null;
        // Each non-null panel gets the transparent background: inside the loop when a later panel
        // is found, and after the loop for the last one.
        for (y = 0; y < panels.length; y++) {
            panelToUse = panels[y];
            if (panelToUse != null) {
                boolean currentHasMargin = hasMargin[y];
                if (lastPanel != null) {
                    lastPanel.setBackgroundResource(R.drawable.nubia_dialog_background_transparent);
                }
                lastPanel = panelToUse;
            }
        }
        if (lastPanel != null) {
            lastPanel.setBackgroundResource(R.drawable.nubia_dialog_background_transparent);
        }
        // Runs only when both the list view and the adapter are set. A checkedItem of -1 leaves
        // every row unchecked.
        if (!(this.listView == null || this.listAdapter == null)) {
            this.listView.setAdapter(this.listAdapter);
            int checkedItem = this.checkedItem;
            if (checkedItem > -1) {
                this.listView.setItemChecked(checkedItem, true);
                this.listView.setSelection(checkedItem);
            }
        }
    }
    
    /**
     * Gives a lone button half the row's weight and centers it. The cast requires the button's
     * parent to be a LinearLayout.
     */
    private void centerButton(Button button) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.weight = 0.5f;
        button.setLayoutParams(params);
    }
    
    /**
     * Searches depth first, children from last to first, and returns true at the first view that
     * reports itself as a text editor. A non-editor view that is not a ViewGroup yields false.
     */
    static boolean hasTextEditor(View v) {
        if (v.onCheckIsTextEditor()) {
            return true;
        }
        if (!(v instanceof ViewGroup)) {
            return false;
        }
        ViewGroup vg = (ViewGroup) v;
        int i = vg.getChildCount();
        while (i > 0) {
            i--;
            if (hasTextEditor(vg.getChildAt(i))) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns true for a custom title view or a non-empty title, and false otherwise. It reads the
     * content panel's visibility, so setupViews must call setupMessage first.
     */
    private boolean setupTitle(ViewGroup topPanel) {

        boolean hasTitle = true;

        if (customTitleView != null) {
            // Add the custom title view directly to the topPanel layout
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // Index 0 puts the custom title above every other child of topPanel.
            topPanel.addView(customTitleView, 0, lp);

            // Hide the title template
            final View titleTemplate = window.findViewById(R.id.title_template);
            titleTemplate.setVisibility(View.GONE);
        } else {
            iconView = (ImageView) window.findViewById(R.id.icon);

            if (!TextUtils.isEmpty(title)) {
                /* Display the title if a title is supplied, else hide it */
                titleView = (TextView) window.findViewById(R.id.alertTitle);
                titleView.setText(title);

                /*
                 * Use the supplied icon if there is one, otherwise hide the
                 * icon view.
                 */

                if (iconId != 0) {
                    iconView.setImageResource(iconId);
                } else if (iconDrawable != null) {
                    iconView.setImageDrawable(iconDrawable);
                } else {
                    /*
                     * Apply the padding from the icon to ensure the title is
                     * aligned correctly.
                     */
                    titleView.setPadding(iconView.getPaddingLeft(),
                            iconView.getPaddingTop(),
                            iconView.getPaddingRight(),
                            iconView.getPaddingBottom());
                    iconView.setVisibility(View.GONE);
                }
                ViewGroup contentPanel = (ViewGroup) window
                        .findViewById(R.id.contentPanel);
                ViewGroup customPanel = (ViewGroup) window
                        .findViewById(R.id.customPanel);
                // In the centered layout, when both the content and custom panels exist and are
                // GONE, the title alone gets the vertical margin above and below, and the method
                // returns at once.
                if ((layoutId == R.layout.nubia_alert_dialog_holo_center)
                        && (contentPanel != null)
                        && (contentPanel.getVisibility() == View.GONE)
                        && (customPanel != null)
                        && (customPanel.getVisibility() == View.GONE)) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    int topPadding = context.getResources()
                            .getDimensionPixelOffset(
                                    R.dimen.nubia_center_dialog_vertical_margin);
                    int bottomPadding = context
                            .getResources()
                            .getDimensionPixelOffset(
                                    R.dimen.nubia_center_dialog_vertical_margin);
                    params.setMargins(0, topPadding, 0, bottomPadding);
                    topPanel.setLayoutParams(params);
                    return hasTitle;
                }
            } else {
                // Hide the title template
                final View titleTemplate;
                // With no title, the template, the icon and the whole top panel are hidden.
                hasTitle = false;
                titleTemplate = window.findViewById(R.id.title_template);
                titleTemplate.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
                topPanel.setVisibility(View.GONE);
                // In the centered layout with a non-empty message, the content panel takes the
                // vertical margin in place of the title.
                if ((layoutId == R.layout.nubia_alert_dialog_holo_center)
                        && (!TextUtils.isEmpty(message))) {
                    ViewGroup contentPanel = (ViewGroup) window
                            .findViewById(R.id.contentPanel);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    int topPadding = context.getResources()
                            .getDimensionPixelOffset(
                                    R.dimen.nubia_center_dialog_vertical_margin);
                    int bottomPadding = context
                            .getResources()
                            .getDimensionPixelOffset(
                                    R.dimen.nubia_center_dialog_vertical_margin);
                    params.setMargins(0, topPadding, 0, bottomPadding);
                    contentPanel.setLayoutParams(params);
                }
                final View titleDividerNoCustom = window
                        .findViewById(R.id.nubia_title_content_divider);
                if (titleDividerNoCustom != null) {
                    titleDividerNoCustom.setVisibility(View.GONE);
                }
            }
        }

        return hasTitle;
    }
    
    /**
     * A non-null message is shown even when it is empty. With a null message, any list view takes
     * the scroll view's place in its parent at the same index; with no list view, the whole
     * content panel is hidden.
     */
    private void setupMessage(ViewGroup contentPanel) {
        scrollView = (ScrollView) window.findViewById(R.id.scrollView);
        scrollView.setFocusable(false);
        messageView = (TextView) window.findViewById(R.id.message);
        // When the layout has no message view nothing below runs, so the list view is not placed
        // into the layout.
        if (messageView == null) {
            return;
        }
        if (message != null) {
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
            scrollView.removeView(messageView);

            if (listView != null) {
                ViewGroup parent = (ViewGroup) scrollView.getParent();
                // Reusing the scroll view's index keeps the list in the same position among its
                // siblings.
                int childIndex = parent.indexOfChild(scrollView);
                parent.removeViewAt(childIndex);
                final ListView listView = this.listView;
                parent.addView(listView, childIndex, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                final View centerDivider = window
                        .findViewById(R.id.nubia_center_title_content_divider);
                if (centerDivider != null) {
                    centerDivider.setVisibility(View.VISIBLE);
                }
            } else {
                contentPanel.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Example: with a nonzero alternateLayoutId and ORIENTATION_PORTRAIT, the alternate is
     * returned; landscape or undefined orientation returns layoutId.
     */
    private int selectLayout() {
        if (alternateLayoutId == 0) {
            return layoutId;
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                return alternateLayoutId;
            } else {
                return layoutId;
            }
        }
    }
    
    /**
     * A listener is installed only when both the decor view and the parent panel exist. On a round
     * screen the parent panel gets a fixed padding on every side. System window insets are
     * consumed in every case, so child views receive them as zero. setFitsSystemWindows and
     * requestApplyInsets make the listener run on the next insets pass.
     */
    private void setupWindowInsets() {
        final View decor = window.getDecorView();
        final View parentPanel = window.findViewById(R.id.nubia_parentPanel);
        if (parentPanel != null && decor != null) {
            decor.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    if (insets.isRound()) {
                        int padding = context.getResources().getDimensionPixelOffset(
                                R.dimen.nubia_alert_dialog_round_padding);
                        parentPanel.setPadding(padding, padding, padding, padding);
                    }
                    return insets.consumeSystemWindowInsets();
                }
            });
            decor.setFitsSystemWindows(true);
            decor.requestApplyInsets();
        }
    }

    /**
     * The order matters. setupMessage may hide the content panel before setupTitle reads its
     * visibility, and setupButtons decides whether the button panel stays.
     */
    private void setupViews() {
        ViewGroup contentPanel = (ViewGroup) window
                .findViewById(R.id.contentPanel);
        setupMessage(contentPanel);
        final boolean hasButtons = setupButtons();
        ViewGroup topPanel = (ViewGroup) window.findViewById(R.id.topPanel);
        final boolean hasTitle = setupTitle(topPanel);
        View buttonPanel = window.findViewById(R.id.buttonPanel);
        if (!hasButtons) {
            buttonPanel.setVisibility(View.GONE);
            final View buttonBg = window.findViewById(R.id.nubia_button_bg);
            if (buttonBg != null) {
                buttonBg.setVisibility(View.GONE);
            }
            // With no buttons, the window's setCloseOnTouchOutsideIfNotSet is invoked by
            // reflection with true.
            ReflectUtils.invokeMethodWithArgs(window,"setCloseOnTouchOutsideIfNotSet",false,false,new Object[]{true},boolean.class);
        }
        FrameLayout customPanel = (FrameLayout) window
                .findViewById(R.id.customPanel);
        View custom = null;
        // A custom view takes precedence over customLayoutId. The layout is inflated against
        // customPanel only for its layout parameters and is not attached there.
        if (customView != null) {
            custom = customView;
        } else if (customLayoutId != 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            custom = inflater.inflate(customLayoutId, customPanel, false);
        }
        final boolean hasCustomPanel = custom != null;

        // Without a text editor in the custom view, this flag keeps the window from interacting
        // with the input method. When the custom view has an editor, the flag stays clear so the
        // keyboard can appear.
        if (!hasCustomPanel || !hasTextEditor(custom)) {
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        if (hasCustomPanel) {
            FrameLayout customFrame = (FrameLayout) window.findViewById(R.id.custom);
            customFrame.addView(custom, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (viewSpacingSpecified) {
                customFrame.setPadding(viewPaddingLeft, viewPaddingTop,
                        viewPaddingRight, viewPaddingBottom);
            }
            // With a list present, zero weight stops the custom panel from taking space the list
            // would fill. The cast requires customPanel's parent to be a LinearLayout.
            if (listView != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) customPanel
                        .getLayoutParams();
                params.weight = 0;
            }
        } else {
            customPanel.setVisibility(View.GONE);
        }
        setupPanelBackgrounds(topPanel, contentPanel, customPanel, buttonPanel, hasTitle, hasCustomPanel, hasButtons);
    }

    /**
     * Builds a bitmask of buttons that have text: positive 1, negative 2, neutral 4. Example:
     * negative text alone gives 2, so the negative button is centered; positive and neutral give
     * 5, which matches no single bit and leaves the layout as is. Returns true when any button is
     * shown. Buttons with null or empty text are hidden but still get the click listener.
     */
    private boolean setupButtons() {
        positiveButton = (Button) window.findViewById(R.id.button1);
        positiveButton.setOnClickListener(buttonClickListener);
        // The dividers are looked up here because setupButtonDividers uses them next.
        button1Divider = window.findViewById(R.id.button_view_line_1);
        button2Divider = window.findViewById(R.id.button_view_line_2);
        int BIT_BUTTON_POSITIVE = 1;
        int BIT_BUTTON_NEGATIVE = 2;
        int BIT_BUTTON_NEUTRAL = 4;
        int whichButtons = 0;
        if (TextUtils.isEmpty(positiveButtonText)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(positiveButtonText);
            positiveButton.setVisibility(View.VISIBLE);
            whichButtons = whichButtons | BIT_BUTTON_POSITIVE;
        }
        negativeButton = (Button) window.findViewById(R.id.button2);
        negativeButton.setOnClickListener(buttonClickListener);
        if (TextUtils.isEmpty(negativeButtonText)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negativeButtonText);
            negativeButton.setVisibility(View.VISIBLE);

            whichButtons = whichButtons | BIT_BUTTON_NEGATIVE;
        }
        neutralButton = (Button) window.findViewById(R.id.button3);
        neutralButton.setOnClickListener(buttonClickListener);
        if (TextUtils.isEmpty(neutralButtonText)) {
            neutralButton.setVisibility(View.GONE);
        } else {
            neutralButton.setText(neutralButtonText);
            neutralButton.setVisibility(View.VISIBLE);
            whichButtons = whichButtons | BIT_BUTTON_NEUTRAL;
        }
        setupButtonDividers();
        if (whichButtons == BIT_BUTTON_POSITIVE) {
            centerButton(positiveButton);
        } else if (whichButtons == BIT_BUTTON_NEGATIVE) {
            centerButton(negativeButton);
        } else if (whichButtons == BIT_BUTTON_NEUTRAL) {
            centerButton(neutralButton);
        }
        return whichButtons != 0;
    }
    
    /**
     * With all three texts set, each button gets its background and both dividers show. With
     * positive and negative set but no neutral, those two buttons get backgrounds and the first
     * divider shows. Any other mix changes nothing, so the layout defaults stay.
     */
    private void setupButtonDividers() {
        if (TextUtils.isEmpty(negativeButtonText)
                || TextUtils.isEmpty(positiveButtonText)
                || TextUtils.isEmpty(neutralButtonText)) {
            if (TextUtils.isEmpty(negativeButtonText)
                    || TextUtils.isEmpty(positiveButtonText)) {
                return;
            }
            positiveButton.setBackgroundResource(button1Background);
            negativeButton.setBackgroundResource(button2Background);
			button1Divider.setVisibility(View.VISIBLE);
        } else {
            positiveButton.setBackgroundResource(button1Background);
            negativeButton.setBackgroundResource(button2Background);
            neutralButton.setBackgroundResource(button3Background);
            button1Divider.setVisibility(View.VISIBLE);
            button2Divider.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * requestFeature must come before setContentView, because the platform rejects feature
     * requests once content is set. setupViews then needs the inflated layout to find views by id.
     */
    public void installContent() {
        window.requestFeature(Window.FEATURE_NO_TITLE);
        int contentView = selectLayout();
        window.setContentView(contentView);
        setupViews();
        setupWindowInsets();
    }
    
   /**
    * The left drawable is applied to the negative button (button2), the middle one to the neutral
    * button (button3) and the right one to the positive button (button1). It takes effect only if
    * called before setupButtonDividers runs.
    */
   void setButtonBackgrounds(int leftBg, int middleBg, int rightBg) {
       button2Background = leftBg;
       button3Background = middleBg;
       button1Background = rightBg;
   }
    
    /**
     * titleView is found only when the title was non-empty during setupTitle. A title set later on
     * a dialog installed without one is stored but not shown.
     */
    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }
    
    /**
     * Passes the key to the message scroll view, which may scroll with it. Returns false until
     * installContent has found the scroll view.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    /**
     * layoutId defaults to the progress layout. The centered-layout branches in setupTitle apply
     * only when layoutId holds the center layout.
     */
    void initLayoutIds() {
        layoutId = R.layout.nubia_alert_dialog_holo_progress;
        listLayoutId = R.layout.nubia_select_dialog_holo;
        multiChoiceLayoutId = R.layout.nubia_select_dialog_multichoice_holo;
        singleChoiceLayoutId = R.layout.nubia_select_dialog_singlechoice_holo;
        listItemLayoutId = R.layout.nubia_select_dialog_item_holo;
    }
    
    /**
     * Replaces any custom layout id and clears the custom padding, so the view is added without
     * insets.
     */
    public void setCustomView(View view) {
        customView = view;
        customLayoutId = 0;
        viewSpacingSpecified = false;
    }
    
    /**
     * After install this updates the text, but it does not show again a message view that
     * setupMessage hid.
     */
    public void setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }
    
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    /**
     * Handles messages on its Looper's thread. A what equal to a DialogInterface button constant
     * carries a DialogInterface.OnClickListener in obj; what 1 carries the dialog to dismiss; any
     * other value is ignored. Once the weakly held dialog has been collected, every message is
     * dropped.
     */
    private static final class ButtonHandler extends Handler {
        private WeakReference<DialogInterface> mDialog;

        public ButtonHandler(DialogInterface dialog) {
            mDialog = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mDialog.get() == null) {
                return;
            }
            switch (msg.what) {
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
                    return;
                case 1:
                    ((DialogInterface) msg.obj).dismiss();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * A ListView that adds only the recycleOnMeasure flag, which starts true.
     */
    static public class RecycleListView extends ListView {
        boolean recycleOnMeasure = true;

        public RecycleListView(Context context) {
            super(context);
        }

        public RecycleListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public RecycleListView(Context context, AttributeSet attrs,
                int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }
    }
}
