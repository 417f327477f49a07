package cn.dradaria.thememanager.presenter;

/**
 * Adds nothing beyond register2 and unregister2.
 */
public interface StatePresenter extends Presenter {

}
