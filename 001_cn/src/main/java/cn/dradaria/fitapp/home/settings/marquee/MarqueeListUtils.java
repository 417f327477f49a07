/*
 * Pushes a new item list into a ListView when its adapter is a MarqueeAdapter; any other adapter,
 * or none, is left untouched.
 */
package cn.dradaria.fitapp.home.settings.marquee;

import android.widget.ListAdapter;
import android.widget.ListView;

import cn.dradaria.fitapp.home.settings.marquee.entity.MarqueeData;

import java.util.List;

public class MarqueeListUtils {
    public static void updateAdapterData(ListView listView, List<MarqueeData> items) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter instanceof MarqueeAdapter) {
            ((MarqueeAdapter) listAdapter).setItems(items);
        }
    }
}
