/*
 * Adapts a WatchResourceStoreFragment.ConnectAction to Runnable so it can be posted or scheduled;
 * each run calls execute on the same held action.
 */
package cn.dradaria.fitapp.home.store;

final class StoreRefreshRunnable implements Runnable {

    private final WatchResourceStoreFragment.ConnectAction target;

    private StoreRefreshRunnable(WatchResourceStoreFragment.ConnectAction target) {
        this.target = target;
    }

    static Runnable create(WatchResourceStoreFragment.ConnectAction target) {
        return new StoreRefreshRunnable(target);
    }

    @Override
    public void run() {
        target.execute();
    }
}
