/*
 * Generic RvAbsDelegateAdapter that adds only a public no-argument constructor.
 */
package cn.dradaria.wear.ui.main.adapter.rv;

import cn.dradaria.wear.view.adapterdelegates.rv.RvAbsDelegateAdapter;

public class TopicAppListAdapter<T> extends RvAbsDelegateAdapter<T> {

    public TopicAppListAdapter() {}

}
