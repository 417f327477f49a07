package cn.dradaria.fitapp.home.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import cn.dradaria.fitapp.home.data.HeartRateHourData;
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
 * HeartRateHourData is also stored by HealthRatebase. The two use separate files, healthtotal.db
 * and healthratehour.db, so rows written through one are not seen through the other.
 */
@Database(entities = {StepHistory.class,
        SportHistory.class,
        SleepData.class,
        HeartRateHourData.class,
        HeartRateDayData.class,
        HeartRateWeekData.class,
        HeartRateMonthData.class,
        HeartRateYearData.class,
        SleepDayData.class,
        SleepWeekData.class,
        SleepMonthData.class}, version = 1)
public abstract class HealthTotalDatabase extends RoomDatabase {

    private static volatile HealthTotalDatabase instance;

    // Same double-checked singleton as the other databases, tied to the application context.
    public static HealthTotalDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (HealthTotalDatabase.class) {
                if (instance == null) {
                    instance = Room.a(context.getApplicationContext(), HealthTotalDatabase.class, "healthtotal.db").c();
                }
            }
        }
        return instance;
    }

    // Getter names differ from the returned DAO types; getSleepDao, for example, returns
    // SportMonthDao. Choose by return type.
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
