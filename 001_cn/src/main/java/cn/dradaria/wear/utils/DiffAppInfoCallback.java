/*
 * Tells DiffUtil how to compare an old and a new list of app items. A null list counts as empty,
 * and two items are the same when both the app id and the version id match. Contents are always
 * reported equal, so matched items never produce change updates.
 */
package cn.dradaria.wear.utils;

import android.support.v7.util.DiffUtil;

import cn.dradaria.wear.model.AppItem;

import java.util.List;

public class DiffAppInfoCallback extends DiffUtil.Callback {

    private List<AppItem> oldList;

    private List<AppItem> newList;

    public DiffAppInfoCallback(List<AppItem> oldList, List<AppItem> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override public int getOldListSize() {
        if (oldList == null) {
            return 0;
        }
        return oldList.size();
    }

    @Override public int getNewListSize() {
        if (newList == null) {
            return 0;
        }
        return newList.size();
    }

    /**
     * Every compared item must have non-null app info and a version.
     */
    @Override public boolean areItemsTheSame(final int oldItemPosition,
            final int newItemPosition) {
        boolean isTheSame =
                oldList.get(oldItemPosition).getAppInfo().getId() == newList.get(newItemPosition)
                        .getAppInfo().getId()
                        && oldList.get(oldItemPosition).getAppInfo().getVersion().getId()
                        == newList.get(newItemPosition).getAppInfo().getVersion().getId();
        return isTheSame;
    }

    @Override public boolean areContentsTheSame(final int oldItemPosition,
            final int newItemPosition) {
        return true;
    }
}
