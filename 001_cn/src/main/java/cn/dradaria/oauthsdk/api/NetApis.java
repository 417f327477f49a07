/*
 * Shared base for background HTTP tasks, plus a blocking code request. HttpAsyncTask runs
 * doRequest on an AsyncTask worker thread and, unless cancelled, posts the result to its listener
 * on the stored Looper's thread. If there is no looper or no listener, the result is dropped.
 * requestCode does the same POST as CodeTask, but synchronously on the caller's thread.
 */
package cn.dradaria.oauthsdk.api;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class NetApis {
    private static NetApis instance;

    /**
     * The instance is created on first use and reused by every later call.
     */
    public static NetApis getInstance() {
        if (instance == null) {
            synchronized (NetApis.class) {
                instance = new NetApis();
            }
        }
        return instance;
    }

    static abstract class HttpAsyncTask<T> extends AsyncTask<Void,Void,Void> {
        private NetResponseListener<T> listener;
        private Looper looper;

        @Override
        protected Void doInBackground(Void... params) {
            if (!isCancelled()) {
                final T result = doRequest();
                dispatchResult(result);
            }
            return null;
        }

        // Delivers the result on the listener's looper thread
        private void dispatchResult(final T result) {
            // A cancel that arrives after doRequest has finished still stops delivery.
            if (isCancelled())
                return;

            if (hasLooper()) {
                // A new Handler for the looper makes onResult run on that looper's thread, not on
                // the worker thread.
                new Handler(looper)
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                notifyListener(result);
                            }
                        });
            }
        }

        private boolean hasLooper() {
            return looper != null;
        }

        private void notifyListener(T result) {
            if (listener != null) {
                listener.onResult(result);
            }
        }

        public abstract T doRequest();
    }

    /**
     * Blocks until the POST ends; an empty or failed body comes back as a code -1 NetResponse.
     */
    public NetResponse requestCode(Map<String,String> params){
        String ack = null;
        try {
            ack = HttpPostGet.httpPost("/oauth2/code", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NetResponse.parse(ack);
    }

}
