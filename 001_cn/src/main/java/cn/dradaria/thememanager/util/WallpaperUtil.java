/*
 * Wallpaper helpers for applying an image file as the home or lock screen wallpaper, reading
 * current wallpapers back as bitmaps, judging a bitmap's tone off the main thread, and formatting
 * the current time and date. setWallpaper first asks compressBitmapIfNeeded for a copy scaled to
 * the real screen size, encodes it with compressToPng and streams those bytes to WallpaperManager.
 * When no scaled copy is produced, it sets the raw file instead. Lock screen access goes through
 * WallpaperManager methods looked up by reflection, so where they are absent the calls log and
 * report failure.
 */
package cn.dradaria.thememanager.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.WindowManager;

import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;
import cn.dradaria.thememanager.widget.BackgroundExecutor;
import cn.dradaria.wear.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WallpaperUtil {

    private static final String TAG = "WallpaperUtil";

    public static enum WallpaperTone {
        WHITE,
        BLACK
    }

    public static interface BrightnessCallback
    {
        void onBrightnessDetected(WallpaperTone tone);
    }

    // Reads the gray level in the background and reports the tone on the main thread.
    public static void detectBrightness(final Bitmap bitmap, final BrightnessCallback callback)
    {
        BackgroundExecutor.getInstance().submit(new Runnable() {

            @Override
            public void run() {
                // Stays 0 if the gray utility cannot be loaded or invoked, which leads to the
                // WHITE tone.
                int grayValue = 0;
                try
                {
                    // The gray utility is a device-specific class looked up by name at run time.
                    // On builds without it, Class.forName throws and the exception is only logged.
                    Class grayClass = Class.forName("nubia.util.BitmapGrayUtil");
                    Method sMethod = grayClass.getMethod("getGray", new Class[]{Bitmap.class, int.class});
                    grayValue = (Integer)sMethod.invoke(grayClass, new Object[]{bitmap, 90});
                } catch (Exception e) {
                    ThemeLog.infoAlways(TAG, "Exception getBitmapGray: "+ e.getMessage());
                }

                final int value = grayValue;

                // A Handler on the main looper delivers the callback on the UI thread, whatever
                // thread ran the detection.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WallpaperTone tone = WallpaperTone.WHITE;
                        // Only a gray value above 190 selects BLACK. A value of 190 or less,
                        // including the 0 fallback, stays WHITE. A null callback is allowed and
                        // simply drops the result.
                        if (190 < value) {
                            tone = WallpaperTone.BLACK;
                        }

                        if (callback != null) {
                            callback.onBrightnessDetected(tone);
                        }
                    }
                });
            }
        });
    }
    /**
     * Returns false for an empty path or a missing file without touching the wallpaper. Returns
     * true only when the reflective call finishes without throwing. The stream is closed in
     * finally in every case.
     */
    public  static boolean setLockScreenWallpaper(Context context,String path){
        if (TextUtils.isEmpty(path)){
            return false;
        }
        File file=new File(path);
        if (!file.exists()){
            return false;
        }
        ThemeLog.info(TAG,"setLockScreenWallpaper");
        WallpaperManager wallpaperManager=WallpaperManager.getInstance(context);
        InputStream inputStream=null;
        try {
            inputStream= new FileInputStream(new File(path));
            // setLockScreenStream is not part of the public WallpaperManager API, so it is reached by reflection
            Method method=wallpaperManager.getClass().getMethod("setLockScreenStream",new Class[]{InputStream.class});
            method.invoke(wallpaperManager,new Object[]{inputStream});
            ThemeLog.info(TAG,"setLockScreenWallpaper1");
            return true;
        }catch(Exception e){
            ThemeLog.infoAlways(TAG,"setLockScreenWallpaper error: "+e.getLocalizedMessage());
        }finally{
             FileManagerHelper.closeQuietly(inputStream);
        }
        return false;
    }
    public static boolean isLocalSource(WallpaperDetailManager.DataType sourceType)
    {
        return (WallpaperDetailManager.DataType.LOCAL == sourceType);
    }

    /**
     * The 2 KB size is only the initial buffer capacity, and ByteArrayOutputStream grows as
     * needed. PNG is lossless, so the platform ignores the quality value. Returns null when
     * compress reports failure or throws.
     */
    private static byte[] compressToPng(Bitmap bitmap)
    {
        final int pngBufSize = 2 * 1024;
        ByteArrayOutputStream out = new ByteArrayOutputStream(pngBufSize);
        try
        {
            if(!bitmap.compress(Bitmap.CompressFormat.PNG, 90, out))
            {
                return null;
            }

            return out.toByteArray();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            FileManagerHelper.closeQuietly(out);
        }
        return null;
    }

    /**
     * Uses the same path and file checks as setLockScreenWallpaper. Any exception, from measuring
     * the screen through setStream, is logged and returns false.
     */
    public static boolean setWallpaper(Context context, String path)
    {
        if (TextUtils.isEmpty(path))
        {
            return false;
        }

        File file = new File(path);
        if (!file.exists())
        {
            return false;
        }

        WallpaperManager manager = WallpaperManager.getInstance(context);
        InputStream inputStream = null;
        InputStream compressInputStream = null;
        try
        {
            Point point = getScreenSize(context);
            // Desired dimensions are suggested only while the display is portrait (width less than
            // height), for example 1080x2340.
            if (point.x < point.y)
            {
                manager.suggestDesiredDimensions(point.x, point.y);
            }
            Bitmap srcBitmap = compressBitmapIfNeeded(context, path);
            if (srcBitmap != null)
            {
                byte[] raw = compressToPng(srcBitmap);
                if (raw != null)
                {
                    // The scaled bitmap is freed once its PNG bytes exist, since only the byte
                    // stream is passed on.
                    srcBitmap.recycle();
                    compressInputStream = new ByteArrayInputStream(raw);
                    manager.setStream(compressInputStream);
                    return true;
                }
            }

            // Reached when the image already fits the screen, could not be scaled, or PNG encoding
            // failed. The file is then set unchanged.
            inputStream = new FileInputStream(path);
            manager.setStream(inputStream);

            return true;
        }
        catch (Exception e)
        {
            ThemeLog.infoAlways(TAG, "setWallpaper error: " + e.getMessage());
        }
        finally
        {
            FileManagerHelper.closeQuietly(inputStream);
            FileManagerHelper.closeQuietly(compressInputStream);
        }

        return false;
    }

    public static Bitmap getWallpaperBitmap(Context context)
    {
        WallpaperManager manager = WallpaperManager.getInstance(context);
        BitmapDrawable drawable = (BitmapDrawable) manager.getDrawable();
        return drawable.getBitmap();
    }

    // Returns a bitmap scaled down to the screen size, or null if the image already fits.
    private static Bitmap compressBitmapIfNeeded(Context context, String path)
    {
        FileInputStream inputStream = null;
        try
        {
            Bitmap ret = null;
            inputStream = new FileInputStream(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads width and height without allocating pixels. outWidth and
            // outHeight stay -1 when the stream cannot be decoded, which returns null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            int width = options.outWidth;
            int height = options.outHeight;
            if (width == -1 || height == -1) {
                return null;
            }
            Point screenSize = getScreenSize(context);
            // An image no larger than the screen on both axes needs no scaling and yields null, so
            // the caller streams the original file.
            if (screenSize.x >= width && screenSize.y >= height) {
                ret = null;
            } else {
                // Both axes use the smaller factor, so the aspect ratio is kept and the output fits
                // within the screen. E.g. 2160x3840 on a 1080x2340 screen gives 0.5 and 0.609, so
                // 0.5 is used. A 800x3000 image uses 0.78, so no side is stretched.
                float scaleX = (float) screenSize.x / width;
                float scaleY = (float) screenSize.y / height;
                float scale = Math.min(scaleX, scaleY);
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                // The bounds pass consumed the first stream, so the full image is decoded again
                // from a fresh stream through loadDrawable.
                Drawable drawable = loadDrawable(context, path);
                Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                if (bitmap != null) {
                    // createBitmap applies the scale matrix over the whole source area with
                    // filtering. The full-size original is recycled right after to release its
                    // memory.
                    ret = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                    bitmap.recycle();
                }
            }
            return ret;
        }
        catch(Exception e)
        {
            // Any exception returns null, which sends setWallpaper to its raw-file fallback.
            ThemeLog.error(TAG, "compressedBitmapIfNeeded Exception");
        }
        finally
        {
            FileManagerHelper.closeQuietly(inputStream);
        }
        return null;
    }
    public  static Bitmap  getLockScreenWallpaperBitmap(Context context){
        WallpaperManager manager = WallpaperManager.getInstance(context);
        try {
            // getLockScreenBitmap is looked up at run time. If it is absent or its call throws,
            // null is returned after logging.
            Method method=manager.getClass().getMethod("getLockScreenBitmap",null);
             return (Bitmap)method.invoke(manager);
        }catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e){
            ThemeLog.infoAlways(TAG,"getLockScreenWallpaperBitmap exception: "+e.toString());

        }
        return null;


    }
    private static Drawable loadDrawable(Context context, String path)
    {
        // A null or empty path and a missing file all give null. Otherwise the stream is closed
        // right after BitmapDrawable decodes it.
        if (context == null || path == null)
        {
            return null;
        }

        if (TextUtils.isEmpty(path))
        {
            return null;
        }

        FileInputStream stream = null;
        try
        {
            stream = new FileInputStream(path);
            return new BitmapDrawable(context.getResources(), stream);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        finally
        {
            FileManagerHelper.closeQuietly(stream);
        }

        return null;
    }

    private static Point getScreenSize(Context context)
    {
        Point point = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // getRealSize reports the display size without subtracting window decor such as system
        // bars, so scaling targets the whole screen.
        display.getRealSize(point);
        return point;
    }
    public static String formatTime(Context context) {
        if (context == null)
            return null;
        Date date = new Date();
        SimpleDateFormat sdf = null;
        // Follows the user's 12/24-hour setting, so 21:05 gives "21:05" or "9:05". A null context
        // returns null.
        if (DateFormat.is24HourFormat(context)) {
            sdf = new SimpleDateFormat("HH:mm");
        } else {
            sdf = new SimpleDateFormat("h:mm");
        }

        return sdf.format(date);
    }
    public static String formatDate(Context context ){
        if (context==null){
            return null;
        }
        SimpleDateFormat sdf = null;
        // The date pattern comes from a string resource chosen by the same 24-hour setting and is
        // applied to the current time.
        int res = R.string.wallpaper_lockscreen_date_pattern24;
        if (!DateFormat.is24HourFormat(context)){
            res=R.string.wallpaper_lockscreen_date_pattern;
        }

        sdf=new SimpleDateFormat(context.getString(res));
        return sdf.format(new Date());
    }
}
