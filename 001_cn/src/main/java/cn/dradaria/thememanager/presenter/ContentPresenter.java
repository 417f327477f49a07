package cn.dradaria.thememanager.presenter;

/**
 * Adds nothing beyond register2 and unregister2.
 */
public interface ContentPresenter extends Presenter {

}
