/*
 * Base class for one link in a singly linked sync chain. start() runs the subclass's sync; a
 * reported success starts the next link, while a reported failure shows a toast and sets the
 * update state to 1.
 */
package cn.dradaria.fitapp.home.detail.a.a.chain;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.detail.DetailRepositoryFactory;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.utils.SystemUtils;

public abstract class SyncStep {
    protected SyncStep next;

    protected StateRepository repository = DetailRepositoryFactory.createRepository(FitAppApplication.getInstance());

    /**
     * Returns the argument rather than this, which is what lets calls be chained into a list.
     */
    public SyncStep setNext(SyncStep next) {
        this.next = next;
        return next;
    }

    public void start() {
        sync(new SyncListener() {
            @Override
            public void onSuccess() {
                next.start();
            }

            @Override
            public void onFailure() {
                SystemUtils.showToast(FitAppApplication.getInstance().getString(R.string.sync_data_failed));
                repository.setUpdateDeviceDataState(1);
            }
        });
    }

    public abstract void sync(SyncListener listener);
}
