package cn.dradaria.fitapp.wifidirect.connection;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

public class ThumbnailHelper {

    /**
     * 获取图片缩略图 kind : MINI_KIND
     */
    public static Bitmap getImageThumbnail(ContentResolver cr, long id) {
        return MediaStore.Images.Thumbnails.getThumbnail(cr, id,
                MediaStore.Images.Thumbnails.MINI_KIND, null);
    }

    /**
     * 获取视频缩略图
     *
     * @param filePath the path of video file
     * @return Bitmap
     */
    public static Bitmap getVideoThumbnail(String filePath) {
        return ThumbnailUtils.createVideoThumbnail(filePath,
                MediaStore.Video.Thumbnails.MINI_KIND);
    }

    /**
     * Decodes the image data with a sample size chosen by its length and scales it to the given size.
     */
    public static Bitmap decodeThumbnail(byte[] b, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The sample size follows compressed length: under 100,000 bytes decodes full size, then
        // 1/2, 1/4 and, from 400,000 bytes, 1/8 per side. For example, 250,000 bytes gives
        // inSampleSize 4. extractThumbnail then fits the result to width by height.
        if (b.length < 100 * 1000) {
            options.inSampleSize = 1;
        } else if (100 * 1000 <= b.length && b.length < 200 * 1000) {
            options.inSampleSize = 2;
        } else if (200 * 1000 <= b.length && b.length < 400 * 1000) {
            options.inSampleSize = 4;
        } else if (b.length >= 400 * 1000) {
            options.inSampleSize = 8;
        }
        return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeByteArray(
                b, 0, b.length, options), width, height);
    }

    /**
     * 获取视频缩略图 可以直接传id kind : MINI_KIND
     */
    public static Bitmap getVideoThumbnailById(ContentResolver cr, long id) {
        Bitmap bitmap = null;
        bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, id,
                MediaStore.Images.Thumbnails.MINI_KIND, null);
        return bitmap;
    }
}
