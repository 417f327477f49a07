package cn.dradaria.wear.contract.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.dradaria.wear.presenter.LifecycleObserver;

public interface LifecycleCallbacks extends LifecycleObserver {

    void onCreate();

    void onDestroy();

    void onActivityCreated(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults);

    void openScoreZone(Activity activity);

    void openScoreMarket(Activity activity);

    void openFeedback(Activity activity);

    void openGifts(Context context);

    void openAppoints(Context context);

    void openCoupons(Context context);

    void openFavorite(Context context);

    void openHistory(Context context);

    void openSettings(Context context);

    void openGuess(Context context);
}
