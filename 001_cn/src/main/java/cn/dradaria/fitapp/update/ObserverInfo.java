/*
 * Pairs an update observer with an enabled flag and a category. Every part can be changed later
 * through setters, and the static factory only forwards to the constructor.
 */
package cn.dradaria.fitapp.update;

public class ObserverInfo {

    private PersistData.UpdateObserver mObserver;
    private boolean mEnable;
    private ObserverType type;

    public ObserverInfo(boolean mEnable, ObserverType type, PersistData.UpdateObserver mObserver) {
        this.mEnable = mEnable;
        this.type = type;
        this.mObserver = mObserver;
    }

    public static ObserverInfo createNewObserverInfo(boolean enable, ObserverType type, PersistData.UpdateObserver mObserver) {
        return new ObserverInfo(enable, type, mObserver);
    }

    public PersistData.UpdateObserver getObserver() {
        return mObserver;
    }

    public ObserverType getType() {
        return type;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean mEnable) {
        this.mEnable = mEnable;
    }

    public void setObserver(PersistData.UpdateObserver mObserver) {
        this.mObserver = mObserver;
    }

    public void setType(ObserverType type) {
        this.type = type;
    }

    /**
     * Categories an observer can be tagged with. This class only stores the value and does not
     * interpret it.
     */
    public enum ObserverType {
        ACTIVITY,
        NOTIFICATION,
        BROADCAST_RECEIVER,
        JOB_SCHEDULER,
        ALL
    }
}
