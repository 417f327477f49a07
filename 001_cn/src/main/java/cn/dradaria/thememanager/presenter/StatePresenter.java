package cn.dradaria.thememanager.presenter;

/**
 * Adds nothing beyond register and unregister.
 */
public interface StatePresenter extends Presenter {

}
