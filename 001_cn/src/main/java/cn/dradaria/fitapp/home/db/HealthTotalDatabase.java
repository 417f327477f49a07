/*
 * Room database in healthtotal.db, shared as one instance per process, holding eleven summary
 * tables. They hold daily, weekly, monthly and yearly rows for sport and heart rate, and daily,
 * weekly and monthly rows for sleep. Callers get the database from getInstance and reach the
 * tables through eleven abstract DAO getters, which Room's generated subclass implements.
 */
package cn.dradaria.fitapp.home.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import cn.dradaria.fitapp.home.data.HeartRateDailyData;
import cn.dradaria.fitapp.home.data.HeartRateMonthData;
import cn.dradaria.fitapp.home.data.HeartRateWeekData;
import cn.dradaria.fitapp.home.data.HeartRateYearData;
import cn.dradaria.fitapp.home.data.SleepDailyData;
import cn.dradaria.fitapp.home.data.SleepMonthData;
import cn.dradaria.fitapp.home.data.SleepWeekData;
import cn.dradaria.fitapp.home.data.SportDailyData;
import cn.dradaria.fitapp.home.data.SportMonthData;
import cn.dradaria.fitapp.home.data.SportWeekData;
import cn.dradaria.fitapp.home.data.SportYearData;
import cn.dradaria.fitapp.home.db.dao.RecordDao;
import cn.dradaria.fitapp.home.db.dao.SportMonthDao;
import cn.dradaria.fitapp.home.db.dao.SportWeekDao;
import cn.dradaria.fitapp.home.db.dao.StepDataDao;
import cn.dradaria.fitapp.home.db.dao.HeartRateMonthDao;
import cn.dradaria.fitapp.home.db.dao.HeartRateWeekDao;
import cn.dradaria.fitapp.home.db.dao.HeartRateYearDao;
import cn.dradaria.fitapp.home.db.dao.SleepDailyDao;
import cn.dradaria.fitapp.home.db.dao.SleepMonthDao;
import cn.dradaria.fitapp.home.db.dao.SleepWeekDao;
import cn.dradaria.fitapp.home.db.dao.SportDailyDao;

/**
 * This is version 1 and the builder adds no migrations, so changing any entity's columns needs a
 * version bump and a migration, or Room will refuse to open an existing file.
 */
@Database(entities = {SportDailyData.class,
        SportWeekData.class,
        SportMonthData.class,
        SportYearData.class,
        HeartRateDailyData.class,
        HeartRateWeekData.class,
        HeartRateMonthData.class,
        HeartRateYearData.class,
        SleepDailyData.class,
        SleepWeekData.class,
        SleepMonthData.class}, version = 1)
public abstract class HealthTotalDatabase extends RoomDatabase {

    // volatile, so the unlocked null check in getInstance never sees a partly built database.
    private static volatile HealthTotalDatabase instance;

    public static HealthTotalDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (HealthTotalDatabase.class) {
                if (instance == null) {
                    // Uses the application context so that the singleton does not hold on to the
                    // caller's Context.
                    instance = Room.databaseBuilder(context.getApplicationContext(), HealthTotalDatabase.class, "healthtotal.db").build();
                }
            }
        }
        return instance;
    }

    // The getter names do not follow the DAO types they return (getSleepDao, for one, yields a
    // SportMonthDao), so pick a getter by its return type.
    public abstract StepDataDao getDailyDao();

    public abstract SportDailyDao getSummaryDao();

    public abstract SleepDailyDao getWeeklyDao();

    public abstract SportMonthDao getSleepDao();

    public abstract HeartRateWeekDao getGoalDao();

    public abstract SleepWeekDao getRecordDao();

    public abstract RecordDao getTrendDao();

    public abstract HeartRateMonthDao getLogDao();

    public abstract SleepMonthDao getRankDao();

    public abstract SportWeekDao getSessionDao();

    public abstract HeartRateYearDao getSettingsDao();
}
