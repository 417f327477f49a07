/*
 * Gives hand-written Room access to the sportyear table, implementing SportWeekDao over
 * SportYearData. The constructor builds an INSERT OR REPLACE adapter that binds eight columns and
 * turns the step count detail into a string through the shared SportDetailConverter.
 * findByDateAndUser maps the first matching row back with the converter's decode. insert runs the
 * adapter inside a transaction.
 */
package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import cn.dradaria.fitapp.home.data.SportYearData;
import cn.dradaria.fitapp.home.db.converter.SportDetailConverter;

public class SportYearDaoImpl implements SportWeekDao {

    private final RoomDatabase database;
    private final SportDetailConverter converter = new SportDetailConverter();
    /**
     * Its insert method runs the INSERT OR REPLACE statement built in the constructor, calling
     * bind once per entity.
     */
    private final EntityInsertionAdapter insertionAdapter;

    public SportYearDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<SportYearData>(database) {

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `sportyear`(`date`,`step_count`,`calorie`,`distance`,`device_id`,`uploaded`,`user`,`detail`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SportYearData data) {
                stmt.bindLong(1, data.getDate());
                stmt.bindLong(2, data.getStepCount());
                stmt.bindLong(3, data.getCalorie());
                // distance goes in as a double and comes back through getFloat, so digits beyond
                // float precision are dropped.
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

                // A null encoded detail is bound as SQL NULL, and the query hands that NULL back
                // to decode.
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
    public SportYearData findByDateAndUser(String userId, String deviceId, int date) {
        // Arguments are bound as date, then userId, then deviceId, matching the placeholder order
        // rather than the parameter order.
        final String _sql = "SELECT * FROM sportyear WHERE date= ? AND user = ? AND device_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        _statement.bindLong(1, date);
        if (userId == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, userId);
        }
        // A null deviceId or userId binds NULL, which matches no row under =, so the result is
        // null.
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

            final SportYearData _result;
            // Only the first matching row is read. No match returns null, which callers must
            // handle.
            if (cursor.moveToFirst()) {
                _result = new SportYearData();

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
            // Closes the cursor and releases the pooled statement on every path out of the try
            // block.
            cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insert(SportYearData data) {
        // Without setTransactionSuccessful, which is skipped if the insert throws, endTransaction
        // discards the write.
        database.beginTransaction();
        try {
            // With REPLACE, a row conflicting on the table's constraints is removed and this
            // entity is stored in its place.
            insertionAdapter.insert(data);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

}
