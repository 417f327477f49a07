/*
 * An UpdatePresenter built from a GiftView, adding no behaviour of its own.
 */
package cn.dradaria.wear.update.presenter;

import cn.dradaria.wear.viewinterface.GiftView;

public class DefaultUpdatePresenter extends UpdatePresenter {
    public DefaultUpdatePresenter(GiftView viewInterface) {
        super(viewInterface);
    }
}
