/*
 * Assembles the StateRepository used by the detail screens. It opens four database singletons and
 * hands their DAOs, with the application context and files directory, to the local data source. It
 * then wires up the device and remote data sources, and all three sources share one TaskExecutors.
 */
package cn.dradaria.fitapp.home.detail;

import android.content.Context;

import cn.dradaria.fitapp.home.db.HealthRatebase;
import cn.dradaria.fitapp.home.db.HealthTotalDatabase;
import cn.dradaria.fitapp.home.db.MediaDatabase;
import cn.dradaria.fitapp.home.db.StatusDatabase;
import cn.dradaria.fitapp.home.detail.chart.TaskExecutors;
import cn.dradaria.fitapp.home.detail.devicedata.StateDeviceDataSource;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.home.detail.local.data.StateLocalDataSource;
import cn.dradaria.fitapp.home.detail.remote.RemoteDataSource;

public final class DetailRepositoryFactory {

    public static StateRepository createRepository(Context context) {
        // A fresh executor set is made on every call, and that same instance goes to all three
        // data sources.
        TaskExecutors executors = new TaskExecutors();
        StatusDatabase statusDatabase = StatusDatabase.getInstance(context);
        MediaDatabase mediaDatabase = MediaDatabase.getInstance(context);
        HealthTotalDatabase healthTotalDatabase = HealthTotalDatabase.getInstance(context);
        HealthRatebase healthRateBase = HealthRatebase.getInstance(context);
        // The DAO arguments are positional, so their order must match the parameter list of
        // StateLocalDataSource.getInstance. Passing the application context keeps the sources from
        // holding the caller's context when that is an Activity.
        return StateRepository.getInstance(
                StateLocalDataSource.getInstance(context.getApplicationContext(),
                        executors, context.getFilesDir(),
                        statusDatabase.getSportDao(), healthTotalDatabase.getSummaryDao(),
                        healthTotalDatabase.getSleepDao(),
                        healthTotalDatabase.getTrendDao(), healthTotalDatabase.getSessionDao(),
                        statusDatabase.getStepDao(), healthTotalDatabase.getDailyDao(),
                        healthTotalDatabase.getGoalDao(), healthTotalDatabase.getLogDao(),
                        healthTotalDatabase.getSettingsDao(), statusDatabase.getHeartDao(),
                        healthTotalDatabase.getWeeklyDao(), healthTotalDatabase.getRecordDao(),
                        healthTotalDatabase.getRankDao(), statusDatabase.getCalorieDao(),
                        mediaDatabase.getMediaDao(), healthRateBase.getHeartRateHourDao()),
                StateDeviceDataSource.getInstance(context.getApplicationContext(),
                        executors), RemoteDataSource.getInstance(executors));
    }
}
