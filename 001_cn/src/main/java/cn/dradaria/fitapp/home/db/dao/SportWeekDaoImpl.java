/*
 * Gives hand-written Room access to the sportweek table, implementing SportMonthDao over
 * SportWeekData. The constructor builds an INSERT OR REPLACE adapter that binds eight columns and
 * encodes the step count detail with the shared SportDetailConverter. findByDateAndUser decodes it
 * back from the first matching row. insert wraps the adapter in a transaction so a failed write
 * leaves the table unchanged.
 */
package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import cn.dradaria.fitapp.home.data.SportWeekData;
import cn.dradaria.fitapp.home.db.converter.SportDetailConverter;

public class SportWeekDaoImpl implements SportMonthDao {

    private final RoomDatabase database;
    private final SportDetailConverter converter = new SportDetailConverter();
    /**
     * Its insert method runs the INSERT OR REPLACE statement built in the constructor, calling
     * bind once per entity.
     */
    private final EntityInsertionAdapter insertionAdapter;

    public SportWeekDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<SportWeekData>(database) {

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `sportweek`(`date`,`step_count`,`calorie`,`distance`,`device_id`,`uploaded`,`user`,`detail`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SportWeekData data) {
                stmt.bindLong(1, data.getDate());
                stmt.bindLong(2, data.getStepCount());
                stmt.bindLong(3, data.getCalorie());
                // distance is bound as a double but read back with getFloat, so only float
                // precision survives a round trip.
                stmt.bindDouble(4, data.getDistance());
                if (data.getDeviceId() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, data.getDeviceId());
                }
                // uploaded is written as the entity's int value, unchanged.
                stmt.bindLong(6, data.getUploaded());
                if (data.getUserId() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, data.getUserId());
                }

                // A null encoded detail becomes SQL NULL, and findByDateAndUser passes that NULL
                // back to decode.
                String detail = converter.encode(data.getStepCountDetail());
                if (detail == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, detail);
                }
            }
        };

    }

    @Override
    public SportWeekData findByDateAndUser(String userId, String deviceId, int date) {
        // The placeholders are ordered date, user, device_id. The bindings below follow that order
        // even though the method receives userId, deviceId, date.
        final String _sql = "SELECT * FROM sportweek WHERE date = ? AND user = ? AND device_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        _statement.bindLong(1, date);
        // A null userId or deviceId binds NULL, which never equals anything in SQL, so the method
        // then returns null.
        if (userId == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, userId);
        }
        if (deviceId == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindString(3, deviceId);
        }
        final Cursor cursor = database.query(_statement);
        try {
            final int idx0 = cursor.getColumnIndexOrThrow("date");
            final int idx1 = cursor.getColumnIndexOrThrow("step_count");
            final int idx2 = cursor.getColumnIndexOrThrow("calorie");
            final int idx3 = cursor.getColumnIndexOrThrow("distance");
            final int idx4 = cursor.getColumnIndexOrThrow("device_id");
            final int idx5 = cursor.getColumnIndexOrThrow("uploaded");
            final int idx6 = cursor.getColumnIndexOrThrow("user");
            final int idx7 = cursor.getColumnIndexOrThrow("detail");

            final SportWeekData _result;
            // Only the first matching row is mapped. With no match the result is null.
            if (cursor.moveToFirst()) {
                _result = new SportWeekData();

                final int _tmpDate = cursor.getInt(idx0);
                _result.setDate(_tmpDate);

                final int _tmpStepCount = cursor.getInt(idx1);
                _result.setStepCount(_tmpStepCount);

                final int _tmpCalorie = cursor.getInt(idx2);
                _result.setCalorie(_tmpCalorie);

                final float _tmpDistance = cursor.getFloat(idx3);
                _result.setDistance(_tmpDistance);

                final String _tmpDeviceId = cursor.getString(idx4);
                _result.setDeviceId(_tmpDeviceId);

                final int _tmpUploaded = cursor.getInt(idx5);
                _result.setUploaded(_tmpUploaded);

                final String _tmpUserId = cursor.getString(idx6);
                _result.setUserId(_tmpUserId);

                final String _tmpStepCountDetail = cursor.getString(idx7);
                _result.setStepCountDetail(converter.decode(_tmpStepCountDetail));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Runs whether mapping succeeds or throws, closing the cursor and returning the pooled
            // statement.
            cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insert(SportWeekData data) {
        // setTransactionSuccessful is reached only when the insert completes; otherwise
        // endTransaction rolls the write back.
        database.beginTransaction();
        try {
            // With REPLACE, a conflicting existing row is deleted and replaced by this entity.
            insertionAdapter.insert(data);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

}
