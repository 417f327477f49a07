package cn.dradaria.wear.viewinterface;

import cn.dradaria.wear.model.AppType;

/**
 * Result states: empty, AppType info, an operation's state, and a code with a message.
 */
public interface ResultView {
    void showResultEmpty();

    void showResultInfo(AppType data);

    void showResultState(int operation, boolean success, Object result);

    void showResultCode(int code, String message);
}
