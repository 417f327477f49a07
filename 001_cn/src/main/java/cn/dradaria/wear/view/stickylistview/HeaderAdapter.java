/*
 * Extends a list adapter with a header id for each position and a way to build the header view for
 * that position.
 */
package cn.dradaria.wear.view.stickylistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface HeaderAdapter extends ListAdapter {

    abstract long getHeaderId(int position);

    abstract View getHeaderView(int position, View convertView, ViewGroup parent);
}
