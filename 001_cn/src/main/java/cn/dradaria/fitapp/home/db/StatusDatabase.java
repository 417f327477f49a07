/*
 * Room database in sport.db at version 1, holding four entity tables (HealthData, HeartRateData,
 * SleepData and SportData) and shared as one instance per process through getInstance. Each
 * table's DAO comes from one of four abstract getters, which Room's generated subclass implements.
 */
package cn.dradaria.fitapp.home.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import cn.dradaria.fitapp.home.data.HealthData;
import cn.dradaria.fitapp.home.data.HeartRateData;
import cn.dradaria.fitapp.home.data.SleepData;
import cn.dradaria.fitapp.home.data.SportData;
import cn.dradaria.fitapp.home.db.dao.DataRecordDao;
import cn.dradaria.fitapp.home.db.dao.HeartRateDao;
import cn.dradaria.fitapp.home.db.dao.ActivityDailyDao;
import cn.dradaria.fitapp.home.db.dao.SportDataDao;

@Database(entities = {HealthData.class, HeartRateData.class, SleepData.class, SportData.class}, version = 1)
public abstract class StatusDatabase extends RoomDatabase {

    // volatile, so the unlocked null check sees only a fully built database.
    private static volatile StatusDatabase instance;

    public static StatusDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (StatusDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), StatusDatabase.class, "sport.db").build();
                }
            }
        }
        return instance;
    }

    // Getter names differ from the DAO types they return (getStepDao, for one, yields a
    // HeartRateDao), so choose a getter by its return type.
    public abstract SportDataDao getCalorieDao();

    public abstract DataRecordDao getSportDao();

    public abstract ActivityDailyDao getHeartDao();

    public abstract HeartRateDao getStepDao();
}
