package cn.dradaria.thememanager.presenter;

/**
 * Implementations subscribe to the event bus in register and undo it in unregister.
 */
public interface Presenter {

    public void register();
    public void unregister();
    
}
