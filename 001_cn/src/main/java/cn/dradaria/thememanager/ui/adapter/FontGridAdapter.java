/*
 * Feeds a grid of fonts in which setData wraps each FontModel in its own GridRow, so each row
 * binds a single font. getView inflates font_list_grid_item once per recycled view and caches the
 * holder built by ItemViewBinder. bindItems fills the name, price, status, icon and optional
 * background, and attaches a click listener that opens the font's detail screen. Status depends on
 * selectedId and fontIds, whose setters trigger a rebind through notifyDataSetChanged. sourceType
 * and keyword choose the detail route and gate the search-click statistics event.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.data.FontInfo;
import cn.dradaria.thememanager.model.data.FontModel;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.HashMap;

public class FontGridAdapter extends GenericAdapter<FontInfo> {
	private Context context;
	private Activity activity;
	private Drawable emptyDrawable;
	private DisplayImageOptions displayOptions;
	private ArrayList<GridRow> rows;
	/**
	 * Stays -1 until setSelectedId is called; isCurrentFont compares each font id against it.
	 */
	private int selectedId = -1;
	private ArrayList<Integer> fontIds;
	private int sourceType;
	public static final String TAG = FontMainAdapter.class.getSimpleName();
	private String keyword;

	public FontGridAdapter(Activity activity) {
		this.activity = activity;
		this.context = this.activity.getApplicationContext();
		initOptions();
	}

	private void initOptions() {
		emptyDrawable = new ColorDrawable(context.getResources().getColor(
				R.color.trans_bg));
		// There is no rounded displayer here; the transparent drawable shows while loading, on
		// failure and for a null URL, which bindItems relies on to clear the background.
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageForEmptyUri(emptyDrawable)
				.showImageOnFail(emptyDrawable)
				.showImageOnLoading(emptyDrawable).build();
	}

	private void bindItems(ArrayList<Object> items, FontMainAdapter.FontHolder holder) {
		for (int i = 0; i < items.size(); i++) {
			Object item = items.get(i);

			if (item instanceof FontModel) {
				FontModel model = (FontModel) item;
				final FontInfo info = model.getFontInfo();
				dispatchValue(info);
				// A null or empty font name is shown as an empty string.
				holder.nameText
						.setText((info.getFontName() == null || TextUtils
								.isEmpty(info.getFontName())) ? ""
								: info.getFontName());
				ItemViewBinder.bindPrice(holder.priceText, holder.countText,
						info);
				ItemViewBinder.bindStatus(holder.priceText, holder.countText,
						isCurrentFont(model), isInFontIds(model),
						UpdateInfoCollection.getInstance().hasUpdate(
								info.getFontId(),
								ThemeDataTypes.ResourceType.FONT.getType()));
				ItemViewBinder.loadIcon(holder.iconImage, info, emptyDrawable);
				String iconUrlBg = info.getVersion().getmIconUrlBg();
				// When the version flag is 1 the background URL is loaded; otherwise loading null
				// shows the empty drawable, so a recycled view does not keep a previous font's
				// background.
				if (1 == info.getVersion().getmIsShowBg()) {
					ImageLoaderHelper.getInstance().displayImage(iconUrlBg,
							new ImageViewAware(holder.backgroundImage),
							displayOptions);
				} else {
					ImageLoaderHelper.getInstance().displayImage(null,
							new ImageViewAware(holder.backgroundImage),
							displayOptions);
				}
				// A click that CommonUtil reports as a fast double click is ignored. sourceType 2
				// opens the detail with the keyword and any other value opens it as an online
				// source; the click report is sent in both cases.
				holder.root.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (CommonUtil.isFastDoubleClick()) {
							return;
						}
						reportSearchClick(info.getFontId());
						if (2 == sourceType) {
							ThemeLog.info(TAG, "onClick: start detail from search result");
							CommonUtil.startFontDetailWithKeyword(activity, info,
									sourceType, keyword);
						} else {
							CommonUtil.startDetailByType(activity, info,
									ThemeDataTypes.ThemeSource.ONLINE);
						}

						BigDataReporter.reportResClick(info
								.putResSetInfoAndResInfo2Map());
					}
				});
			}
		}
	}

	private boolean isInFontIds(FontModel model) {
		// A null or empty id list means no font is marked.
		if (fontIds == null || fontIds.size() < 1) {
			return false;
		}
		return fontIds.contains(model
				.getFontInfo().getFontId());
	}

	private boolean isCurrentFont(FontModel model) {
		return model.getFontInfo().getFontId() == selectedId;
	}

	private void reportSearchClick(int id) {
		// Only sourceType 2 records the searchlist_click event, with the font type, the id and the
		// current keyword.
		if (2 == sourceType) {
			// report search list click event
			ThemeLog.info(TAG, "eventReport: search result");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("res_type", "res_font");
			params.put("res_id", id + "");
			params.put("keyword", keyword);
			StatisticsHelper.onEventWithParams(ThemeApplication.getApplication(),
					"searchlist_click", params);
		}
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setData(ArrayList<FontModel> items) {
		if (items.size() < 0) {
			return;
		}
		// Each model gets its own row of view type 1; the new list replaces rows wholesale and the
		// grid rebinds.
		ArrayList<GridRow> rows = new ArrayList<GridRow>();
		int size = items.size();
		for (int i = 0; i < size; i++) {
			GridRow row = new GridRow();
			row.viewType = 1;
			row.items = new ArrayList<Object>();
			row.items.add(items.get(i));
			rows.add(row);
		}
		this.rows = rows;
		ThemeLog.debug(TAG, "setData mDatas.size(): " + this.rows.size());
		notifyDataSetChanged();
	}

	public void setSelectedId(int selectedId) {
		this.selectedId = selectedId;
		notifyDataSetChanged();
	}

	public void setFontIds(ArrayList<Integer> fontIds) {
		this.fontIds = fontIds;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Returns zero rows when setData has not run yet.
		return rows != null && rows.size() > 0 ? rows.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Falls back to type 1 when rows are missing, which matches the single view type.
		return rows != null && rows.size() > 0 ? rows.get(position).viewType
				: 1;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		// Only view type 1 is inflated; the tag holds the holder from ItemViewBinder, which the
		// switch below reads back.
		if (null == convertView && viewType == 1) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.font_list_grid_item, null);
			convertView.setTag(ItemViewBinder.bindGridItemViews(convertView));
		}

		switch (viewType) {
		case 1:
			FontMainAdapter.FontHolder holder = (FontMainAdapter.FontHolder) convertView.getTag();
			ArrayList<Object> items = rows.get(position).items;
			bindItems(items, holder);
			break;
		}
		return convertView;
	}

	public static class GridRow {
		public int viewType;
		public ArrayList<Object> items;
	}

}
