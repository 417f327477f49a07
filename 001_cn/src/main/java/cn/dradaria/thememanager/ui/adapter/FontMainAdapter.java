/*
 * Turns subject models into a flat row list for a font storefront ListView and binds each row,
 * reporting what is shown and handling clicks. setData flattens each subject into rows of four
 * view types: card header, single font tile, full-width banner and half-width banner pair. getView
 * inflates one layout per type, caches a holder in the view tag, then binds on every call. While
 * binding, each resource is stamped with the origin code "6" and its card index and passed to
 * dispatchEvent, but only after setClickEnabled(true). The setters for the selected font and
 * favourites redraw the list, and listeners on tiles, banners and the "more" link start the
 * matching activity.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.thememanager.model.data.ContentCollection;
import cn.dradaria.thememanager.model.data.FontInfo;
import cn.dradaria.thememanager.model.data.FontModel;
import cn.dradaria.thememanager.model.data.HotWordBean;
import cn.dradaria.thememanager.model.data.Lottery;
import cn.dradaria.thememanager.model.data.ResSetDataBean;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.model.data.SubjectDetailModel;
import cn.dradaria.thememanager.model.data.Subject;
import cn.dradaria.thememanager.model.data.SubjectCard;
import cn.dradaria.thememanager.model.data.SubjectModel;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.ui.activity.FontSubjectDetailActivity;
import cn.dradaria.thememanager.ui.activity.MoreFontActivity;
import cn.dradaria.thememanager.ui.activity.WebViewActivity;
import cn.dradaria.thememanager.ui.view.ThemeImageBadger;
import cn.dradaria.thememanager.util.BannerHelper;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

/**
 * ListView adapter whose row model is ListItem; the view type of a row is the ListItemType value
 * stored in its type field.
 */
public class FontMainAdapter extends CallbackAdapter {

    /**
     * Flat rows built by setData and replaced as a whole on each call; null until the first call,
     * and getCount treats null as zero rows.
     */
    private ArrayList<ListItem> datas;
    private Activity activity;
    /**
     * Compared by equality with each font id in isSelectedFont; the initial -1 matches only a font
     * whose id is -1.
     */
    private int selectedFontId = -1;
    /**
     * Gates reportResource: false by default, so no bind dispatches anything until
     * setClickEnabled(true) is called.
     */
    private boolean clickEnabled;
    /**
     * Ids marked as favourites; isFavorite treats null and empty alike as "no favourites".
     */
    private ArrayList<Integer> favoriteFontIds;
    /**
     * Placeholder for banners while loading, when the URL is empty or when loading fails; built
     * once in the constructor.
     */
    private Drawable defaultDrawable;
    /**
     * Transparent colour used as the placeholder for font icons and tile backgrounds.
     */
    private Drawable transDrawable;
    private DisplayImageOptions bannerOptions;
    private DisplayImageOptions transOptions;
    /**
     * Application context used for inflating rows and reading resources.
     */
    private Context appContext;

