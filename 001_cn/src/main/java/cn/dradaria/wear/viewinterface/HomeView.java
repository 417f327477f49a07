package cn.dradaria.wear.viewinterface;

import cn.dradaria.wear.data.CommentData;

import java.util.List;

/**
 * Home feed. Each batch of items comes with the best, current and old comment counts.
 */
public interface HomeView {
    void showHomeItems(List<CommentData> items, int bestCommentCount, int currentCommentCount, int oldCommentCount);

    void showHomeLoading();

    void showHomeEmpty();

    void showHomeError();

    void showHomeMessage(String message);

    void showHomeRetry();

    void showHomeEnd();

    void showHomeTitle(String title);

    void hideHomeLoading();

}
