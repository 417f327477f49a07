/*
 * Renders grid cells for a list whose data comes from a ThemeListAdapter held as the inherited
 * dataSource. getView inflates or reuses a cell with its children cached in a DialViewHolder.
 * bindItem then sets visibilities from the source's per-position queries, the inherited editable
 * flag and the selectedItems set. Unlike AodGridAdapter, every position counts as a header and is
 * selectable, so in edit mode every cell gets a checkbox. Previews load through ImageLoaderHelper,
 * and the request is skipped when the ImageView's tag already matches the preview path and a real
 * image is shown.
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
import android.widget.TextView;

import cn.dradaria.thememanager.ui.adapter2.ItemSource;
import cn.dradaria.thememanager.ui.adapter2.ThemeListAdapter;
import cn.dradaria.thememanager.ui.view.CircleProgressView;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class DialGridAdapter extends SetBackedAdapter {
	private DisplayImageOptions imageOptions;
	private DisplayImageOptions noCacheOptions;
	private Drawable emptyDrawable;
	/**
	 * Initializers run after super(context) returns, so they read the inherited context; the two
	 * sizes form the target size for each preview load.
	 */
	private int itemWidth = context.getResources().getDimensionPixelOffset(
			R.dimen.nt_106_dp);
	private int itemHeight = context.getResources().getDimensionPixelOffset(
			R.dimen.nt_174_dp);
	private ImageSize imageSize = new ImageSize(itemWidth, itemHeight);

	public DialGridAdapter(Context context) {
		super(context);

		emptyDrawable = new ColorDrawable(context.getResources().getColor(
				R.color.grid_item_default_color));
		// Previews are decoded as RGB_565, scaled exactly and drawn with rounded corners; the flat
		// color drawable covers loading, failure and empty paths.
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

		// A copy of imageOptions without the disk cache, used for downloadable positions.
		noCacheOptions = new DisplayImageOptions.Builder()
				.cloneFrom(imageOptions).cacheOnDisk(false).build();
	}

	@Override
	public int getHeaderCount() {
		// The loop adds one per position, so the result always equals getCount().
		int headerCount = 0;
		for (int i = 0; i < getCount(); i++) {
			headerCount++;
		}
		return headerCount;
	}

	@Override
	public boolean isItemSelectable(int position) {
		return true;
	}

	@Override
	public ItemSource getDataSource() {
		return getDialSource();
	}

	public ThemeListAdapter getDialSource() {
		return (ThemeListAdapter) dataSource;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DialViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_dial_gridview_item, null);
			holder = new DialViewHolder();
			holder.container = (LinearLayout) convertView
					.findViewById(R.id.ll_dial_item);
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
			holder = (DialViewHolder) convertView.getTag();
		}

		bindItem(holder, position);

		return convertView;
	}

	private void bindItem(DialViewHolder holder, int position) {
		holder.title.setVisibility(View.VISIBLE);

		// State 8 shows the wait text. Any state other than -1 or 8 shows the progress ring at the
		// source's percent. Any state other than -1 also shows the shade on cells that are not
		// checked.
		int iStatus = getDialSource().getDownloadState(position);

		if (iStatus == 8) {
			holder.waitText.setVisibility(View.VISIBLE);
		} else {
			holder.waitText.setVisibility(View.GONE);
		}

		// The update icon requires state -1, non-edit mode and isExpandable together.
		if (iStatus == -1 && !editable
				&& getDialSource().isExpandable(position)) {
			holder.updateIcon.setVisibility(View.VISIBLE);
		} else {
			holder.updateIcon.setVisibility(View.GONE);
		}

		// unpayText shows only when isSelected and isPlaceholder both hold for the position.
		if (getDialSource().isSelected(position)
				&& getDialSource().isPlaceholder(position)) {
			holder.unpayText.setVisibility(View.VISIBLE);
		} else {
			holder.unpayText.setVisibility(View.GONE);
		}
		// progress
		if (iStatus != -1 && iStatus != 8) {
			holder.progressView.setVisibility(View.VISIBLE);
			holder.progressView.setProgress(getDialSource()
					.getDownloadPercent(position));
		} else {
			holder.progressView.setVisibility(View.GONE);
		}

		holder.title.setText(getDialSource().getTitle(position));

		if (editable) {
			Object item = getDialSource().getItem(position);
			// A checked cell keeps its shade whatever its state; removing and re-adding the item
			// points the selection at the instance the source returns now.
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
			// Every path here leaves the cell at full alpha, and setItemAlpha is still called so
			// recycled cells reset their alpha.
			setItemAlpha(holder, false);
		} else {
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
		DisplayImageOptions options = getDialSource().isDownloadable(position) ? noCacheOptions
				: imageOptions;
		Drawable oldDrawable = holder.image.getDrawable();
		String previewPath = getDialSource().getPreviewPath(position);
		String oldTag = (String) holder.image.getTag();
		// Requests the preview only when the tag is empty or differs from the path, or no real
		// image is shown yet. The tag is updated afterwards so the next bind compares against this
		// path.
		if (TextUtils.isEmpty(oldTag) || !oldTag.equals(previewPath)
				|| oldDrawable == null || oldDrawable.equals(emptyDrawable)) {
			ImageLoaderHelper
					.getInstance()
					.displayImage(getDialSource().getPreviewPath(position),
							new ImageViewAware(holder.image),
							options, imageSize, null, null);
		}
		holder.image.setTag(previewPath);
	}

	private void setItemAlpha(DialViewHolder holder, boolean grayed) {
		if (grayed) {
			holder.container.setAlpha(0.3f);
		} else {
			holder.container.setAlpha(1.0f);
		}
	}

	private class DialViewHolder {
		LinearLayout container;
		ImageView image;
		TextView title;
		TextView waitText;
		ImageView updateIcon;
		CircleProgressView progressView;
		TextView unpayText;
		CheckBox checkBox;
		View shadeView;
	}

}
