package cn.dradaria.wear.contract;

import android.content.Context;

import cn.dradaria.wear.model.ExhibitionPosition;
import cn.dradaria.wear.presenter.LifecycleObserver;

public interface LoginView extends LifecycleObserver {

    void onLoginStart();

    void onLoginFailed();

    void onBannerClick(Context context, ExhibitionPosition bannerItem, String type);

    void refresh(String action);
}
