package cn.dradaria.thememanager.presenter;

/**
 * Adds nothing beyond register and unregister.
 */
public interface ContentPresenter extends Presenter {

}
