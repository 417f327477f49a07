/*
 * Declares Room access to the user_info table: a lookup of one SessionRecord by user_id, plus
 * insert and update of a whole record.
 */
package cn.dradaria.fitapp.home.settings.user.source;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import cn.dradaria.fitapp.home.data.SessionRecord;

@Dao
public interface UserDao {

  /**
   * IS, unlike =, also matches a row whose user_id is NULL when the argument is null.
   */
  @Query("SELECT * FROM user_info WHERE user_id IS :id")
  SessionRecord getUserById(String id);

  @Insert
  void insertUser(SessionRecord user);

  @Update
  void updateUser(SessionRecord user);

}
