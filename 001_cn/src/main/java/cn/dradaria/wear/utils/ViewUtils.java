/*
 * Caches child views by id in a SparseArray stored as the parent's tag, so repeated lookups skip
 * findViewById.
 */
package cn.dradaria.wear.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * View 缓存
 */
public class ViewUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewCached(View parent, int id) {
        // The parent's tag must hold only this cache, because any other tag object fails this
        // cast.
        SparseArray<View> cachedViews = (SparseArray<View>) parent.getTag();
        if (cachedViews == null) {
            cachedViews = new SparseArray<View>();
            parent.setTag(cachedViews);
        }
        View v = cachedViews.get(id);
        if (v == null) {
            v = parent.findViewById(id);
            cachedViews.put(id, v);
        }
        return (T) v;
    }

}
