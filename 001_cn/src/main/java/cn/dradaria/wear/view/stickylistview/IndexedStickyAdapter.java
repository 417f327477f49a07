/*
 * Wraps a header adapter that also indexes sections, passing every section lookup straight to it
 * while the parent class handles the list and header calls.
 */
package cn.dradaria.wear.view.stickylistview;

import android.content.Context;
import android.widget.SectionIndexer;

class IndexedStickyAdapter extends StickyHeaderAdapter implements SectionIndexer {

    SectionIndexer indexer;

    IndexedStickyAdapter(Context context, HeaderAdapter delegate) {
        super(delegate);
        // The delegate must also implement SectionIndexer, or this cast throws ClassCastException
        // at construction.
        this.indexer = (SectionIndexer) delegate;
    }

    public int getPositionForSection(int section) {
        return this.indexer.getPositionForSection(section);
    }

    public int getSectionForPosition(int position) {
        return this.indexer.getSectionForPosition(position);
    }

    public Object[] getSections() {
        return this.indexer.getSections();
    }

}
