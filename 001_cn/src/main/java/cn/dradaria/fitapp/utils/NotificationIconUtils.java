/*
 * Loads and saves small icon images kept as files named by title in a fixed folder under external
 * storage. loadIconBitmap decodes a stored file in two passes through loadBitmap: the first reads
 * only its size, the second decodes it down-sampled to roughly icon size. loadIconDrawable wraps
 * that result. saveIcon renders a Drawable into a bitmap, writes it under the same naming scheme
 * unless the file already exists, and asks the media scanner to index it.
 */
package cn.dradaria.fitapp.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NotificationIconUtils {

    /**
     * Reads content: and file: URIs through the ContentResolver; any other scheme, a null uri or a
     * failed open gives null after a warning. With inJustDecodeBounds set, the result is null even
     * on success, but opts still receives the image size.
     */
    private static Bitmap loadBitmap(Context context, Uri uri,
                                     BitmapFactory.Options opts) {
        Bitmap result = null;
        if (uri == null) {
            return result;
        }

        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)
                || ContentResolver.SCHEME_FILE.equals(scheme)) {
            InputStream stream = null;
            try {
                stream = context.getContentResolver().openInputStream(uri);
                result = BitmapFactory.decodeStream(stream, null, opts);
            } catch (Exception ex) {
                Log.w("NotificationIcon", "Unable to open content: " + uri, ex);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ex) {
                        Log.w("NotificationIcon", "Unable to close content: " + uri, ex);
                    }
                }
            }
        } else if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            Log.w("NotificationIcon", "ContentResolver.SCHEME_ANDROID_RESOURCE: " + uri);
        } else {
            Log.w("NotificationIcon", "else: " + uri);
        }

        return result;
    }

    public static Bitmap loadIconBitmap(Context context, String identify) {
        String zipFileName = identify;
        String env = System.getenv("EXTERNAL_STORAGE");
        // If EXTERNAL_STORAGE is unset, string concatenation turns it into the text "null" at the
        // start of the path.
        File zipFile = new File(env + "/NubiaFit/" + zipFileName + ".png");
        if (!zipFile.exists()) {
            return null;
        }
        final Uri Img_Uri = Uri.fromFile(zipFile);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        loadBitmap(context, Img_Uri, opts);
        final double aspectRatio = 1.4;
        int maxIconSize = 90;
        int w = opts.outWidth;
        int h = opts.outHeight;
        int iconSize = 1;
        // Since 90 * 1.4 = 126 is larger than 90, each test reduces to "more than 126 pixels", and
        // the factor grows until both sides fit; a 500x300 image stops at 4 (125x75). The decoder
        // rounds a factor that is not a power of two down to one, and sizes that are not positive
        // stop the loop at 1.
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            if (w / iconSize > maxIconSize && w / iconSize > maxIconSize * aspectRatio
                    || h / iconSize > maxIconSize && h / iconSize > maxIconSize * aspectRatio) {
                iconSize++;
            } else {
                break;
            }
        }
        opts.inSampleSize = iconSize;
        opts.inJustDecodeBounds = false;
        // RGB_565 stores two bytes per pixel and no alpha channel.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            return loadBitmap(context, Img_Uri, opts);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }


    public static Drawable loadIconDrawable(String iconTitle, Context context) {
        // The file is decoded once to test for null and a second time to build the drawable.
        if (loadIconBitmap(context, iconTitle) == null) {
            return null;
        }
        return new BitmapDrawable(loadIconBitmap(context, iconTitle));
    }

    public static boolean saveIcon(Drawable drawable, String iconTitle, Context context) {
        try {
            // A drawable with no intrinsic size reports -1, which createBitmap rejects with an
            // exception that this method does not catch.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            String root = System.getenv("EXTERNAL_STORAGE") + "/NubiaFit/";
            File zipFile = new File(root);
            if (!zipFile.exists()) {
                zipFile.mkdirs();
            }
            Log.i("NotificationIcon", "file uri==>" + root);
            String name = iconTitle;
            File file = new File(root + name + ".png");
            // An existing file is never overwritten, so the first icon saved under a title stays
            // and false is returned.
            if (file.exists()) {
                return false;
            }

            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            try {
                out.close();
            } catch (IOException e) {
                Log.w("NotificationIcon", "Unable to close: " + file, e);
                // A failed close returns false even though the image bytes have already been
                // written.
                return false;
            }
            Uri uri = Uri.fromFile(file);
            Log.i("NotificationIcon", " uri==" + uri.toString());
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            mediaScanIntent.setPackage("cn.dradaria.fitapp");
            context.sendBroadcast(mediaScanIntent);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
