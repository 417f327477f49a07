/*
 * Room database with one table, built from HeartRateHourData and kept in the file
 * healthratehour.db, shared as one instance per process. Callers go through getInstance and then
 * getHeartRateHourDao.
 */
package cn.dradaria.fitapp.home.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import cn.dradaria.fitapp.home.data.HeartRateHourData;
import cn.dradaria.fitapp.home.db.dao.HeartRateDetailDao;

@Database(entities = { HeartRateHourData.class }, version = 1)
public abstract class HealthRatebase extends RoomDatabase {

    // volatile, so a thread that passes the unlocked null check sees a fully built instance and
    // not a partly constructed one.
    private static volatile HealthRatebase instance;

    public static HealthRatebase getInstance(Context context) {
        if (instance == null) {
            synchronized (HealthRatebase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), HealthRatebase.class, "healthratehour.db").build();
                }
            }
        }
        return instance;
    }

    public abstract HeartRateDetailDao getHeartRateHourDao();
}
