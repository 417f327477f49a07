package cn.dradaria.wear.utils;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewTreeObserver;

/** Runs code once a view has its size, for screens that place things by measured heights. */
public class LayoutUtils {

    /** Runs action now when view is already laid out, else after its first layout. */
    public static void runWhenLaidOut(View view, Runnable action) {
        if (ViewCompat.isLaidOut(view)) {
            action.run();
        } else {
            runOnLayout(view, action);
        }
    }

    /** Runs action once, after the next layout of view (e.g. when new text has its lines). */
    public static void runOnLayout(final View view, final Runnable action) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                action.run();
            }
        });
    }
}
