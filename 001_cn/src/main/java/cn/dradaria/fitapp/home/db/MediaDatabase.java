/*
 * Room database for SportRecord rows, kept in media.db at schema version 2 and shared as one
 * instance per process. Which builder creates it depends on a flag stored in preferences.
 */
package cn.dradaria.fitapp.home.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import cn.dradaria.fitapp.home.data.SportRecord;
import cn.dradaria.fitapp.home.db.dao.HomeRecordDao;
import cn.dradaria.fitapp.utils.PreferenceUtils;

@Database(entities = {SportRecord.class}, version = 2)
public abstract class MediaDatabase extends RoomDatabase {

    private static volatile MediaDatabase instance;

    public static MediaDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (MediaDatabase.class) {
                if (instance == null) {
                    // The extra builder option is applied only on the first open; the stored flag skips it afterwards.
                    int refresh = PreferenceUtils.getInt("refreshMediaDb", -1);
                    // -1 means the flag was never written. This build then drops and recreates the
                    // tables when no migration covers the stored version, instead of throwing.
                    // Storing 1 makes every later process start use the plain builder, which
                    // throws on such a mismatch.
                    if (refresh == -1) {
                        instance = Room.databaseBuilder(context.getApplicationContext(), MediaDatabase.class, "media.db").fallbackToDestructiveMigration().build();
                        PreferenceUtils.putInt("refreshMediaDb", 1);
                    } else {
                        instance = Room.databaseBuilder(context.getApplicationContext(), MediaDatabase.class, "media.db").build();
                    }
                }
            }
        }
        return instance;
    }

    public abstract HomeRecordDao getMediaDao();
}
