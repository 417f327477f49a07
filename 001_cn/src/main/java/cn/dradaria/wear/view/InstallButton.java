/*
 * Renders an app's download and install state on a circular progress button inflated from
 * layout_install_button. initAttributes reads the text sizes, inflates the layout, sends clicks to
 * the presenter and loads the default colors. showInstallPresenter then takes the current
 * InstallAction and download task and repaints the button's colors, text, size, progress state and
 * enabled flag. Colors passed to the public setters are kept in fields and read back by the
 * resolve helpers on each repaint, so they take effect on the next showInstallPresenter call;
 * setColorIndicator also applies its color at once.
 */
package cn.dradaria.wear.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import cn.dradaria.wear.R;
import cn.dradaria.wear.contract.AppListView;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.model.UpdateStatus;
import cn.dradaria.wear.presenter.InstallAction;
import cn.dradaria.wear.view.circular.CircularProgressButton;

public class InstallButton extends BaseInstallButton {
    /**
     * Set in initAttributes from the inflated layout; showInstallPresenter and setColorIndicator
     * act on it, and setColorIndicator checks it for null first.
     */
    protected CircularProgressButton circularButton;
    protected int normalTextColor;
    protected int openTextColor;
    protected int awardTextColor;
    protected int waitTextColor;

    /**
     * Zero means not set: resolveIndicatorColor and resolveStrokeColor (for bgColor) then fall
     * back to resource colors, so the color value 0 itself cannot be chosen here.
     */
    private int colorIndicator;
    private int bgColor;
    /**
     * Pixel sizes. textSize is applied on every repaint, and smallTextSize only for uninstalled
     * apps in an award grid; both stay 0 when no AttributeSet was given.
     */
    private int textSize;
    private int smallTextSize;
    private View rootView;
    /**
     * When true, showInstallPresenter treats every call as a non-award grid, and
     * resolveBackgroundColor picks the game-place background.
     */
    private boolean isGamePlace = false;

    public InstallButton(Context context) {
        super(context);
    }

    public InstallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InstallButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Award-grid buttons get the award background unless the action is INSTALL_NEWEST,
     * INSTALL_UPDATE or INSTALL_UPDATE_ILLEGAL, which get transparent; outside award grids only
     * game-place buttons get a color. E.g. (true, DOWNLOADING) gives color_award_btn_bg, (true,
     * INSTALL_UPDATE) gives transparent, and (false, any) with isGamePlace gives
     * color_gp_install_button_bg_color. Several switch cases later overwrite this value.
     */
    private int resolveBackgroundColor(boolean isAwardGrid, InstallAction state) {
        if (isAwardGrid
                && state != InstallAction.INSTALL_NEWEST
                && InstallAction.INSTALL_UPDATE != state
                && InstallAction.INSTALL_UPDATE_ILLEGAL != state) {
            return getResources().getColor(R.color.color_award_btn_bg);
        } else if (isAwardGrid) {
            return getResources().getColor(R.color.transparent);
        } else {
            if (isGamePlace) {
                return getResources().getColor(R.color.color_gp_install_button_bg_color);
            } else {
                return getResources().getColor(R.color.transparent);
            }
        }
    }

    /**
     * Returns bgColor if a non-zero value was set through setBgColor, otherwise color_main;
     * neither argument affects the result.
     */
    private int resolveStrokeColor(boolean isAwardGrid, UpdateStatus state) {
        if (bgColor != 0) {
            return bgColor;
        } else {
            return getResources().getColor(R.color.color_main);
        }
    }

    /**
     * Always the install label; the award flag has no effect.
     */
    private String getButtonText(boolean isAwardGrid) {
        return getContext().getString(R.string.app_install);
    }

    /**
     * Same fallback rule as the stroke color: a non-zero colorIndicator wins, else the normal
     * indicator color. The result is used for both the indicator and its background.
     */
    private int resolveIndicatorColor(boolean isAwardGrid, UpdateStatus state) {
        if (colorIndicator != 0) {
            return colorIndicator;
        } else {
            return ContextCompat.getColor(getContext(), R.color.color_circular_btn_indicator_normal);
        }
    }

    /**
     * Only an uninstalled app in an award grid gets awardTextColor; every other combination uses
     * normalTextColor.
     */
    private int resolveTextColor(boolean isAwardGrid, UpdateStatus state) {
        int textColor = normalTextColor;
        if (isAwardGrid && state == UpdateStatus.STATUS_NO_INSTALLED) {
            textColor = awardTextColor;
        }
        return textColor;
    }

    /**
     * Mirrors resolveTextColor: textSize, unless the app is uninstalled and shown in an award
     * grid, in which case smallTextSize is returned.
     */
    private float resolveTextSize(boolean isAwardGrid, UpdateStatus state) {
        float size = textSize;
        if (isAwardGrid && state == UpdateStatus.STATUS_NO_INSTALLED) {
            size = smallTextSize;
        }
        return size;
    }

