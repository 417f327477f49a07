/*
 * Builds the repository over the database's DAO. Both layers are singletons, so the new
 * AppExecutors and the context are used only when no instance exists yet.
 */
package cn.dradaria.fitapp.home.settings.marquee;

import android.content.Context;

import cn.dradaria.fitapp.utils.AppExecutors;

public class MarqueeRepositoryFactory {

    public static MarqueeRepository createRepository(Context context) {
        AppExecutors appExecutors = new AppExecutors();
        MarqueeDatabase database = MarqueeDatabase.getInstance(context);
        return MarqueeRepository.getInstance(MarqueeDataSource.getInstance(context.getApplicationContext(), appExecutors, database.marqueeDao()));
    }
}
