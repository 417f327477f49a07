package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.TypeConverters;

import java.util.List;

import cn.dradaria.fitapp.home.data.SleepData;

@Dao
@TypeConverters
public interface ActivityDailyDao {
    /**
     * The bounds here are long values, unlike the int dates used by the sleep daily and heart rate
     * queries.
     */
    @Query
    List<SleepData> getInRangeByUser(String userId, long start, long end);
    @Query
    List<SleepData> getInRangeByUserAndKind(String userId, long start, long end, int kind);
    @Insert
    void insertAll(List<SleepData> records);
}
