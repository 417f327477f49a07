/*
 * Stand-in for the sticky-grid-headers library (not served by a registry): the adapter side that
 * the picture grid implements. Items with the same header id form one section.
 */
package cn.dradaria.fitapp.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersSimpleAdapter extends ListAdapter {
    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
