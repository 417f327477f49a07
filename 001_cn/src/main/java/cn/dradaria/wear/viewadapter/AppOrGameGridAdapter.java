/*
 * Feeds a grid of account entries, each cell showing a name and an icon whose URL is read from the
 * entry's description field. setItems replaces the whole backing list and redraws, and getView
 * reuses cells through a GridItemHolder kept in each view's tag. Clicks go to the presenter passed
 * to setListener, so that must be set before any cell is tapped.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.model.display.AccountBase;
import cn.dradaria.wear.model.display.AccountDetail;
import cn.dradaria.wear.presenter.AppCategoryPresenter;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;

import java.util.ArrayList;

public class AppOrGameGridAdapter extends BaseAdapter {

	/**
	 * The adapter's own list, cleared and refilled by setItems instead of keeping the caller's
	 * list.
	 */
	private ArrayList<AccountDetail> items;
	private LayoutInflater inflater;
	private Context context;
	private AppCategoryPresenter listener;

	public AppOrGameGridAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		items = new ArrayList<AccountDetail>();
		this.context = context;
	}

	public AccountBase getItemAt(int position) {
		return items.get(position);
	}

	public void setListener(AppCategoryPresenter listener) {
		this.listener = listener;
	}

	/**
	 * Copies datas, so later changes to the caller's list are not seen until setItems runs again.
	 */
	public void setItems(ArrayList<AccountDetail> datas, String typeObject) {
		items.clear();
		items.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GridItemHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.app_or_game_gridview_item, null);
			holder = new GridItemHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.header_gv_item_iv);
			holder.title = (TextView) convertView.findViewById(R.id.header_gv_item_tv);
			convertView.setTag(holder);
		} else {
			holder = (GridItemHolder) convertView.getTag();
		}

		final AccountBase temp = items.get(position);
		// A null or empty name hides the title with GONE and also clears its text, so a recycled
		// cell never shows the previous entry's name.
		if (TextUtils.isEmpty(temp.name)) {
			holder.title.setText("");
			holder.title.setVisibility(View.GONE);
		} else {
			holder.title.setText(temp.name);
			holder.title.setVisibility(View.VISIBLE);
		}

		// A new listener is attached on every bind, so the captured position always matches the
		// entry this cell currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.openAdItem(position, context);
			}
		});

		ImageLoaderManager.getInstance().displayImage(temp.description, holder.icon,
				CommonUtils.createImageOptions(R.color.transparent));

		return convertView;
	}

	class GridItemHolder {
		public TextView title;
		public ImageView icon;
	}

}
