/*
 * Wraps a ConnectionViewModel.StateListener in a Runnable whose run() calls the listener's
 * onReady(), so that notification can be passed to anything that executes Runnables.
 */
package cn.dradaria.fitapp.home;

final class ConnectionRunnable implements Runnable {

    private final ConnectionViewModel.StateListener callback;

    private ConnectionRunnable(ConnectionViewModel.StateListener callback) {
        this.callback = callback;
    }

    static Runnable create(ConnectionViewModel.StateListener callback) {
        return new ConnectionRunnable(callback);
    }

    @Override
    public void run() {
        callback.onReady();
    }
}
