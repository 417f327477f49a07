/*
 * Shows category names in a plain list, reusing rows through a holder kept in each view's tag.
 * setCategories replaces the contents with a copy of the given list and refreshes.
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

import java.util.ArrayList;
import java.util.List;

public class CategoryListAdapter extends BaseAdapter {

	/**
	 * Final reference that is only cleared and refilled, never replaced, so the adapter always
	 * reads its own copy.
	 */
	private final ArrayList<CategoryBean> categories;
	private LayoutInflater inflater;

	public CategoryListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		categories = new ArrayList<CategoryBean>();
	}

	public void setCategories(List<CategoryBean> categoryList) {
		this.categories.clear();
		this.categories.addAll(categoryList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryItemHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.app_or_game_item_gridview_item, null);
			holder = new CategoryItemHolder();
			holder.title = (TextView) convertView.findViewById(R.id.list_gv_item_tv);
			convertView.setTag(holder);
		} else {
			holder = (CategoryItemHolder) convertView.getTag();
		}

		CategoryBean model = categories.get(position);
		// A null bean or a null name shows an empty string, which also clears text left over from
		// a recycled row.
		holder.title.setText(model == null || model.getName() == null ? "" : model.getName());

		return convertView;
	}

	class CategoryItemHolder {
		public TextView title;
	}
}
