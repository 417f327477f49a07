/*
 * Routes each value set on this LiveData to a single callback picked by the value's message id.
 * Callers register a callback per id with observeMessage, which also attaches one shared forever
 * observer, and detach it with removeMessageObserver. Values arrive through setValue or postValue,
 * and the shared observer dispatches them.
 */
package cn.dradaria.fitapp.utils;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.os.Looper;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.sync.MessageDistributor;

import java.util.HashMap;

/**
 * LiveData that hands each Message value to at most one observer, chosen by the message's id.
 */
public class MessageDistributeLiveData<T> extends MutableLiveData<T> {

    /**
     * Holds one callback per message id; a second observeMessage for the same id replaces the
     * first.
     */
    private HashMap<Long, Observer<T>> observers = new HashMap<>();

    /**
     * This is the only observer actually registered with the LiveData. Values that are not
     * Message are dropped, and ids with no entry in the map are only logged.
     */
    private final Observer messageObserver = new Observer() {
        @Override
        public void onChanged(Object o) {
            if (o instanceof MessageDistributor.Message) {

                MessageDistributor.Message message = (MessageDistributor.Message) o;
                long messageId = message.getId();

                // An id mapped to a null callback still counts as known, so its messages are
                // neither delivered nor logged.
                if (observers.containsKey(messageId)) {
                    Observer<T> observer = observers.get(messageId);
                    if (observer != null) {
                        observer.onChanged((T) message);
                    }
                } else {
                    LogUtils.warn("MessageDistributeEvent", "not care " + messageId + "# message.");
                }

            }
        }
    };

    public synchronized void removeMessageObserver(long messageId) {

        Observer<T> observer = observers.get(messageId);

        if (observer != null) {
            // LiveData only lets observers be removed on the main thread, so a call from another
            // thread hands the removal to FitAppApplication.post.
            if (Looper.getMainLooper() == Looper.myLooper())
                super.removeObserver(observer);
            else
                FitAppApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        MessageDistributeLiveData.super.removeObserver(observer);
                    }
                });
        }


        // The map entry goes away at once, even while the LiveData removal is still pending, so
        // later messages with this id are only logged.
        observers.remove(messageId);

        LogUtils.warn("MessageDistributeEvent", "removed " + messageId + "# message observer.");
    }


    public synchronized void observeMessage(long messageId, Observer<T> observer) {

        LogUtils.warn("MessageDistributeEvent", "observe, messageId=" + messageId);

        // After the first call messageObserver is registered forever and so always counts as
        // active, which means this warning is logged on every later call.
        if (hasActiveObservers()) {
            LogUtils.warn("MessageDistributeEvent", "Multiple observers registered but only one will be notified of changes.");
        }

        observers.put(messageId, observer);

        // LiveData ignores a repeated observeForever with the same observer, so only one real
        // observer exists; this call has to happen on the main thread.
        super.observeForever(messageObserver);
    }

    @Override
    public void postValue(final T value) {
        FitAppApplication.post(new Runnable() {
            @Override
            public void run() {
                // setValue needs the main thread, so this relies on FitAppApplication.post running
                // the Runnable there; each value gets its own Runnable rather than being merged
                // with the next.
                setValue(value);
            }
        });
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}
