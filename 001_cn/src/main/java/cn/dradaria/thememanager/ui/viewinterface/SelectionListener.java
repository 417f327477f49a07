/*
 * A single callback that hands over the RingMatcher once a choice is made.
 */
package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.ringtone.RingMatcher;

public interface SelectionListener {

    void onSelected(RingMatcher matcher);
}
