/*
 * Answers a peer's request for media listings over a Wi-Fi Direct connection, and relays the reply
 * on the requesting side. Incoming packs reach readNewPack, which sends Confirm packs to confirm()
 * and all other packs to doAction. A GET_FILE_INFO_BEGIN request is answered by querying
 * MediaStore and writing back an End pack tagged GET_FILE_INFO_END with the request's session id.
 * The query lists either images matching two MIME types, or camera-folder images and videos with
 * PNG thumbnails. An incoming End reply is passed to the ResultHandler, and writeNewPack puts only
 * the two file-info actions on the connection's PackWriter.
 */
package cn.dradaria.fitapp.wifidirect.handler;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.wifidirect.WifiDirectManager;
import cn.dradaria.fitapp.wifidirect.connection.MediaPathUtils;
import cn.dradaria.fitapp.wifidirect.connection.ThumbnailHelper;
import cn.dradaria.fitapp.wifidirect.pack.Confirm;
import cn.dradaria.fitapp.wifidirect.pack.End;
import cn.dradaria.fitapp.wifidirect.pack.MultiplePictureInfo;
import cn.dradaria.fitapp.wifidirect.pack.MultipleVideoInfo;
import cn.dradaria.fitapp.wifidirect.pack.Pack;
import cn.dradaria.fitapp.wifidirect.pack.PictureInfo;
import cn.dradaria.fitapp.wifidirect.pack.VideoInfo;
import cn.dradaria.fitapp.wifidirect.socket.ConnectionHolder;
import cn.dradaria.fitapp.wifidirect.socket.PackWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FileDiscovery implements IDataHandler {
    public static final String TAG = "FileDiscovery";
    private final Context context;
    private final WifiDirectManager.ResultHandler handler;
    /**
     * Last Confirm read from the peer; null until the first one arrives, and read by
     * waitPeerResponse after it is woken.
     */
    private Confirm confirm = null;

    public FileDiscovery(Context context, WifiDirectManager.ResultHandler resultHandler) {
        this.context = context;
        this.handler = resultHandler;
    }

    /**
     * Encodes the bitmap as PNG, which is lossless, so the quality value 100 has no effect and the
     * byte size depends only on the image.
     */
    private static byte[] bitmapToBytes(Bitmap thumbnails) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        thumbnails.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Stores the Confirm, then returns its success flag only for the two file-info actions; for
     * any other action the default branch returns true whatever the flag, so a failed Confirm for
     * GET_FILE_INFO_BEGIN gives false while one for an unrelated action gives true.
     */
    private boolean confirm(ConnectionHolder connectionHolder, Object object) {
        Pack.Action action = ((Pack) object).getAction();
        this.confirm = ((Confirm) object);
        LogUtils.info(TAG, this.confirm.isSuccess() ? "last cmd execute success." : "last cmd execute fail.");
        switch (action) {
            default:
                return true;
            // Both file-info cases have no body, so they leave the switch and reach the isSuccess
            // return below.
            case GET_FILE_INFO_BEGIN:
            case GET_FILE_INFO_END:
        }
        LogUtils.info(TAG, "return value.");
        return this.confirm.isSuccess();
    }

    /**
     * Handles non-Confirm packs by action and returns true on every path, so the caller cannot
     * tell a handled pack from an ignored one.
     */
    private boolean doAction(ConnectionHolder connectionHolder, Object object) {
        LogUtils.info(TAG, "clientInfo = " + connectionHolder.toString() + " object = " + object.toString());
        Pack.Action action = ((Pack) object).getAction();
        PackWriter writer = connectionHolder.getWriter();
        switch (action) {
            default:
                return true;
            case GET_FILE_INFO_BEGIN:
                if ((object instanceof MultiplePictureInfo)) {
                    MultiplePictureInfo multiplePictureInfo = (MultiplePictureInfo) object;
                    // The request is acknowledged before the MediaStore query runs, so the peer
                    // receives the Confirm ahead of the End reply.
                    writer.writeObject(new Confirm(multiplePictureInfo.getSessionId(), action, true));

                    // The same request object is filled in and returned, so the reply keeps the
                    // requester's session id with the local list attached.
                    MultiplePictureInfo local_file_info = getLocalFilesInfoBySuffix(this.context, multiplePictureInfo);
                    End end = new End(local_file_info.getSessionId(), Pack.Action.GET_FILE_INFO_END);
                    end.setResult(local_file_info);
                    boolean success = writeNewPack(connectionHolder, end);
                    LogUtils.info(TAG, success ? "Get multiple picture info success." : "Get multiple picture info fail.");
                    return true;
                }
                // Video-listing requests get no Confirm; only the End reply is written, after the
                // whole scan.
                if ((object instanceof MultipleVideoInfo)) {
                    LogUtils.error("time FileDiscovery", "server start object instanceof MultipleVideoInfo");
                    MultipleVideoInfo multipleVideoInfo = (MultipleVideoInfo) object;

                    // Thumbnails are generated for every matching row before the reply is built,
                    // so the reply waits for the full camera-folder scan.
                    MultipleVideoInfo local_file_info = getPictureAndVideoInfo(this.context, multipleVideoInfo);
                    End end = new End(local_file_info.getSessionId(), Pack.Action.GET_FILE_INFO_END);
                    end.setResult(local_file_info);
                    boolean success = writeNewPack(connectionHolder, end);

                    if (success){
                        LogUtils.error("time FileDiscovery", "server returned object ");
                    }
                    LogUtils.info(TAG, success ? "Get multiple picture and video info success." : "Get multiple picture and video info fail.");
                    return true;
                }
                break;
            // On the requesting side the peer's End reply is handed to the ResultHandler; packs
            // with this action that are not End fall through and are dropped.
            case GET_FILE_INFO_END:
                if ((object instanceof End)) {
                    this.handler.sendPack((End) object);
                    return true;
                }
                break;
        }
        return true;
    }

    /**
     * Replaces the request's file list with a fresh list and fills it from the MediaStore images
     * table; when storage is not mounted, the query returns no rows, or reading throws, the
     * request comes back with an empty or partly filled list rather than an error.
     */
    private MultiplePictureInfo getLocalFilesInfoBySuffix(Context context, MultiplePictureInfo multiplePictureInfo) {
        ArrayList<PictureInfo> localList = new ArrayList<PictureInfo>();
        multiplePictureInfo.setFileInfoList(localList);
        // "mounted" is the value of Environment.MEDIA_MOUNTED; any other storage state skips the
        // query and returns the empty list.
        if (!Environment.getExternalStorageState().equals("mounted")) {
            return multiplePictureInfo;
        }

        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            try {
                // The selection has two placeholders bound from getFileSuffix, so the request
                // supplies the two MIME types to match; rows come back sorted by date_modified
                // ascending, oldest first.
                cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "mime_type=? or mime_type=?", multiplePictureInfo.getFileSuffix(), "date_modified");

                if (cursor != null && cursor.getCount() != 0) {
                    if (!cursor.moveToFirst()) {
                        return multiplePictureInfo;
                    }

                    // Column indexes are looked up once before the loop; with a null projection
                    // all columns are returned, so these lookups find them.
                    int id = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                    int title = cursor.getColumnIndex(MediaStore.MediaColumns.TITLE);
                    int size = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                    int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    do {
                        int id_01 = cursor.getInt(id);
                        String title_01 = cursor.getString(title);
                        String data_01 = cursor.getString(data);
                        long size_01 = cursor.getLong(size);

                        // content stays empty when the row has no path or MediaPathUtils gives no
                        // Uri for it, and the entry is still added to the list.
                        String content = "";
                        if ((data_01 != null) && (data_01.length() > 0)) {
                            Uri uri = MediaPathUtils.getUriByPath(context, data_01);
                            if (uri != null) {
                                content = uri.toString();
                            }
                        }

                        // Each entry carries the request's session id so the peer can match it to
                        // its request.
                        PictureInfo file_01 = new PictureInfo(multiplePictureInfo.getSessionId(), Pack.Action.GET_FILE_INFO_END, 1, title_01, data_01, content, id_01, size_01, "", true, 0, 0, null);

                        localList.add(file_01);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // A failure while reading rows is only printed; entries already added stay in the
                // list, and the finally block still closes the cursor.
                e.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        return multiplePictureInfo;
    }

    /**
     * 获取视频和图片信息
     */
    public static MultipleVideoInfo getPictureAndVideoInfo(Context context, MultipleVideoInfo multipleVideoInfo) {
        // Lists every image and video whose path contains DCIM/Camera/, newest first, attaching a
        // PNG thumbnail with its pixel size and, for videos, a duration. Only
        // SQLiteDiskIOException and NullPointerException are caught: a null cursor or a null
        // thumbnail throws at its next dereference, and the scan stops with the entries gathered
        // so far.
        ArrayList<VideoInfo> localList = new ArrayList<VideoInfo>();

        multipleVideoInfo.setVideoInfoList(localList);

        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.DATE_TAKEN,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Video.VideoColumns.DURATION};
        // Both media types must also come from a path containing DCIM/Camera/, with % wildcards on
        // either side, so files elsewhere in shared storage are left out.
        String selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + " = "
                + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                + " OR "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + " = "
                + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ") AND "
                + MediaStore.Files.FileColumns.DATA + " like '%DCIM/Camera/%'";
        // Ties on DATE_TAKEN are broken by descending _ID, giving a stable newest-first order.
        String sortOrder = MediaStore.Files.FileColumns.DATE_TAKEN + " DESC," + MediaStore.Files.FileColumns._ID + " DESC";
        Cursor cursor = null;

        try {
            cursor = contentResolver.query(uri, projection, selection, null,
                    sortOrder);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Columns are read by position, so these indexes must follow the order of the
                    // projection array above, from 0 for _ID to 6 for DURATION.
                    int pictureID = cursor.getInt(0);    // id
                    String pictureTitle = cursor.getString(1);   // pictureTitle
                    int mediaType = cursor.getInt(2);   // mediaType
                    long dateTaken = cursor.getLong(3);   // dateTaken
                    long pictureSize = cursor.getLong(4);
                    String picturePath = cursor.getString(5);    // path
                    long duration = cursor.getLong(6);

                    Bitmap bitmapThumb = null;
                    byte[] thumbnails = null;
                    int pictureH = 0;
                    int pictureW = 0;
                    if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                        LogUtils.error("time FileDiscovery", "server start ThumbnailUtils.getImageThumbnail");
                        // Width and height are taken from the thumbnail bitmap, not from the
                        // original image.
                        bitmapThumb = ThumbnailHelper.getImageThumbnail(contentResolver, pictureID);
                        LogUtils.error("time FileDiscovery", "server end ThumbnailUtils.getImageThumbnail");
                        pictureW = bitmapThumb.getWidth();
                        pictureH = bitmapThumb.getHeight();

                        LogUtils.error("time FileDiscovery", "server start bitmapToBytes 1");
                        thumbnails = bitmapToBytes(bitmapThumb);
                        LogUtils.error("time FileDiscovery", "server end bitmapToBytes 1");
                    } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        LogUtils.error("time FileDiscovery", "server start ThumbnailUtils.getVideoThumbnail");
                        bitmapThumb = ThumbnailHelper.getVideoThumbnailById(contentResolver, pictureID);
                        LogUtils.error("time FileDiscovery", "server end ThumbnailUtils.getVideoThumbnail");
                        pictureW = bitmapThumb.getWidth();
                        pictureH = bitmapThumb.getHeight();

                        LogUtils.error("time FileDiscovery", "server start bitmapToBytes 2");
                        thumbnails = bitmapToBytes(bitmapThumb);
                        LogUtils.error("time FileDiscovery", "server end bitmapToBytes 2");

                        // A duration of 0 in MediaStore is replaced by one measured from the file;
                        // the measured value is also written back, so later scans read it from the
                        // column.
                        if (duration == 0) {
                            LogUtils.error("time FileDiscovery", "server start updateVideoDuration");
                            duration = updateVideoDuration(contentResolver, picturePath, pictureID);
                            LogUtils.error("time FileDiscovery", "server end updateVideoDuration");
                        }
                    }
                    PictureInfo fileInfo = new PictureInfo(1, Pack.Action.MUSIC_IN_MEMORY_FILE_TRANSFER_END, mediaType,
                            pictureTitle, picturePath, "",
                            pictureID, pictureSize, "",
                            true, pictureW, pictureH,
                            thumbnails);
                    // The thumbnail bytes and their dimensions travel inside the PictureInfo, and
                    // VideoInfo adds the date taken and the duration on top.
                    VideoInfo videoInfo = new VideoInfo(fileInfo, dateTaken, duration);
                    localList.add(videoInfo);
                }
            }
        } catch (SQLiteDiskIOException sqllitException) {
            sqllitException.printStackTrace();
        } catch (NullPointerException nullException) {
            nullException.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return multipleVideoInfo;
    }

    /**
     * 获取缩略图
     *
     * @param context 上下文
     * @param id      图片Id
     * @return Bitmap
     */
    private static Bitmap getPictureThumbnailById(Context context, long id) {
        // Asks MediaStore for the MINI_KIND thumbnail of an image id, decoded as RGB_565 without
        // dithering, which uses two bytes per pixel instead of four.
        Bitmap bitmap = null;
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver, id,
                MediaStore.Images.Thumbnails.MINI_KIND, options);
        return bitmap;
    }

    /**
     * @param filepath 视频文件的完整路径
     */
    public static Bitmap getVideoThumbNail(String filepath) throws IOException {
        // Extracts a frame from the video at the given path with MediaMetadataRetriever; with no
        // time argument the retriever picks a representative frame. Failures to open or decode are
        // printed and give null, and the finally block releases the retriever, printing any error
        // from release.
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filepath);
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Measures the duration in milliseconds by preparing a MediaPlayer on the file, and when it is
     * positive stores it in the video's DURATION column, matched by _ID. An IOException leaves the
     * duration at 0, in which case nothing is written and 0 is returned.
     */
    private static long updateVideoDuration(ContentResolver resolver, String path, long videoId) {
        long duration = 0;
        try {
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(path);
            mp.prepare();
            duration = mp.getDuration();
            mp.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (duration > 0) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DURATION, duration);
            // The numeric id is concatenated straight into the where clause, e.g. _ID=42.
            String where = MediaStore.Video.Media._ID + "=" + videoId;
            resolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, where, null);
        }
        return duration;
    }

    /**
     * Blocks on the connection reader's monitor until another thread calls notify on it, then
     * reports the success flag of the Confirm last stored by confirm(); an interrupt gives false.
     */
    private boolean waitPeerResponse(Pack.Action action, ConnectionHolder handler) {
        boolean result = false;
        try {
            synchronized (handler.getReader()) {
                LogUtils.info(TAG, "waitPeerResponse start wait.");
                handler.getReader().wait();
                LogUtils.info(TAG, "waitPeerResponse exit wait.");
            }
            result = this.confirm.isSuccess();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sending entry point: only FILE_DISCOVERY work is passed on, and writeNewPack then decides by
     * the pack's action whether it is written; true is returned for every type.
     */
    @Override
    public boolean doWork(Pack.Type type, ConnectionHolder connectionHolder, Object object) {
        switch (type) {
            default:
                break;
            case FILE_DISCOVERY:
                boolean success = writeNewPack(connectionHolder, object);
                LogUtils.info(TAG, success ? "Send file discovery message success." : "Send file discovery message fail.");
                break;
        }
        return true;
    }

    /**
     * Confirm packs update the stored confirmation; all other packs are treated as requests or
     * replies by doAction.
     */
    @Override
    public boolean readNewPack(ConnectionHolder connectionHolder, Object object) {
        LogUtils.info(TAG, "readNewPack clientInfo = " + connectionHolder.toString() + " object = " + object.toString());
        if (!(object instanceof Confirm)) {
            return doAction(connectionHolder, object);
        }
        return confirm(connectionHolder, object);
    }

    /**
     * Only GET_FILE_INFO_BEGIN and GET_FILE_INFO_END packs are written to the connection's
     * PackWriter; any other action returns false without writing.
     */
    @Override
    public boolean writeNewPack(ConnectionHolder connectionHolder, Object object) {
        LogUtils.info(TAG, "writeNewPack clientInfo = " + connectionHolder.toString() + " object = " + object.toString());
        PackWriter writer;
        switch (((Pack) object).getAction()) {
            default:
                return false;
            case GET_FILE_INFO_BEGIN:
                writer = connectionHolder.getWriter();
                return writer.writeObject(object);
            case GET_FILE_INFO_END:
                writer = connectionHolder.getWriter();
                writer.writeObject(object);
                return false;
        }
    }
}
