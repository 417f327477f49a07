/*
 * BaseView plus gift callbacks: items with two int counts, empty, a count with an empty flag, and
 * refreshing.
 */
package cn.dradaria.wear.viewinterface;

import cn.dradaria.wear.model.UpdateItem;

import java.util.List;

public interface GiftView extends BaseView {
    void showGifts(List<UpdateItem> items, int ignore, int compatible);

    void showGiftEmpty();

    void updateCount(long count, boolean empty);

    void setGiftRefreshing(boolean refreshing);

    void hideGiftEmpty();
}
