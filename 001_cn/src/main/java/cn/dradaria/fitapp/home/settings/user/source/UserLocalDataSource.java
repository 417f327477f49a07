package cn.dradaria.fitapp.home.settings.user.source;

import android.content.Context;
import android.text.TextUtils;

import cn.dradaria.fitapp.home.data.SessionRecord;
import cn.dradaria.fitapp.utils.LogUtils;

/**
 * Concrete implementation of a data source as a db.
 */
public class UserLocalDataSource implements UserDataSource {

  private static UserLocalDataSource instance = null;

  private UserDao userDao;

  private UserLocalDataSource(Context context, UserDao userDao) {
    this.userDao = userDao;
  }

  /**
   * The first call's DAO is kept and later arguments are ignored. The context is never stored.
   */
  public static UserLocalDataSource getInstance(Context context, UserDao userDao) {
    if (instance == null) {
      instance = new UserLocalDataSource(context, userDao);
    }
    return instance;
  }

  @Override
  public void getUserData(String userId, final Callback callback) {
    LogUtils.debug("UserLocalDataSource", "getUserData");
    // A null or empty id returns without invoking the callback, so a caller waiting on it hears
    // nothing.
    if (TextUtils.isEmpty(userId)) {
      LogUtils.debug("UserLocalDataSource", "getUserData userData id is null ");
      return;
    }
    // The lookup and the callback both run synchronously on the caller's thread. The callback gets
    // the row or null.
    SessionRecord userData = userDao.getUserById(userId);
    callback.onDataLoaded(userData);
  }

  @Override
  public void saveUserData(SessionRecord userData) {
    LogUtils.debug("UserLocalDataSource", "saveUserData");
    // A null record or an empty user id is only logged, and nothing is written.
    if (userData == null) {
      LogUtils.debug("UserLocalDataSource", "saveUserData userData is null ");
    } else {
      if(!TextUtils.isEmpty(userData.getUserId())) {
        // Existence is checked by user_id, but updateUser matches on data_id, so the record takes
        // the stored row's data_id to change it.
        SessionRecord userDataDB = userDao.getUserById(userData.getUserId());
        LogUtils.debug("UserLocalDataSource", "saveUserData userDataDB is null to save");
        if (userDataDB == null) {
          userDao.insertUser(userData);
        } else {
          userData.setTimestamp(userDataDB.getTimestamp());
          userDao.updateUser(userData);
        }
      } else {
        LogUtils.debug("UserLocalDataSource", "saveUserData userData id is null ");
      }
    }
  }

  @Override
  public void updateUserData(SessionRecord userData) {
    LogUtils.debug("UserLocalDataSource", "updateUserData");
    // Unlike saveUserData, this has no null or id check. The stored row's data_id is taken, as
    // updateUser matches on it.
    SessionRecord userDataDB = userDao.getUserById(userData.getUserId());
    if (userDataDB != null) {
      userData.setTimestamp(userDataDB.getTimestamp());
    }
    userDao.updateUser(userData);
  }
}
