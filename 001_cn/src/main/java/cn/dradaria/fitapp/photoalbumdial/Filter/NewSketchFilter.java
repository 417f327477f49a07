/*
 * Blends a decoded drawable (beauty_effect_sucai0) into a Bitmap through a native routine, with
 * strength 50 or a caller-given factor, and returns the same Bitmap object. getName reads the
 * label from string resources.
 */
package cn.dradaria.fitapp.photoalbumdial.Filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;

public class NewSketchFilter extends BaseFilter{
    @Override
    public Bitmap applyFilter(Bitmap bitmapIn) {
        // Decoded anew on each call. decodeResource yields null when the image cannot be decoded,
        // and then the input comes back untouched.
        Bitmap bitmapRider= BitmapFactory.decodeResource(FitAppApplication.getInstance().getResources(), R.drawable.beauty_effect_sucai0);
        int w = bitmapIn.getWidth();
        int h = bitmapIn.getHeight();
        if (bitmapRider==null){
            return bitmapIn;
        }
        // Passes both bitmaps with their sizes and a fixed key_alpha of -1; the caller's bitmap is
        // the one handed back.
        nativeApplyFilter(bitmapIn, w, h,bitmapRider,bitmapRider.getWidth(),bitmapRider.getHeight(),-1,50);

        return bitmapIn;
    }
    @Override
    public Bitmap applyFilter(Bitmap bitmapIn, int factor) {
        Bitmap bitmapRider= BitmapFactory.decodeResource(FitAppApplication.getInstance().getResources(), R.drawable.beauty_effect_sucai0);
        int w = bitmapIn.getWidth();
        int h = bitmapIn.getHeight();
        if (bitmapRider==null){
            return bitmapIn;
        }
        nativeApplyFilter(bitmapIn, w, h,bitmapRider,bitmapRider.getWidth(),bitmapRider.getHeight(),-1,factor);

        return bitmapIn;
    }

    @Override
    public String getName() {
        return FitAppApplication.getInstance().getResources().getString(
                R.string.filter_newsketch);
    }


    protected static native void nativeApplyFilter(Bitmap bitmap, int w, int h,Bitmap bitmapRider,int wRider, int hRider,
                                                   float key_alpha, float factor);
}
