package cn.dradaria.fitapp.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File naming of the picture marquee: its toasts, sizes and checks are SystemUtils's.
 */
public class ToastUtil {

    /**
     * The current time to the second, e.g. 20240131_093005; two saves in one second get the same
     * name.
     */
    public static String createFileName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }
}
