/*
 * Supplies titles for a category tab strip. Position 0 is a fixed "all" title, and each later
 * position shows the name of the category one index before it. The selected position is drawn in
 * the main color and the others in a second color. Each title except the last gets a vertical
 * divider drawable on its right.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.data.CategoryBean;

import java.util.List;

public class CategoryTitleAdapter extends BaseAdapter {

    private Context context;
    private List<CategoryBean> categories;

    /**
     * Defaults to 0, so the all title starts highlighted. Setting it does not refresh the list, so
     * the caller has to trigger a rebind.
     */
    private int selectedPosition;

    public CategoryTitleAdapter(Context context, List<CategoryBean> categories) {
        this.context = context;
        this.categories = categories;
    }


    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * The all entry takes position 0, so position 3 maps to categories.get(2).
     */
    public String getTitle(int position) {
        if (position == 0) {
            return context.getResources().getString(R.string.all);
        }
        int index = position - 1;
        return categories.get(index).getName();
    }


    @Override
    public int getCount() {
        if (categories != null) {
            // One extra slot for the all entry. A null list gives no rows at all, not even the all
            // entry.
            return categories.size() + 1;
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return getTitle(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = (TextView) inflater.inflate(R.layout.item_category_title, parent, false);
        } else {
            view = (TextView) convertView;
        }

        if (selectedPosition == position) {
            view.setTextColor(context.getResources().getColor(R.color.color_main));
        } else {
            view.setTextColor(context.getResources().getColor(R.color.color_293156));
        }

        if (position == this.getCount() - 1) {
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bg_vertical_line, 0);
        }

        view.setText(getTitle(position));

        return view;
    }
}
