/*
 * Single shared front for user data that passes lookups, saves and updates unchanged to the data
 * source it was first built with.
 */
package cn.dradaria.fitapp.home.settings.user.source;

import cn.dradaria.fitapp.home.data.SessionRecord;

/**
 * Concrete implementation to load user data.
 */
public class UserRepository {

  private static UserRepository instance = null;

  private UserDataSource dataSource;

  private UserRepository(UserDataSource dataSource) {
    this.dataSource = dataSource;
  }

  /**
   * Only the first call's dataSource is kept; arguments to every later call are ignored.
   */
  public static UserRepository getInstance(UserDataSource dataSource) {
    if (instance == null) {
      instance = new UserRepository(dataSource);
    }
    return instance;
  }

  /**
   * With the local data source, the callback runs synchronously on this thread and is never called
   * when userId is empty.
   */
  public void getUserData(String userId, final UserDataSource.Callback callback) {
    dataSource.getUserData(userId, callback);
  }

  public void updateUser(SessionRecord userData) {
    dataSource.updateUserData(userData);
  }

  public void saveUser(SessionRecord userData) {
    dataSource.saveUserData(userData);
  }

}
