/*
 * Fragment pager adapter for the tab strip whose pages supply no icon, so each tab's image is left
 * empty.
 */
package cn.dradaria.fitapp.commonui.tab;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;

public abstract class NubiaFragmentPagerAdapter extends FragmentPagerAdapterTab {

    public NubiaFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Drawable getPageIcon(int position) {
        return null;
    }

}
