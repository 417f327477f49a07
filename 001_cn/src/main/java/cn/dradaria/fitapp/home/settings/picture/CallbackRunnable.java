package cn.dradaria.fitapp.home.settings.picture;

/**
 * Wraps a Callback as a Runnable so it can be posted. Each run calls call().
 */
final class CallbackRunnable implements Runnable {
    private final PeriodicSyncDataBroadcastReceiver.Callback callback;

    private CallbackRunnable(PeriodicSyncDataBroadcastReceiver.Callback callback) {
        this.callback = callback;
    }

    static Runnable create(PeriodicSyncDataBroadcastReceiver.Callback callback) {
        return new CallbackRunnable(callback);
    }

    @Override public void run() {
        callback.call();
    }
}
