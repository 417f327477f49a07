/*
 * Runnable that loads the stored record for the current user and reports it to the callback. The
 * user id is read from preferences and used to look the record up through the user repository. The
 * repository answers through a UserDataSource.Callback, whose result is turned into onError or
 * onSuccess on the task's callback.
 */
package cn.dradaria.fitapp.cloud.task;

import android.text.TextUtils;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.home.data.SessionRecord;
import cn.dradaria.fitapp.home.settings.user.UserRepositories;
import cn.dradaria.fitapp.home.settings.user.source.UserDataSource;
import cn.dradaria.fitapp.home.settings.user.source.UserRepository;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;

public class UserDataSyncTask implements Runnable {
    private ResultCallback callback;

    public UserDataSyncTask(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // read data from db
        String userId = PreferenceUtils.getString("USER_ID_KEY");
        // TextUtils.isEmpty treats both null and "" as empty; in that case the task only logs and
        // returns, so the caller's callback is never invoked.
        if (TextUtils.isEmpty(userId)) {
            LogUtils.error("GetUserDataFromDBTask", "syncUserData userId is empty");
            return;
        }
        FitAppApplication application = FitAppApplication.getInstance();
        UserRepository repository = UserRepositories.getUserRepository(application);
        // The anonymous callback uses the task's callback field without a null check, so a task
        // built with a null callback throws once data arrives.
        repository.getUserData(userId, new UserDataSource.Callback() {
            @Override
            public void onDataLoaded(Object o) {
                if (o == null) {
                    callback.onError(1000, null);
                } else if (o instanceof SessionRecord) {
                    SessionRecord record = (SessionRecord) o;
                    callback.onSuccess(record);
                } else {
                    // A loaded object of any other type is still reported as success but with a
                    // null payload, which differs from the onError(1000, null) given for a missing
                    // record.
                    callback.onSuccess(null);
                }

            }
        });
    }
}
