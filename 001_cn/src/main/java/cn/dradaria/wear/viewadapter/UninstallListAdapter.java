/*
 * Lists installed-app history records, each with an uninstall button, and shows a checkbox on
 * every row for multi-select in edit mode. Selection lives in checkedStates, keyed by list
 * position, so setItems and setEditMode both reset it and getSelectedItems reads it back against
 * the current items. Icons use the record's drawable when it has one and are otherwise loaded
 * asynchronously, with a tag on the icon view keeping late results off recycled rows. Tapping
 * uninstall asks for confirmation, then logs an analytics event and passes the record's title to
 * InstallUtil.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.wear.AnalyticsHelper;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.model.HistoryRecord;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.InstallUtil;
import cn.dradaria.wear.utils.ViewUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UninstallListAdapter extends BaseAdapter {

	private Context context;
	private List<HistoryRecord> items;
	/**
	 * Keys that were never stored read as false, so those positions count as unchecked.
	 */
	private SparseBooleanArray checkedStates;
	private boolean editMode;

	public UninstallListAdapter(Context context) {
		this.context = context;
		items = new ArrayList<HistoryRecord>();
		checkedStates = new SparseBooleanArray();
	}

	/**
	 * Walks positions 0 to count-1; for example, with 3 items and positions 0 and 2 checked, it
	 * returns those two records in list order.
	 */
	public ArrayList<HistoryRecord> getSelectedItems() {
		ArrayList<HistoryRecord> list = new ArrayList<HistoryRecord>();
		int count = this.getCount();
		for (int i = 0; i < count; i++) {
			if (checkedStates.get(i)) {
				list.add((HistoryRecord) getItem(i));
			}
		}
		return list;
	}

	/**
	 * Flips the stored flag without calling notifyDataSetChanged, so the checkbox changes on
	 * screen only when its row is rebound.
	 */
	public void toggleItem(int position) {
		checkedStates.put(position, !checkedStates.get(position));
	}

	/**
	 * A null list empties the adapter; every position then starts unchecked.
	 */
	public void setItems(List<HistoryRecord> list) {
		items.clear();
		if (list != null) {
			items.addAll(list);
		}
		checkedStates.clear();

		int count = this.getCount();
		for (int i = 0; i < count; i++) {
			checkedStates.put(i, false);
		}

		this.notifyDataSetChanged();
	}

	/**
	 * Like toggleItem, this does not refresh the list.
	 */
	public void selectAll(boolean check) {
		int count = this.getCount();
		for (int i = 0; i < count; i++) {
			checkedStates.put(i, check);
		}
	}

	/**
	 * Entering or leaving edit mode drops every selection; no refresh is triggered here.
	 */
	public void setEditMode(boolean enable) {
		editMode = enable;
		checkedStates.clear();
	}

	public boolean isEditMode() {
		return editMode;
	}

	@Override
	public int getCount() {
		if (items == null) {
			return 0;
		}
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_all_app_list, parent, false);
		}

		CheckBox checkBox = (CheckBox) ViewUtils.findViewCached(convertView, R.id.chkbox_list_item);
		final ImageView iconView = (ImageView) ViewUtils.findViewCached(convertView, R.id.iv_app_list_icon);
		TextView nameView = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_app_list_name);
		TextView downloadView = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_app_list_download_number);
		TextView introView = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_app_list_intro);
		Button uninstallButton = (Button) ViewUtils.findViewCached(convertView, R.id.btn_uninstall);
		// Edit mode shows the checkbox and disables and greys out the uninstall button. Both
		// branches set every property, so a recycled row always matches the current mode.
		if (editMode) {
			checkBox.setVisibility(View.VISIBLE);
			uninstallButton.setEnabled(false);
			uninstallButton.setTextColor(context.getResources().getColor(R.color.color_white_56));
			uninstallButton.setBackgroundResource(R.drawable.ns_rad_bg_disable);
		} else {
			uninstallButton.setBackgroundResource(R.drawable.ns_rad_bg_circular);
			checkBox.setVisibility(View.GONE);
			uninstallButton.setEnabled(true);
			uninstallButton.setTextColor(context.getResources().getColor(R.color.color_white_100));
		}
		checkBox.setChecked(checkedStates.get(position));

		final HistoryRecord item = (HistoryRecord) getItem(position);
		// Tags the icon view with the record it now shows; the load callbacks below compare that
		// tag by identity.
		iconView.setTag(R.id.iv_app_list_icon, item);
		if (null != item.getIcon()) {
			iconView.setImageDrawable(item.getIcon());
		} else {
			// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, and the loaded image
			// is cached in memory and on disk.
			DisplayImageOptions defaultOpt = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().loadImage(item.getIconUrl(), defaultOpt, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					// If the view has been rebound to another record since this load began, the
					// stale callback returns without touching it.
					if (iconView.getTag(R.id.iv_app_list_icon) != item) {
						return;
					}
					iconView.setImageResource(R.drawable.ns_default_icon_162px);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					if (iconView.getTag(R.id.iv_app_list_icon) != item) {
						return;
					}
					iconView.setImageResource(R.drawable.ns_default_icon_162px);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (iconView.getTag(R.id.iv_app_list_icon) != item) {
						return;
					}
					iconView.setImageBitmap(loadedImage);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}

			});
		}
		nameView.setText(item.getContent());
		// Shows the current-version label followed by the record's message.
		downloadView.setText(AppContext.getResources().getString(R.string.current_version) + item.getMessage());
		introView.setText(item.getUrl());

		uninstallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = String.format(context.getString(R.string.uninstall_app), item.getContent());
				DialogUtil.showOkDialog(context, message, new DialogInterface.OnClickListener() {

					@Override public void onClick(DialogInterface dialog, int which) {
						// Returns early when CommonUtils.isDoubleClick reports true, which skips
						// both the analytics event and the uninstall.
						if (CommonUtils.isDoubleClick()){
							return;
						}
						HashMap<String, String> extras = new HashMap<String, String>();
						// Logs an "uninstall" event with the record's content under the key
						// "uninstall_all".
						extras.put("uninstall_all", item.getContent());
						AnalyticsHelper.trackEventWithValues(context, "uninstall", extras);
						InstallUtil.installOrUninstall(item.getTitle(), null);
					}
				});
			}
		});

		return convertView;
	}
}
