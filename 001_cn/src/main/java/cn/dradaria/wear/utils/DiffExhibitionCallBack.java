/*
 * Tells DiffUtil how to compare two lists of exhibition positions, counting a null list as empty.
 * Two positions are the same item when their position ids and types match and isSameContent finds
 * the same content id for that type. Contents are always reported equal, so DiffUtil emits only
 * moves, inserts and removals.
 */
package cn.dradaria.wear.utils;

import android.support.v7.util.DiffUtil;

import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.Banner;
import cn.dradaria.wear.model.ExhibitionPosition;
import cn.dradaria.wear.model.ExhibitionPositionType;
import cn.dradaria.wear.model.TopicModel;
import cn.dradaria.wear.utils.ad.AdPosition;

import java.util.List;

public class DiffExhibitionCallBack extends DiffUtil.Callback {

    private List<ExhibitionPosition> oldList;

    private List<ExhibitionPosition> newList;

    public DiffExhibitionCallBack(List<ExhibitionPosition> oldList, List<ExhibitionPosition> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    /**
     * Compares the id that identifies each content type: ad id, banner id, app id or topic id. It
     * casts both contents using the old item's type, so it must only be called once the types are
     * known to be equal. Any other position type returns false, so those positions never match and
     * are removed and reinserted on every diff.
     */
    private boolean isSameContent(ExhibitionPosition oldItem, ExhibitionPosition newItem) {
        if (oldItem.getPositionType() == ExhibitionPositionType.ADPOSITION) {
            AdPosition old = (AdPosition) oldItem.getContent();
            AdPosition newObject = (AdPosition) newItem.getContent();
            if (old.getAdId() != newObject.getAdId()) {
                return false;
            }
        } else if (oldItem.getPositionType() == ExhibitionPositionType.BANNER) {
            Banner oldBanner = (Banner) oldItem.getContent();
            Banner newBanner = (Banner) newItem.getContent();
            if (oldBanner.getBannerId() != newBanner.getBannerId()) {
                return false;
            }
        } else if (oldItem.getPositionType() == ExhibitionPositionType.SOFT) {
            AppItem old = (AppItem) oldItem.getContent();
            AppItem newObject = (AppItem) newItem.getContent();
            if (old.getAppInfo().getId() != newObject.getAppInfo().getId()) {
                return false;
            }
        } else if (oldItem.getPositionType() == ExhibitionPositionType.TOPIC) {
            TopicModel oldModel = (TopicModel) oldItem.getContent();
            TopicModel newModel = (TopicModel) newItem.getContent();
            if (oldModel.getTopic().getId() != newModel.getTopic().getId()) {
                return false;
            }
        } else {
            return false;
        }
        return true;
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

    @Override public boolean areItemsTheSame(final int oldItemPosition,
            final int newItemPosition) {
        ExhibitionPosition oldItem = oldList.get(oldItemPosition);
        ExhibitionPosition newItem = newList.get(newItemPosition);
        boolean isTheSame = (oldItem.getPositionId() == newItem.getPositionId());
        boolean isType = (oldItem.getPositionType() == newItem.getPositionType());
        // isType is checked before isSameContent, so the casts inside it see matching types. For
        // example, equal position ids with a BANNER replaced by a TOPIC count as different items.
        if (isTheSame && isType && isSameContent(oldItem, newItem)) {
            return true;
        }
        return false;
    }

    @Override public boolean areContentsTheSame(final int oldItemPosition,
            final int newItemPosition) {
        return true;
    }
}
