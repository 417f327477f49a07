package cn.dradaria.wear.viewadapter;

import android.util.SparseIntArray;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import cn.dradaria.wear.view.stickylistview.HeaderAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An adapter base class used for listviews with section headers and regular data items.
 *
 * @param <H>
 *            object/class that is used for section headers
 * @param <C>
 *            object/class that is used as main adapter content
 */
public abstract class SectionedAdapter<H, C> extends BaseAdapter implements
        SectionIndexer, HeaderAdapter {
    /**
     * Sparse array used to cache looked up sections for positions. This is a de facto cache in front of the
     * substantially more expensive getSection logic. It is valid iff. the section entries and offset of positions do
     * not change.
     */
    protected SparseIntArray sectionCache = new SparseIntArray();

    /** Cached objects/classes that are used as section headers */
    protected ArrayList<H> sectionHeaders;

    /** Cached section offsets */
    protected ArrayList<Integer> sectionStarts;

    /** For caching section sizes */
    protected HashMap sectionSizes = new HashMap();

    /** Cached items */
    protected ArrayList<C> items;

    @Override
    public long getHeaderId(int position) {
        // The header id comes from the start offset of the position's section, so all rows of one
        // section share it.
        return sectionStarts.get(getSectionForPosition(position)).hashCode();
    }

    /**
     * Sets the items used for the adapter.
     *
     * Caution: This method is rather expensive since it builds and caches section headers and offset along the way. It
     * shouldn't be called during scrolling.
     *
     * @param data
     *            maps section headers to corresponding adapter items
     */
    public void setData(Map<H, List<C>> data) {
        // Null keeps the previous data in place.
        if (data == null) {
            return;
        }
        sectionHeaders = new ArrayList<H>();
        sectionStarts = new ArrayList<Integer>();
        items = new ArrayList<C>();

        // create cache
        List<C> value;
        // Sections follow the map's iteration order, so an ordered map is needed for a fixed
        // header order. Null or empty lists produce no section. Example: sizes 3, 0, 2 give starts
        // [0, 3] and five items. Callers should then call notifyDataSetChanged, which also clears
        // the section cache.
        for (H key : data.keySet()) {
            value = data.get(key);
            if (value != null && !value.isEmpty()) {
                sectionSizes.put(key, value.size());
                sectionHeaders.add(key);
                sectionStarts.add(items.size());
                items.addAll(value);
            }
        }

    }

    /**
     * Returns the current section header
     *
     * @param position
     *            the current position
     * @return the header object of the section
     */
    public H getSectionHeader(int position) {
        if (sectionHeaders == null) {
            return null;
        }

        return sectionHeaders.get(getSectionForPosition(position));
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public C getItem(int position) {
        if (items == null) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        if (sectionStarts == null) {
            return 0;
        }

        // according to the rules for the section indexer of list view,
        // if an invalid section is chosen, the closest valid section should be
        // returned
        if (sectionStarts.isEmpty()) {
            return 0;
        }

        // An out-of-range section is clamped to the nearest valid one. With 3 sections, 5 maps to
        // 2 and -1 maps to 0.
        int lastItemIndex = sectionStarts.size();
        if (section >= sectionStarts.size()) {
            section = lastItemIndex - 1;
        } else if (section < 0) {
            section = 0;
        }

        // valid section
        return sectionStarts.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        // de facto cache for section index of position
        Integer section = sectionCache.get(position, -1);
        if (section != -1) {
            return section;
        }

        // brute force, contains linear search
        if (sectionStarts == null) {
            return 0;
        }

        if (sectionStarts.isEmpty()) {
            return 0;
        }

        int size = sectionStarts.size();
        // Finds the first section that starts after position; the section before it holds the
        // position. Example: starts [0, 3, 7] and position 5 stop at i=2 and return 1.
        for (int i = 0; i < size; i++) {
            if (position < sectionStarts.get(i)) {
                sectionCache.put(position, i - 1);
                return i - 1;
            }
        }

        // last section is valid, too
        sectionCache.put(position, size - 1);
        return size - 1;
    }

    @Override
    public Object[] getSections() {
        if (sectionHeaders == null) {
            return new Object[0];
        }

        return sectionHeaders.toArray();
    }


    @Override
    public void notifyDataSetChanged() {
        // clear cache
        this.sectionCache.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        // clear cache
        this.sectionCache.clear();
        super.notifyDataSetInvalidated();
    }

}
