package cn.dradaria.thememanager.presenter;

/**
 * Implementations subscribe to the event bus in register2 and undo it in unregister2.
 */
public interface Presenter {

    public void register2();
    public void unregister2();
    
}
