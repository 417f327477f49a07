package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.model.data.WebThemeModel;
import cn.dradaria.thememanager.ui.view.CircleProgressView;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.StatCache;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter over WebThemeModel rows. It also records which themes were shown, and
 * flushStatistics uploads those records.
 */
public class PurchasedThemeGridAdapter extends SetBackedAdapter {
    private ArrayList<WebThemeModel> themes = new ArrayList<WebThemeModel>();
    private ArrayList<Integer> purchasedIds;
    private int usingThemeId = -1;
    private Drawable defaultDrawable;
    private DisplayImageOptions displayOptions;
    private int imageWidth = 0;
    private int imageHeight = 0;
    private ImageSize imageSize;
    private StatCache statisticsHelper = null;

    public PurchasedThemeGridAdapter(Context context) {
        super(context);
        // The thumbnail target size is passed to every load, so images are decoded at cell size
        // rather than full size.
        imageWidth = this.context.getResources()
                .getDimensionPixelOffset(R.dimen.nt_106_dp);
        imageHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.nt_174_dp);
        this.imageSize = new ImageSize(imageWidth, imageHeight);
        this.defaultDrawable = context.getResources().getDrawable(
                R.drawable.bg_image_default);
        // Rounded corners are applied by the displayer. The same defaultDrawable instance is the
        // placeholder for loading, empty URI and failure, and the skip check below depends on
        // that.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(this.context
                                .getResources()
                                .getDimensionPixelOffset(R.dimen.common_image_corner_radius)))
                .showImageForEmptyUri(this.defaultDrawable)
                .showImageOnFail(this.defaultDrawable)
                .showImageOnLoading(this.defaultDrawable).build();
        statisticsHelper = new StatCache();
    }

    private void bindView(ThemeViewHolder holder, int position) {
        WebThemeModel theme = getTheme(position);
        ThemeBean info = theme.getThemeVersion();
        // Every later call to getThemeVersion() in this adapter relies on this null check.
        if (info == null) {
            return;
        }
        dispatchEvent(info);
        holder.progressView.setVisibility(View.GONE);
        holder.waitDownloadText.setVisibility(View.GONE);
        holder.title.setText(theme.getThemeVersion().getThemeName());

        // check update
        if (!editable && UpdateInfoCollection.getInstance().hasThemeUpdate(info.getID())) {
            holder.updateTag.setVisibility(View.VISIBLE);
        } else {
            holder.updateTag.setVisibility(View.GONE);
        }

        if (!editable) {
            if (this.isUsing(theme)) {
                holder.usingTag.setVisibility(View.VISIBLE);
                holder.usingTag.setImageResource(R.drawable.tag_using);
            } else if (this.isDownloaded(theme)) {
                holder.usingTag.setVisibility(View.VISIBLE);
                holder.usingTag.setImageResource(R.drawable.tag_downloaded);
            } else {
                holder.usingTag.setVisibility(View.GONE);
            }
        } else {
            holder.usingTag.setVisibility(View.GONE);
        }

        if (editable) {
            if (selectedItems.contains(getTheme(position))) {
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

        // The thumbnail's tag holds the URL last bound to this recycled ImageView.
        Drawable currentDrawable = holder.thumbnail.getDrawable();
        boolean needLoadImage = true;
        String imageUrl = info.getVersion().getIconUrl();
        String oldUrl = (String) holder.thumbnail.getTag();
        // A view records a statistics entry only when it gets a new URL (first bind or a different
        // theme), so rebinding the same row doesn't count it twice.
        if (TextUtils.isEmpty(oldUrl) || !oldUrl.equals(imageUrl)) {
            if(statisticsHelper != null) {
                statisticsHelper.saveVarietyData(info.getID(), info.getThemeName(),"Theme", System.currentTimeMillis());
            }
        }
        // The reload is skipped only when the URL is unchanged and a real image is showing. A
        // placeholder still in place means the last load was pending or failed, so it is tried
        // again. Drawable.equals is identity here, so this matches the exact defaultDrawable
        // instance.
        if (!TextUtils.isEmpty(oldUrl) && oldUrl.equals(imageUrl) && currentDrawable
                != null && !currentDrawable.equals(defaultDrawable)) {
            needLoadImage = false;
        }

        if (needLoadImage) {
            ImageLoaderHelper.getInstance().displayImage(
                    imageUrl,
                    new ImageViewAware(holder.thumbnail),
                    displayOptions, imageSize, null, null);
        }

        holder.title.setTextColor(context.getResources().getColor(R.color.theme_grid_title_color));
        // The tag is set after the load decision so the next bind compares against this URL.
        holder.thumbnail.setTag(imageUrl);
    }

    private boolean isDownloaded(WebThemeModel theme) {
        // A null or empty id list means no theme gets the downloaded tag.
        if (this.purchasedIds == null || this.purchasedIds.size() < 1) {
            return false;
        }
        return this.purchasedIds.contains(theme.getThemeVersion().getID());
    }

    private boolean isUsing(WebThemeModel theme) {
        return theme.getThemeVersion().getID() == this.usingThemeId;
    }

    public void setPurchasedIds(ArrayList<Integer> purchasedIds) {
        this.purchasedIds = purchasedIds;
        this.notifyDataSetChanged();
    }

    public void setData(boolean reset, List<WebThemeModel> list) {
        if (reset) {
            this.themes.clear();
        }
        if (list != null && list.size() > 0) {
            ThemeLog.debug("purchaseThemesAdapter", "mInActionMod = " + editable);
            // This mirrors PurchasedFontGridAdapter: appending while all rows are selected also selects
            // the new rows.
            if (!reset && editable && selectedItems.size() == getCount()) {
                for (Object object : list) {
                    addSelected(object);
                }
            }
            this.themes.addAll(list);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public boolean isItemSelectable(int position) {
        return true;
    }

    public void setUsingThemeId(int usingThemeId) {
        this.usingThemeId = usingThemeId;
        this.notifyDataSetChanged();
    }

    public WebThemeModel getTheme(int pos) {
        return themes.get(pos);
    }

    @Override
    public int getHeaderCount() {
        return getCount();
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public Object getItem(int position) {
        return getTheme(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThemeViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_theme_gridview_item, parent, false);
            holder = new ThemeViewHolder();
            holder.usingTag = (ImageView) convertView.findViewById(R.id.tag);
            holder.updateTag = (ImageView) convertView.findViewById(R.id.updatetag);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.image);
            holder.waitDownloadText = (TextView) convertView.findViewById(R.id.wait_download_text);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.selectcheckoutbox);
            holder.progressView = (CircleProgressView) convertView.findViewById(R.id.circleprogress);
            holder.shadeView = convertView.findViewById(R.id.shade_view);
            convertView.setTag(holder);
        } else {
            holder = (ThemeViewHolder) convertView.getTag();
        }
        // An UNSPECIFIED measure at size 0 gives the row its natural size before binding.
        convertView.measure(0, 0);
        this.bindView(holder, position);
        return convertView;
    }

    /**
     * Sends the entries that bindView cached. Nothing is uploaded until this is called.
     */
    public void flushStatistics() {
        if(statisticsHelper != null) {
            statisticsHelper.uploadVariety();
        }
    }

    private class ThemeViewHolder {
        ImageView usingTag;
        TextView title;
        ImageView thumbnail;
        ImageView updateTag;
        TextView waitDownloadText;
        CheckBox checkBox;
        CircleProgressView progressView;
        View shadeView;
    }
}
