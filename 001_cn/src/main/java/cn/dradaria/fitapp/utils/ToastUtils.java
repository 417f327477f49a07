package cn.dradaria.fitapp.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * The theme store's toast helper, with the short form that the watch screens call.
 */
public class ToastUtils extends cn.dradaria.thememanager.util.ToastUtils {

    public static void show(Context context, int strId) {
        showToast(context.getApplicationContext(), strId, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String str) {
        showToast(context.getApplicationContext(), str, Toast.LENGTH_SHORT);
    }
}
