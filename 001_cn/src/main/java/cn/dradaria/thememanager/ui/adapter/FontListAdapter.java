/*
 * Shows online fonts as grid rows, one font per row, each with a name, price or status, icon,
 * optional background and a click that opens the font's detail page. setData wraps every font in
 * its own FontGroup. getView inflates or reuses a row holder, and bindView fills it from that
 * group. setSelectedFontId and setCheckedIds change the state that marks a font as in use or
 * downloaded, and each triggers a refresh so visible rows rebind.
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

import cn.dradaria.thememanager.model.data.FontInfo;
import cn.dradaria.thememanager.model.data.FontModel;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

public class FontListAdapter extends CallbackAdapter {
    private ArrayList<FontGroup> groups;
    /**
     * The activity is kept to start detail screens; the application context is used for inflation
     * and resources.
     */
    private Activity activity;
    private Context context;
    /**
     * Ids of downloaded fonts; null or empty means no font counts as downloaded.
     */
    private ArrayList<Integer> checkedIds;
    private DisplayImageOptions displayOptions;
    private Drawable defaultDrawable;
    /**
     * With the default -1, no font is marked in use unless one has id -1.
     */
    private int selectedFontId = -1;

    public FontListAdapter(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        initOptions();
    }

    private void initOptions() {
        // A transparent colour drawable serves as the background placeholder while loading, on
        // failure and for a null URL.
        defaultDrawable = new ColorDrawable(context.getResources().getColor(R.color.trans_bg));
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(defaultDrawable)
                .showImageOnFail(defaultDrawable)
                .showImageOnLoading(defaultDrawable).build();
    }

    /**
     * Each font in the group writes into the same holder; setData gives each group exactly one
     * font.
     */
    private void bindView(ArrayList<FontModel> fontGroup, FontMainAdapter.FontHolder holder) {
        for (int i = 0; i < fontGroup.size(); i++) {
            final FontModel fontModel = fontGroup.get(i);
            if (fontModel == null) {
                continue;
            }
            final FontInfo fontInfo = fontModel.getFontInfo();
            dispatchEvent(fontInfo);

            // An empty name is set to blank text so a recycled row drops the previous font's name.
            if(fontInfo.getFontName() == null || TextUtils.isEmpty(fontInfo.getFontName())) {
                holder.nameText.setText("");
            }else {
                holder.nameText.setText(fontInfo.getFontName());
            }
            ItemViewBinder.bindPrice(holder.priceText, holder.countText, fontInfo);
            // Status uses the same two views as the price. Its flags are in use, downloaded, and
            // whether an update is recorded for this font id under the FONT resource type.
            ItemViewBinder.bindStatus(holder.priceText, holder.countText, isUsing(fontModel), 
                    isDownloaded(fontModel), UpdateInfoCollection.getInstance().hasUpdate(
                            fontInfo.getFontId(), ThemeDataTypes.ResourceType.FONT.getType()));
            ItemViewBinder.loadIcon(holder.iconImage, fontInfo, defaultDrawable);
            String backgroundUrl = fontInfo.getVersion().getmIconUrlBg();
            // The URL is loaded only when the show-background flag is 1. Otherwise, loading null
            // makes the loader show the empty-URI drawable, which clears any background left in a
            // recycled row.
            if(fontInfo.getVersion().getmIsShowBg() == 1 ){
                ImageLoaderHelper.getInstance().displayImage(backgroundUrl,
                        new ImageViewAware(holder.backgroundImage), displayOptions);
            }else {
                ImageLoaderHelper.getInstance().displayImage(null,
                        new ImageViewAware(holder.backgroundImage), displayOptions);
            }
            
            // A new listener replaces the old one on every bind and captures this row's fontInfo.
            // Rapid repeat taps are dropped; otherwise the detail page opens with an online source
            // and the click is reported.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtil.isFastDoubleClick()) {
                        return;
                    }
                    CommonUtil.startDetailByType(activity, fontInfo,
                            ThemeDataTypes.ThemeSource.ONLINE);
                    BigDataReporter.reportResClick(fontInfo.putResSetInfoAndResInfo2Map());
                }
            });
        }

    }

    private boolean isDownloaded(FontModel fontModel) {
        // Example: with checkedIds [3, 7], a font with id 7 counts as downloaded and one with id 5
        // does not.
        return checkedIds == null || checkedIds.size() < 1 ? false : checkedIds
                .contains(fontModel.getFontInfo().getFontId());
    }

    private boolean isUsing(FontModel fontModel) {
        return fontModel.getFontInfo().getFontId() == selectedFontId;
    }

    public void setSelectedFontId(int selectedFontId) {
        this.selectedFontId = selectedFontId;
        this.notifyDataSetChanged();
    }

    /**
     * A null list is ignored and keeps the current rows. Otherwise each font becomes its own group
     * with view type 0, so three fonts give three rows.
     */
    public void setData(ArrayList<FontModel> datas) {
        if (datas == null) {
            return;
        }
        ArrayList<FontGroup> fontGroups = new ArrayList<FontGroup>();
        int size = datas.size();
        for (int i = 0; i < size; i++) {
            FontGroup group = new FontGroup();
            group.viewType = 0;
            group.fonts = new ArrayList<FontModel>();
            group.fonts.add(datas.get(i));
            fontGroups.add(group);
        }
        this.groups = fontGroups;
        ThemeLog.debug("FontListAdapter", "setData   mDatas.size(): " + groups.size());
        notifyDataSetChanged();
    }

    public void setCheckedIds(ArrayList<Integer> results) {
        checkedIds = results;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (groups != null && groups.size() > 0) {
            return groups.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed through getItem; it returns null for every position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single row type, matching getViewTypeCount returning 1, so the type checks in
        // getView always pass.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        int type = getItemViewType(position);
        if (convertView == null) {
            if (type == 0) {
                // A fresh row is inflated, and the holder built by ItemViewBinder is stored as its
                // tag for later reuse.
                v = LayoutInflater.from(context).inflate(R.layout.font_list_grid_item, null);
                v.setTag(ItemViewBinder.bindGridItemViews(v));
            }
        }
        if (type == 0) {
            FontMainAdapter.FontHolder fontHolder = (FontMainAdapter.FontHolder) v.getTag();
            bindView(groups.get(position).fonts, fontHolder);
        }

        return v;
    }

    /**
     * One row's fonts. setData writes viewType, but getView takes the type from getItemViewType
     * instead.
     */
    public static class FontGroup {
        public int viewType;
        public ArrayList<FontModel> fonts;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

}
