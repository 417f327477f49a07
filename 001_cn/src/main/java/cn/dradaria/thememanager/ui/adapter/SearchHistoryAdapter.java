/*
 * Shows search history strings, one TextView row each, with at most ten rows shown. setHistory
 * swaps in the list and refreshes the view, and getView reuses recycled rows through a tag holder.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradaria.wear.R;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<String> searchHistory;

    public SearchHistoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference, so changes made to it later show after the next refresh.
     */
    public void setHistory(List<String> history) {
        this.searchHistory = history;
        notifyDataSetChanged();
    }

    /**
     * Caps the count at 10, so entries past the tenth are never shown. Example: 14 entries show
     * the first 10.
     */
    @Override
    public int getCount() {
        if (searchHistory == null) {
            return 0;
        } else if (searchHistory.size() > 10) {
            return 10;
        }
        return searchHistory.size();
    }

    @Override
    public Object getItem(int position) {
        return this.searchHistory.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A new row is inflated only when there is nothing to recycle; a reused row gets its holder
     * back from the tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        HistoryHolder holder = null;
        if (itemView == null) {
            holder = new HistoryHolder();
            itemView = LayoutInflater.from(context).inflate(R.layout.search_history_item, parent, false);
            holder.text = itemView.findViewById(R.id.search_history_text);
            itemView.setTag(holder);
        } else {
            holder = (HistoryHolder) itemView.getTag();
        }

        holder.text.setText(searchHistory.get(position));
        return itemView;
    }

    private static class HistoryHolder {
        TextView text;
    }

}
