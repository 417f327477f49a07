/*
 * Declares the Room database that holds SessionRecord rows and hands out one shared instance of
 * it. The instance is built lazily in a file named user.db on the application context, so it holds
 * no Activity. DAO access goes through userDao().
 */
package cn.dradaria.fitapp.home.settings.user.source;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import cn.dradaria.fitapp.home.data.SessionRecord;

@Database(entities = {SessionRecord.class}, version = 1)
public abstract class UserDatabase extends RoomDatabase {

  private static volatile UserDatabase instance;

  public abstract UserDao userDao();

  public static UserDatabase getInstance(Context context) {
    // The field is volatile, so this unlocked check sees a fully built instance. The second check
    // inside the lock stops two threads from both building one.
    if (instance == null) {
      synchronized (UserDatabase.class) {
        if (instance == null) {
          instance = Room.databaseBuilder(context.getApplicationContext(), UserDatabase.class, "user.db").build();
        }
      }
    }
    return instance;
  }

}
