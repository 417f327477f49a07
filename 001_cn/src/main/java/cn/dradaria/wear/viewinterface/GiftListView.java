/*
 * BaseView plus a list of UpdateItem gifts and an empty state.
 */
package cn.dradaria.wear.viewinterface;

import cn.dradaria.wear.model.UpdateItem;

import java.util.List;

public interface GiftListView extends BaseView {
    void showGiftList(List<UpdateItem> gifts);

    void showGiftListEmpty();
}
