package cn.dradaria.fitapp.sync;

public interface StateListener {

    /**
     * Called on state changed.
     */
    void onStateChanged(int state);
}
