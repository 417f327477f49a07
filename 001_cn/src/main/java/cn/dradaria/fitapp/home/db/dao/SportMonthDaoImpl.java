/*
 * Gives hand-written Room access to the sportmonth table, implementing RecordDao over
 * SportMonthData. The constructor builds an INSERT OR REPLACE adapter whose bind writes eight
 * columns and flattens the step count detail through the shared SportDetailConverter. queryRecord
 * reads one row back using the same converter's decode. insert wraps the adapter call in a
 * transaction.
 */
package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import cn.dradaria.fitapp.home.data.SportMonthData;
import cn.dradaria.fitapp.home.db.converter.SportDetailConverter;

public class SportMonthDaoImpl implements RecordDao {

    private final RoomDatabase database;
    private final SportDetailConverter converter = new SportDetailConverter();
    /**
     * Its insert method runs the INSERT OR REPLACE statement built in the constructor, calling
     * bind once per entity.
     */
    private final EntityInsertionAdapter insertionAdapter;

    public SportMonthDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<SportMonthData>(database) {

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `sportmonth`(`date`,`step_count`,`calorie`,`distance`,`device_id`,`uploaded`,`user`,`detail`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SportMonthData data) {
                stmt.bindLong(1, data.getDate());
                stmt.bindLong(2, data.getStepCount());
                stmt.bindLong(3, data.getCalorie());
                // distance is bound as a double but read back with getFloat, so precision beyond
                // float is lost on the round trip.
                stmt.bindDouble(4, data.getDistance());
                if (data.getDeviceId() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, data.getDeviceId());
                }
                // uploaded is stored as its raw int value, not reduced to 0 or 1.
                stmt.bindLong(6, data.getUploaded());
                if (data.getUserId() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, data.getUserId());
                }

                // A null encoded detail is bound as SQL NULL, and queryRecord passes that NULL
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
    public SportMonthData queryRecord(String user, String device, int date) {
        // All three filters are equalities. A null user or device binds NULL, which never compares
        // equal in SQL, so the lookup returns null.
        final String _sql = "SELECT * FROM sportmonth WHERE date= ? AND user = ? AND device_id = ?";
        // Pooled query object with three argument slots, released in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        _statement.bindLong(1, date);
        if (user == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, user);
        }
        if (device == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindString(3, device);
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

            final SportMonthData _result;
            // Only the first matching row is used. No row gives null, so callers must check the
            // result before using it.
            if (cursor.moveToFirst()) {
                _result = new SportMonthData();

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
            // Closes the cursor and returns the statement to the pool on both the normal and the
            // exception path.
            cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insert(SportMonthData data) {
        // If the insert throws, endTransaction runs without setTransactionSuccessful and the write
        // is rolled back.
        database.beginTransaction();
        try {
            // With REPLACE, a row that conflicts with the table's constraints is deleted and
            // replaced by this one rather than raising an error.
            insertionAdapter.insert(data);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
