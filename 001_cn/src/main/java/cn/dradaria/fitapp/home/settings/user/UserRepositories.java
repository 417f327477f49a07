/*
 * Builds the user data stack by opening the shared Room database, taking its DAO and passing that
 * to the local data source, which backs the repository.
 */
package cn.dradaria.fitapp.home.settings.user;

import android.content.Context;

import cn.dradaria.fitapp.home.settings.user.source.UserDatabase;
import cn.dradaria.fitapp.home.settings.user.source.UserLocalDataSource;
import cn.dradaria.fitapp.home.settings.user.source.UserRepository;

/**
 * Builds the user repository on top of the local user database.
 */
public final class UserRepositories {

    public static UserRepository getUserRepository(Context context) {
        UserDatabase database = UserDatabase.getInstance(context);
        // Each getInstance keeps the first object it built, so later calls return the same
        // repository whatever context is passed.
        return UserRepository.getInstance(
                UserLocalDataSource.getInstance(context.getApplicationContext(),
                        database.userDao()));
    }
}