    /**
     * Builds both image option sets at once, so getView can use them from the first bind; the
     * activity must be non-null because its resources and application context are read here.
     */
    public FontMainAdapter(Activity activity) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        initResources();
    }

    private void initResources() {
        initDisplayOptions();
        initTransOptions();
    }

    /**
     * Redraws all rows so each font tile's status is bound again against the new id.
     */
    public void setSelectedFontId(int selectedId) {
        this.selectedFontId = selectedId;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the rows from scratch. A subject is kept only if it is non-null, has a positive
     * position and has at least one card, and only such subjects advance count. Count starts at
     * -1, so the first kept subject gets card index 0. The index is taken before the style checks,
     * so a kept subject that adds no rows still uses up an index. Example: list A, invisible
     * banner B, list C gives A index 0 and C index 2.
     */
    public void setData(ArrayList<SubjectModel> list) {
        ArrayList<ListItem> tmpDatas = new ArrayList<>();
        int count = -1;
        for (SubjectModel subject : list) {
            if (subject != null && subject.getSubject() != null && subject.getSubject().getPosition() > 0) {
                SubjectCard subj = subject.getSubject();
                ArrayList<ContentCollection> cards = subj.getCards();
                // An empty card list skips the subject before count is incremented, so it takes no
                // index.
                if (cards == null || cards.size() <= 0) {
                    continue;
                }
                // Every row made from this subject shares this index, which later goes into each
                // resource's position.
                count++;
                ThemeDataTypes.CardType type = subj.getStyle();

                if (ThemeDataTypes.CardType.WHOLE_BAR_BANNER == type) {
                    ListItem item1 = new ListItem();
                    item1.title = subj.getTitle();
                    item1.type = ListItemType.BANNER_1;
                    item1.position = count;
                    ContentCollection topic = cards.get(0);
                    // A full-width banner needs at least one item, and only the first is checked
                    // for visibility.
                    if (topic == null || topic.getItems() == null || topic.getItems().size() <= 0) {
                        continue;
                    }
                    Object bannerModel = topic.getItems().get(0);
                    if (!BannerHelper.isVisibleItem(bannerModel, type)) {
                        continue;
                    }
                    // The whole item list is stored, but bindBannerItem and the click path read
                    // only index 0.
                    item1.contents = topic.getItems();
                    tmpDatas.add(item1);
                } else if (ThemeDataTypes.CardType.HALF_WHOLE_BANNER == type) {
                    ListItem item2 = new ListItem();
                    item2.title = subj.getTitle();
                    item2.type = ListItemType.BANNER_2;
                    item2.position = count;
                    ContentCollection topic = cards.get(0);
                    // An empty list is let through here; the size check below then adds nothing.
                    if (topic == null || topic.getItems() == null) {
                        continue;
                    }

                    // A half-width banner row is added only when at least two items exist and both
                    // of the first two are visible; with one item the subject adds no row.
                    if (topic.getItems().size() > 1) {
                        Object bannerModelLeft = topic.getItems().get(0);
                        Object bannerModelRight = topic.getItems().get(1);
                        if (!BannerHelper.isVisibleItem(bannerModelLeft, type) || !BannerHelper.isVisibleItem(bannerModelRight, type)) {
                            continue;
                        }
                        item2.contents = topic.getItems();
                        tmpDatas.add(item2);
                    }
                } else if (ThemeDataTypes.CardType.LIST_CARD == type) {
                    // A list card becomes one header row followed by one font row per item.
                    // Example: three fonts give four rows, all with the same card index.
                    ContentCollection sublist = cards.get(0);
                    if (sublist == null || sublist.getItems() == null || sublist.getItems().size() < 1) {
                        continue;
                    }
                    ListItem item3 = new ListItem();
                    item3.title = subj.getTitle();
                    // Zero is the FONT_TEXT_HEAD type.
                    item3.type = 0;
                    item3.position = count;
                    // The "more" link is shown only when the subject's sort order equals 1.
                    item3.showMore = (subj.getSortOrder() == 1);
                    // Kept for the "more" click target and for reporting when the header is bound.
                    item3.subject = subj.getBanner();
                    tmpDatas.add(item3);

                    // split font items into single item
                    ArrayList<Object> tmpContents = sublist.getItems();
                    // Each font row holds a one-element contents list, so the loop in
                    // bindFontItems runs once per row.
                    int fontCount = tmpContents.size();
                    for (int i = 0; i < fontCount; i++) {
                        ListItem fontItem = new ListItem();
                        fontItem.type = ListItemType.FONT_PIC_TEXT;
                        fontItem.position = count;
                        fontItem.contents = new ArrayList<>();
                        fontItem.contents.add(tmpContents.get(i));
                        tmpDatas.add(fontItem);
                    }
                }
            }
        }

        // Card styles other than the three handled ones add no rows, but they have already used up
        // an index.
        datas = tmpDatas;
        ThemeLog.debug("FontMainAdapter", "setData   mDatas.size(): " + datas.size());
        notifyDataSetChanged();
    }

    public void setClickEnabled(boolean flag) {
        clickEnabled = flag;
    }

    public void setFavoriteFontIds(ArrayList<Integer> favoriteFontIds) {
        this.favoriteFontIds = favoriteFontIds;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list both give zero rows.
        return datas != null && datas.size() > 0 ? datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed through getItem; it returns null for every position.
        return null;
    }

    @Override
    public long getItemId(int id) {
        // The row position doubles as its id.
        return id;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay equal to the number of ListItemType constants (0 to 3), because ListView
        // requires every getItemViewType result to be below this count.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the type stored by setData; the zero fallback applies only when there are no rows.
        return datas != null && datas.size() > 0 ? datas.get(position).type : 0;
    }

    /**
     * Inflates and tags a holder only when convertView is null. ListView recycles a view only into
     * a row of the same type, so the tag cast in the bind switch matches the holder created for
     * that type. Binding then runs on every call, because recycled views still show the previous
     * row's data.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object holder;
        int itemViewType = getItemViewType(position);

        View v = convertView;
        if (v == null) {
            switch (itemViewType) {
                case ListItemType.FONT_TEXT_HEAD:
                    holder = new CardTitleHolder();
                    // Inflated without a parent; the holder keeps the root so applyCardPadding can
                    // change it on each bind.
                    v = LayoutInflater.from(appContext).inflate(R.layout.view_main_card_title, null);
                    ((CardTitleHolder) holder).root = v;
                    ((CardTitleHolder) holder).titleText = (TextView) v.findViewById(R.id.sub_list_title);
                    ((CardTitleHolder) holder).moreText = (TextView) v.findViewById(R.id.sub_list_more);

                    v.setTag(holder);
                    break;
                case ListItemType.FONT_PIC_TEXT:
                    holder = new FontGridHolder();
                    v = LayoutInflater.from(appContext).inflate(R.layout.font_list_grid_item, null);
                    ((FontGridHolder) holder).holder = ItemViewBinder.bindGridItemViews(v);

                    v.setTag(holder);
                    break;
                case ListItemType.BANNER_1:
                    holder = new BannerHolder();
                    v = LayoutInflater.from(appContext).inflate(R.layout.banner_item, null);
                    ((BannerHolder) holder).badger = (ThemeImageBadger) v.findViewById(R.id.banner_image_badger);
                    v.setTag(holder);
                    break;
                case ListItemType.BANNER_2:
                    holder = new HalfBannerHolder();
                    v = LayoutInflater.from(appContext).inflate(R.layout.half_banner_item, null);
                    ((HalfBannerHolder) holder).leftBadger = (ThemeImageBadger) v.findViewById(R.id.banner_image_badger_left);
                    ((HalfBannerHolder) holder).rightBadger = (ThemeImageBadger) v.findViewById(R.id.banner_image_badger_right);
                    v.setTag(holder);
                    break;
            }
        }

        switch (itemViewType) {
            case ListItemType.FONT_TEXT_HEAD:
                ListItem itemTitle = datas.get(position);
                holder = v.getTag();
                // Padding depends on the row above, so it is reapplied on each bind rather than
                // once at inflation.
                applyCardPadding((CardTitleHolder) holder, position);
                String title = itemTitle.title;
                // An empty or null title falls back to the app name string.
                if (TextUtils.isEmpty(title)) {
                    title = appContext.getResources().getString(R.string.app_name);
                }
                ((CardTitleHolder) holder).titleText.setText(title);
                if (itemTitle.showMore) {
                    ((CardTitleHolder) holder).moreText.setVisibility(View.VISIBLE);
                    ((CardTitleHolder) holder).moreText.setOnClickListener(new BannerClickListener(position));
                } else {
                    ((CardTitleHolder) holder).moreText.setVisibility(View.GONE);
                }
                // Header reporting runs on every bind, so scrolling a header back into view
                // dispatches its subject again.
                if (itemTitle.subject != null && itemTitle.subject.getSubject() != null) {
                    Subject subject = itemTitle.subject.getSubject();
                    // The origin code and card index are written into the shared subject object
                    // before it is dispatched.
                    subject.getResWhereBean().setResWhere("6");
                    subject.getResWhereBean().setPosition(itemTitle.position);
                    reportResource(subject);
                }
                break;
            case ListItemType.FONT_PIC_TEXT:
                FontHolder fontHolder = ((FontGridHolder) v.getTag()).holder;
                // Passes the row itself so the font's position can be stamped with the card index.
                bindFontItems(datas.get(position).contents, fontHolder, datas.get(position));
                break;
            case ListItemType.BANNER_1:
                holder = v.getTag();
                bindBannerItem(position, (BannerHolder) holder);
                break;
            case ListItemType.BANNER_2:
                holder = v.getTag();
                bindHalfBannerItem(position, (HalfBannerHolder) holder);
                break;
        }
        return v;
    }

    /**
     * Sets the header's top padding from the previous row's type. It uses the nt_22_dp dimension
     * after a font tile or banner, and zero for the first row or after another header. The bottom
     * is always nt_14_dp, and the left and right padding are kept.
     */
    private void applyCardPadding(CardTitleHolder holder, int position) {
        int paddingTop = 0;
        if (position > 0) {
            int preType = getItemViewType(position - 1);
            switch (preType) {
                case ListItemType.FONT_PIC_TEXT:
                case ListItemType.BANNER_1:
                case ListItemType.BANNER_2:
                    paddingTop = appContext.getResources().getDimensionPixelOffset(R.dimen.nt_22_dp);
                    break;
            }
        }
        holder.root.setPadding(holder.root.getPaddingLeft(), paddingTop, holder.root.getPaddingRight(),
                appContext.getResources().getDimensionPixelOffset(R.dimen.nt_14_dp));
    }

    /**
     * Binds the font tile for this row. Entries that are not FontModel are skipped, and a row
     * built by setData holds exactly one entry.
     */
    private void bindFontItems(final ArrayList<Object> gridItems, final FontHolder holder,
                               ListItem item) {
        for (int i = 0; i < gridItems.size(); i++) {
            Object gridItem = gridItems.get(i);
            if (gridItem instanceof FontModel) {
                FontModel fontModel = (FontModel) gridItem;
                final FontInfo fontInfo = fontModel.getFontInfo();
                // Mutates the shared FontInfo on each bind, so the origin and position reflect the
                // latest card it was shown in.
                fontInfo.getResWhereBean().setResWhere("6");
                fontInfo.getResWhereBean().setPosition(item.position);
                fontInfo.getResSetInfoBean().setPosition(item.position);

                reportResource(fontInfo);
                // A null or empty name sets blank text, so a recycled tile does not keep an old
                // name.
                if (fontInfo.getFontName() != null && !TextUtils.isEmpty(fontInfo.getFontName())) {
                    holder.nameText.setText(fontInfo.getFontName());
                } else {
                    holder.nameText.setText("");
                }

                // The price is bound first; bindStatus then adjusts the same two views for the
                // selected, favourite and update-available states.
                ItemViewBinder.bindPrice(holder.priceText, holder.countText, fontInfo);
                ItemViewBinder.bindStatus(holder.priceText, holder.countText,
                        isSelectedFont(fontModel), isFavorite(fontModel), UpdateInfoCollection.getInstance().hasUpdate(fontInfo.getFontId(), ThemeDataTypes.ResourceType.FONT.getType()));
                ItemViewBinder.loadIcon(holder.iconImage, fontInfo, transDrawable);

                String bgUrl = fontInfo.getVersion().getmIconUrlBg();
                // The background is shown only when the version flag equals 1. Otherwise a null
                // URI is loaded, so transOptions shows transDrawable as the empty-URI image and
                // clears any background left on a recycled tile.
                if (fontInfo.getVersion().getmIsShowBg() == 1) {
                    ImageLoaderHelper.getInstance().displayImage(bgUrl, new ImageViewAware(holder.backgroundImage), transOptions);
                } else {
                    ImageLoaderHelper.getInstance().displayImage(null, new ImageViewAware(holder.backgroundImage), transOptions);
                }

                // A new listener is created on each bind and captures this row's fontInfo,
                // replacing the listener from any earlier row.
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps that CommonUtil counts as fast double clicks are ignored, so one
                        // tap opens only one detail screen.
                        if (CommonUtil.isFastDoubleClick()) {
                            return;
                        }

                        CommonUtil.startFontDetail(activity, fontInfo, ThemeDataTypes.ThemeSource.ONLINE);
                        // The click is reported after the detail screen is started, with the
                        // resource set and resource info of this font.
                        BigDataReporter.reportResClick(fontInfo.putResSetInfoAndResInfo2Map());
                    }
                });
            }
        }
    }

    private boolean isSelectedFont(FontModel model) {
        // True only for the font whose id equals the value last set through setSelectedFontId.
        return model.getFontInfo().getFontId() == selectedFontId;
    }

    private boolean isFavorite(FontModel model) {
        // Null or empty lists return false before contains is called.
        return favoriteFontIds != null && favoriteFontIds.size() >= 1
                && favoriteFontIds.contains(model.getFontInfo().getFontId());
    }

    /**
     * Binds only the first content entry. A non-ResSetDataBean entry leaves the holder as it was,
     * and an empty list only logs an error.
     */
    private void bindBannerItem(int position, BannerHolder holder) {
        ArrayList<Object> mGroupContentList = datas.get(position).contents;
        if (mGroupContentList != null && mGroupContentList.size() > 0) {
            Object model = mGroupContentList.get(0);
            if (model instanceof ResSetDataBean) {
                ResSetDataBean banner = (ResSetDataBean) model;
                banner.getResWhereBean().setResWhere("6");
                banner.getResWhereBean().setPosition(datas.get(position).position);
                reportResource(banner);
                String left_url = banner.getThumbUrl();
                // The URL passed is the banner's own thumbnail; BannerHelper loads it with
                // bannerOptions and falls back to defaultDrawable.
                BannerHelper.bindItem(activity, ThemeDataTypes.CardType.WHOLE_BAR_BANNER, banner, holder.badger, left_url, bannerOptions, defaultDrawable);
                // The listener holds the row position, and bannerClick reads the banner again from
                // datas using it.
                BannerClickListener bannerClickListener = new BannerClickListener(position);
                holder.badger.setOnClickListener(bannerClickListener);
            }
        } else {
            ThemeLog.error("FontMainAdapter", "setBanner1Item Error contents is empty");
        }
    }

    /**
     * Needs two ResSetDataBean entries. Each side is stamped and reported on its own, but both get
     * the row's card index.
     */
    private void bindHalfBannerItem(int position, HalfBannerHolder holder) {
        ArrayList<Object> mGroupContentList = datas.get(position).contents;
        if (mGroupContentList != null && mGroupContentList.size() > 1) {
            Object modelLeft = mGroupContentList.get(0);
            Object modelRight = mGroupContentList.get(1);
            if (modelLeft instanceof ResSetDataBean && modelRight instanceof ResSetDataBean) {
                ResSetDataBean bannerLeft = (ResSetDataBean) modelLeft;
                ResSetDataBean bannerRight = (ResSetDataBean) modelRight;
                bannerLeft.getResWhereBean().setResWhere("6");
                bannerLeft.getResWhereBean().setPosition(datas.get(position).position);
                reportResource(bannerLeft);
                bannerRight.getResWhereBean().setResWhere("6");
                bannerRight.getResWhereBean().setPosition(datas.get(position).position);
                reportResource(bannerRight);
                String left_url = bannerLeft.getThumbUrl();
                String right_url = bannerRight.getThumbUrl();
                BannerHelper.bindItem(activity, ThemeDataTypes.CardType.HALF_WHOLE_BANNER, bannerLeft, holder.leftBadger, left_url, bannerOptions, defaultDrawable);
                BannerHelper.bindItem(activity, ThemeDataTypes.CardType.HALF_WHOLE_BANNER, bannerRight, holder.rightBadger, right_url, bannerOptions, defaultDrawable);
                // One listener serves both halves; onClick tells them apart by view id and maps
                // left to entry 0 and right to entry 1.
                BannerClickListener bannerClickListener = new BannerClickListener(position);
                holder.leftBadger.setOnClickListener(bannerClickListener);
                holder.rightBadger.setOnClickListener(bannerClickListener);
            }
        } else {
            ThemeLog.error("FontMainAdapter", "setBanner2Item Error contentLists is empty");
        }

    }

    /**
     * Central gate for the impression reports made in getView and the bind methods.
     */
    private void reportResource(Object resource) {
        if (clickEnabled) {
            dispatchEvent(resource);
        }
    }

    /**
     * Banner options cache in memory and on disk and decode as RGB_565, which uses two bytes per
     * pixel instead of four. They round corners by the common radius and scale exactly to the
     * view, using defaultDrawable for the loading, empty-URI and failure states.
     */
    private void initDisplayOptions() {
        defaultDrawable = activity.getResources().getDrawable(R.drawable.bg_image_default);
        bannerOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(appContext.getResources().getDimensionPixelOffset(R.dimen.common_image_corner_radius)))
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(defaultDrawable)
                .showImageOnFail(defaultDrawable)
                .showImageOnLoading(defaultDrawable)
                .build();
    }

    /**
     * Same caching, decoding and scaling as the banner options, but without rounded corners, and
     * the transparent colour fills the loading, empty and failure states.
     */
    private void initTransOptions() {
        transDrawable = new ColorDrawable(appContext.getResources().getColor(R.color.trans_bg));
        transOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(transDrawable)
                .showImageOnFail(transDrawable)
                .showImageOnLoading(transDrawable)
                .build();
    }

    /**
     * Row view type values 0 to 3; they are returned directly by getItemViewType and must stay
     * below getViewTypeCount.
     */
    private static class ListItemType {
        private static final int FONT_TEXT_HEAD = 0x00;
        private static final int FONT_PIC_TEXT = 0x01;
        private static final int BANNER_1 = 0x2;
        private static final int BANNER_2 = 0x3;
    }

    /**
     * Header row views; root is kept so its padding can be changed on each bind.
     */
    private static class CardTitleHolder {
        public View root;
        public TextView titleText;
        public TextView moreText;
    }

    private static class BannerHolder {
        public ThemeImageBadger badger;
    }

    private static class HalfBannerHolder {
        public ThemeImageBadger leftBadger;
        public ThemeImageBadger rightBadger;
    }

    /**
     * Tag object for font rows; it wraps the FontHolder that ItemViewBinder fills when the row is
     * inflated.
     */
    private static class FontGridHolder {
        FontHolder holder = new FontHolder();
    }

    /**
     * Child views of one font tile; this adapter uses the root, icon, name, price, count and
     * background fields.
     */
    public static class FontHolder {
        public View root;
        public ImageView coverImage;
        public ImageView tagImage;
        public ImageView badgeImage;
        public ImageView iconImage;
        public TextView nameText;
        public TextView priceText;
        public TextView countText;
        public ImageView backgroundImage;
    }

    /**
     * One row. Headers use title, showMore and subject, while banners and font tiles use contents.
     * Position is the card index shared by all rows of a subject.
     */
    public static class ListItem {
        public int type;
        public String title;
        public boolean showMore;
        public ArrayList<Object> contents;
        public int position;
        public SubjectDetailModel subject;
    }

    /**
     * Handles banner and "more" clicks for a single row, choosing the action by the id of the
     * clicked view.
     */
    private class BannerClickListener implements View.OnClickListener {
        private int position;

        BannerClickListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View view) {
            // Both the full-width banner and the left half open entry 0, and only the right half
            // opens entry 1.
            int id = view.getId();
            if (id == R.id.banner_image_badger) {
                ThemeLog.debug("FontMainAdapter", "ChildClickListener  banner_img  position: " + position);
                bannerClick(position, 0);
            } else if (id == R.id.banner_image_badger_left) {
                ThemeLog.debug("FontMainAdapter", "ChildClickListener  banner_img_left  position: " + position);
                bannerClick(position, 0);
            } else if (id == R.id.banner_image_badger_right) {
                ThemeLog.debug("FontMainAdapter", "ChildClickListener  banner_img_right  position: " + position);
                bannerClick(position, 1);
            } else if (id == R.id.sub_list_more) {
                ThemeLog.debug("FontMainAdapter", "ChildClickListener  sub_list_more  position: " + position);
                ListItem item = datas.get(position);
                SubjectDetailModel subject = item.subject;
                String subject_title = item.title;

                // A subject and a non-empty title are required. If the subject has no inner
                // Subject, the more-fonts screen is still started, but without extras.
                if (subject != null && !TextUtils.isEmpty(subject_title)) {
                    Intent intent = new Intent();
                    intent.setClass(activity, MoreFontActivity.class);
                    subject_title = item.title;

                    Subject mSubject = subject.getSubject();
                    if (mSubject != null) {
                        // Origin and card index are written into the resource set bean before it
                        // is sent as an extra.
                        mSubject.getResSetInfoBean().setResWhere("6");
                        mSubject.getResSetInfoBean().setPosition(item.position);
                        intent.putExtra("intent_from", "6");
                        intent.putExtra("intent_res_set_bean", mSubject.getResSetInfoBean());
                        intent.putExtra("subject_id", mSubject.getId());
                        intent.putExtra("subject_title", subject_title);
                    }
                    activity.startActivity(intent);
                } else {
                    ThemeLog.error("FontMainAdapter", "ChildClickListener Error! subject is null");
                }
            }
        }

        /**
         * Guards against fast double clicks and checks the row type and contents. It then sends
         * the click by link type: web links open a web view, and for font resources detail,
         * subject and lottery links open their own screens. Any other case returns without doing
         * anything.
         */
        private void bannerClick(final int index, final int bannerIndex) {
            if (CommonUtil.isFastDoubleClick()) {
                return;
            }
            if (datas == null || datas.get(index) == null) {
                ThemeLog.error("FontMainAdapter", "bannerClick Error, position: " + index);
                return;
            }
            ListItem item = datas.get(index);
            // Only banner rows hold ResSetDataBean contents that this method can open.
            if (item.type != ListItemType.BANNER_1 && item.type != ListItemType.BANNER_2) {
                ThemeLog.error("FontMainAdapter", "bannerClick Error, type is not banner, mItemType: " + item.type);
                return;
            }

            ArrayList<Object> mGroupContentList = datas.get(index).contents;
            if (mGroupContentList == null || mGroupContentList.size() <= 0) {
                ThemeLog.error("FontMainAdapter", "bannerClick Error, mGroupContentList is not null");
                return;
            }
            // Index 1 comes only from the right half, and setData adds half-banner rows only when
            // they have at least two items.
            Object object = mGroupContentList.get(bannerIndex);
            if (!(object instanceof ResSetDataBean)) {
                return;
            }
            ThemeLog.error("FontMainAdapter", "bannerClick object instanceof Banner");
            ResSetDataBean banner = (ResSetDataBean) object;
            Object extra = banner.getExtra();
            // The extra holds the link target; without it there is nothing to open.
            if (extra == null) {
                ThemeLog.error("FontMainAdapter", "bannerClick  Error, resource is null");
                return;
            }
            ThemeDataTypes.ResourceLinkType linkType = banner.getResSetCategory();
            ThemeDataTypes.ResourceType type = banner.getResType();
            Intent intent = new Intent();

            // Web links are handled before the resource type check, so they open whatever the
            // banner's resource type is.
            if (ThemeDataTypes.ResourceLinkType.LINK == linkType && extra instanceof HotWordBean) {
                HotWordBean mHotword = (HotWordBean) extra;

                intent.setClass(activity, WebViewActivity.class);
                intent.putExtra("webview_load_url", mHotword.getDescription());
                intent.putExtra("push_web_title", mHotword.getTitle());
                activity.startActivity(intent);
                return;
            }

            // Beyond web links, only font resources are opened from here.
            if (ThemeDataTypes.ResourceType.FONT != type) {
                return;
            }

            // The font gets a new origin bean built from the banner's position and takes over the
            // banner's resource set info. Both the resource click and the resource set click are
            // reported.
            if (ThemeDataTypes.ResourceLinkType.DETAIL == linkType && extra instanceof FontModel) {
                FontInfo font = ((FontModel) extra).getFontInfo();
                font.setResWhereBean(new ResWhereBean("6", banner.getResWhereBean().getPosition()));
                font.setResSetInfoBean(banner.getResSetInfoBean());
                CommonUtil.startFontDetailWithSplash(activity, font, ThemeDataTypes.ThemeSource.ONLINE, true);
                BigDataReporter.reportResClick(font.putResSetInfoAndResInfo2Map());
                BigDataReporter.reportResSetClick(banner.putResWhereAndResSetInfo2Map());
            } else if (ThemeDataTypes.ResourceLinkType.SUBJECT == linkType && extra instanceof SubjectDetailModel) {
                Subject mSubject = ((SubjectDetailModel) extra).getSubject();
                if (mSubject != null) {
                    intent.setClass(activity, FontSubjectDetailActivity.class);
                    intent.putExtra("intent_from", "6");
                    intent.putExtra("intent_from_position", banner.getResWhereBean().getPosition());
                    intent.putExtra("intent_res_set_bean", banner.getResSetInfoBean());
                    intent.putExtra("subject_description", mSubject.getSubtitle());
                    intent.putExtra("subject_image_url", mSubject.getBannerUrl());
                    intent.putExtra("subject_id", mSubject.getId());
                    intent.putExtra("subject_title", mSubject.getTitle());
                    activity.startActivity(intent);
                    BigDataReporter.reportResSetClick(banner.putResWhereAndResSetInfo2Map());
                } else {
                    ThemeLog.error("FontMainAdapter", "toBannerDetail: subjectBean is null");
                }
            } else if (ThemeDataTypes.ResourceLinkType.LOTTERY == linkType && extra instanceof Lottery) {
                Lottery lottery = (Lottery) extra;
                CommonUtil.startLotteryDetail(activity, lottery, "banner");
                if (activity == null) {
                    return;
                }
                BigDataReporter.reportResSetClick(banner.putResWhereAndResSetInfo2Map());
                BigDataReporter.reportResSetClick(lottery.putResWhereAndResSetInfo2Map());
            }
        }
    }
}
