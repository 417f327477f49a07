package cn.dradaria.fitapp.commonui.tab;

import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;

/**
 * Pager adapter that can also give each page an icon, which NubiaPagerTab reads when it builds its
 * tabs.
 */
public abstract class PagerAdapterTab extends PagerAdapter {

    /**
     * Constructor for pager adapter
     */
    public PagerAdapterTab() {
        super();
    }

    /**
     * Supposed to return a Drawable object used as the page icon/image.  It returns null
     * by default.
     * @param position index of the page
     */
    public Drawable getPageIcon(int position) {
        return null;
    }
    
}
