/*
 * Reads and writes rows of the health table through Room's low-level statement API, converting
 * between HealthData objects and ten columns. The constructor builds three statement adapters over
 * the same column list. All three pass the hour data list through the shared RangeListConverter so
 * it is stored in a single string column. Both query methods bind their filters into a pooled
 * RoomSQLiteQuery, map each cursor row into a fresh HealthData, and release the cursor and
 * statement in finally. insertAll runs the replace adapter inside one transaction, so a batch is
 * written as a whole or not at all.
 */
package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import cn.dradaria.fitapp.home.data.HealthData;
import cn.dradaria.fitapp.home.db.converter.RangeListConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements DataRecordDao. The one converter instance serves both the adapters' bind methods and
 * the query methods, so encode and decode must stay inverse to each other for rows to round-trip.
 */
public class HealthDaoImpl implements DataRecordDao {

    private final RoomDatabase database;
    private final RangeListConverter converter = new RangeListConverter();
    /**
     * Writes with INSERT OR IGNORE. SQLite skips a row that breaks a uniqueness or key constraint
     * and keeps the existing row, without raising an error.
     */
    private final EntityInsertionAdapter insertIgnoreAdapter;
    /**
     * Writes with INSERT OR REPLACE. A conflicting existing row is deleted and the new one is
     * stored in its place. insertAll uses this adapter.
     */
    private final EntityInsertionAdapter replaceAdapter;
    /**
     * Rewrites every column of the row picked by data_id. OR ABORT makes a constraint violation
     * throw and undoes that statement.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    public HealthDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertIgnoreAdapter = new EntityInsertionAdapter<HealthData>(database) {

            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `health`(`data_id`,`device_id`,`uploaded`,`user`,`time_tick`,`date`,`step_count`,`calorie`,`mileage`,`hour_data`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, HealthData data) {
                // The entity's timestamp is stored in the data_id column. That same value is what
                // the update adapter matches in its WHERE clause.
                stmt.bindLong(1, data.getTimestamp());
                // bindString rejects null, so each nullable string gets an explicit bindNull.
                // Placeholder numbers 1 to 10 must follow the column order written in createQuery.
                if (data.getDeviceId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, data.getDeviceId());
                }
                // The boolean is stored as 1 or 0. The queries turn it back with != 0, and
                // queryBetweenByType compares this column against its type argument.
                stmt.bindLong(3, data.getUploaded() ? 1 : 0);
                if (data.getUserId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, data.getUserId());
                }
                stmt.bindLong(5, data.getTimeTick());
                if (data.getDate() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, data.getDate());
                }
                stmt.bindLong(7, data.getStepCount());
                stmt.bindLong(8, data.getCalorie());
                stmt.bindLong(9, data.getMileage());
                // The hour data list is flattened to one string by the converter. A null result
                // becomes SQL NULL, and the queries hand that NULL back to decode.
                String hourDataList = converter.encode(data.getHourDataList());
                if (hourDataList == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, hourDataList);
                }
            }
        };

        this.replaceAdapter = new EntityInsertionAdapter<HealthData>(database) {

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `health`(`data_id`,`device_id`,`uploaded`,`user`,`time_tick`,`date`,`step_count`,`calorie`,`mileage`,`hour_data`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, HealthData data) {
                // Binding is identical to the ignore adapter; only the conflict clause of the
                // statement differs, so a change to the column list must be made in all three bind
                // methods.
                stmt.bindLong(1, data.getTimestamp());
                if (data.getDeviceId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, data.getDeviceId());
                }
                stmt.bindLong(3, data.getUploaded() ? 1 : 0);
                if (data.getUserId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, data.getUserId());
                }
                stmt.bindLong(5, data.getTimeTick());
                if (data.getDate() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, data.getDate());
                }
                stmt.bindLong(7, data.getStepCount());
                stmt.bindLong(8, data.getCalorie());
                stmt.bindLong(9, data.getMileage());
                String hourDataList = converter.encode(data.getHourDataList());
                if (hourDataList == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, hourDataList);
                }
            }
        };

        this.updateAdapter = new EntityDeletionOrUpdateAdapter<HealthData>(database) {

            @Override
            public String createQuery() {
                // The SET list rewrites data_id too, so slots 1 to 10 repeat the insertion binding
                // and the statement needs eleven arguments in total.
                return "UPDATE OR ABORT `health` SET `data_id` = ?,`device_id` = ?,`uploaded` = ?,`user` = ?,`time_tick` = ?,`date` = ?,`step_count` = ?,`calorie` = ?,`mileage` = ?,`hour_data` = ? WHERE `data_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, HealthData data) {
                stmt.bindLong(1, data.getTimestamp());
                if (data.getDeviceId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, data.getDeviceId());
                }
                stmt.bindLong(3, data.getUploaded() ? 1 : 0);
                if (data.getUserId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, data.getUserId());
                }
                stmt.bindLong(5, data.getTimeTick());
                if (data.getDate() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, data.getDate());
                }
                stmt.bindLong(7, data.getStepCount());
                stmt.bindLong(8, data.getCalorie());
                stmt.bindLong(9, data.getMileage());
                String hourDataList = converter.encode(data.getHourDataList());
                if (hourDataList == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, hourDataList);
                }
                // Key for the WHERE clause
                stmt.bindLong(11, data.getTimestamp());
            }
        };
    }

    @Override
    public List<HealthData> queryBetween(String user, long startTime, long endTime) {
        // BETWEEN includes both ends. With startTime 100 and endTime 200, rows with time_tick 100,
        // 150 and 200 all match, and a startTime greater than endTime matches nothing. SQLite
        // column names ignore case, so time_Tick refers to time_tick.
        final String _sql = "SELECT * FROM health WHERE time_Tick BETWEEN ? AND ? AND user = ?";
        // Takes a pooled query object sized for three arguments. It goes back to the pool through
        // release in the finally block, so it must not be touched after this method returns.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        _statement.bindLong(1, startTime);
        _statement.bindLong(2, endTime);
        // A null user binds NULL, and user = NULL is never true in SQL. In that case the method
        // returns an empty list, not every user's rows.
        if (user == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindString(3, user);
        }
        final Cursor _cursor = database.query(_statement);
        try {
            // Column positions are looked up once, before the loop. A missing column makes
            // getColumnIndexOrThrow throw IllegalArgumentException, and the finally block still
            // cleans up.
            final int idx0 = _cursor.getColumnIndexOrThrow("data_id");
            final int idx1 = _cursor.getColumnIndexOrThrow("device_id");
            final int idx2 = _cursor.getColumnIndexOrThrow("uploaded");
            final int idx3 = _cursor.getColumnIndexOrThrow("user");
            final int idx4 = _cursor.getColumnIndexOrThrow("time_tick");
            final int idx5 = _cursor.getColumnIndexOrThrow("date");
            final int idx6 = _cursor.getColumnIndexOrThrow("step_count");
            final int idx7 = _cursor.getColumnIndexOrThrow("calorie");
            final int idx8 = _cursor.getColumnIndexOrThrow("mileage");
            final int idx9 = _cursor.getColumnIndexOrThrow("hour_data");

            // The list is presized to the row count. When no row matches, the result is an empty
            // list, never null.
            final List<HealthData> _result = new ArrayList<HealthData>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final HealthData _item = new HealthData();

                // data_id goes back into the timestamp field, mirroring how the adapters bind it.
                final long _tmpTimestamp = _cursor.getLong(idx0);
                _item.setTimestamp(_tmpTimestamp);

                final String _tmpDeviceId = _cursor.getString(idx1);
                _item.setDeviceId(_tmpDeviceId);

                final int _tmpUploaded = _cursor.getInt(idx2);
                // Any non-zero stored value reads back as uploaded.
                _item.setUploaded(_tmpUploaded != 0);

                final String _tmpUserId = _cursor.getString(idx3);
                _item.setUserId(_tmpUserId);

                final long _tmpTimeTick = _cursor.getLong(idx4);
                _item.setTimeTick(_tmpTimeTick);

                final String _tmpDate = _cursor.getString(idx5);
                _item.setDate(_tmpDate);

                // The counts were bound with bindLong but are read back with getInt, so they come
                // back as ints.
                final int _tmpStepCount = _cursor.getInt(idx6);
                _item.setStepCount(_tmpStepCount);

                final int _tmpCalorie = _cursor.getInt(idx7);
                _item.setCalorie(_tmpCalorie);

                final int _tmpMileage = _cursor.getInt(idx8);
                _item.setMileage(_tmpMileage);

                final String _tmpHourDataList = _cursor.getString(idx9);
                // The stored string, or NULL, is turned back into the hour data list by the same
                // converter that encoded it.
                _item.setHourDataList(converter.decode(_tmpHourDataList));

                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<HealthData> queryBetweenByType(String user, long startTime, long endTime, int type) {
        // Same as queryBetween with an extra uploaded = type filter. The adapters store uploaded
        // only as 1 or 0, so type 1 returns uploaded rows, 0 returns rows not yet uploaded, and
        // any other value matches none of the rows they wrote.
        final String _sql = "SELECT * FROM health WHERE time_Tick BETWEEN ? AND ? AND uploaded = ? AND user = ?";
        // Four arguments, bound in the order start, end, type, user to match the placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        _statement.bindLong(1, startTime);
        _statement.bindLong(2, endTime);
        _statement.bindLong(3, type);
        if (user == null) {
            _statement.bindNull(4);
        } else {
            _statement.bindString(4, user);
        }
        final Cursor _cursor = database.query(_statement);
        try {
            final int idx0 = _cursor.getColumnIndexOrThrow("data_id");
            final int idx1 = _cursor.getColumnIndexOrThrow("device_id");
            final int idx2 = _cursor.getColumnIndexOrThrow("uploaded");
            final int idx3 = _cursor.getColumnIndexOrThrow("user");
            final int idx4 = _cursor.getColumnIndexOrThrow("time_tick");
            final int idx5 = _cursor.getColumnIndexOrThrow("date");
            final int idx6 = _cursor.getColumnIndexOrThrow("step_count");
            final int idx7 = _cursor.getColumnIndexOrThrow("calorie");
            final int idx8 = _cursor.getColumnIndexOrThrow("mileage");
            final int idx9 = _cursor.getColumnIndexOrThrow("hour_data");

            final List<HealthData> _result = new ArrayList<HealthData>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final HealthData _item = new HealthData();

                final long _tmpTimestamp = _cursor.getLong(idx0);
                _item.setTimestamp(_tmpTimestamp);

                final String _tmpDeviceId = _cursor.getString(idx1);
                _item.setDeviceId(_tmpDeviceId);

                final int _tmpUploaded = _cursor.getInt(idx2);
                _item.setUploaded(_tmpUploaded != 0);

                final String _tmpUserId = _cursor.getString(idx3);
                _item.setUserId(_tmpUserId);

                final long _tmpTimeTick = _cursor.getLong(idx4);
                _item.setTimeTick(_tmpTimeTick);

                final String _tmpDate = _cursor.getString(idx5);
                _item.setDate(_tmpDate);

                final int _tmpStepCount = _cursor.getInt(idx6);
                _item.setStepCount(_tmpStepCount);

                final int _tmpCalorie = _cursor.getInt(idx7);
                _item.setCalorie(_tmpCalorie);

                final int _tmpMileage = _cursor.getInt(idx8);
                _item.setMileage(_tmpMileage);

                final String _tmpHourDataList = _cursor.getString(idx9);
                _item.setHourDataList(converter.decode(_tmpHourDataList));

                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertAll(List<HealthData> data) {
        // One transaction covers the whole list. setTransactionSuccessful is reached only if every
        // row inserts; otherwise endTransaction rolls back the entire batch.
        database.beginTransaction();
        try {
            // Runs INSERT OR REPLACE for each element. An empty list commits with no change.
            replaceAdapter.insert(data);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
