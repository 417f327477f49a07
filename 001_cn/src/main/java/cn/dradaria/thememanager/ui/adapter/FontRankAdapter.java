/*
 * Shows a ranked list of fonts, one row per font of the first group passed to setGroups. getView
 * reuses or inflates a row, then bindHolder fills it with a top-three badge, name, price and
 * status, icon, an optional background image and a click handler that opens the font's online
 * detail. The status depends on shared state (the selected font id and the id list from
 * setFontIds), and each setter calls notifyDataSetChanged so visible rows rebind.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.thememanager.model.data.FontInfo;
import cn.dradaria.thememanager.model.data.FontModel;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 字体易榜.
 */
public class FontRankAdapter extends GenericAdapter<FontInfo> {
    /**
     * Only the fonts list of the first group in the adapter's list is ever read.
     */
    public static class FontRankGroup {
        public ArrayList<FontModel> fonts;
    }

    /**
     * Used only to launch the detail screen on click; inflation and resources go through the
     * application context.
     */
    private Activity activity = null;
    private Context context = null;

    private ArrayList<FontRankGroup> groups = null;
    /**
     * Ids tested by isInFontList; null or empty marks no row as in the list.
     */
    private ArrayList<Integer> fontIds = null;
    /**
     * Starts at -1, so before setSelectedFontId only a font whose id is -1 would count as current.
     */
    private int selectedFontId = -1;
    private Drawable placeholderDrawable = null;
    private DisplayImageOptions displayOptions = null;
    private int fromType = 0;

    /**
     * constructor.
     * 
     * @param activity the activity param
     * @param fromType the fromType param
     */
    public FontRankAdapter(Activity activity, int fromType) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.fromType = fromType;
        initDisplayOptions();
    }

    /**
     * Builds one transparent-colour placeholder shown while loading, on failure and for an empty
     * URI; images decode as RGB_565 and are cached in memory and on disk.
     */
    private void initDisplayOptions() {
        Resources res = context.getResources();
        int color = res.getColor(R.color.trans_bg);
        placeholderDrawable = new ColorDrawable(color);
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(placeholderDrawable).showImageOnFail(placeholderDrawable)
                .showImageOnLoading(placeholderDrawable).build();
    }

    private boolean isInFontList(FontInfo font) {
        if (fontIds == null || fontIds.size() < 1) {
            return false;
        }

        return fontIds.contains(font.getFontId());
    }

    private boolean isCurrentFont(FontInfo font) {
        return font.getFontId() == selectedFontId;
    }

    public void setSelectedFontId(int selectedFontId) {
        this.selectedFontId = selectedFontId;
        notifyDataSetChanged();
    }

    public void bindHolder(final FontMainAdapter.FontHolder holder, final int position) {
        // Reads from the first group only; getCount keeps position below that group's size.
        final FontInfo font = (FontInfo)((groups.get(0).fonts.get(position)).getFontInfo());
        dispatchValue(font);

        // Positions 0, 1 and 2 get the first, second and third badges; other rows hide the badge
        // so a recycled view drops an earlier one.
        if (position == 0) {
            holder.coverImage.setVisibility(View.VISIBLE);
            holder.coverImage.setImageResource(R.drawable.bg_rank_first_font);
        } else if (position == 1) {
            holder.coverImage.setVisibility(View.VISIBLE);
            holder.coverImage.setImageResource(R.drawable.bg_rank_second_font);
        } else if (position == 2) {
            holder.coverImage.setVisibility(View.VISIBLE);
            holder.coverImage.setImageResource(R.drawable.bg_rank_third_font);
        } else {
            holder.coverImage.setVisibility(View.GONE);
        }
        // Null or empty names clear the text so a recycled row shows no stale name.
        if (font.getFontName() != null && !TextUtils.isEmpty(font.getFontName())) {
            holder.nameText.setText(font.getFontName());
        } else {
            holder.nameText.setText("");
        }
        ItemViewBinder.bindPrice(holder.priceText, holder.countText, font);
        // The update flag, looked up by font id and font resource type, joins the current and
        // in-list checks to set the status.
        boolean hasUpdate = UpdateInfoCollection.getInstance().hasUpdate(font.getFontId(),
                ThemeDataTypes.ResourceType.FONT.getType());
        ItemViewBinder.bindStatus(holder.priceText, holder.countText, this.isCurrentFont(font),
                this.isInFontList(font), hasUpdate);
        ItemViewBinder.loadIcon(holder.iconImage, font, placeholderDrawable);
        String imgUrl = font.getVersion().getmIconUrlBg();
        // A flag of 1 loads the background URL; any other value passes a null URI, so the loader
        // shows the empty-URI placeholder over whatever the recycled view held.
        if (font.getVersion().getmIsShowBg() == 1) {
            ImageLoaderHelper.getInstance().displayImage(imgUrl, new ImageViewAware(holder.backgroundImage),
                    displayOptions);
        } else {
            ImageLoaderHelper.getInstance().displayImage(null, new ImageViewAware(holder.backgroundImage),
                    displayOptions);
        }
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that follow the previous one too quickly are dropped.
                if (CommonUtil.isFastDoubleClick()) {
                    return;
                }
                // Rank is 1-based: the row at position 0 is reported as rank 1.
                CommonUtil.startOnlineFontDetail(activity, font, position + 1, fromType);
                Map<String, Object> map = font.putResSetInfoAndResInfo2Map();
                BigDataReporter.reportResClick(map);
            }
        });
    }

    public void setGroups(ArrayList<FontRankGroup> groups) {
        this.groups = groups;
        this.notifyDataSetChanged();
    }

    public void setFontIds(ArrayList<Integer> ids) {
        this.fontIds = ids;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty group list, or a null fonts list in the first group, yields zero rows.
        if (this.groups != null && this.groups.size() > 0) {
            if (this.groups.get(0).fonts != null) {
                return this.groups.get(0).fonts.size();
            }

            return 0;
        }

        return 0;
    }

    @Override
    public Object getItem(int index) {
        // Always null; bindHolder looks rows up by position instead.
        return null;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FontMainAdapter.FontHolder holder = null;
        View view = convertView;
        if (view == null) {
            // Inflated without a parent; the holder goes in the tag so reuse skips the view
            // lookups.
            view = LayoutInflater.from(context).inflate(R.layout.font_rank_list_item, null);
            holder = ItemViewBinder.bindGridItemViews(view);
            view.setTag(holder);
        } else {
            holder = (FontMainAdapter.FontHolder)view.getTag();
        }
        bindHolder(holder, position);
        return view;
    }
}
