/*
 * Delivers each value set on this LiveData at most once: setValue raises a pending flag, and the
 * wrapped observer forwards a change only if it can atomically clear that flag, so a re-attached
 * observer does not get the old value again.
 */
package cn.dradaria.fitapp.utils;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends MutableLiveData<T> {

    // Set when a new value arrives; cleared once it has been delivered
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(LifecycleOwner owner, final Observer<T> observer) {
        if (hasActiveObservers()) {
            LogUtils.warn("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }

        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(T t) {
                // compareAndSet lets only the first wrapper that sees the raised flag deliver, so
                // with two observers just one is notified.
                if(pending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }
            }
        });
    }

    @Override
    public void setValue(T t) {
        pending.set(true);
        super.setValue(t);
    }

    public void clear() {
        setValue(null);
    }
}
