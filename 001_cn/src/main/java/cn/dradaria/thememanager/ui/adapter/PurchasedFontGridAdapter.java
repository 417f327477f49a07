package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.thememanager.model.data.FontInfo;
import cn.dradaria.thememanager.model.data.FontModel;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.ui.view.CircleProgressView;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter over a list of FontModel rows. In editable mode each row shows a checkbox, and the
 * selection lives in the inherited selectedItems.
 */
public class PurchasedFontGridAdapter extends SetBackedAdapter {
    private ArrayList<FontModel> fonts = new ArrayList<FontModel>();
    private ArrayList<Integer> fontIds;
    private int usingFontId = -1;
    /**
     * Field initializers run after super(context) returns, so this line relies on the inherited
     * context already being set by then.
     */
    private Drawable transparentDrawable = new ColorDrawable(context.getResources().getColor(R.color.trans_bg));
    private DisplayImageOptions displayOptions;

    public PurchasedFontGridAdapter(Context context) {
        super(context);
        // One transparent drawable serves as the loading, empty-URI and failure image, so a
        // missing background never leaves a stale picture. RGB_565 uses 2 bytes per pixel instead
        // of 4 and has no alpha channel.
        displayOptions = new DisplayImageOptions.Builder()
                                                .cacheInMemory(true)
                                                .cacheOnDisk(true)
                                                .bitmapConfig(Bitmap.Config.RGB_565)
                                                .imageScaleType(ImageScaleType.EXACTLY)
                                                .showImageForEmptyUri(transparentDrawable)
                                                .showImageOnFail(transparentDrawable)
                                                .showImageOnLoading(transparentDrawable)
                                                .build();
    }

