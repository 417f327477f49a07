/*
 * Supplies pager tabs whose views are inflated from item_manage_tab on first request and then kept
 * per position, so the tab strip and getTabNumberView work on the same view. Titles and fragments
 * are passed on to TabPagerAdapter, and the cache of tab views is sized by the number of titles.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.thememanager.ui.view.PagerSlidingTabStrip;

import java.util.List;

public class ManageTabPageAdapter extends TabPagerAdapter implements PagerSlidingTabStrip.TabViewProvider {
    private Context context;
    /**
     * One slot per title; a position at or past titles.length throws
     * ArrayIndexOutOfBoundsException.
     */
    private final View[] tabViews;

    public ManageTabPageAdapter(Context context, FragmentManager fm, String[] titles, List<Fragment> listDatas) {
        super(fm, titles, listDatas);
        this.context = context;
        tabViews = new View[titles.length];
    }

    @Override
    public View getTabView(int position) {
        View view = tabViews[position];
         // The view is inflated and titled only when the slot is empty, so later calls return the
         // same view with any changes made to it.
         if (view == null) {
             view = LayoutInflater.from(context).inflate(R.layout.item_manage_tab, null);
            TextView textView = (TextView) view.findViewById(R.id.tab_title);
             textView.setText(getPageTitle(position));
         }
         tabViews[position] = view;
        return view;
    }

    public TextView getTabNumberView(int position) {
         // Goes through getTabView, so asking for the number view of a tab not yet shown first
         // inflates that tab and caches it.
         return (TextView) getTabView(position).findViewById(R.id.tab_number);
    }
}
