/*
 * Maps a sport type string to the string resource of its display name, and builds text in which
 * values alternate with unit labels set at a smaller size.
 */
package cn.dradaria.fitapp.home.detail.chart;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;

import cn.dradaria.fitapp.R;

public final class SportTextUtils {
    public static int getSportTypeNameRes(String type) {
        // Null gives 0, meaning no resource; any other unrecognised string falls through to the
        // custom-sport name.
        if (type == null) {
            return 0;
        }
        switch (type) {
            case "Running":
                return R.string.sport_type_running;
            case "Indoor Running":
                return R.string.sport_type_indoor_running;
            case "Riding":
                return R.string.sport_type_outdoor_riding;
            case "Walking":
                return R.string.sport_type_walking;
            default:
                return R.string.sport_type_custom;
        }
    }

    public static CharSequence buildStyledValue(Context context, String... values) {
        if (values.length == 0) {
            return "";
        }
        // A single value has no unit, so the plain string is returned without spans.
        if (values.length == 1) {
            return values[0];
        }
        Resources res = context.getResources();
        AbsoluteSizeSpan unitSizeSpan = new AbsoluteSizeSpan(res.getDimensionPixelSize(R.dimen.card_unit_text_size));
        FixedWidthSpan unitFixedSpan = new FixedWidthSpan(res.getDimensionPixelSize(R.dimen.card_unit_margin_left));
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < values.length; i++) {
            // Even indices are values at normal size and odd ones are units at the card unit size;
            // for "5.2", "km", "30", "min" only "km" and "min" are resized. Each unit gets its own
            // size span, since attaching one span object again would only move it.
            if (i % 2 == 0){
                builder.append(values[i]);
            } else {
                builder.append(values[i], new AbsoluteSizeSpan(unitSizeSpan.getSize()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }
}