    /**
     * Rows are recycled, so every branch sets each view explicitly in both states.
     */
    private void bindView(FontViewHolder holder, int position) {
        // mark top empty view
        if (position == 0) {
            holder.topEmptyView.setVisibility(View.VISIBLE);
        } else {
            holder.topEmptyView.setVisibility(View.GONE);
        }
        FontModel font = getFont(position);
        FontInfo info = font.getFontInfo();
        // With no FontInfo the rest is skipped, and this row's other views keep their last bound
        // state.
        if (info == null) {
            return;
        }
        dispatchEvent(info);
        holder.progressView.setVisibility(View.GONE);
        holder.waitDownloadText.setVisibility(View.GONE);
        holder.nameText.setText(info.getFontName());
        // check update
        if (!editable
                && UpdateInfoCollection.getInstance().hasUpdate(info.getFontId(),
                        ThemeDataTypes.ResourceType.FONT.getType())) {
            holder.tagImage.setVisibility(View.VISIBLE);
        } else {
            holder.tagImage.setVisibility(View.GONE);
        }
        // set using tag
        if (!editable) {
            // "Using" wins over "downloaded" when a font is both.
            if (this.isUsing(info)) {
                holder.usingTag.setVisibility(View.VISIBLE);
                holder.usingTag.setImageResource(R.drawable.tag_using);
            } else if (this.isDownloaded(info)) {
                holder.usingTag.setVisibility(View.VISIBLE);
                holder.usingTag.setImageResource(R.drawable.tag_downloaded);
            } else {
                holder.usingTag.setVisibility(View.GONE);
            }
        } else {
            holder.usingTag.setVisibility(View.GONE);
        }

        // In edit mode the checkbox is always visible. The shade appears only on selected rows.
        if (editable) {
            if (selectedItems.contains(getFont(position))) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(true);
                holder.shadeView.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(false);
                holder.shadeView.setVisibility(View.GONE);
            }
        } else {
            holder.checkBox.setChecked(false);
            holder.checkBox.setVisibility(View.GONE);
            holder.shadeView.setVisibility(View.GONE);
        }
        ItemViewBinder.loadIcon(holder.iconImage, info, transparentDrawable);
        String backgroundUrl = info.getVersion().getmIconUrlBg();
        // A null URI makes the loader show the empty-URI (transparent) image, which replaces a
        // background left over from a recycled row.
        if (info.getVersion().getmIsShowBg() == 1) {
            ImageLoaderHelper.getInstance().displayImage(backgroundUrl,
                    new ImageViewAware(holder.backgroundImage), displayOptions);
        } else {
            ImageLoaderHelper.getInstance().displayImage(null, new ImageViewAware(holder.backgroundImage),
                    displayOptions);
        }
    }

    private boolean isDownloaded(FontInfo info) {
        // A null or empty id list means nothing counts as downloaded.
        if (this.fontIds == null || this.fontIds.size() < 1) {
            return false;
        }
        return this.fontIds.contains(info.getFontId());
    }

    private boolean isUsing(FontInfo info) {
        // usingFontId starts at -1, so no font is marked as in use until an id is set.
        return info.getFontId() == this.usingFontId;
    }

    public void setFontIds(ArrayList<Integer> fontIds) {
        // The list is kept by reference, not copied. The grid redraws at once.
        this.fontIds = fontIds;
        this.notifyDataSetChanged();
    }

    /**
     * reset=true replaces the rows. reset=false appends a page of rows.
     */
    public void setData(boolean reset, List<FontModel> list) {
        if (reset) {
            this.fonts.clear();
        }
        if (list != null && list.size() > 0) {
            // The count is read before addAll. If every current row is selected, the new rows are
            // selected too, so select-all still holds after paging. Example: 20 of 20 selected
            // plus 10 appended gives 30 selected.
            if (!reset && editable && selectedItems.size() == getCount()) {
                for (Object object : list) {
                    addSelected(object);
                }
            }
            this.fonts.addAll(list);
        }
        // Notifies even when the list is null or empty, so a reset to nothing still clears the
        // grid.
        this.notifyDataSetChanged();
    }

    @Override
    public boolean isItemSelectable(int position) {
        return true;
    }

    public void setUsingFontId(int usingFontId) {
        this.usingFontId = usingFontId;
        this.notifyDataSetChanged();
    }

    public FontModel getFont(int pos) {
        return fonts.get(pos);
    }

    @Override
    public int getHeaderCount() {
        return getCount();
    }

    @Override
    public int getCount() {
        return fonts.size();
    }

    @Override
    public Object getItem(int position) {
        return getFont(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FontViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_font_gridview_item, parent, false);
            holder = new FontViewHolder();
            holder.usingTag = (ImageView) convertView.findViewById(R.id.using_tag);
            holder.tagImage = (ImageView) convertView.findViewById(R.id.updatetag);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.thumnail_image);
            holder.backgroundImage = (ImageView) convertView.findViewById(R.id.thumnail_image_bg);
            holder.waitDownloadText = (TextView) convertView.findViewById(R.id.wait_download_text);
            holder.nameText = (TextView) convertView.findViewById(R.id.title);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.selectcheckoutbox);
            holder.progressView = (CircleProgressView) convertView.findViewById(R.id.circleprogress);
            holder.shadeView = convertView.findViewById(R.id.shade_view);
            holder.topEmptyView = convertView.findViewById(R.id.top_empty_view);
            convertView.setTag(holder);
        } else {
            holder = (FontViewHolder) convertView.getTag();
        }
        // A spec of 0 is UNSPECIFIED with size 0, so the row is measured at its natural size
        // before binding.
        convertView.measure(0, 0);
        this.bindView(holder, position);
        return convertView;
    }

    /**
     * nameText, tagImage, iconImage and backgroundImage come from FontMainAdapter.FontHolder.
     */
    private class FontViewHolder extends FontMainAdapter.FontHolder {
        ImageView usingTag;
        TextView waitDownloadText;
        CheckBox checkBox;
        CircleProgressView progressView;
        View shadeView;
        View topEmptyView;
    }
}
