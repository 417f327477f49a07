package cn.dradaria.wear.viewinterface;

import cn.dradaria.wear.model.AppType;

/**
 * Result states: empty, AppType info, current state, and a code with a message.
 */
public interface ResultView {
    void showResultEmpty();

    void showResultInfo(AppType data);

    void showResultState(int current, boolean totalResultBean, Object key);

    void showResultCode(int code, String message);
}
