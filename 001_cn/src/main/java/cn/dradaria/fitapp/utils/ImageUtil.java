/*
 * Two media helpers. loadPictureInfos queries the device's external image store for two MIME
 * types, oldest-modified first. It turns each row into a PictureInfo tied to the caller's session
 * and fills the list inside the object it was given, then returns that same object. compressBitmap
 * encodes a bitmap as a full-quality JPEG byte array, optionally recycling it.
 */
package cn.dradaria.fitapp.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import cn.dradaria.fitapp.wifidirect.pack.MultiplePictureInfo;
import cn.dradaria.fitapp.wifidirect.pack.Pack;
import cn.dradaria.fitapp.wifidirect.pack.PictureInfo;
import cn.dradaria.fitapp.wifidirect.connection.MediaPathUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ImageUtil {

    /**
     * get history info of picture
     * @param context
     */
    public static MultiplePictureInfo loadPictureInfos(final Context context, MultiplePictureInfo mVideoInfo) {

        ArrayList<PictureInfo> list = new ArrayList<>();

        // The list is attached before any query. With unmounted storage, an empty result or an
        // exception, the caller gets the same object with an empty or partly filled list.
        mVideoInfo.setFileInfoList(list);
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return mVideoInfo;
        }

        Cursor cursor = null;

        try {
            ContentResolver contentResolver = context.getContentResolver();
            // The selection holds exactly two placeholders, so getFileSuffix must supply two
            // strings, each matched against MIME_TYPE; sorting by DATE_MODIFIED defaults to
            // ascending.
            cursor = contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null,
                    MediaStore.Images.ImageColumns.MIME_TYPE + "=? or " + MediaStore.Images.ImageColumns.MIME_TYPE + "=?", mVideoInfo.getFileSuffix(), MediaStore.Images.Media.DATE_MODIFIED);
            if (cursor == null || cursor.getCount() == 0) {
                return mVideoInfo;
            }
            if (cursor.moveToFirst()) {
                // Column indexes are looked up once and reused for every row.
                int idnum = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int titleColumn = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
                int sizeColumn = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

                do {
                    int sid = cursor.getInt(idnum);
                    String stitle = cursor.getString(titleColumn);
                    String sdata = cursor.getString(dataColumn);
                    long fileSize = cursor.getLong(sizeColumn);

                    String sDataUri = "";
                    // Rows without a path keep an empty URI string.
                    if (sdata != null && sdata.length() > 0) {
                        Uri uri = MediaPathUtils.getUriByPath(context, sdata);
                        if (uri != null) {
                            sDataUri = uri.toString();
                        }
                    }
                    // Every row gets the session id and GET_FILE_INFO_END; the other literal
                    // arguments are the same for all rows.
                    PictureInfo temp = new PictureInfo(mVideoInfo.getSessionId(), Pack.Action.GET_FILE_INFO_END, 1, stitle, sdata, sDataUri, sid, fileSize, "", true, 0, 0, null);
                    list.add(temp);
                } while (cursor.moveToNext());
            }


        } catch (Exception e) {
            // Errors are printed and swallowed; rows added before the failure stay in the list.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }


        }
        return mVideoInfo;
    }
    /**
     * 压缩图片
     *
     * @param bitmap
     * @return 返回字节流
     */
    public static byte[] compressBitmap(Bitmap bitmap, boolean needRecycle) {
        // A null or already recycled bitmap gives null rather than throwing.
        if(bitmap == null) {
            return null;
        }
        if(bitmap.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Recycling comes after compress, once the encoded bytes are already in the stream.
        if(needRecycle) {
            bitmap.recycle();
        }
        byte[] byteArray = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            LogUtils.error("BitMapUtil", e.toString());
        }
        return byteArray;
    }
}
