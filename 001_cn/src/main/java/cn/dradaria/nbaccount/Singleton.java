/*
 * Lazy holder that calls createInstance under the holder's lock while the cached value is null, so
 * a null result is retried on the next call.
 */
package cn.dradaria.nbaccount;

public abstract class Singleton<T> {
    private T instance;

    protected abstract T createInstance();

    public final T getInstance() {
        synchronized (this) {
            if (instance == null) {
                instance = createInstance();
            }
            return instance;
        }
    }
}
