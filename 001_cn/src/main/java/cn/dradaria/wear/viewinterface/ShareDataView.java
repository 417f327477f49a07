/*
 * Share data callbacks: a GiftExchangeStatus, a hint, a text, and a title from package and
 * keyword.
 */
package cn.dradaria.wear.viewinterface;

import cn.dradaria.wear.presenter.GiftExchangeStatus;

public interface ShareDataView {
    void showShareData(GiftExchangeStatus data);

    void showShareHint(String hint);

    void showShareText(String text);

    void showShareTitle(String pkg, String keyword);
}
