/*
 * Runs a subclass's loadData on an AsyncTask worker thread and hands the result to a listener. The
 * constructor records the looper of the thread that creates the request. After loading, the result
 * is posted to that looper through a Handler, or delivered directly on the worker thread when that
 * thread had no looper. A cancel before or after loading means the listener is not called.
 */
package cn.dradaria.accountsdk.http;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

public abstract class HttpAsyncRequest<T> extends AsyncTask<Void, Void, Void> {

    private final NetResponseListener<T> listener;

    /**
     * Null when the creating thread has no looper, as Looper.myLooper returns then; that case
     * selects direct delivery.
     */
    private Looper looper;

    public HttpAsyncRequest(NetResponseListener<T> listener) {
        this.listener = listener;
        looper = Looper.myLooper();
    }

    /**
     * Runs on the worker thread; whatever it returns, null included, reaches the listener
     * unchanged.
     */
    public abstract T loadData();

    @Override
    protected Void doInBackground(Void... params) {
        if (!isCancelled()) {
            T result = loadData();
            dispatchResult(result);
        }
        return null;
    }

    // Delivers the result on the creating thread's looper when there is one.
    private void dispatchResult(final T result) {
        // This second check catches a cancel that arrived while loadData was running.
        if (isCancelled()) {
            return;
        }
        if (hasLooper()) {
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    notifyListener(result);
                }
            });
        } else {
            notifyListener(result);
        }
    }

    private boolean hasLooper() {
        return (looper != null);
    }

    private void notifyListener(T result) {
        listener.onResponse(result);
    }
}
