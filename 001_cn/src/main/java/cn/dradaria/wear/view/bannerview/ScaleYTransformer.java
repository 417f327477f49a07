package cn.dradaria.wear.view.bannerview;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Banner page transformer: the page in the middle shows at full height and the neighbours that
 * peek in beside it shrink vertically, down to MIN_SCALE one page away.
 */
public class ScaleYTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.9f;

    @Override
    public void transformPage(View page, float position) {
        float distance = Math.min(1f, Math.abs(position));
        page.setScaleY(1f - (1f - MIN_SCALE) * distance);
    }
}