    @Override
    protected void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);
        if (attrs != null) {
            TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.InstallButton);
            // Falls back to 14sp converted to pixels with the display metrics when the attribute
            // is missing; e.g. at a density scale of 2.0 that is 28px.
            textSize = arr.getDimensionPixelSize(
                    R.styleable.InstallButton_android_textSize, (int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                                    context.getResources().getDisplayMetrics())
            );
            // Reads the same android:textSize attribute, so only the 12sp fallback differs from
            // textSize; when the attribute is set, both fields hold the same size.
            smallTextSize = arr.getDimensionPixelSize(
                    R.styleable.InstallButton_android_textSize, (int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                                    context.getResources().getDisplayMetrics())
            );
            arr.recycle();
        }
        // Attaches the layout to this view, so rootView is this button itself and the circular
        // button is found among its children.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_install_button, this, true);

        circularButton = rootView.findViewById(R.id.circularButton);
        // Clicks on the inner button, not on this container, reach the presenter with the hook
        // held by the base class; nothing happens while no presenter is set.
        circularButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (installPresenter != null) {
                    installPresenter.onClick(hook);
                }
            }
        });
        // These defaults are loaded after the layout. The setters below only replace them with
        // non-zero values, so a setter call made before initAttributes would be overwritten here.
        openTextColor = getResources().getColor(R.color.color_text_btn_open_color);
        normalTextColor = getResources().getColor(R.color.color_text__btn_install_color);
        awardTextColor = getResources().getColor(R.color.color_text__btn_install_color);
        waitTextColor = getResources().getColor(R.color.color_white_100);
    }

    @Override
    public void showInstallPresenter(AppListView item, InstallAction btnAction, AppDownloadTask task, boolean isAwardGrid, boolean isUpdate) {
        // Ignores updates meant for another item: the call only proceeds when item equals the
        // presenter this button currently holds.
        if (!item.equals(installPresenter)) {
            return;
        }
        // Game-place buttons never use award-grid styling, whatever the caller passes.
        if (isGamePlace) {
            isAwardGrid = false;
        }
        // Re-enabled on every call because DOWNLOAD_WAIT, INSTALLING and INSTALL_NEWEST disable
        // the button, which would otherwise stay disabled after the state moves on.
        circularButton.setEnabled(true);
        UpdateStatus state = task.getInstallState();

        // Base colors and text size are set before the switch; DOWNLOAD_WAIT, DOWNLOAD_CONNECT,
        // UNINSTALL, DOWNLOAD_COMPLETE and INSTALLING then replace this idle background.
        circularButton.setIdleBackgroundColor(resolveBackgroundColor(isAwardGrid, btnAction));
        circularButton.setColorIndicatorBackground(resolveIndicatorColor(isAwardGrid, state));
        circularButton.setColorIndicator(resolveIndicatorColor(isAwardGrid, state));
        // Resetting to textSize here undoes the smaller size that an earlier repaint may have set
        // for an uninstalled award-grid app.
        circularButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Each case sets the stroke and progress state, and the idle cases also set text.
        // Progressing download states pass the task's progress, while every IDLE state passes -1.
        switch (btnAction) {
            case DOWNLOADING:
                circularButton.setColorStroke(resolveStrokeColor(isAwardGrid, state));
                circularButton.setProgressState(task.getProgress(), CircularProgressButton.State.PROGRESS, isUpdate);
                break;
            case DOWNLOAD_APPOINT:
            case DOWNLOAD_PAUSE:
                circularButton.setColorStroke(resolveStrokeColor(isAwardGrid, state));
                circularButton.setProgressState(task.getProgress(), CircularProgressButton.State.PAUSE, isUpdate);
                break;
            // Waiting is shown as a disabled gray button with the waiting label, replacing the
            // idle background chosen above.
            case DOWNLOAD_WAIT:
                circularButton.setTextColor(waitTextColor);
                circularButton.setColorStroke(getResources().getColor(R.color.color_button_stroke_disable));
                circularButton.setEnabled(false);
                circularButton.setProgressState(-1, CircularProgressButton.State.IDLE, isUpdate);
                circularButton.setText(R.string.app_waiting);
                circularButton.setIdleBackgroundColor(getResources().getColor(R.color.color_gray_100));
                break;
            // Connecting keeps the task's progress but uses the primary color as the idle
            // background.
            case DOWNLOAD_CONNECT:
                circularButton.setColorStroke(resolveStrokeColor(isAwardGrid, state));
                circularButton.setProgressState(task.getProgress(), CircularProgressButton.State.CONNECTING, isUpdate);
                circularButton.setIdleBackgroundColor(getResources().getColor(R.color.color_primary));
                break;
            // A task whose current size is 0 shows the install label with the award-aware color
            // and size; a partly downloaded task shows its progress instead.
            case DOWNLOAD_IDL:
                circularButton.setColorStroke(resolveStrokeColor(isAwardGrid, state));
                if (task.getCurrentSize() == 0) {
                    circularButton.setProgressState(-1, CircularProgressButton.State.IDLE, isUpdate);
                    circularButton.setText(getButtonText(isAwardGrid));
                    circularButton.setTextColor(resolveTextColor(isAwardGrid, state));
                    circularButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resolveTextSize(isAwardGrid, state));
                } else {
                    circularButton.setProgressState(task.getProgress(), CircularProgressButton.State.PROGRESS, isUpdate);
                }
                break;
            // Same label as a fresh install, drawn on the main-color background.
            case UNINSTALL:
                circularButton.setColorStroke(resolveStrokeColor(isAwardGrid, state));
                circularButton.setProgressState(-1, CircularProgressButton.State.IDLE, isUpdate);
                circularButton.setText(getButtonText(isAwardGrid));
                circularButton.setTextColor(resolveTextColor(isAwardGrid, state));
                circularButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resolveTextSize(isAwardGrid, state));
                circularButton.setIdleBackgroundColor(getResources().getColor(R.color.color_main));
                break;
            // Finished downloads show the downloaded label in the normal text color.
            case DOWNLOAD_COMPLETE:
                circularButton.setColorStroke(resolveStrokeColor(isAwardGrid, state));
                circularButton.setProgressState(101, CircularProgressButton.State.COMPLETE, isUpdate);
                circularButton.setText(R.string.status_downloaded);
                circularButton.setTextColor(normalTextColor);
                circularButton.setIdleBackgroundColor(getResources().getColor(R.color.color_main));
                break;
            // Like DOWNLOAD_WAIT but with the installing label: disabled, with a gray background.
            case INSTALLING:
                circularButton.setTextColor(waitTextColor);
                circularButton.setColorStroke(getResources().getColor(R.color.color_button_stroke_disable));
                circularButton.setProgressState(-1, CircularProgressButton.State.IDLE, isUpdate);
                circularButton.setText(R.string.app_installing);
                circularButton.setEnabled(false);
                circularButton.setIdleBackgroundColor(getResources().getColor(R.color.color_gray_100));
                break;
            case INSTALL_UPDATE:
            case INSTALL_UPDATE_ILLEGAL:
                circularButton.setColorStroke(resolveStrokeColor(isAwardGrid, state));
                circularButton.setProgressState(-1, CircularProgressButton.State.IDLE, isUpdate);
                circularButton.setText(R.string.app_update);
                circularButton.setTextColor(normalTextColor);
                break;
            // An up-to-date app shows the open label but is disabled, with the wait text color and
            // the disabled stroke.
            case INSTALL_NEWEST:
                circularButton.setColorStroke(getResources().getColor(R.color.color_button_stroke_disable));
                circularButton.setEnabled(false);
                circularButton.setTextColor(waitTextColor);
                circularButton.setProgressState(-1, CircularProgressButton.State.IDLE, isUpdate);
                circularButton.setText(R.string.app_open);
                break;
        }
    }

    public CircularProgressButton getCircularProgressButton() {
        return circularButton;
    }

    /**
     * Any width or height the parent does not give exactly, such as under wrap_content, is
     * replaced by a fixed size from ns_63_dp and ns_26_dp; exact sizes pass through unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (widthMode != MeasureSpec.EXACTLY) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(getResources().getDimensionPixelOffset(R.dimen.ns_63_dp),
                    MeasureSpec.EXACTLY);
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(getResources().getDimensionPixelOffset(R.dimen.ns_26_dp),
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The text color setters ignore 0, so the loaded default stays in place; a new color is used
     * from the next showInstallPresenter call.
     */
    public void setAwardTextColor(int awardTextColor) {
        if (awardTextColor != 0) {
            this.awardTextColor = awardTextColor;
        }
    }

    /**
     * Unlike the text color setters, this accepts 0, which makes resolveStrokeColor fall back to
     * color_main.
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * Applies at once when the inner button exists, and is also kept so resolveIndicatorColor
     * reuses it on later repaints; 0 restores the default on the next repaint.
     */
    public void setColorIndicator(int colorIndicator) {
        this.colorIndicator = colorIndicator;
        if (circularButton != null) {
            circularButton.setColorIndicator(colorIndicator);
            circularButton.setColorIndicatorBackground(colorIndicator);
        }
    }

    /**
     * Read by showInstallPresenter and resolveBackgroundColor, so it must be set before the next
     * repaint to take effect.
     */
    public void setIsGamePlace(boolean isGamePlace) {
        this.isGamePlace = isGamePlace;
    }

    public void setNormalTextColor(int normalTextColor) {
        if (normalTextColor != 0) {
            this.normalTextColor = normalTextColor;
        }
    }

    public void setOpenTextColor(int openTextColor) {
        if (openTextColor != 0) {
            this.openTextColor = openTextColor;
        }
    }

    public void setWaitTextColor(int waitTextColor) {
        if (waitTextColor != 0) {
            this.waitTextColor = waitTextColor;
        }
    }

}
