/*
 * Serves a peer's request for the list of audio files on this device. On the asking side, doWork
 * writes a BEGIN MusicInfo request, and the END End pack that returns is handed to the
 * ResultHandler. On the answering side, doAction queries MediaStore and builds one MusicInfo per
 * track, with album art as PNG bytes when the request asks for data. It wraps the list in a
 * MultipleMusicInfo inside an End pack with the same session id and writes it back. Confirm packs
 * update the shared confirm field, which waitPeerResponse reads after waiting on the connection's
 * reader monitor.
 */
package cn.dradaria.fitapp.wifidirect.handler;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.wifidirect.WifiDirectManager;
import cn.dradaria.fitapp.wifidirect.connection.MediaPathUtils;
import cn.dradaria.fitapp.wifidirect.pack.Confirm;
import cn.dradaria.fitapp.wifidirect.pack.End;
import cn.dradaria.fitapp.wifidirect.pack.MultipleMusicInfo;
import cn.dradaria.fitapp.wifidirect.pack.MusicInfo;
import cn.dradaria.fitapp.wifidirect.pack.Pack;
import cn.dradaria.fitapp.wifidirect.socket.ConnectionHolder;
import cn.dradaria.fitapp.wifidirect.socket.PackWriter;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MusicInMemoryFileTransfer implements IDataHandler {
    public static final String TAG = "MusicInMemoryFileTransfer";
    private final Context context;
    private final WifiDirectManager.ResultHandler handler;
    /**
     * Last confirmation from the peer, written by confirm() and read by waitPeerResponse; null
     * until one arrives.
     */
    private Confirm confirm = null;

    public MusicInMemoryFileTransfer(Context context, WifiDirectManager.ResultHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public boolean readNewPack(ConnectionHolder clientInfo, Object object) {
        LogUtils.info(TAG, "readNewPack clientInfo = "+clientInfo.toString() + " object = "+object.toString());
        if (object instanceof Confirm) {
            return confirm(clientInfo, object);
        } else {
            return doAction(clientInfo, object);
        }
    }

    private boolean confirm(ConnectionHolder clientInfo, Object object) {
        Pack.Action action = ((Pack)object).getAction();

        // Every confirm is stored, whatever its action.
        confirm = (Confirm)object;
        LogUtils.info(TAG, confirm.isSuccess() ? "last cmd execute success." : "last cmd execute fail.");

        // Only BEGIN and END confirms pass the peer's success flag back; any other action yields
        // true.
        switch (action) {
            case MUSIC_IN_MEMORY_FILE_TRANSFER_BEGIN:
            case MUSIC_IN_MEMORY_FILE_TRANSFER_END:
                LogUtils.info(TAG, "return value.");
                return confirm.isSuccess();
        }
        return true;
    }

    @Override
    public boolean writeNewPack(ConnectionHolder clientInfo, Object object) {
        LogUtils.info(TAG, "writeNewPack clientInfo = "+clientInfo.toString() + " object = "+object.toString());
        // BEGIN returns the write result. END writes but falls through to false whatever the write
        // did, so doAction's sret for the END reply is false. Any other action writes nothing and
        // returns false.
        Pack.Action action = ((Pack)object).getAction();
        PackWriter writer = clientInfo.getWriter();
        switch (action) {
            case MUSIC_IN_MEMORY_FILE_TRANSFER_BEGIN:
                return writer.writeObject(object);
            case MUSIC_IN_MEMORY_FILE_TRANSFER_END:
                writer.writeObject(object);
                break;
        }
        return false;
    }

    @Override
    public boolean doWork(Pack.Type packType, ConnectionHolder clientInfo, Object object) {
        switch (packType) {
            case MUSIC_IN_MEMORY_FILE_TRANSFER:
                // The result is only logged; doWork returns true for every type, and only
                // MUSIC_IN_MEMORY_FILE_TRANSFER starts a request.
                boolean ret = writeNewPack(clientInfo, object);
                LogUtils.info(TAG, ret? "Request music info sucessful." : "Request music info exception.");
                return true;
        }
        return true;
    }

    private boolean doAction(ConnectionHolder clientInfo,Object object) {
        LogUtils.info(TAG, "clientInfo = "+clientInfo.toString() + " object = "+object.toString());
        Pack p = (Pack)object;
        Pack.Action action = p.getAction();
        PackWriter writer = clientInfo.getWriter();
        switch (action) {
            case MUSIC_IN_MEMORY_FILE_TRANSFER_BEGIN:
                // A BEGIN pack that is not a MusicInfo is ignored but still returns true.
                if (object instanceof MusicInfo) {
                    MusicInfo biz = (MusicInfo)object;
                    long sessionId = biz.getSessionId();

                    // The request's isRequestData flag decides whether each entry carries album
                    // art bytes.
                    ArrayList<MusicInfo> list = getLocalMusic(biz);

                    // The list is labelled END with the request's session id, so the asking side
                    // can match the reply to its request.
                    MultipleMusicInfo mms = new MultipleMusicInfo(sessionId, Pack.Action.MUSIC_IN_MEMORY_FILE_TRANSFER_END);
                    mms.setMusicInfoList(list);

                    End last = new End(sessionId, Pack.Action.MUSIC_IN_MEMORY_FILE_TRANSFER_END);
                    last.setResult(mms);
                    // Goes through writeNewPack's END case, which sends the pack.
                    boolean sret = writeNewPack(clientInfo, last);

                    LogUtils.info(TAG, sret? "Get in memory file success." : "Get in memory file fail.");
                }
                break;
            case MUSIC_IN_MEMORY_FILE_TRANSFER_END:
                if (object instanceof End) {
                    End end = (End)object;
                    // On the asking side the End pack, carrying the MultipleMusicInfo, is
                    // delivered to the ResultHandler.
                    handler.sendPack(end);
                }
                break;
            default: break;
        }
        return true;
    }

    private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
    private static final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();

    /**
     * A negative album id means only the song's own artwork is tried, and only when song_id is not
     * negative; otherwise null. With an album id, the album thumbnail stream is decoded, and a
     * FileNotFoundException falls back to getArtworkFromFile using both ids.
     */
    public static Bitmap getArtwork(Context context, long song_id, long album_id) {
        InputStream input = null;
        if (album_id < 0) {
            if (song_id >= 0) {
                Bitmap bm = getArtworkFromFile(context, song_id, -1);
                if (bm != null) {
                    return bm;
                }
            }
            return null;
        }

        ContentResolver res = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
        if (uri != null) {
            try {
                input = res.openInputStream(uri);
                return BitmapFactory.decodeStream(input, null, sBitmapOptions);
            } catch (FileNotFoundException ex) {
                // No album art thumbnail; read the artwork through a file descriptor instead
                Bitmap bm = getArtworkFromFile(context, song_id, album_id);
                // A bitmap whose config is unknown is replaced by an immutable RGB_565 copy.
                if (bm != null && bm.getConfig() == null) {
                    bm = bm.copy(Bitmap.Config.RGB_565, false);
                }
                return bm;
            } finally {
                // Closes the stream on every exit, including the fallback path; a close failure is
                // ignored.
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ex) {
                }
            }
        }
        return null;
    }

    /**
     * Holds the most recent bitmap getArtworkFromFile decoded.
     */
    private static Bitmap mCachedBit = null;

    /**
     * Throws IllegalArgumentException when both ids are negative; getArtwork never passes both
     * negative. A non-negative album id takes precedence over the song id.
     */
    private static Bitmap getArtworkFromFile(Context context, long songid, long albumid) {
        Bitmap bm = null;

        if (albumid < 0 && songid < 0) {
            throw new IllegalArgumentException("Must specify an album or a song id");
        }

        try {
            if (albumid < 0) {
                Uri uri = Uri.parse("content://media/external/audio/media/"
                        + songid + "/albumart");
                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    FileDescriptor fd = pfd.getFileDescriptor();
                    bm = BitmapFactory.decodeFileDescriptor(fd);
                    pfd.close();
                }
            } else {
                Uri uri = ContentUris.withAppendedId(sArtworkUri, albumid);
                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    FileDescriptor fd = pfd.getFileDescriptor();
                    bm = BitmapFactory.decodeFileDescriptor(fd);
                    pfd.close();
                }
            }
        } catch (IOException ex) {
        }
        // An IOException leaves bm null, so null is returned and the cache is left unchanged.
        if (bm != null) {
            mCachedBit = bm;
        }
        return bm;
    }

    /**
     * Queries every external audio row with no filter or sort and builds one MusicInfo per row.
     */
    private ArrayList<MusicInfo> getLocalMusic(MusicInfo request) {
        ArrayList<MusicInfo> list = new ArrayList<MusicInfo>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                int indexId = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                int indexPath = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                // A missing SIZE column throws IllegalArgumentException, which the catch below
                // turns into an empty list.
                int indexSize = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
                int indexTitle = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int indexAlbumId = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(indexId);
                    String path = cursor.getString(indexPath);
                    long size = cursor.getLong(indexSize);
                    String title = cursor.getString(indexTitle);
                    long albumId = cursor.getLong(indexAlbumId);
                    // Drops the last extension from the title: "song.mp3" becomes "song" and
                    // "a.b.mp3" becomes "a.b"; a title without a dot is kept.
                    int index = title.lastIndexOf(".");
                    title = (index != -1 ? title.substring(0, index) : title);
                    byte[] image = null;
                    // Artwork is fetched only when requested; the bitmap is recycled once
                    // converted to bytes to release its pixel memory.
                    if (request.isRequestData()) {
                        Bitmap bitmap = getArtwork(context, id, albumId);
                        if (bitmap != null) {
                            image = bitmapToBytes(bitmap);
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        }
                    }
                    // Each entry carries the requester's session id, the END action and a content
                    // URI resolved from the file path.
                    MusicInfo c = new MusicInfo(request.getSessionId(), Pack.Action.MUSIC_IN_MEMORY_FILE_TRANSFER_END, title, path,
                            MediaPathUtils.getAudioUriByPath(context, path).toString(), id, size, "",
                            request.isRequestData(), request.isRequestData() ? image : null);
                    list.add(c);
                }
            }
        } catch (Exception ex) {
            // Any exception stops the scan, and the entries collected before it are still
            // returned.
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * PNG is lossless, so the quality value 100 does not change the output.
     */
    private byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
        bitmap.compress(format, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Same wait as in the message handler: blocks on the reader's monitor until notified, then
     * reads the stored confirm; an interrupt returns false.
     */
    private boolean waitPeerResponse(Pack.Action action, ConnectionHolder clientInfo) {
        try {
            synchronized (clientInfo.getReader()) {
                LogUtils.info(TAG, "waitPeerResponse start wait.");
                clientInfo.getReader().wait();
                LogUtils.info(TAG, "waitPeerResponse exit wait.");
            }
            return confirm.isSuccess();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the raw picture bytes embedded in the file's metadata, or null when there is none or
     * the file cannot be opened; the retriever is released either way.
     */
    public byte[] createAlbumArt(final String filepath) {
        byte[] jpgdata = null;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(filepath);
            jpgdata = mmr.getEmbeddedPicture();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jpgdata;
    }
}
