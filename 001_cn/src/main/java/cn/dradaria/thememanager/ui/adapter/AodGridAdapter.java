/*
 * Renders grid cells for a list whose data comes from an AodListAdapter held as the inherited
 * dataSource: placeholder positions get an entrance cell and all others get a preview cell.
 * getView inflates or reuses a cell and caches its children in an AodViewHolder. bindItem then
 * sets each child's visibility from the source's per-position queries, the inherited editable flag
 * and the selectedItems set. Previews load through ImageLoaderHelper, and the ImageView's tag
 * keeps the last requested URL so a rebind can skip a reload. getHeaderCount and isItemSelectable
 * share one rule that excludes current, downloadable and placeholder positions.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.ui.adapter2.AodListAdapter;
import cn.dradaria.thememanager.ui.adapter2.ItemSource;
import cn.dradaria.thememanager.ui.view.CircleProgressView;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class AodGridAdapter extends SetBackedAdapter {
	private DisplayImageOptions imageOptions;
	private DisplayImageOptions noCacheOptions;
	private Drawable emptyDrawable;
	/**
	 * Field initializers run after super(context) returns, so these read the inherited context;
	 * the two sizes form imageSize, the target size passed with every preview load.
	 */
	private int itemWidth = context.getResources().getDimensionPixelOffset(
			R.dimen.nt_106_dp);
	private int itemHeight = context.getResources().getDimensionPixelOffset(
			R.dimen.nt_174_dp);
	private ImageSize imageSize = new ImageSize(itemWidth, itemHeight);

	public AodGridAdapter(Context context) {
		super(context);

		emptyDrawable = new ColorDrawable(context.getResources().getColor(
				R.color.grid_item_default_color));
		// Previews are decoded as RGB_565, scaled exactly and drawn with rounded corners; the flat
		// color drawable stands in while loading, on failure and for an empty URL.
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(
						new RoundedBitmapDisplayer(this.context.getResources()
								.getDimensionPixelOffset(
										R.dimen.common_image_corner_radius)))
				.showImageForEmptyUri(emptyDrawable)
				.showImageOnFail(emptyDrawable)
				.showImageOnLoading(emptyDrawable).build();

		// Same as imageOptions but without disk caching; bindItem uses these for downloadable
		// positions, which still use the memory cache.
		noCacheOptions = new DisplayImageOptions.Builder()
				.cloneFrom(imageOptions).cacheOnDisk(false).build();
	}

	@Override
	public int getHeaderCount() {
		// Counts the positions that pass the same test as isItemSelectable; for example, 5
		// positions with one current file and one placeholder give 3.
		int headerCount = 0;
		for (int i = 0; i < getCount(); i++) {
			if (getAodSource().isCurrentFile(i)
					|| getAodSource().isDownloadable(i)
					|| getAodSource().isAodPlaceholder(i)) {
				continue;
			}
			headerCount++;
		}
		return headerCount;
	}

	@Override
	public boolean isItemSelectable(int position) {
		return !getAodSource().isCurrentFile(position)
				&& !getAodSource().isDownloadable(position)
				&& !getAodSource().isAodPlaceholder(position);
	}

	@Override
	public ItemSource getDataSource() {
		return getAodSource();
	}

	public AodListAdapter getAodSource() {
		return (AodListAdapter) dataSource;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AodViewHolder holder;
		// A null convertView means a fresh cell, so it is inflated and its looked-up children are
		// stored as its tag; recycled cells skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_aod_gridview_item, null);
			holder = new AodViewHolder();
			holder.container = (LinearLayout) convertView
					.findViewById(R.id.ll_aod_item);
			holder.aodEntrance = (RelativeLayout) convertView
					.findViewById(R.id.rl_system_aod_entrance);
			holder.tagIcon = (ImageView) convertView.findViewById(R.id.tag);
			holder.typeText = (TextView) convertView
					.findViewById(R.id.tv_aod_type);
			holder.updateIcon = (ImageView) convertView
					.findViewById(R.id.updatetag);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.waitText = (TextView) convertView
					.findViewById(R.id.wait_download_text);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.unpayText = (TextView) convertView
					.findViewById(R.id.tv_unpay);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.selectcheckoutbox);
			holder.progressView = (CircleProgressView) convertView
					.findViewById(R.id.circleprogress);
			holder.shadeView = convertView.findViewById(R.id.shade_view);
			convertView.setTag(holder);
		} else {
			holder = (AodViewHolder) convertView.getTag();
		}

		bindItem(holder, position);

		return convertView;
	}

	private void bindItem(AodViewHolder holder, int position) {
		// Placeholder positions show only the entrance layout, plus the tag icon when the source
		// reports an empty device id, and return before any preview is loaded.
		if (getAodSource().isAodPlaceholder(position)) {
			holder.aodEntrance.setVisibility(View.VISIBLE);
			holder.title.setVisibility(View.INVISIBLE);
			holder.image.setVisibility(View.GONE);
			holder.typeText.setVisibility(View.GONE);
			holder.waitText.setVisibility(View.GONE);
			holder.updateIcon.setVisibility(View.GONE);
			holder.unpayText.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.GONE);
			holder.progressView.setVisibility(View.GONE);
			holder.shadeView.setVisibility(View.GONE);
			if (getAodSource().isDeviceIdEmpty(context)) {
				holder.tagIcon.setVisibility(View.VISIBLE);
			} else {
				holder.tagIcon.setVisibility(View.GONE);
			}
			// In edit mode the placeholder is dimmed to 0.3 alpha; otherwise it stays at full
			// alpha.
			setItemAlpha(holder, editable);
			return;
		} else {
			holder.aodEntrance.setVisibility(View.GONE);
			holder.title.setVisibility(View.VISIBLE);
			if (getAodSource().isVideoType(position)) {
				holder.typeText.setVisibility(View.VISIBLE);
			} else {
				holder.typeText.setVisibility(View.GONE);
			}

			// State 8 shows the wait text, and -1 hides both the wait text and the progress ring;
			// any other value, e.g. 3, shows the ring at getDownloadPercent.
			int iStatus = getAodSource().getDownloadState(position);

			if (iStatus == 8) {
				holder.waitText.setVisibility(View.VISIBLE);
			} else {
				holder.waitText.setVisibility(View.GONE);
			}

			// The update icon needs state -1, non-edit mode and isExpanded all together.
			if (iStatus == -1 && !editable && 
					getAodSource().isExpanded(position)) {
				holder.updateIcon.setVisibility(View.VISIBLE);
			} else {
				holder.updateIcon.setVisibility(View.GONE);
			}

			if (getAodSource().isLoading(position)
					&& getAodSource().isSelectable(position)) {
				holder.unpayText.setVisibility(View.VISIBLE);
			} else {
				holder.unpayText.setVisibility(View.GONE);
			}
			// 当前应用中的文件显示当前标签
			if (!editable && getAodSource().isCurrentFile(position)) {
				holder.tagIcon.setVisibility(View.VISIBLE);
			} else {
				holder.tagIcon.setVisibility(View.GONE);
			}

			// progress
			if (iStatus != -1
					&& iStatus != 8) {
				holder.progressView.setVisibility(View.VISIBLE);
				holder.progressView.setProgress(getAodSource()
						.getDownloadPercent(position));
			} else {
				holder.progressView.setVisibility(View.GONE);
			}

			holder.title.setText(getAodSource().getTitle(position));

			// In edit mode, positions that are neither current nor downloadable get a checkbox at
			// full alpha, while current or downloadable ones lose the checkbox and are dimmed to
			// 0.3.
			if (editable
					&& !getAodSource().isCurrentFile(position)
					&& !getAodSource().isDownloadable(position)) {
				Object item = getAodSource().getItem(position);
				// A selected cell gets a checked box and the shade; removing then re-adding the
				// item keeps the selection tied to the instance the source returns now.
				if (selectedItems.contains(item)) {
					holder.checkBox.setVisibility(View.VISIBLE);
					holder.checkBox.setChecked(true);
					holder.shadeView.setVisibility(View.VISIBLE);
					// refresh selected content
					removeSelected(item);
					addSelected(item);
				} else {
					holder.checkBox.setVisibility(View.VISIBLE);
					holder.checkBox.setChecked(false);
					if (iStatus != -1) {
						holder.shadeView.setVisibility(View.VISIBLE);
					} else {
						holder.shadeView.setVisibility(View.GONE);
					}
				}
				setItemAlpha(holder, false);
			} else if (editable
					&& (getAodSource().isCurrentFile(position) || getAodSource()
							.isDownloadable(position))) {
				holder.checkBox.setChecked(false);
				holder.checkBox.setVisibility(View.GONE);
				holder.shadeView.setVisibility(View.GONE);
				setItemAlpha(holder, true);
			} else {
				// Outside edit mode there is no checkbox, and the shade alone marks positions
				// whose state is not -1.
				setItemAlpha(holder, false);
				holder.checkBox.setChecked(false);
				holder.checkBox.setVisibility(View.GONE);
				if (iStatus != -1) {
					holder.shadeView.setVisibility(View.VISIBLE);
				} else {
					holder.shadeView.setVisibility(View.GONE);
				}
			}
			holder.image.setVisibility(View.VISIBLE);
			DisplayImageOptions options = getAodSource().isDownloadable(
					position) ? noCacheOptions : imageOptions;
			Drawable oldDrawable = holder.image.getDrawable();
			String previewUrl = getAodSource().getPreviewUrl(position);
			String oldTag = (String) holder.image.getTag();
			// The preview is requested only if the tag is empty or differs from the URL, or the
			// view has no drawable or still shows the placeholder; a recycled cell that already
			// shows a loaded image for the same URL is left alone.
			if (TextUtils.isEmpty(oldTag) || !oldTag.equals(previewUrl)
					|| oldDrawable == null || oldDrawable.equals(emptyDrawable)) {
				ImageLoaderHelper.getInstance().displayImage(
						getAodSource().getPreviewUrl(position),
						new ImageViewAware(holder.image),
						options, imageSize, null, null);
			}
			holder.image.setTag(previewUrl);
		}
	}

	/**
	 * Sets 0.3 alpha when grayed and 1.0 otherwise; every bind path calls it, so a recycled cell
	 * does not keep a stale alpha.
	 */
	private void setItemAlpha(AodViewHolder holder, boolean grayed) {
		if (grayed) {
			holder.container.setAlpha(0.3f);
		} else {
			holder.container.setAlpha(1.0f);
		}
	}

	private class AodViewHolder {
		LinearLayout container;
		RelativeLayout aodEntrance;
		ImageView image;
		TextView title;
		TextView typeText;
		TextView waitText;
		ImageView updateIcon;
		ImageView tagIcon;
		CircleProgressView progressView;
		TextView unpayText;
		CheckBox checkBox;
		View shadeView;
	}

}
