/*
 * Base for activities shown as a dialog. It sizes the window to the shorter screen side, pins it
 * to the bottom centre and plays an exit animation on finish. Key events go to an AlertController
 * first, which consumes them only through its scroll view. Subclasses use the controller and
 * params objects, both created in onCreate.
 */
package cn.dradaria.fitapp.commonui.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.dradaria.fitapp.R;

public abstract class AlertActivity extends Activity implements DialogInterface {

    protected AlertController alertController;
    protected AlertController.AlertParams alertParams;

    /**
     * Width is the smaller display dimension; on a 1080x2340 screen it is 1080 in either
     * orientation, so the dialog never spans the long side, while height follows the content.
     */
    private void applyDialogLayout(Window window) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) window.getContext().getSystemService(
                Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        int windowWidth = metrics.widthPixels;
        int windowHeight = metrics.heightPixels;
        int minWidth = windowWidth < windowHeight ? windowWidth : windowHeight;

        WindowManager.LayoutParams lps = window.getAttributes();
        lps.width = minWidth;
        lps.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lps.gravity = Gravity.BOTTOM | Gravity.CENTER;
        window.setAttributes(lps);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.nubia_dialog_exit);
    }

    /**
     * Runs after content is set, so the dialog layout is applied again each time the content
     * changes.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        applyDialogLayout(getWindow());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alertController = new AlertController(this, this, getWindow());
        alertParams = new AlertController.AlertParams(this);
    }

    /**
     * alertController is set in onCreate, so key handling relies on that having run; unconsumed
     * keys fall back to the normal Activity handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (alertController.handleKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (alertController.handleKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

}
