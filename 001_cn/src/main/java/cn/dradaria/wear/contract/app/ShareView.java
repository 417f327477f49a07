package cn.dradaria.wear.contract.app;

import android.content.Context;

import cn.dradaria.wear.presenter.LifecycleObserver;

import java.util.ArrayList;

public interface ShareView extends LifecycleObserver {

    void shareItems(Context context, String appVisit, ArrayList<Integer> appIds);
}
