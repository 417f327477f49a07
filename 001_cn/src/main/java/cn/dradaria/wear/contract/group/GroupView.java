package cn.dradaria.wear.contract.group;

import android.content.Context;

import cn.dradaria.wear.presenter.LifecycleObserver;

import java.util.List;

public interface GroupView extends LifecycleObserver {

    void onGroupReady();

    void bindGroupContext(Context context);

    void showGroupIds(List<Integer> positions);
}
