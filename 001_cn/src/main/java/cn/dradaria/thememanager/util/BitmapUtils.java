/*
 * Turns a drawable into a small square bitmap whose size comes from a dimension resource, and
 * writes bitmaps to disk as PNG files.
 */
package cn.dradaria.thememanager.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;
import cn.dradaria.wear.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Draws the drawable at its intrinsic size, then scales each axis on its own to a size×size
     * bitmap, where size is the nt_16_dp dimension in pixels, so the aspect ratio is not kept.
     * Example: a 48×24 drawable with size 32 scales by 0.667 and 1.333, giving 32×32.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        // A zero or negative intrinsic size becomes 1, which keeps createBitmap and the scale divisions
        // working.
        width = (width <= 0) ? 1 : width;
        height = (height <= 0) ? 1 : height;

        // Drawables that are not fully opaque keep an alpha channel; opaque ones use the 16-bit
        // format without alpha.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE
                ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        int size = ThemeApplication.getApplication().getResources().getDimensionPixelSize(
                R.dimen.nt_16_dp);

        Matrix matrix = new Matrix();

        // 计算出需要缩放的比例
        float scaleWidth = size/ (float) width;
        float scaleHeight = size/ (float) height;

        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);

        return bm;
    }

    /**
     * Creates or overwrites the file at toPath, and the parent directory must already exist. PNG
     * is lossless, so the quality of 100 has no effect. An IOException is printed and swallowed,
     * so the caller gets no failure signal, and the stream is closed in every case.
     */
    public static void saveBitmap(Bitmap bitmap, final String toPath) {
        ThemeLog.debugArgs("saveBitmap toPath: " + toPath);
        File imageFile = new File(toPath);
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch( IOException e) {
            e.printStackTrace();
        } finally {
            FileManagerHelper.closeQuietly(fos);
        }
    }
}
