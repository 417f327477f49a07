package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.Ringtone;

/**
 * Ringtone item callbacks plus load states and comment clearing.
 */
public interface CommentView extends ContentView, ItemCallbackView<Ringtone> {

    void clearComments();
}
