package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.model.data.WebThemeModel;
import cn.dradaria.thememanager.ui.view.NubiaStars;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.StatCache;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * the online theme grid adapter, with an optional title row at position 0.
 */
public class OnlineThemeGridAdapter extends GenericAdapter<ThemeBean> {

    /**
     * Shows online themes as rows of columnCount cells. The first group's items are laid out row
     * by row.
     */
    private Context context = null;
    private ArrayList<GridExpandableAdapter.GroupItem> groups = null;
    private ArrayList<Integer> favoriteIds = null;
    private String rmbSymbol = null;
    private boolean showTitleRow = true;
    private int columnCount = 0;
    private int itemWidth = 0;
    private int itemHeight = 0;
    private ImageSize imageSize = null;

    private int selectedThemeId = -1;
    private Drawable placeholderDrawable = null;
    private DisplayImageOptions displayOptions = null;
    private StatCache usageRecorder = null;
    private int listType;
    private String keyword;
    private String sourceTag;

    /**
     * Constructor.
     * 
     * @param context the context param
     * @param columnCount int columnCount
     */
    public OnlineThemeGridAdapter(Context context, int columnCount) {
        this.context = context;
        this.columnCount = columnCount;
        this.rmbSymbol = this.context.getResources().getString(R.string.rmb_symbol);
        usageRecorder = new StatCache();

        itemWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.nt_106_dp);
        itemHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.nt_174_dp);
        // One fixed target size for every cover, so the loader decodes each image at the cell's
        // pixel size.
        imageSize = new ImageSize(itemWidth, itemHeight);

        Resources res = context.getResources();
        placeholderDrawable = res.getDrawable(R.drawable.bg_image_default);
        // Covers are drawn with rounded corners, and one placeholder is used for empty, loading
        // and failed images.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(
                        new RoundedBitmapDisplayer(this.context.getResources().getDimensionPixelOffset(
                                R.dimen.common_image_corner_radius))).showImageForEmptyUri(placeholderDrawable)
                .showImageOnFail(placeholderDrawable).showImageOnLoading(placeholderDrawable).build();
    }

    private View createRow(RowHolder holder) {
        View row = LayoutInflater.from(this.context).inflate(R.layout.list_grid_row, null);

        int separatorWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.nt_5_dp);
        int imgWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.nt_106_dp);
        // Creates columnCount cells, each a fixed width. Every cell except the last gets an end
        // margin as a gap. For example, 3 columns give 2 gaps.
        for (int i = 0; i < this.columnCount; i++) {
            View item = this.createItemView();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            if (i != this.columnCount - 1) {
                params.setMarginEnd(separatorWidth);
            }
            item.setLayoutParams(params);
            ThemeItemHolder itemHolder = new ThemeItemHolder();
            itemHolder.coverImage = (ImageView) item.findViewById(R.id.grid_item_image);
            itemHolder.tagImage = (ImageView) item.findViewById(R.id.grid_item_tag);
            itemHolder.updateTagImage = (ImageView) item.findViewById(R.id.grid_item_updatetag);
            itemHolder.priceText = (TextView) item.findViewById(R.id.grid_item_price);
            itemHolder.originPriceText = (TextView) item.findViewById(R.id.grid_item_origin_price);
            itemHolder.titleText = (TextView) item.findViewById(R.id.grid_item_title);
            itemHolder.starView = (NubiaStars) item.findViewById(R.id.grid_item_star);
            // Each cell keeps its own holder in its tag. bindThemeItem reads it back from the view
            // it is given.
            item.setTag(itemHolder);
            ((LinearLayout) row).addView(item);
            holder.items.add(itemHolder);
        }

        return row;
    }

    private void reportTap(Context context, int position, int id) {
        if (1 == this.listType && position <= 32) {
            StatisticsHelper.onEvent(context, "TapMainPageThemeListFirstThirty");
            return;
        }

        if (4 == this.listType) {
            return;
        }

        if (3 == this.listType) {
            return;
        }

        // For search results, the clicked theme id is reported together with the current keyword.
        if (2 == this.listType) { // 2表示搜索结果
            ThemeLog.info("ListGridAdapter", "doEventTapTheme: search result");
            HashMap<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("res_type", "res_theme");
            eventMap.put("res_id", String.valueOf(id));
            eventMap.put("keyword", this.keyword);
            StatisticsHelper.onEventWithParams(ThemeApplication.getApplication(), "searchlist_click", eventMap);

        }
    }

    /**
     * Overrides the price only when the theme is in use or downloaded. In-use takes priority, and
     * each state has a variant for when an update exists. If there is no status, the price from
     * bindPrice is left as it was.
     */
    private void applyStatusText(TextView priceText, TextView originPriceText, boolean isCurrentTheme,
            boolean isDownloaded, boolean hasUpdate) {
        String statusText = null;
        if (isCurrentTheme) {
            statusText = this.context.getResources().getString(R.string.status_using);

            if (hasUpdate) {
                statusText = this.context.getResources().getString(R.string.status_using_and_has_update);
            }
        } else if (isDownloaded) {
            statusText = this.context.getResources().getString(R.string.status_downloaded);

            if (hasUpdate) {
                statusText = this.context.getResources().getString(R.string.status_downloaded_and_has_update);
            }
        }

        if (!TextUtils.isEmpty(statusText)) {
            priceText.setText(statusText);
            priceText.getPaint().setFakeBoldText(false);
            priceText.setTextColor(this.context.getResources().getColor(R.color.color_text_second_primary));
            // The struck-through original price is hidden whenever a status replaces the price.
            originPriceText.setVisibility(View.GONE);
        }
    }

    private void bindPrice(ThemeItemHolder holder, ThemeBean theme) {
        if (!isFreePayType(theme.getPayType())) {
            holder.priceText.setText(R.string.free);
            holder.priceText.setTextColor(this.context.getResources().getColor(R.color.theme_grid_price_color));
            holder.priceText.getPaint().setFakeBoldText(false);
            holder.originPriceText.setVisibility(View.GONE);
        } else {
            String newprice = theme.getSalePrice();
            String price = theme.getPayPrice();
            // Float.parseFloat throws if the pay price is null or not numeric, so this branch
            // needs a numeric pay price.
            float financePrice = Float.parseFloat(price);
            price = CommonUtil.formatDecimal(financePrice);

            if (!TextUtils.isEmpty(newprice)) {
                float financeNewPrice = Float.parseFloat(newprice);
                // When the sale price is not below the pay price, only the pay price is shown. For
                // example, with a sale of 12 and a pay of 10, "10" is shown without a
                // strike-through.
                if (financeNewPrice >= financePrice) {
                    // 如果原价小于新优惠价需要做隐藏处理
                    holder.originPriceText.setVisibility(View.GONE);
                    holder.priceText.setText(this.rmbSymbol + price);
                    holder.priceText.getPaint().setFakeBoldText(false);
                    holder.priceText.setTextColor(this.context.getResources().getColor(
                            R.color.theme_grid_price_color));
                } else {
                    newprice = CommonUtil.formatDecimal(financeNewPrice);
                    holder.priceText.setText(this.rmbSymbol + newprice);
                    holder.priceText.getPaint().setFakeBoldText(true);
                    holder.priceText.setTextColor(this.context.getResources().getColor(
                            R.color.theme_grid_new_price_color));

                    holder.originPriceText.setText(this.rmbSymbol + price);
                    holder.originPriceText.setVisibility(View.VISIBLE);
                    holder.originPriceText.getPaint().setFakeBoldText(false);
                    // setFlags replaces all paint flags, so anti-aliasing is set again here
                    // together with strike-through.
                    holder.originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    holder.originPriceText.setTextColor(this.context.getResources().getColor(
                            R.color.theme_grid_price_color));
                }
            } else {
                holder.originPriceText.setVisibility(View.GONE);
                holder.priceText.setText(this.rmbSymbol + price);
                holder.priceText.getPaint().setFakeBoldText(false);
                holder.priceText.setTextColor(this.context.getResources().getColor(R.color.theme_grid_price_color));
            }
        }
    }

    private boolean isInFavorites(WebThemeModel theme) {
        if (favoriteIds == null || favoriteIds.isEmpty()) {
            return false;
        }

        return favoriteIds.contains(theme.getThemeVersion().getID());
    }

    private boolean isSelectedTheme(WebThemeModel theme) {
        return theme.getThemeVersion().getID() == selectedThemeId;
    }

    private boolean isFreePayType(int payType) {
        return (1 == payType);
    }

    /**
     * bind item.
     * 
     * @param groupPosition the groupPosition param
     * @param itemPosition the itemPosition param
     * @param view the view param
     * @return View the View return
     */
    public View bindThemeItem(int groupPosition, final int itemPosition, View view) {
        // Items are read from the given group by index. Only WebThemeModel items are bound, and
        // any other item leaves the view untouched.
        Object obj = groups.get(groupPosition).items.get(itemPosition);

        if (obj instanceof WebThemeModel) {
            final WebThemeModel wtm = (WebThemeModel) obj;
            final ThemeBean theme = wtm.getThemeVersion();
            dispatchValue(theme);
            ThemeItemHolder holder = (ThemeItemHolder) view.getTag();
            holder.starView.setRating(theme.getStars());
            if (theme.getThemeName() != null && !TextUtils.isEmpty(theme.getThemeName())) {
                holder.titleText.setText(theme.getThemeName());
            } else {
                holder.titleText.setText("");
            }

            bindPrice(holder, theme);

            applyStatusText(holder.priceText, holder.originPriceText, isSelectedTheme(wtm), isInFavorites(wtm),
                    UpdateInfoCollection.getInstance().hasThemeUpdate(theme.getID()));

            String imgUrl = null, oldUrl = null;
            Drawable oldDrawable = holder.coverImage.getDrawable();

            if (theme.getVersion() != null) {
                imgUrl = theme.getVersion().getIconUrl();
            }
            // The cover's tag holds the URL from the last bind of this recycled view. It is
            // compared before being overwritten below.
            oldUrl = (String) holder.coverImage.getTag();

            // The image reloads when the URL changed, when there is no drawable, or when only the
            // placeholder is showing. A view rebound to the same loaded image is left alone, which
            // avoids flicker.
            if (TextUtils.isEmpty(oldUrl) || !oldUrl.equals(imgUrl) || oldDrawable == null
                    || oldDrawable.equals(placeholderDrawable)) {
                ImageLoaderHelper.getInstance().displayImage(imgUrl, new ImageViewAware(holder.coverImage),
                        displayOptions, imageSize, null,
                        null);
            }

            // Usage is recorded only when the URL differs from the last bind. Rebinding the same
            // view therefore does not record the same theme twice.
            if (TextUtils.isEmpty(oldUrl) || !oldUrl.equals(imgUrl)) {
                if (usageRecorder != null) {
                    usageRecorder.saveVarietyData(theme.getID(), theme.getThemeName(), "Theme",
                            System.currentTimeMillis());
                }
            }
            holder.coverImage.setTag(imgUrl);
            holder.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtil.isFastDoubleClick()) {
                        return;
                    }
                    reportTap(context, itemPosition, theme.getID());
                    if (2 == listType) {
                        ThemeLog.debug("ListGridAdapter", "onClick: from search");
                        CommonUtil.startThemeDetailWithKeyword(OnlineThemeGridAdapter.this.context, theme.getPayType(), 0,
                                ThemeDataTypes.ThemeSource.ONLINE, theme, keyword);
                    } else {
                        CommonUtil.startThemeDetailWithSource(OnlineThemeGridAdapter.this.context, theme,
                                theme.getPayType(), 0, ThemeDataTypes.ThemeSource.ONLINE, sourceTag);
                    }
                    Map<String, Object> map = theme.putResSetInfoAndResInfo2Map();
                    BigDataReporter.reportResClick(map);
                }
            });
        }
        return view;
    }

    /**
     * Uploads the usage gathered in bindThemeItem.
     */
    public void flushUsage() {
        if (usageRecorder != null) {
            usageRecorder.uploadVariety();
        }
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public void setSourceTag(String tag) {
        this.sourceTag = tag;
    }

    /**
     * set items.
     * 
     * @param items the items param
     */
    public void setGroups(ArrayList<GridExpandableAdapter.GroupItem> items) {
        this.groups = items;
        this.notifyDataSetChanged();
    }

    /**
     * showTitleRow.
     * 
     * @param show the show param
     */
    public void setShowTitleRow(boolean show) {
        showTitleRow = show;
    }

    public View createItemView() {
        return LayoutInflater.from(this.context).inflate(R.layout.list_grid_item, null);
    }

    /**
     * setSelectedThemeId.
     * 
     * @param selectedThemeId the selectedThemeId param
     */
    public void setSelectedThemeId(int selectedThemeId) {
        this.selectedThemeId = selectedThemeId;
        this.notifyDataSetChanged();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * setFavoriteIds.
     * 
     * @param ids the ids param
     */
    public void setFavoriteIds(ArrayList<Integer> ids) {
        this.favoriteIds = ids;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (this.groups != null && this.groups.get(0) != null && this.groups.get(0).items != null) {
            if (this.groups.get(0).items.size() == 0) {
                return 0;
            }
            // Rows are the item count divided by columns, rounded up. For example, 7 items in 3
            // columns give 3 rows.
            return (int) (Math.ceil((float) this.groups.get(0).items.size() / this.columnCount));
        }

        return 0;
    }

    @Override
    public Object getItem(int index) {
        return null;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        // The title row type is used only at position 0, and only while the title row is enabled.
        if (showTitleRow && position == 0) {
            type = 0;
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 每行 columnCount 列，position*columnCount ~ (position+1)*columnCount - 1
        View contentView = convertView;
        GridExpandableAdapter.GroupItem groupItem = this.groups.get(0);
        int type = getItemViewType(position);
        if (contentView == null) {
            switch (type) {
            case 0:
                TitleHolder titleHolder = new TitleHolder();
                contentView = LayoutInflater.from(context).inflate(R.layout.group_title, null);
                titleHolder.titleText = (TextView) contentView.findViewById(R.id.group_title_text);
                titleHolder.moreImage = (ImageView) contentView.findViewById(R.id.list_grid_more_img);
                titleHolder.moreImage.setVisibility(View.GONE);
                titleHolder.titleText.setText(groupItem.title);
                contentView.setTag(titleHolder);
                contentView.setVisibility(View.VISIBLE);
                break;
            case 1:
                // 创建当前行
                RowHolder holder = new RowHolder();
                contentView = this.createRow(holder);
                contentView.setTag(holder);
                break;
            default:
                break;
            }
        }

        // 更新内容
        switch (type) {
        case 0:
            TitleHolder titleHolder = (TitleHolder) contentView.getTag();
            titleHolder.titleText.setText(groupItem.title);
            break;
        case 1:
            // Row 2 with 3 columns covers items 6 to 8. Each item goes to cell i % columnCount, so
            // item 6 goes to cell 0.
            int beginIndex = columnCount * position;
            int endIndex = columnCount * (position + 1);
            for (int i = beginIndex; i < endIndex; i++) {
                int childIndex = i % this.columnCount;
                View child = ((LinearLayout) contentView).getChildAt(childIndex);
                // 更新这一行
                if (i < groups.get(0).items.size()) {
                    child.setVisibility(View.VISIBLE);
                    bindThemeItem(0, i, child);
                } else {
                    child.setVisibility(View.INVISIBLE);
                }
            }
            break;
        default:
            break;
        }

        return contentView;
    }

    @Override
    public int getViewTypeCount() {
        if (showTitleRow) {
            return 2;
        }

        return 1;
    }

    private static class ThemeItemHolder {
        ImageView coverImage;
        ImageView tagImage;
        ImageView updateTagImage;
        TextView priceText;
        TextView originPriceText;
        TextView titleText;
        NubiaStars starView;
    }

    private static class RowHolder {
        public ArrayList<ThemeItemHolder> items = new ArrayList<>();
    }

    private static class TitleHolder {
        public TextView titleText;
        public ImageView moreImage;
    }
}
