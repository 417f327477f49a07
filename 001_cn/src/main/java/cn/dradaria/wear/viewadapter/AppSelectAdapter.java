/*
 * Shows one page of a shared AppListSource as rows, each with an icon, a name and a checkbox. The
 * list hands over page-local positions, and every method adds page * pageSize to turn them into
 * absolute indices in the data source. Checked flags live in one SparseBooleanArray keyed by
 * absolute index. setDataSource marks every item checked, toggleChecked flips one item, and
 * getCheckedPositions gathers the checked indices on the current page. getView also passes each
 * bound row and its icon view to AdManagerProxy.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.adapter.AppListSource;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.utils.ad.AdManagerProxy;

import java.util.ArrayList;
import java.util.List;

public class AppSelectAdapter extends BaseAdapter{
	private Context context;
	private AppListSource dataSource;
	/**
	 * Keyed by absolute index across all pages, not by row position; a key that is absent reads as
	 * false.
	 */
	private SparseBooleanArray checkedStates;
	/**
	 * The same list object is cleared and refilled on every getCheckedPositions call, so an
	 * earlier result a caller still holds changes too.
	 */
	private List<Integer> checkedPositions;
	private int pageSize;
	private int page;
	
	public AppSelectAdapter(Context context){
		this.context = context;
		checkedStates = new SparseBooleanArray();
		checkedPositions = new ArrayList<Integer>();
	}
	
	/**
	 * page is zero-based: page 0 starts at absolute index 0 and page n starts at n * pageSize.
	 */
	public AppSelectAdapter(Context context, AppListSource dataSource, int page, int pageSize){
		this(context);
		this.page = page;
		this.pageSize = pageSize;
		setDataSource(dataSource);
	}
	
	/**
	 * Returns absolute indices. Example: page 1, pageSize 10 and 4 rows on the page scans indices
	 * 10 to 13.
	 */
	public List<Integer> getCheckedPositions(){
		checkedPositions.clear();
		int start = page * pageSize;
		int end = start + getCount();
		for(int i = start; i< end; i++){
			if(checkedStates.get(i))
				checkedPositions.add(i);
		}
		return checkedPositions;
	}
	
	/**
	 * Example: page 2, pageSize 8 and row 3 flips absolute index 19.
	 */
	public void toggleChecked(int position){
		int pos = page * pageSize + position;
		checkedStates.put(pos, !checkedStates.get(pos));
	}
	
	/**
	 * Builds a fresh array with indices 0 to count-1 set to true, so all items start selected and
	 * earlier toggles are dropped. dataSource must be non-null, because its count is read here.
	 */
	public void setDataSource(AppListSource dataSource){
		this.dataSource = dataSource;
		checkedStates = new SparseBooleanArray();
		int count = dataSource.getCount();
		for(int i = 0; i< count; i++)
			checkedStates.put(i, true);
	}

	public AppInfoBean getAppInfo(int position) {
		int pos = page * pageSize + position;
		return dataSource.getAppInfo(pos);
	}
	
	/**
	 * Returns pageSize when more items follow this page, otherwise the remainder. Example: 25
	 * items with pageSize 10 gives 10 for pages 0 and 1, and 25 - 20 = 5 for page 2.
	 */
	@Override
	public int getCount() {
		if(dataSource == null)
			return 0;
		int dataSize = dataSource.getCount();
		if(dataSize > (page +1) * pageSize){
			return pageSize;
		} else {
			return dataSize - page * pageSize;
		}
	}

	@Override
	public Object getItem(int position) {
		return getAppInfo(position);
	}

	/**
	 * The id is the absolute index, so it stays the same for an item on any page.
	 */
	@Override
	public long getItemId(int position) {
		return page * pageSize + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_new_phone_necessary, parent, false);
		} else {
			view = convertView;
		}
		
		ImageView appIconImageView = (ImageView) ViewUtils.findViewCached(view, R.id.iv_app_list_icon);
		TextView appNameTextView = (TextView) ViewUtils.findViewCached(view, R.id.tv_app_name);
		CheckBox checkBox = (CheckBox) ViewUtils.findViewCached(view, R.id.item_checked);
		
		// Absolute index used both for the checkbox state and for the data lookups below.
		int pos = page * pageSize + position;
		checkBox.setChecked(checkedStates.get(pos));
		ImageLoaderManager.getInstance().displayImage(
				dataSource.getAppInfo(pos).getIconUrl(), appIconImageView, CommonUtils.createImageOptions(R.drawable.ns_default_icon_162px));
		appNameTextView.setText(dataSource.getName(pos));
		AdManagerProxy.exposeAd(dataSource.getAppInfo(pos), view, R.id.iv_app_list_icon);
		return view;
	}
}
