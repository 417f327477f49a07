/*
 * Hands a Bitmap and its size to a native routine with strength 50, or with a factor from the
 * caller, and returns the Bitmap it was given. getName reads the label from string resources.
 */
package cn.dradaria.fitapp.photoalbumdial.Filter;

import android.graphics.Bitmap;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;

public class WhiteDewFilter extends BaseFilter{
    @Override
    public Bitmap applyFilter(Bitmap bitmapIn) {
        nativeApplyFilter(bitmapIn, bitmapIn.getWidth(), bitmapIn.getHeight(),50);
        return bitmapIn;
    }
    @Override
    public Bitmap applyFilter(Bitmap bitmapIn, int factor) {
        nativeApplyFilter(bitmapIn, bitmapIn.getWidth(), bitmapIn.getHeight(),factor);
        return bitmapIn;
    }

    @Override
    public String getName() {
        return FitAppApplication.getInstance().getResources().getString(
                R.string.filter_whitedew);
    }


    /**
     * Implemented natively; the int factor is widened to float, and no bounds are checked in Java.
     */
    protected static native void nativeApplyFilter(Bitmap bitmap, int w, int h,
                                                   float factor);
}
