/*
 * Shows typed items and local rings, is handed a RingMatcher, and adds BaseView's loading and
 * empty callbacks.
 */
package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.LocalRing;
import cn.dradaria.thememanager.model.data.TypedDataHolder;
import cn.dradaria.thememanager.ringtone.RingMatcher;

import java.util.List;

public interface CategoryView extends BaseView {

    void setRingMatcher(RingMatcher matcher);

    void showTypedData(List<TypedDataHolder> items);

    void showLocalRings(List<LocalRing> localRings);
}
