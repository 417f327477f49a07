/*
 * Declares the user data contract: a lookup by id that reports its SessionRecord through a
 * callback, plus save and update.
 */
package cn.dradaria.fitapp.home.settings.user.source;

import cn.dradaria.fitapp.home.data.SessionRecord;

public interface UserDataSource {
  interface Callback<T> {
    void onDataLoaded(T data);
  }

  void getUserData(String userId, Callback callback);

  void saveUserData(SessionRecord user);

  void updateUserData(SessionRecord user);
}
