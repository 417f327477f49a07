/*
 * Scans the device's external audio library on a background thread and publishes to a
 * MusicLiveData the tracks whose file extension is on a fixed list. Each accepted row's id, path,
 * size and title feed a MusicInfo, while rows with another extension or no extension are logged
 * and skipped. The list is posted once, after the cursor is closed, whether the scan finished or
 * failed.
 */
package cn.dradaria.fitapp.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import cn.dradaria.fitapp.wifidirect.pack.MusicInfo;
import cn.dradaria.fitapp.wifidirect.pack.Pack;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;

public class MusicUtils {

    /**
     * Extensions are stored lowercase and without the dot, and are compared against the lowercased
     * file suffix.
     */
    private static Set<String> audioExtensions = new HashSet<String>() {
        {
            add("mp3");
            add("3gp");
            add("flac");
            add("wav");
            add("mkv");
            add("aac");
            add("m4a");
            add("ogg");
            add("gsm");
        }
    };

    private final static Uri albumArtUri = Uri
            .parse("content://media/external/audio/albumart");

    private final static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    private static Bitmap cachedAlbumArt;

    public static void loadMusicList(final Context context, final MusicLiveData<ArrayList<MusicInfo>> musicList) {
        // A new single-thread executor is created per call, so concurrent calls scan independently
        // and each posts its own list.
        Executors.newSingleThreadExecutor().execute(() -> {
            ArrayList<MusicInfo> infos = new ArrayList<>();

            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
                if (cursor != null) {
                    int id = cursor.getColumnIndex("_id");
                    int path_index = cursor.getColumnIndex("_data");
                    // Unlike getColumnIndex, which returns -1 for a missing column, this throws,
                    // so a missing size column ends the scan and an empty list is posted.
                    int size_index = cursor.getColumnIndexOrThrow("_size");
                    int subject_index = cursor.getColumnIndex("title");
                    int album_index = cursor.getColumnIndex("album_id");

                    while (cursor.moveToNext()) {
                        int _id = cursor.getInt(id);
                        String path = cursor.getString(path_index);
                        long _size = cursor.getLong(size_index);
                        String msg_subject = cursor.getString(subject_index);

                        //check if can transfer.
                        boolean canSend = false;
                        // The suffix is whatever follows the last dot of the whole path:
                        // "/music/Song.MP3" gives "mp3" and is accepted, but "/music/a.b/song"
                        // gives "b/song" and is logged as not allowed; a null path throws and ends
                        // the scan.
                        int i = path.lastIndexOf(".");
                        if (i != -1) {
                            String suffix = path.substring(i + 1);
                            canSend = audioExtensions.contains(suffix.toLowerCase());
                        }
                        if (canSend) {
                            MusicInfo info = new MusicInfo(-1L, Pack.Action.END, msg_subject, path, null, _id, _size, "", true, null);
                            infos.add(info);
                        } else if (i != -1) {
                            LogUtils.warn("MusicUtils", "the song " + path + " not allowed to transfer.");
                        } else {
                            LogUtils.warn("MusicUtils", "the song " + path + " name format error.");
                        }
                    }

                }
            } catch (Exception e) {
                // a failed query still posts whatever was collected
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Posted even when the list is empty, so observers get a result for every call.
            musicList.postValue(infos);
        });


    }

}
