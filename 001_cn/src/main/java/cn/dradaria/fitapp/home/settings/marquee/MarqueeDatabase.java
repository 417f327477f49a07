/*
 * Room database that holds the marquee_info entries at schema version 1. getInstance uses
 * double-checked locking on a volatile field, so all callers share one instance that is built
 * once. It is built on the application context, so no activity is kept alive by it.
 */
package cn.dradaria.fitapp.home.settings.marquee;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import cn.dradaria.fitapp.home.settings.marquee.dao.MarqueeDao;
import cn.dradaria.fitapp.home.settings.marquee.entity.MarqueeData;

@Database(entities = {MarqueeData.class}, version = 1)
public abstract class MarqueeDatabase extends RoomDatabase {
    private static volatile MarqueeDatabase INSTANCE;

    public static MarqueeDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (MarqueeDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            MarqueeDatabase.class,
                            "marquee.db")
                            .build();
                }
            }
        }
        return INSTANCE;
    }

    public abstract MarqueeDao marqueeDao();
}
