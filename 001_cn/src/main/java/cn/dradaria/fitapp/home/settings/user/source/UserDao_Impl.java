/*
 * Implements UserDao over Room. The constructor prepares statement adapters whose bind methods
 * copy SessionRecord getters into numbered SQL slots. getUserById runs a one-argument query,
 * copies the first cursor row into a new SessionRecord through its setters, and always closes the
 * cursor and releases the statement. insertUser and updateUser each wrap one adapter call in a
 * Room transaction, so the write is committed only if the call returns normally.
 */
package cn.dradaria.fitapp.home.settings.user.source;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import cn.dradaria.fitapp.home.data.SessionRecord;

@SuppressWarnings("unchecked")
public class UserDao_Impl implements UserDao {
    /**
     * Database that the adapters' statements and the lookup query run on, and whose transactions
     * wrap each write.
     */
    private final RoomDatabase database;

    /**
     * Writes every column of a record; because of INSERT OR REPLACE, a record with an existing
     * data_id replaces that row instead of failing.
     */
    private final EntityInsertionAdapter insertionAdapter;

    private final EntityDeletionOrUpdateAdapter deleteAdapter;

    /**
     * Rewrites all columns of the row whose data_id equals the record's timestamp.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * All adapters share the given database; each pairs a fixed SQL string from createQuery() with
     * a bind method that fills its placeholders.
     */
    public UserDao_Impl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<SessionRecord>(roomDatabase) {
            @Override
            public String createQuery() {
                // There are 19 placeholders, one per column. On a data_id clash, SQLite's REPLACE
                // removes the old row and then inserts the new one.
                return "INSERT OR REPLACE INTO `user_info`(`data_id`,`device_id`,`uploaded`,`user`,`user_id`,`nick_name`,`head_icon_url`,`fit_cloud_token`,`gender`,`birthday`,`height`,`weight`,`wear_hand`,`last_login_ip`,`last_login_time`,`access_token`,`phone`,`email`,`location`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Positions 1 to 19 follow the column list in createQuery() above, so reordering either side
            // shifts values into other columns.
            @Override
            public void bind(SupportSQLiteStatement stmt, SessionRecord value) {
                // data_id is the primary key and is NOT NULL, so it is bound from the primitive
                // timestamp and decides which row a REPLACE overwrites.
                stmt.bindLong(1, value.getTimestamp());
                // Nullable strings bind SQL NULL explicitly, because passing null to bindString
                // throws.
                if (value.getDeviceId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getDeviceId());
                }
                final int _tmp;
                // SQLite has no boolean type, so uploaded is stored as 1 or 0. The read path turns
                // any non-zero value back into true.
                _tmp = value.getUploaded() ? 1 : 0;
                stmt.bindLong(3, _tmp);
                if (value.getUserId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUserId());
                }
                if (value.getUserId() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getUserId());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getTitle());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getDescription());
                }
                if (value.getAddress() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getAddress());
                }
                // Primitive int values go through bindLong with no null branch; their columns are
                // declared INTEGER NOT NULL.
                stmt.bindLong(9, value.getType());
                if (value.getStartTime() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getStartTime());
                }
                if (value.getEndTime() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getEndTime());
                }
                if (value.getLocation() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getLocation());
                }
                stmt.bindLong(13, value.getStatus());
                if (value.getRemark() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getRemark());
                }
                if (value.getLabel() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getLabel());
                }
                if (value.getCategory() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getCategory());
                }
                if (value.getNote() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getNote());
                }
                if (value.getSource() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getSource());
                }
                if (value.getExtra() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getExtra());
                }
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<SessionRecord>(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM `user_info` WHERE `data_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SessionRecord value) {
                stmt.bindLong(1, value.getTimestamp());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<SessionRecord>(roomDatabase) {
            @Override
            public String createQuery() {
                // Placeholders 1 to 19 set the columns and the 20th fills the WHERE clause. UPDATE
                // OR ABORT stops the statement if a constraint conflicts.
                return "UPDATE OR ABORT `user_info` SET `data_id` = ?,`device_id` = ?,`uploaded` = ?,`user` = ?,`user_id` = ?,`nick_name` = ?,`head_icon_url` = ?,`fit_cloud_token` = ?,`gender` = ?,`birthday` = ?,`height` = ?,`weight` = ?,`wear_hand` = ?,`last_login_ip` = ?,`last_login_time` = ?,`access_token` = ?,`phone` = ?,`email` = ?,`location` = ? WHERE `data_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SessionRecord value) {
                // Positions 1 to 19 are bound exactly as in the insert adapter, so the two bind
                // methods must change together with both column lists.
                stmt.bindLong(1, value.getTimestamp());
                if (value.getDeviceId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getDeviceId());
                }
                final int _tmp;
                _tmp = value.getUploaded() ? 1 : 0;
                stmt.bindLong(3, _tmp);
                if (value.getUserId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUserId());
                }
                if (value.getUserId() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getUserId());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getTitle());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getDescription());
                }
                if (value.getAddress() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getAddress());
                }
                stmt.bindLong(9, value.getType());
                if (value.getStartTime() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getStartTime());
                }
                if (value.getEndTime() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getEndTime());
                }
                if (value.getLocation() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getLocation());
                }
                stmt.bindLong(13, value.getStatus());
                if (value.getRemark() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getRemark());
                }
                if (value.getLabel() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getLabel());
                }
                if (value.getCategory() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getCategory());
                }
                if (value.getNote() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getNote());
                }
                if (value.getSource() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getSource());
                }
                if (value.getExtra() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getExtra());
                }
                // The WHERE key comes from the same getTimestamp() as position 1, so the matched
                // row keeps its data_id. If no stored row has that data_id, nothing changes and no
                // error is raised.
                stmt.bindLong(20, value.getTimestamp());
            }
        };
    }

    @Override
    public SessionRecord getUserById(String id) {
        final String _sql = "SELECT * FROM user_info WHERE user_id IS ?";
        // Takes a pooled query object sized for one argument; the finally block gives it back
        // through release().
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null id binds NULL, which with IS finds a row whose user_id is NULL rather than
        // returning nothing.
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, id);
        }
        // The query runs synchronously on the calling thread and returns an open cursor that this
        // method owns.
        final Cursor _cursor = database.query(_statement);
        try {
            // Indexes are resolved by name once, before any row is read. getColumnIndexOrThrow
            // throws IllegalArgumentException if the table lacks one of these columns.
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("data_id");
            final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("device_id");
            final int _cursorIndexOfUploaded = _cursor.getColumnIndexOrThrow("uploaded");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("user_id");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("nick_name");
            final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("head_icon_url");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("fit_cloud_token");
            final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("gender");
            final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("birthday");
            final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("height");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("weight");
            final int _cursorIndexOfRemark = _cursor.getColumnIndexOrThrow("wear_hand");
            final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("last_login_ip");
            final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("last_login_time");
            final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("access_token");
            final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("phone");
            final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("email");
            final int _cursorIndexOfExtra2 = _cursor.getColumnIndexOrThrow("location");
            final SessionRecord _result;
            // Only the first row is used; an empty result leaves _result null, which the caller
            // receives.
            if (_cursor.moveToFirst()) {
                _result = new SessionRecord();
                final long _tmpTimestamp;
                // data_id is NOT NULL, so getLong always reads a stored value here rather than a
                // NULL turned into 0.
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _result.setTimestamp(_tmpTimestamp);
                final String _tmpDeviceId;
                _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                _result.setDeviceId(_tmpDeviceId);
                final boolean _tmpUploaded;
                final int _tmp;
                // The stored flag comes back as 1 or 0 from bind; for example 1 gives true and 0
                // gives false.
                _tmp = _cursor.getInt(_cursorIndexOfUploaded);
                _tmpUploaded = _tmp != 0;
                _result.setUploaded(_tmpUploaded);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                _result.setUserId(_tmpUserId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _result.setUserId(_tmpTitle);

                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _result.setTitle(_tmpDescription);
                final String _tmpAddress;
                _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                _result.setDescription(_tmpAddress);
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                _result.setAddress(_tmpType);
                final int _tmpStartTime;
                // INTEGER NOT NULL columns are read with getInt. TEXT columns go through
                // getString, which yields null for a NULL cell, so absent strings stay null on the
                // record.
                _tmpStartTime = _cursor.getInt(_cursorIndexOfStartTime);
                _result.setType(_tmpStartTime);
                final String _tmpEndTime;
                _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
                _result.setStartTime(_tmpEndTime);
                final String _tmpLocation;
                _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
                _result.setEndTime(_tmpLocation);
                final String _tmpStatus;
                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                _result.setLocation(_tmpStatus);
                final int _tmpRemark;
                _tmpRemark = _cursor.getInt(_cursorIndexOfRemark);
                _result.setStatus(_tmpRemark);
                final String _tmpCategory;
                _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
                _result.setRemark(_tmpCategory);
                final String _tmpLabel;
                _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
                _result.setLabel(_tmpLabel);
                final String _tmpNote;
                _tmpNote = _cursor.getString(_cursorIndexOfNote);
                _result.setCategory(_tmpNote);
                final String _tmpSource;
                _tmpSource = _cursor.getString(_cursorIndexOfSource);
                _result.setNote(_tmpSource);
                final String _tmpExtra;
                _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                _result.setSource(_tmpExtra);
                final String _tmpExtra2;
                _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
                _result.setExtra(_tmpExtra2);

            } else {
                _result = null;
            }
            return _result;
        } finally {
            // This finally block runs on both the return path and any exception, such as a failed
            // column lookup, so the cursor never outlives the call.
            _cursor.close();
            // Returns the pooled statement only after the cursor built from it is closed.
            _statement.release();
        }
    }


    @Override
    public void insertUser(SessionRecord user) {
        // The transaction is marked successful only when the insert returns, and ends either way.
        database.beginTransaction();
        try {
            // The new row id that insert produces is discarded, so callers cannot tell a fresh
            // insert from a replaced row.
            insertionAdapter.insert(user);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void updateUser(SessionRecord user) {
        // Same transaction pattern as insertUser: the update is committed only if handle() returns
        // without throwing.
        database.beginTransaction();
        try {
            // handle() returns the number of rows changed and that count is dropped, so an update
            // matching no data_id passes silently.
            updateAdapter.handle(user);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
