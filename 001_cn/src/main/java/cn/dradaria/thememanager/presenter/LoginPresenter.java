/*
 * Mirrors the account's login state onto a progress view by listening for login and logout events
 * on the event bus, so events arrive only between register and unregister.
 */
package cn.dradaria.thememanager.presenter;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.ui.viewinterface.ProgressView;

public class LoginPresenter implements Presenter {

    private static final String TAG = "ab";
    private ProgressView view;

    public LoginPresenter(ProgressView view) {
        this.view = view;
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        ServerRequest.getInstance().cancelRequest(TAG + toString());
    }
    
    /**
     * The event payload is ignored; only the tag decides whether the view shows logged in or
     * logged out.
     */
    @Subscriber(tag = "request_check_login_success")
    public void onLoginSuccess(Object event){
    	view.setLoggedIn(true);
    }
    
    @Subscriber(tag = "account_already_logout_success")
    public void onLogoutSuccess(Object event){
    	view.setLoggedIn(false);
    }
}
