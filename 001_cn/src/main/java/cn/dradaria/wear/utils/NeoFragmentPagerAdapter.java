package cn.dradaria.wear.utils;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Fragment pager of the store screens. Pages stay in the fragment manager under the tag that
 * makeFragmentTag builds from the pager's id and the page position, so a screen can find a page
 * it did not keep a reference to.
 */
public abstract class NeoFragmentPagerAdapter extends FragmentPagerAdapter {

    public NeoFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /** The tag under which the pager with id viewId holds its page at position. */
    public static String makeFragmentTag(int viewId, int position) {
        return "android:switcher:" + viewId + ":" + position;
    }
}
