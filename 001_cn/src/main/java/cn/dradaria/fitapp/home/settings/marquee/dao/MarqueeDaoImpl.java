/*
 * Implements MarqueeDao by hand over a RoomDatabase, mapping MarqueeData objects to and from
 * marquee_info rows. Writes go through two prepared-statement adapters, built once in the
 * constructor and reused. Each write runs in a transaction, so a list is stored or removed as a
 * whole. The three reads share one cursor-to-object mapping. The per-user reads release their
 * pooled query at once, while the live read keeps its query for the LiveData's lifetime and
 * re-runs it whenever the invalidation tracker reports a change to marquee_info.
 */
package cn.dradaria.fitapp.home.settings.marquee.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import cn.dradaria.fitapp.home.settings.marquee.entity.MarqueeData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MarqueeDaoImpl implements MarqueeDao {
    /**
     * Used by every method for queries, transactions and the invalidation tracker.
     */
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter deletionAdapter;

    public MarqueeDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<MarqueeData>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE makes an insert with an existing marquee_id overwrite that
                // row. nullif turns an id of 0 into NULL, so a new object with the default id is
                // never stored under key 0.
                return "INSERT OR REPLACE INTO `marquee_info`(`marquee_id`,`user`,`uploaded`,`content`,`color`,`status`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, MarqueeData data) {
                // Bind positions follow the column order in createQuery: 1 id, 2 user, 3 uploaded,
                // 4 content, 5 color, 6 status.
                statement.bindLong(1, data.getMarqueeId());
                if (data.getUserId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, data.getUserId());
                }

                // SQLite has no boolean type, so uploaded is stored as 1 or 0 and read back as
                // "non-zero".
                statement.bindLong(3, data.isUploaded() ? 1 : 0);
                if (data.getContent() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, data.getContent());
                }

                statement.bindLong(5, data.getColor());
                statement.bindLong(6, data.getStatus());
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<MarqueeData>(database) {
            @Override
            public String createQuery() {
                // Rows are matched by id only; the other fields of the passed objects play no part
                // in which row is deleted.
                return "DELETE FROM `marquee_info` WHERE `marquee_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, MarqueeData data) {
                statement.bindLong(1, data.getMarqueeId());
            }
        };
    }

    @Override
    public LiveData<List<MarqueeData>> loadAllLive() {
        // Acquired once and captured by the LiveData, so it must not be released after each
        // compute; finalize releases it instead.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM marquee_info", 0);
        return (new ComputableLiveData<List<MarqueeData>>() {
            private InvalidationTracker.Observer observer;

            @Override
            protected List<MarqueeData> compute() {
                return this.loadList();
            }

            protected List<MarqueeData> loadList() {
                // The observer is created and registered only on the first computation. The
                // tracker holds it weakly, so this field is what keeps it alive as long as the
                // LiveData lives. Any write to marquee_info then calls invalidate(), which runs
                // compute again and posts a fresh list.
                if (this.observer == null) {
                    this.observer = new InvalidationTracker.Observer("marquee_info") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    MarqueeDaoImpl.this.database.getInvalidationTracker().addWeakObserver(this.observer);
                }

                Cursor cursor = MarqueeDaoImpl.this.database.query(query);

                List<MarqueeData> result;
                try {
                    // Column indexes are looked up once, before the loop. getColumnIndexOrThrow
                    // throws if the result lacks a column, which fails the whole load.
                    int marqueeIdIndex = cursor.getColumnIndexOrThrow("marquee_id");
                    int userIndex = cursor.getColumnIndexOrThrow("user");
                    int uploadedIndex = cursor.getColumnIndexOrThrow("uploaded");
                    int contentIndex = cursor.getColumnIndexOrThrow("content");
                    int colorIndex = cursor.getColumnIndexOrThrow("color");
                    int statusIndex = cursor.getColumnIndexOrThrow("status");
                    result = new ArrayList(cursor.getCount());

                    while (cursor.moveToNext()) {
                        MarqueeData item = new MarqueeData();
                        item.setMarqueeId(cursor.getLong(marqueeIdIndex));
                        item.setUserId(cursor.getString(userIndex));
                        item.setUploaded(cursor.getInt(uploadedIndex) != 0);
                        item.setContent(cursor.getString(contentIndex));
                        item.setColor(cursor.getInt(colorIndex));
                        item.setStatus(cursor.getInt(statusIndex));
                        result.add(item);
                    }
                } finally {
                    // Closed in finally so the cursor is freed even if mapping a row throws.
                    cursor.close();
                }

                return result;
            }

            @Override
            protected void finalize() {
                query.release();
            }
        }).getLiveData();
    }

    @Override
    public List<MarqueeData> loadByUser(String userId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM marquee_info WHERE user = ? AND status != 2", 1);
        // A null user binds NULL, and in SQL "user = NULL" is never true, so the result is an
        // empty list rather than the rows with no user.
        if (userId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, userId);
        }

        Cursor cursor = this.database.query(query);

        List<MarqueeData> result;
        try {
            int marqueeIdIndex = cursor.getColumnIndexOrThrow("marquee_id");
            int userIndex = cursor.getColumnIndexOrThrow("user");
            int uploadedIndex = cursor.getColumnIndexOrThrow("uploaded");
            int contentIndex = cursor.getColumnIndexOrThrow("content");
            int colorIndex = cursor.getColumnIndexOrThrow("color");
            int statusIndex = cursor.getColumnIndexOrThrow("status");
            result = new ArrayList(cursor.getCount());

            while (cursor.moveToNext()) {
                MarqueeData item = new MarqueeData();
                item.setMarqueeId(cursor.getLong(marqueeIdIndex));
                item.setUserId(cursor.getString(userIndex));
                item.setUploaded(cursor.getInt(uploadedIndex) != 0);
                item.setContent(cursor.getString(contentIndex));
                item.setColor(cursor.getInt(colorIndex));
                item.setStatus(cursor.getInt(statusIndex));
                result.add(item);
            }
        } finally {
            cursor.close();
            // Returns the pooled query to Room's cache; the query object must not be used after
            // this.
            query.release();
        }

        return result;
    }

    @Override
    public void insertAll(List<MarqueeData> list) {
        // The whole list is one transaction. If any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every row already inserted. For example, a failure
        // on the third of five items leaves the table unchanged.
        this.database.beginTransaction();

        try {
            this.insertionAdapter.insert(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public List<MarqueeData> loadUploadedByUser(String userId) {
        // Uses the same mapping as loadByUser but keeps only rows whose status is exactly 2. For
        // rows written by insertAll, whose status is never NULL, each of a user's rows is returned
        // by exactly one of the two methods.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM marquee_info WHERE user = ? AND status = 2", 1);
        if (userId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, userId);
        }

        Cursor cursor = this.database.query(query);

        List<MarqueeData> result;
        try {
            int marqueeIdIndex = cursor.getColumnIndexOrThrow("marquee_id");
            int userIndex = cursor.getColumnIndexOrThrow("user");
            int uploadedIndex = cursor.getColumnIndexOrThrow("uploaded");
            int contentIndex = cursor.getColumnIndexOrThrow("content");
            int colorIndex = cursor.getColumnIndexOrThrow("color");
            int statusIndex = cursor.getColumnIndexOrThrow("status");
            result = new ArrayList(cursor.getCount());

            while (cursor.moveToNext()) {
                MarqueeData item = new MarqueeData();
                item.setMarqueeId(cursor.getLong(marqueeIdIndex));
                item.setUserId(cursor.getString(userIndex));
                item.setUploaded(cursor.getInt(uploadedIndex) != 0);
                item.setContent(cursor.getString(contentIndex));
                item.setColor(cursor.getInt(colorIndex));
                item.setStatus(cursor.getInt(statusIndex));
                result.add(item);
            }
        } finally {
            cursor.close();
            query.release();
        }

        return result;
    }

    @Override
    public void deleteAll(List<MarqueeData> list) {
        this.database.beginTransaction();

        try {
            // handleMultiple binds and runs the DELETE once per element, all inside the
            // surrounding transaction, so a failure undoes the earlier deletions.
            this.deletionAdapter.handleMultiple(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }
}
