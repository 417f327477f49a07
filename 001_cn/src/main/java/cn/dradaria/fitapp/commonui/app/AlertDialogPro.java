/*
 * Alert dialog that hands its layout to AlertControllerPro. The constructor resolves the theme,
 * creates the controller and anchors the window to the bottom. onCreate installs the content, and
 * every show() sizes the window to the screen's shorter side. The title, message, custom view and
 * key events are passed on to the controller.
 */
package cn.dradaria.fitapp.commonui.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.dradaria.fitapp.commonui.ReflectUtils;

public class AlertDialogPro extends TouchDismissDialog implements DialogInterface{
    private AlertControllerPro controller;

    protected AlertDialogPro(Context context, int themeResId) {
        this(context, themeResId, true);
        
    }

 /**
  * The reflective call on the window runs before the controller is built. The controller receives
  * the themed context from getContext().
  */
 AlertDialogPro(Context context, int theme,boolean createContextWrapper) {
        super(context, resolveDialogTheme(context, theme),createContextWrapper);
        ReflectUtils.invokeMethod(getWindow(), "alwaysReadCloseOnTouchAttr",false, false);
        controller = new AlertControllerPro(getContext(), this, getWindow());
        getWindow().setGravity(Gravity.BOTTOM);
        
    }
 
 
 /**
  * Values at or above 0x01000000 have a nonzero package byte and are used as a theme resource id.
  * Smaller values, such as 0, fall back to the current theme's alertDialogTheme attribute.
  */
 static int resolveDialogTheme(Context context, int resid) {
     if (resid >= 0x01000000) {
        return resid;
    } else {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.alertDialogTheme, outValue, true);
        return outValue.resourceId;
    }
}
 
 /**
  * Example: a 1080x2340 display gives width 1080 in both orientations, and the height wraps the
  * content. Outside-touch cancelling is turned off only when gravity is exactly CENTER_VERTICAL;
  * the BOTTOM gravity set in the constructor leaves it unchanged.
  */
 private void applyDialogSize(Window win) {
     DisplayMetrics dm = new DisplayMetrics();
     Display display =((WindowManager) win.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
     display.getMetrics(dm);
     
     int width = dm.widthPixels;
     int height = dm.heightPixels;
     int attrWidth  = (width < height ? width:height);
     
     android.view.WindowManager.LayoutParams attr = win.getAttributes();
     attr.width = attrWidth;
     attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
     win.setAttributes(attr);
     
     if (attr.gravity == Gravity.CENTER_VERTICAL) {
         setCanceledOnTouchOutside(false);
     } 
 }
    
    public void setCustomView(View view) {
        controller.setCustomView(view);
    }

    public void setMessage(CharSequence message) {
        controller.setMessage(message);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller.installContent();
    }

    /**
     * The scroll view gets the key first; keys it does not handle fall through to Dialog's default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (controller.handleKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (controller.handleKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        controller.setTitle(title);
    }

    /**
     * Sizing runs after super.show() and is applied again on every show.
     */
    @Override
    public void show() {
        super.show();
        Window win = AlertDialogPro.this.getWindow();
        applyDialogSize(win);
    }

    
}
