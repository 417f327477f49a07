/*
 * Turns a list of SubjectModel cards into flat list rows and draws them. setCards stores the
 * cards, and buildItems maps each card to CardItem rows: one row for a whole-width banner, one row
 * for a pair of half banners, or a title row followed by grid rows of up to three themes or
 * wallpapers or one font each. getView inflates a layout for each row type on first use, keeps its
 * holder in the view tag, and binds images, prices and status marks from the selected ids,
 * favorite ids and downloaded MD5 lists set through the public setters. Click listeners open
 * detail, category, subject, link, lottery or "more" pages and send click statistics. Exposures
 * are cached in a StatCache and, when reporting is enabled, passed to dispatchEvent; release
 * uploads the cached data.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.ad.AdLoader;
import cn.dradaria.thememanager.model.data.Category;
import cn.dradaria.thememanager.model.data.ContentCollection;
import cn.dradaria.thememanager.model.data.CornerType;
import cn.dradaria.thememanager.model.data.FontInfo;
import cn.dradaria.thememanager.model.data.FontModel;
import cn.dradaria.thememanager.model.data.HotWordBean;
import cn.dradaria.thememanager.model.data.Lottery;
import cn.dradaria.thememanager.model.data.ResSetDataBean;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.model.data.SubjectDetailModel;
import cn.dradaria.thememanager.model.data.SubjectCard;
import cn.dradaria.thememanager.model.data.SubjectModel;
import cn.dradaria.thememanager.model.data.Subject;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.CardType;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceLinkType;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ThemeSource;
import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.model.data.WallpaperData;
import cn.dradaria.thememanager.model.data.Wallpaper;
import cn.dradaria.thememanager.model.data.WallpaperDetailEntity;
import cn.dradaria.thememanager.model.data.WebThemeModel;
import cn.dradaria.thememanager.ui.activity.SecondCategoryActivity;
import cn.dradaria.thememanager.ui.adapter.FontMainAdapter.FontHolder;
import cn.dradaria.thememanager.ui.view.NubiaStars;
import cn.dradaria.thememanager.ui.view.ThemeImageBadger;
import cn.dradaria.thememanager.util.BannerHelper;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.StatCache;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.WallpaperDetailManager;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for main list (banner /theme/font/...).
 */

public class MainThemeAdapter extends CallbackAdapter {

    private static final String TAG = "MainThemeAdapter";

    /**
     * Adapter item types.
     */
    private interface ItemType {
        /**
         * Card title.
         */
        int TYPE_ITEM_TITLE = 0;
        /**
         * Theme list item.
         */
        int TYPE_ITEM_LIST_GRID = 1;
        /**
         * Single row banner.
         */
        int TYPE_ITEM_SINGLE_ROW_BANNER = 2;
        /**
         * Two half row banner.
         */
        int TYPE_ITEM_HALF_ROW_BANNER = 3;
        /**
         * Font list item.
         */
        int TYPE_ITEM_LIST_GRID_FONT = 4;
        /**
         * Wallpaper list item.
         */
        int TYPE_ITEM_WALLPAPER_LIST_GRID = 5;
    }

    /**
     * Cells per theme or wallpaper grid row. groupListItems cuts a card's contents into rows of
     * this size, createThemeGridRow and createWallpaperGridRow inflate this many cells, and
     * getView hides and shows this many cells for each row.
     */
    private static final int THEME_COLUMN_COUNT = 3;
    /**
     * Fonts are laid out one per row, so every font grid row built by groupListItems holds a
     * single FontModel.
     */
    private static final int FONT_COLUMN_COUNT = 1;

    /**
     * Application context taken from the activity in the constructor; it is used for inflating,
     * reading resources, statistics and some detail pages, while activity is kept for calls that
     * start activities from it.
     */
    private Context context;
    private Activity activity;


    /**
     * Flat row list built by buildItems; getCount, getItemViewType, getView and the click
     * listeners all index it by list position. It stays null until the first non-empty setCards.
     */
    private ArrayList<CardItem> items;
    /**
     * Raw card list from the last setCards. CardItem.position is an index into this list, which
     * lets getCardResourceList fetch a card's whole resource list when a wallpaper cell is
     * clicked.
     */
    private ArrayList<SubjectModel> cards;
    /**
     * Theme ids marked as favorite by isFavoriteTheme; null or empty means no theme is a favorite.
     */
    private ArrayList<Integer> favoriteThemeIds;
    /**
     * Font ids marked as favorite by isFavoriteFont; null or empty means no font is a favorite.
     */
    private ArrayList<Integer> favoriteFontIds;
    /**
     * File MD5s of wallpapers already downloaded, read by isDownloaded to show the downloaded tag;
     * null or empty means none.
     */
    private ArrayList<String> downloadedMd5s;

    /**
     * Placeholder shown while loading, on failure and for empty urls. The bind methods compare an
     * image view's current drawable with it to decide whether a load must be retried even if the
     * url is unchanged.
     */
    private Drawable defaultDrawable;

    // the theme which is apply to device
    private int selectedThemeId = -1;

    // the font which is apply to device
    private int selectedFontId = -1;
    /**
     * Options for theme, wallpaper and banner images, with rounded corners and defaultDrawable as
     * placeholder.
     */
    private DisplayImageOptions imageOptions; // image options
    /**
     * Options for font backgrounds, with transparentDrawable as placeholder and no rounded
     * corners.
     */
    private DisplayImageOptions transparentImageOptions; // image options
    /**
     * Transparent color drawable used as the font image placeholder and passed to
     * ItemViewBinder.loadIcon.
     */
    private Drawable transparentDrawable;

    /**
     * Exposure cache: banner and theme exposures are saved with a timestamp as they are bound and
     * uploaded together by release.
     */
    private StatCache reporter = null;
    /**
     * Source value "2" passed to the "more" page and to theme detail pages opened from grid cells.
     */
    private String resWhere = "2";
    /**
     * Off by default, so reportResource and reportSubjectExposure do nothing until
     * setReportEnabled(true) is called.
     */
    private boolean reportEnabled = false;

    /**
     * Constructor.
     *
     * @param activity current activity
     */
    public MainThemeAdapter(Activity activity) {
        this.activity = activity;
        context = activity.getApplicationContext();
        reporter = new StatCache();
        // Must run before any row is bound: it creates defaultDrawable, transparentDrawable and
        // both option sets that the bind methods read.
        initOptions();
    }

    /**
     * init image display options.
     */
    private void initOptions() {
        initImageOptions();
        initFontImageOptions();
    }

    /**
     * handle list item for CardItem.
     *
     * @param subject current subject
     * @param contentList resource content list
     * @param cardItems result item list
     * @param position position of result list
     */
    private void handleListCard(int position, ContentCollection contentList,
            ArrayList<CardItem> cardItems, SubjectCard subject) {
        // A list card with no collection or no items adds no rows at all, not even a title row.
        if (null == contentList || null == contentList.getItems()) {
            return;
        }
        if (contentList.getItems().isEmpty()) {
            // skip empty list content
            return;
        }

        ArrayList<Object> itemList = contentList.getItems();
        ResourceType varietyType = contentList.getType();
        // Font lists are hidden until ThemeApplication.isAgreedProtocol returns true; ringtone
        // lists below are never shown.
        if (ResourceType.FONT == varietyType && !ThemeApplication.isAgreedProtocol()) {
            ThemeLog.infoAlways(TAG, "handleListCard: varietyType is font, not support");
            return;
        }
        if (ResourceType.RINGTONE == varietyType) {
            ThemeLog.infoAlways(TAG, "handleListCard: varietyType is ring, not support");
            return;
        }
        SubjectDetailModel subjectDetailModel = subject.getBanner();
        // Title row placed before the card's grid rows so it appears above them. Type 0 is
        // TYPE_ITEM_TITLE, and the "more" link shows only when the card's sort order is 1.
        CardItem item = new CardItem();
        item.title = subject.getTitle();
        item.type = 0;
        item.showMore = (1 == subject.getSortOrder());
        item.subject = subjectDetailModel;
        item.position = position;
        cardItems.add(item);
        // Grid rows share the same card index and banner model as the title row, so clicks and
        // exposures in any row can reach the card.
        groupListItems(position, itemList, varietyType, cardItems, subjectDetailModel);
    }

    /**
     * bind single row banner view.
     *
     * @param bannerHolder banner holder
     * @param position view position
     */
    private void bindSingleBanner(int position, BannerHolder bannerHolder) {
        // A single-row banner uses only the first entry of its contents.
        ArrayList<Object> contentList = items.get(position).contents;
        if (null == contentList || contentList.size() <= 0) {
            // banner type invalid:  return
            ThemeLog.infoAlways(TAG, "setBanner1Item Error contents is empty");
            return;
        }

        Object object = contentList.get(0);
        if (object instanceof ResSetDataBean) {
            ResSetDataBean banner = (ResSetDataBean) object;
            ResWhereBean resWhereBean = banner.getResWhereBean();
            // The source "2" and the card index are written onto the banner's ResWhereBean before
            // reportResource, so the dispatched data carries them.
            resWhereBean.setResWhere("2");
            resWhereBean.setPosition(items.get(position).position);

            reportResource(banner);

            ThemeImageBadger badger = bannerHolder.badger;
            String url = banner.getThumbUrl();
            // The previous url is read before bindBannerImage, because in its non-ad branch that
            // call overwrites the tag with the new url and a later comparison would always match.
            String oldUrl = (String) badger.getAppIcon().getTag();
            bindBannerImage(ThemeDataTypes.CardType.WHOLE_BAR_BANNER, banner, badger, url, position);

            // Reads as (previous url present and equal) or no reporter. Exposure is saved only
            // when the view switches to a different url, so rebinding the same banner while
            // scrolling does not count again.
            if (!TextUtils.isEmpty(oldUrl) && oldUrl.equals(url) || null == reporter) {
                return;
            }
            reporter.saveBannerData(banner.getResSetId(), banner.getResSetName(),
                    System.currentTimeMillis());
        }
    }

    /**
     * bind two half row banner views.
     *
     * @param bannerHolder banner holder
     * @param position view position
     */
    private void bindHalfBanners(int position, HalfBannerHolder bannerHolder) {
        // banner card and contentList size must >= 2
        ArrayList<Object> contentList = items.get(position).contents;
        // Half banners need at least two entries, which buildItems already checks; only the first
        // two are shown.
        if (null == contentList || contentList.size() <= 1) {
            ThemeLog.infoAlways(TAG, "setBanner2Item Error contentLists is empty");
            return;
        }
        Object object1 = contentList.get(0);
        Object object2 = contentList.get(1);
        if (object1 instanceof ResSetDataBean && object2 instanceof ResSetDataBean) {
            ResSetDataBean banner1 = (ResSetDataBean) object1;
            ResSetDataBean banner2 = (ResSetDataBean) object2;
            ResWhereBean resWhereBean1 = banner1.getResWhereBean();
            // Both banners get the source "2" and the same card index, since they sit in one row.
            resWhereBean1.setResWhere("2");
            resWhereBean1.setPosition(items.get(position).position);

            ResWhereBean resWhereBean2 = banner2.getResWhereBean();
            resWhereBean2.setResWhere("2");
            resWhereBean2.setPosition(items.get(position).position);

            reportResource(banner1);
            reportResource(banner2);

            ThemeImageBadger badger1 = bannerHolder.leftBadger;
            ThemeImageBadger badger2 = bannerHolder.rightBadger;
            String url1 = banner1.getThumbUrl();
            String url2 = banner2.getThumbUrl();
            String oldUrl1 = (String) badger1.getAppIcon().getTag();
            String oldUrl2 = (String) badger2.getAppIcon().getTag();
            bindBannerImage(ThemeDataTypes.CardType.HALF_WHOLE_BANNER, banner1, badger1, url1, position);
            bindBannerImage(ThemeDataTypes.CardType.HALF_WHOLE_BANNER, banner2, badger2, url2, position);

            if (null == reporter) {
                return;
            }
            // Each side is checked on its own: if the left url is unchanged and the right one
            // changed, only the right banner's exposure is saved.
            if (TextUtils.isEmpty(oldUrl1) || !oldUrl1.equals(url1)) {
                reporter.saveBannerData(banner1.getResSetId(), banner1.getResSetName(),
                        System.currentTimeMillis());
            }
            if (TextUtils.isEmpty(oldUrl2) || !oldUrl2.equals(url2)) {
                reporter.saveBannerData(banner2.getResSetId(), banner2.getResSetName(),
                        System.currentTimeMillis());
            }
        }
    }

    /**
     * group list item for CardItem if item is subject.
     *
     * @param subjectDetailModel resource subject model
     * @param itemList contentList
     * @param cardItems result item list
     * @param position position of result list
     */
    private void groupListItems(int position, ArrayList<Object> itemList,
            ResourceType varietyType, ArrayList<CardItem> cardItems,
            SubjectDetailModel subjectDetailModel) {

        // varietyCount is the number of resources, lineType the row view type and maxVarietyType
        // the cells per row for the chosen resource type.
        int varietyCount = 0;
        int lineType = 0;
        int maxVarietyType = 0;
        // Only theme, font and wallpaper lists yield grid rows. For any other type nothing is
        // added here, while the title row already added by handleListCard stays in the list.
        if (ResourceType.THEME == varietyType || ResourceType.FONT == varietyType
                || ResourceType.WALLPAPER == varietyType) {
            varietyCount = itemList.size();
            if (ResourceType.THEME == varietyType) {
                lineType = ItemType.TYPE_ITEM_LIST_GRID;
                maxVarietyType = THEME_COLUMN_COUNT;
            } else if (ResourceType.FONT == varietyType) {
                lineType = ItemType.TYPE_ITEM_LIST_GRID_FONT;
                maxVarietyType = FONT_COLUMN_COUNT;
            } else if (ResourceType.WALLPAPER == varietyType) {
                lineType = ItemType.TYPE_ITEM_WALLPAPER_LIST_GRID;
                maxVarietyType = THEME_COLUMN_COUNT;
            }
        } else {
            ThemeLog.infoAlways(TAG, "getListGridGroupByType  varietyType is invalid: "
                    + varietyType);
            return;
        }
        // Rows needed, rounded up. Example: seven themes with three columns give ceil(7 / 3) = 3
        // rows.
        int size = (int) Math.ceil(((float) varietyCount) / maxVarietyType);
        // Count in a partly filled last row; 0 means the last row is full. For seven themes it is
        // 1, so the rows hold items 0–2, 3–5 and 6.
        int countA = varietyCount % maxVarietyType;
        for (int i = 0; i < size; i++) {
            CardItem cardItem = new CardItem();
            cardItem.type = lineType;
            cardItem.contents = new ArrayList<Object>();
            cardItem.position = position;
            cardItem.subject = subjectDetailModel;
            // Row index inside the card; bindWallpaperRow multiplies it by the column count to get
            // an item's index in the whole card.
            cardItem.pageIndex = i;

            // Only the last row can be short, so only it uses countA; every earlier row takes a
            // full maxVarietyType items.
            if (i == size - 1) {
                if (0 == countA) {
                    for (int j = 0; j < maxVarietyType; j++) {
                        cardItem.contents.add(itemList.get(i * maxVarietyType + j));
                    }
                } else {
                    for (int j = 0; j < countA; j++) {
                        cardItem.contents.add(itemList.get(i * maxVarietyType + j));
                    }
                }
            } else {
                for (int j = 0; j < maxVarietyType; j++) {
                    cardItem.contents.add(itemList.get(i * maxVarietyType + j));
                }
            }
            cardItems.add(cardItem);
        }
    }

    /**
     * getResourceList from CardItem.
     *
     * @param index result item index
     */
    private ArrayList<Object> getCardResourceList(int index) {
        // Fetches the full resource list of the card at index in cards, repeating buildItems'
        // filters; null means the card was skipped or has no items.
        ArrayList<Object> itemList = null;
        if (null == cards) {
            return itemList;
        }
        SubjectModel subject = cards.get(index);
        if (null == subject || null == subject.getSubject()) {
            return itemList;
        }
        // Cards whose own position field is zero or negative are skipped by buildItems, so they
        // yield no list here either.
        if (subject.getSubject().getPosition() <= 0) {
            return itemList;
        }

        SubjectCard subjectItem = subject.getSubject();
        ArrayList<ContentCollection> contentCollectionList = subjectItem.getCards();
        if (contentCollectionList == null) {
            return null;
        }
        if (contentCollectionList.size() <= 0) {
            return null;
        }

        // Only list cards have a resource list here; banner cards fall through and return null.
        CardType style = subjectItem.getStyle(); // style
        // only list cards have a resource list
        if (CardType.LIST_CARD == style) {
            // list item card model
            ContentCollection contentList = contentCollectionList.get(0); // all list card
            // items
            if (contentList == null || contentList.getItems() == null) {
                return null;
            }
            if (contentList.getItems().size() < 1) {
                return null;
            }
            // The list returned is the card's own item list, in card order, which matches the
            // order groupListItems used to lay out rows.
            itemList = contentList.getItems();
        }
        return itemList;
    }

    /**
     * bind banner image.
     *
     * @param resource banner resource
     * @param badger image badger
     * @param imgUrl image url
     * @param position position of cards
     */
    private void bindBannerImage(ThemeDataTypes.CardType cardType,
            ResSetDataBean resource, ThemeImageBadger badger,
            String imgUrl, int position) {

        // The banner's extra decides the path: an AdLoader is handed to BannerHelper.showAd, and
        // in that branch no url tag or click listener is set here.
        Object advertisement = resource.getExtra();
        if (null != advertisement && advertisement instanceof AdLoader) {
            AdLoader mAdLoader = (AdLoader) advertisement;

            BannerHelper.showAd(activity, cardType, badger, mAdLoader, imageOptions);
        } else {
            // Hides the ad parts, which a recycled view may still show from an earlier ad banner.
            badger.setBannerAdVisibility(false, false);
            Drawable drawable = badger.getAppIcon().getDrawable();
            String oldUrl = (String) badger.getAppIcon().getTag();

            // Reloads when the url changed or the view still shows the placeholder, for example
            // after an earlier load failed; an image already loaded for the same url is left as
            // is.
            if (TextUtils.isEmpty(oldUrl) || !oldUrl.equals(imgUrl)
                    || drawable.equals(defaultDrawable)) {
                ImageLoaderHelper.getInstance().displayImage(imgUrl, new ImageViewAware(badger.getAppIcon()),
                        imageOptions);
            }

            // A Lottery extra yields a corner label built from its text and state. Any other
            // non-null extra sets a null corner, clearing a label left on a recycled view.
            if (null != advertisement) {
                CornerType cornerType = null;
                if (advertisement instanceof Lottery) {
                    Lottery mLottery = (Lottery) advertisement;
                    cornerType = new CornerType(mLottery.getCornerText(), mLottery.getState());
                }
                badger.setCornerType(cornerType);
            }

            // The tag keeps the bound url so the next bind can tell whether the image changed; the
            // listener captures this row's position.
            badger.getAppIcon().setTag(imgUrl);
            badger.setOnClickListener(new ChildClickListener(position));
        }
    }

    /**
     * Click handler that keeps the row position captured at bind time; one class serves the single
     * banner, both half banners and the "more" link, and tells them apart by view id.
     */
    private class ChildClickListener implements View.OnClickListener {
        private int position;

        ChildClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The left half banner and the single banner open contents[0], the right half banner
            // opens contents[1].
            if (id == R.id.banner_image_badger_left) {
                ThemeLog.debug(TAG, "ChildClickListener  banner_img_left  position: " + position);
                bannerClick(position, 0);
            } else if (id == R.id.banner_image_badger_right) {
                ThemeLog.debug(TAG, "ChildClickListener  banner_img_right  position: " + position);
                bannerClick(position, 1);
            } else if (id == R.id.banner_image_badger) {
                ThemeLog.debug(TAG, "ChildClickListener  banner_img  position: " + position);
                bannerClick(position, 0);
            } else if (id == R.id.sub_list_more) {
                ThemeLog.debug(TAG, "ChildClickListener sub_list_more  position: " + position);
                CardItem cardItem = items.get(position);
                SubjectDetailModel subjectDetailModel = cardItem.subject;
                String title = cardItem.title;
                // The "more" page needs both the card model and a title; without either the click
                // is dropped before any statistics are sent.
                if (null == subjectDetailModel || TextUtils.isEmpty(title)) {
                    ThemeLog.infoAlways(TAG, "onClick: subject is null or cardName is empty");
                    return;
                }
                // The card title is sent with a "TapCardMoreTotal" event before the page opens.
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("TapCardMoreName", "CardName:" + title);
                StatisticsHelper.onEventWithParams(context, "TapCardMoreTotal",
                        hashMap);

                Subject subject = subjectDetailModel.getSubject();
                if (subject == null) {
                    return;
                }
                // The subject's ResSetInfoBean is tagged with resWhere and the card index, then
                // passed on to the "more" page.
                subject.getResSetInfoBean().setResWhere(resWhere);
                subject.getResSetInfoBean().setPosition(cardItem.position);
                ThemeLog.debug(TAG, "moreClick position = " + cardItem.position);
                CommonUtil.jumpToMorePage(activity, subject.getType(), subject.getId(), title,
                        subject.getResSetInfoBean());
            }
        }

        /**
         * handle banner click.
         *
         * @param position result item index
         * @param index position of contents array
         */
        private void bannerClick(int position, int index) {
            // Repeated taps that CommonUtil.isFastDoubleClick reports as too fast are ignored, so
            // a page is not opened twice.
            if (CommonUtil.isFastDoubleClick()) {
                return;
            }

            String stringFormat = "bannerClick Error, %s";
            if (null == items || items.get(position) == null) {
                String tip = "bannerClick  Error, mDatas is null";
                ThemeLog.infoAlways(TAG, tip);
                return;
            }
            CardItem item = items.get(position);
            // Only banner rows are handled; a listener on any other row type logs and stops.
            if (item.type != ItemType.TYPE_ITEM_SINGLE_ROW_BANNER
                    && item.type != ItemType.TYPE_ITEM_HALF_ROW_BANNER) {
                String tip = String.format(stringFormat, "type is not banner, mItemType: "
                        + item.type);
                ThemeLog.infoAlways(TAG, tip);
                return;
            }
            ArrayList<Object> contentList = items.get(position).contents;
            if (null == contentList || contentList.size() <= 0) {
                String tip = String.format(stringFormat, "contentList is empty");
                ThemeLog.infoAlways(TAG, tip);
                return;
            }

            // Index 1 is reached only from the right half banner, whose row always has at least
            // two entries because buildItems requires that.
            Object object = contentList.get(index);
            if (!(object instanceof ResSetDataBean)) {
                return;
            }
            ThemeLog.infoAlways(TAG, "bannerClick object instanceof Banner");
            ResSetDataBean resource = (ResSetDataBean) object;
            // The extra holds the model the banner links to; with no extra there is nothing to
            // open.
            Object addon = resource.getExtra();
            if (null == addon) {
                String tip = String.format(stringFormat, "resource is null");
                ThemeLog.infoAlways(TAG, tip);
                return;
            }
            // The statistics event is sent before the type switch, so a banner with an extra is
            // counted even if its link type opens nothing.
            reportBannerClick(resource);

            ResourceLinkType mBannerType = resource.getResSetCategory();
            ResourceType type = resource.getResType();
            ThemeLog.debug(TAG, "bannerClick bannerType = " + mBannerType);
            Intent intent = new Intent();
            // The banner's link category selects what opens: a detail page, a category, a subject,
            // a link or a lottery page; other categories do nothing.
            switch (mBannerType) {
            case DETAIL:
                // New ResWhereBean with source "2" and the banner's stored position, shared by
                // whichever detail model is opened below.
                ResWhereBean resWhereBean =
                        new ResWhereBean("2", resource.getResWhereBean().getPosition());
                // Theme detail opens only when the type is theme and the extra really is a
                // WebThemeModel; other pairs fall through with no detail page.
                if (ThemeDataTypes.ResourceType.THEME == type && addon instanceof WebThemeModel) {
                    ThemeLog.debug(TAG, "onBanner click theme detail");
                    WebThemeModel webThemeModel = (WebThemeModel) addon;
                    ThemeBean theme = webThemeModel.getThemeVersion();
                    theme.setResWhereBean(resWhereBean);
                    theme.setResSetInfoBean(resource.getResSetInfoBean());
                    CommonUtil.startThemeDetailWithSplash(context, theme, theme.getPayType(),
                            0, ThemeSource.ONLINE, "2", true);

                    Map<String, Object> param = theme.putResSetInfoAndResInfo2Map();
                    BigDataReporter.reportResClick(param);

                } else if (ThemeDataTypes.ResourceType.FONT == type && addon instanceof FontModel) {
                    // theme item of type:detail for font
                    ThemeLog.debug(TAG, "onBannerClick detail font");
                    FontInfo fontInfo = ((FontModel) addon).getFontInfo();
                    fontInfo.setResWhereBean(resWhereBean);
                    fontInfo.setResSetInfoBean(resource.getResSetInfoBean());
                    CommonUtil.startDetailByTypeWithSplash(activity, fontInfo,
                            ThemeSource.ONLINE, true);
                    Map<String, Object> param = fontInfo.putResSetInfoAndResInfo2Map();
                    BigDataReporter.reportResClick(param);
                } else if (ResourceType.WALLPAPER == type && addon instanceof WallpaperData) {
                    // A wallpaper banner opens a single-wallpaper online detail whose id list
                    // holds only that wallpaper's id.
                    Wallpaper wallpaper = ((WallpaperData) addon).getWallpaper();
                    List<Integer> ids = new ArrayList<Integer>();
                    ids.add(wallpaper.getId());
                    WallpaperDetailEntity entity = new WallpaperDetailEntity(
                            WallpaperDetailManager.DataType.ONLINE_SINGLE, 0, null, ids, 0, 0);
                    entity.setResWhere(resWhereBean);
                    entity.setResInfo(wallpaper.getResInfoBean());
                    entity.setResSetInfo(resource.getResSetInfoBean());
                    CommonUtil.startWallpaperDetailWithSplash(activity, entity, true);
                    if (null == activity) {
                        return;
                    }
                    wallpaper.setResWhereBean(resWhereBean);
                    wallpaper.setResSetInfoBean(resource.getResSetInfoBean());
                    Map<String, Object> param = wallpaper.putResSetInfoAndResInfo2Map();
                    BigDataReporter.reportResClick(param);
                }
                if (null == activity) {
                    return;
                }
                // After any detail branch, the banner set click is reported as well.
                BigDataReporter.reportResSetClick(resource.putResWhereAndResSetInfo2Map());
                break;
            case CATEGORY:
                // Only theme categories open SecondCategoryActivity; the extra is cast to Category
                // and its id, name and set info go in the intent.
                if (ThemeDataTypes.ResourceType.THEME == type) {
                    ThemeLog.debug(TAG, "onBannerClick theme category");
                    Category category = (Category) addon;

                    intent.setClass(activity, SecondCategoryActivity.class);
                    intent.putExtra("intent_from", "2");
                    category.getResSetInfoBean().setResWhere("2");
                    intent.putExtra("intent_res_set_bean",
                            category.getResSetInfoBean());
                    intent.putExtra("ID", category.getID());
                    intent.putExtra("TITLE", category.getName());
                    activity.startActivity(intent);
                }
                break;
            case SUBJECT:
                // A subject banner's extra is a SubjectDetailModel; its subject and the banner's
                // position are passed on.
                Subject subject = ((SubjectDetailModel) addon).getSubject();
                CommonUtil.jumpToSubjectDetailByType(activity, subject, "2",
                        resource.getResWhereBean().getPosition(), resource.getResSetInfoBean());
                if (null == activity) {
                    return;
                }
                BigDataReporter.reportResSetClick(resource.putResWhereAndResSetInfo2Map());
                break;
            case LINK:
                // A link banner opens only when its extra is a HotWordBean.
                if (addon instanceof HotWordBean) {
                    HotWordBean hotWordBean = (HotWordBean) addon;
                    CommonUtil.jumpToLink(activity, hotWordBean);
                }
                break;
            case LOTTERY:
                ThemeLog.debug(TAG, "lottery click");
                // Lottery clicks report two entries, one for the banner set and one for the
                // lottery itself.
                Lottery lottery = (Lottery) addon;
                CommonUtil.startLotteryDetail(activity, lottery, "banner");
                if (null == activity) {
                    return;
                }

                BigDataReporter.reportResSetClick(resource.putResWhereAndResSetInfo2Map());
                BigDataReporter.reportResSetClick(lottery.putResWhereAndResSetInfo2Map());
                break;
            default:
                break;
            }
        }

        /**
         * report banner click event.
         *
         * @param resource banner data bean.
         */
        private void reportBannerClick(ResSetDataBean resource) {
            if (resource == null) {
                return;
            }
            HashMap<String, String> hashMap = new HashMap<String, String>();
            // The id is turned into text by string concatenation so the event map holds only
            // strings.
            hashMap.put("banner_res_id", "" + resource.getResSetId());
            hashMap.put("banner_res_name", resource.getResSetName());
            StatisticsHelper.onEventWithParams(context, "banner_res_click",
                    hashMap);
        }
    }

    /**
     * Set selected theme id. This id will be used in bindThemeGridItems.
     *
     * @param selectedId select item id.
     */
    public void setSelectedThemeId(int selectedId) {
        // Redraws all rows so the selected mark moves to the new theme.
        selectedThemeId = selectedId;
        notifyDataSetChanged();
    }

    /**
     * datas which is bound for this adapter.
     *
     * @param datas list datas.
     */
    public void setCards(ArrayList<SubjectModel> datas) {
        // Keeps the raw list for getCardResourceList, then rebuilds rows; both must come from the
        // same list since CardItem.position indexes it.
        this.cards = datas;
        buildItems(datas);
    }

    /**
     * Affects only rows bound from now on; it does not trigger a redraw.
     */
    public void setReportEnabled(boolean enabled) {
        reportEnabled = enabled;
    }

    /**
     * Redraws so the selected mark moves to the new font.
     */
    public void setSelectedFontId(int selectedId) {
        selectedFontId = selectedId;
        notifyDataSetChanged();
    }

    /**
     * Set favorite theme ids. These ids will be used in bindThemeGridItems.
     *
     * @param array favorite theme id list.
     */
    public void setFavoriteThemeIds(ArrayList<Integer> array) {
        this.favoriteThemeIds = array;
        notifyDataSetChanged();
    }

    /**
     * Set favorite font ids. These ids will be used in bindFontGridItems.
     *
     * @param array favorite font id list.
     */
    public void setFavoriteFontIds(ArrayList<Integer> array) {
        this.favoriteFontIds = array;
        notifyDataSetChanged();
    }

    /**
     * Set downloaded md5s. These md5s will be used in bindWallpaperRow.
     *
     * @param array downloaded wallpaper md5 list.
     */
    public void setDownloadedMd5s(ArrayList<String> array) {
        this.downloadedMd5s = array;
        notifyDataSetChanged();
    }

    /**
     * upload cached exposure statistics. Invoke this method when the activity is closed.
     */
    public void release() {
        // Uploads theme and banner exposures cached in StatCache.
        if (null != reporter) {
            reporter.uploadVariety();
            reporter.uploadBanner();
        }
    }

    /**
     * build items if any.
     *
     * @param datas loaded data
     */
    private void buildItems(ArrayList<SubjectModel> datas) {
        // On a null or empty list, items keeps its earlier rows and no redraw happens.
        if (datas == null || datas.isEmpty()) {
            ThemeLog.infoAlways(TAG, "handleData: cards is null or empty");
            return;
        }
        ArrayList<CardItem> cardItems = new ArrayList<CardItem>();
        for (int i = 0; i < datas.size(); i++) {
            SubjectModel subject = datas.get(i);
            // Cards with no subject, a position of zero or less, or no content collections add no
            // rows. item.position stores the loop index i, not the subject's position.
            if (subject == null || subject.getSubject() == null) {
                continue;
            }
            if (subject.getSubject().getPosition() <= 0) {
                continue;
            }
            SubjectCard subjectItem = subject.getSubject();
            ArrayList<ContentCollection> contentCollectionList = subjectItem.getCards();
            if (contentCollectionList == null || contentCollectionList.isEmpty()) {
                continue;
            }
            CardType style = subjectItem.getStyle(); // style
            CardItem item;
            // handle different data according to style
            if (CardType.WHOLE_BAR_BANNER == style) {
                // single row banner
                item = new CardItem();
                item.title = subjectItem.getTitle();
                item.type = ItemType.TYPE_ITEM_SINGLE_ROW_BANNER;
                item.position = i;

                // Only the first content collection of a banner card is read.
                ContentCollection contentList = contentCollectionList.get(0);
                if (contentList == null || contentList.getItems() == null) {
                    continue;
                }
                if (contentList.getItems().size() <= 0) {
                    // banner type invalid:  continue
                    continue;
                }
                Object object = contentList.getItems().get(0);
                // Both checks must pass: isSupportedBanner and BannerHelper.isVisibleItem for the
                // card style.
                if (!isSupportedBanner(object) || !BannerHelper.isVisibleItem(object, style)) {
                    continue;
                }
                item.contents = contentList.getItems();
                cardItems.add(item);
            } else if (CardType.HALF_WHOLE_BANNER == style) {
                // two half row banners
                item = new CardItem();
                item.title = subjectItem.getTitle();
                item.type = ItemType.TYPE_ITEM_HALF_ROW_BANNER;
                item.position = i;
                // banner card and contentList size must >= 2
                ContentCollection contentList = contentCollectionList.get(0);
                if (contentList == null || contentList.getItems() == null) {
                    continue;
                }
                if (contentList.getItems().size() <= 1) {
                    // banner type invalid:  continue
                    continue;
                }
                Object object1 = contentList.getItems().get(0);
                Object object2 = contentList.getItems().get(1);
                // The pair is dropped unless both banners pass both checks, so a half-banner row
                // never shows a single banner.
                if (!(isSupportedBanner(object1) && isSupportedBanner(object2))
                        || !(BannerHelper.isVisibleItem(object1, style)
                        && BannerHelper.isVisibleItem(object2, style))) {
                    ThemeLog.debug(TAG, " half whole banner not support type");
                    continue;
                }

                item.contents = contentList.getItems();
                cardItems.add(item);
            } else if (CardType.LIST_CARD == style) {
                // list card: theme, font or wallpaper
                handleListCard(i, contentCollectionList.get(0), cardItems, subjectItem);
            }

        }
        // The row list is replaced as a whole, then the view is redrawn.
        items = cardItems;

        ThemeLog.debug(TAG, "setData  mDatas.size(): " + items.size());
        notifyDataSetChanged();
    }

    private void reportSubjectExposure(int position) {
        if (!reportEnabled) {
            return;
        }

        // Writes the card index onto the subject's ResWhereBean before dispatching it. It runs
        // once per grid row bound, so a card with three rows dispatches its subject up to three
        // times in one pass.
        SubjectDetailModel detailModel = items.get(position).subject;
        Subject subject = detailModel.getSubject();
        subject.getResWhereBean().setPosition(items.get(position).position);
        dispatchEvent(subject);
    }

    private void reportResource(Object resource) {
        if (!reportEnabled) {
            return;
        }

        // Passes the resource to dispatchEvent, inherited from CallbackAdapter, only while
        // reporting is enabled.
        dispatchEvent(resource);
    }

    private boolean isSupportedBanner(Object object) {
        // Null and any object that is not a ResSetDataBean count as supported; only font banners
        // before the protocol is agreed are rejected.
        if (object == null || !(object instanceof ResSetDataBean)) {
            return true;
        }
        ResSetDataBean resSetDataBean = (ResSetDataBean) object;
        ThemeLog.info(TAG, "resType = " + resSetDataBean.getResType());
        if (ResourceType.FONT == resSetDataBean.getResType()
                && !ThemeApplication.isAgreedProtocol()) {
            return false;
        }
        return true;
    }

    @Override
    public int getCount() {
        // Returns zero while items is null or empty.
        if (items != null && items.size() > 0) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Always null; row data is read from items inside the adapter, not through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever rows are rebuilt.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Six view types, matching the ItemType values 0–5; each CardItem.type must stay in that
        // range for view recycling to work.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // With no rows it returns 0, which is only reached when getCount is also 0.
        if (items != null && items.size() > 0) {
            return items.get(position).type;
        }
        return 0;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        ThemeLog.debug(TAG, "notifyDataSetChanged...");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The row type selects both the layout to inflate and how it is bound; a recycled
        // convertView has the same type because the list reuses views per view type.
        int varietyType = getItemViewType(position);
        if (null == view) {
            // inflate the view by item type
            Object holder = null;
            GridRowHolder grid = null;
            switch (varietyType) {
                case ItemType.TYPE_ITEM_TITLE:
                    holder = new TitleHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.view_main_card_title,
                            null);
                    ((TitleHolder) holder).view = view;
                    ((TitleHolder) holder).titleView = (TextView) view.findViewById(
                            R.id.sub_list_title);
                    ((TitleHolder) holder).moreView = (TextView) view.findViewById(
                            R.id.sub_list_more);
                    break;
                case ItemType.TYPE_ITEM_HALF_ROW_BANNER:
                    holder = new HalfBannerHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.half_banner_item, null);
                    ((HalfBannerHolder) holder).leftBadger = (ThemeImageBadger) view
                            .findViewById(R.id.banner_image_badger_left);
                    ((HalfBannerHolder) holder).rightBadger = (ThemeImageBadger) view
                            .findViewById(R.id.banner_image_badger_right);
                    break;
                case ItemType.TYPE_ITEM_SINGLE_ROW_BANNER:
                    holder = new BannerHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.banner_item, null);
                    ((BannerHolder) holder).badger = (ThemeImageBadger) view
                            .findViewById(R.id.banner_image_badger);
                    break;
                case ItemType.TYPE_ITEM_WALLPAPER_LIST_GRID:
                    grid = new GridRowHolder();
                    holder = grid;
                    view = createWallpaperGridRow(grid);
                    break;
                case ItemType.TYPE_ITEM_LIST_GRID_FONT:
                    grid = new GridRowHolder();
                    holder = grid;
                    // inflate font layout
                    view = LayoutInflater.from(context).inflate(R.layout.font_list_grid_item, null);
                    // Font rows take their child views from ItemViewBinder.bindGridItemViews,
                    // which fills a FontHolder.
                    grid.fontHolder = ItemViewBinder.bindGridItemViews(view);
                    break;
                case ItemType.TYPE_ITEM_LIST_GRID:
                    grid = new GridRowHolder();
                    holder = grid;
                    view = createThemeGridRow(grid);
                    break;
                default:
                    break;
            }
            if (null != view) {
                view.setTag(holder);
            }
        }
        int pos = 0;
        switch (varietyType) {
            case ItemType.TYPE_ITEM_TITLE:
                TitleHolder holder = (TitleHolder) view.getTag();
                applyRowPadding(holder, position);
                // A card with an empty title shows the app name instead.
                String title = items.get(position).title;
                // if title still empty, set it as default
                holder.titleView.setText(
                        TextUtils.isEmpty(title) ? context.getResources().getString(R.string.app_name) : title);
                boolean showMore = items.get(position).showMore;
                // The "more" link gets a new listener carrying this position each bind, because a
                // recycled title view may belong to another card.
                if (showMore) {
                    holder.moreView.setVisibility(View.VISIBLE);
                    holder.moreView.setOnClickListener(new ChildClickListener(position));
                } else {
                    holder.moreView.setVisibility(View.GONE);
                }
                break;
            case ItemType.TYPE_ITEM_LIST_GRID:
                ArrayList<ThemeGridHolder> themeHolderArray =
                        ((GridRowHolder) view.getTag()).themeItems;
                ArrayList<Object> themes = items.get(position).contents;
                reportSubjectExposure(position);
                int subjectPosition = items.get(position).position;
                // load theme item view to items
                int themeSize = themes.size();
                // set visibility to be invisible if these items have no data
                for (int i = 0; i < THEME_COLUMN_COUNT; i++) {
                    ThemeGridHolder themeGridHolder = themeHolderArray.get(i);
                    themeGridHolder.layout.setVisibility(View.INVISIBLE);
                }
                // to visible if has new data
                for (int j = 0; j < themeSize; j++) {
                    ThemeGridHolder themeGridHolder = themeHolderArray.get(j);
                    themeGridHolder.layout.setVisibility(View.VISIBLE);
                }
                // The card index, not the list position, is passed so the theme's position matches
                // its card.
                bindThemeGridItems(themes, themeHolderArray, subjectPosition);
                break;
            case ItemType.TYPE_ITEM_SINGLE_ROW_BANNER:
                // Banner rows are bound by their own methods, which also set the banner click
                // listeners.
                bindSingleBanner(position, (BannerHolder) view.getTag());
                break;
            case ItemType.TYPE_ITEM_HALF_ROW_BANNER:
                bindHalfBanners(position, (HalfBannerHolder) view.getTag());
                break;
            case ItemType.TYPE_ITEM_LIST_GRID_FONT:
                FontHolder fontItem = ((GridRowHolder) view.getTag()).fontHolder;
                ArrayList<Object> fonts = items.get(position).contents;
                reportSubjectExposure(position);

                ThemeLog.debug(TAG, "setFontGridItemView position = " + position);
                // Font rows report their card's exposure first, then fill the single font cell.
                bindFontGridItems(fonts, fontItem);
                break;
            case ItemType.TYPE_ITEM_WALLPAPER_LIST_GRID:
                ArrayList<WallpaperGridHolder> wallpaperHolders =
                        ((GridRowHolder) view.getTag()).wallpaperItems;
                ArrayList<Object> wallpapers = items.get(position).contents;
                int wallpaperSize = wallpapers.size();
                // Same hide-then-show pass as theme rows, so short last rows hide unused cells.
                for (int i = 0; i < THEME_COLUMN_COUNT; i++) {
                    WallpaperGridHolder wallpaperGridHolder = wallpaperHolders.get(i);
                    wallpaperGridHolder.layout.setVisibility(View.INVISIBLE);
                }

                for (int j = 0; j < wallpaperSize; j++) {
                    WallpaperGridHolder wallpaperGridHolder = wallpaperHolders.get(j);
                    wallpaperGridHolder.layout.setVisibility(View.VISIBLE);
                }

                // pos is the card's subject id, or 0 when the card has no subject; exposure is
                // reported only when a subject exists.
                if (items.get(position).subject != null
                        && items.get(position).subject.getSubject() != null) {
                    pos = items.get(position).subject.getSubject().getId();
                    reportSubjectExposure(position);
                }
                // Card index and row index let a wallpaper click work out the wallpaper's place in
                // the whole card.
                bindWallpaperRow(items.get(position).position, items.get(position).pageIndex,
                        wallpapers, wallpaperHolders, pos);
                break;
            default:
                break;
        }
        return view;
    }

    private void bindThemeGridItems(ArrayList<Object> themes,
            ArrayList<ThemeGridHolder> themeHolders, final int pos) {
        // Index i is used for both the contents and the cells; entries that are not WebThemeModel
        // are skipped and their cell keeps what it had before.
        for (int i = 0; i < themes.size(); i++) {
            Object object = themes.get(i);
            if (!(object instanceof WebThemeModel)) {
                continue;
            }
            WebThemeModel themeInfo = (WebThemeModel) object;
            final ThemeBean themeVersion = themeInfo.getThemeVersion();
            // Stores the card index on the theme before reportResource, so the dispatched theme
            // carries it.
            themeVersion.getResWhereBean().setPosition(pos);
            reportResource(themeVersion);
            ThemeGridHolder holder = themeHolders.get(i);
            holder.starsView.setRating(themeVersion.getStars());

            // name
            if (themeVersion.getThemeName() != null
                    && !TextUtils.isEmpty(themeVersion.getThemeName())) {
                // A null or empty name clears the title, so a recycled cell does not keep the
                // previous name.
                holder.titleView.setText(themeVersion.getThemeName());
            } else {
                holder.titleView.setText("");
            }

            // price
            ItemViewBinder.bindPrice(holder.priceView, holder.originPriceView, themeVersion);

            // Status marks use the selected id, the favorite list and whether UpdateInfoCollection
            // has an update for this theme id.
            ItemViewBinder.bindStatus(holder.priceView, holder.originPriceView, isSelectedTheme(themeInfo),
                    isFavoriteTheme(themeInfo),
                    UpdateInfoCollection.getInstance().hasThemeUpdate(themeVersion.getID()));

            Drawable drawable = holder.iconView.getDrawable();
            String url = themeVersion.getVersion().getIconUrl();
            String oldUrl = (String) holder.iconView.getTag();
            // set image source
            if (TextUtils.isEmpty(oldUrl) || !oldUrl.equals(url)
                    || drawable.equals(defaultDrawable)) {
                ImageLoaderHelper.getInstance().displayImage(url, new ImageViewAware(holder.iconView),
                        imageOptions);
            }
            // Theme exposure is saved only when the cell switches to a new url, so scrolling the
            // same row back into view is not counted again.
            if ((TextUtils.isEmpty(oldUrl) || !oldUrl.equals(url)) && null != reporter) {
                reporter.saveVarietyData(themeVersion.getID(), themeVersion.getThemeName(),
                        "Theme", System.currentTimeMillis());
            }
            holder.iconView.setTag(url);
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtil.isFastDoubleClick()) {
                        return;
                    }

                    // The detail page is opened with the online source and resWhere, then a click
                    // report with the theme's set and resource data is sent.
                    CommonUtil.startThemeDetailWithSource(context, themeVersion,
                            themeVersion.getPayType(), 0, ThemeSource.ONLINE, resWhere);

                    Map<String, Object> param = themeVersion.putResSetInfoAndResInfo2Map();
                    BigDataReporter.reportResClick(param);
                }
            });
        }
    }

    private boolean isSelectedFont(FontModel font) {
        if (null == font) {
            return false;
        }
        // Compares the font id with selectedFontId, which stays -1 until setSelectedFontId is
        // called.
        int id = font.getFontInfo().getFontId();
        return id == selectedFontId;
    }

    /**
     * fill font grid items: name, price, status, icon and background.
     */
    private void bindFontGridItems(ArrayList<Object> fonts, FontHolder holder) {
        // Each font row has one font, so in practice this loop fills the single holder once.
        for (int i = 0; i < fonts.size(); i++) {
            Object object = fonts.get(i);
            if (!(object instanceof FontModel)) {
                continue;
            }
            FontModel fontItem = (FontModel) object;
            final FontInfo fontInfo = fontItem.getFontInfo();
            ThemeLog.debug(TAG, "setFontGridItemView index = " + i + "fontName = "
                    + fontInfo.getFontName());
            reportResource(fontInfo);
            // A null or empty name clears the text so a recycled row does not keep the previous
            // name.
            if (fontInfo.getFontName() != null
                    && !TextUtils.isEmpty(fontInfo.getFontName())) {
                holder.nameText.setText(fontInfo.getFontName());
            } else {
                holder.nameText.setText("");
            }

            // Price and count views are filled first, then the status marks use the selected id,
            // the favorite list and UpdateInfoCollection's font update flag.
            ItemViewBinder.bindPrice(holder.priceText, holder.countText, fontInfo);

            // set dot status
            ItemViewBinder.bindStatus(
                    holder.priceText, holder.countText, isSelectedFont(fontItem), isFavoriteFont(fontItem),
                    UpdateInfoCollection.getInstance().hasUpdate(fontInfo.getFontId(),
                            ResourceType.FONT.getType()));

            // load icon pic
            ItemViewBinder.loadIcon(holder.iconImage, fontInfo, transparentDrawable);

            String bgUrl = fontInfo.getVersion().getmIconUrlBg();
            // A background is loaded only when the flag is 1. Otherwise a null url is shown, which
            // with these options displays the transparent empty-uri image and clears any
            // background left on a recycled row.
            if (fontInfo.getVersion().getmIsShowBg() == 1) {
                ImageLoaderHelper.getInstance().displayImage(bgUrl,
                        new ImageViewAware(holder.backgroundImage), transparentImageOptions);
            } else {
                ImageLoaderHelper.getInstance().displayImage(null, new ImageViewAware(holder.backgroundImage),
                        transparentImageOptions);
            }

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtil.isFastDoubleClick()) {
                        return;
                    }
                    // The font detail is opened with the online source, then a click report with
                    // the font's set and resource data is sent.
                    CommonUtil.startDetailByType(activity, fontInfo, ThemeSource.ONLINE);

                    // For big data
                    BigDataReporter.reportResClick(fontInfo.putResSetInfoAndResInfo2Map());
                }
            });
        }
    }

    /**
     * Bind wallpaper rows.
     *
     * @param actionType index of the card in the card list.
     * @param subActionType row index inside the card.
     * @param resList resource list.
     * @param holderItem wallpaper holders.
     * @param cardPosition subject id of the card.
     */
    private void bindWallpaperRow(final int actionType, final int subActionType,
            ArrayList<Object> resList,
            ArrayList<WallpaperGridHolder> holderItem, int cardPosition) {
        // pos indexes both the row's contents and its cells; entries that are not WallpaperData
        // are skipped.
        for (int pos = 0; pos < resList.size(); pos++) {
            Object object = resList.get(pos);
            if (!(object instanceof WallpaperData)) {
                continue;
            }
            WallpaperData wallpaperData = (WallpaperData) object;
            final Wallpaper wallpaper = wallpaperData.getWallpaper();
            reportResource(wallpaper);
            WallpaperGridHolder wallpaperHolder = holderItem.get(pos);
            final int index = pos;

            // The downloaded tag shows only when the wallpaper's MD5 is in downloadedMd5s;
            // otherwise it is hidden so a recycled cell does not keep the tag.
            if (isDownloaded(wallpaper)) {
                wallpaperHolder.tagView.setVisibility(View.VISIBLE);
                wallpaperHolder.tagView.setImageResource(R.drawable.tag_downloaded);

            } else {
                wallpaperHolder.tagView.setVisibility(View.GONE);
            }

            Drawable drawable = wallpaperHolder.imageView.getDrawable();
            String url = wallpaper.getThumbNail();
            String oldUrl = (String) wallpaperHolder.imageView.getTag();
            // Reloads when the url changed or the placeholder is still shown, as in the other
            // grids.
            if (TextUtils.isEmpty(oldUrl) || !oldUrl.equals(url)
                    || drawable.equals(defaultDrawable)) {
                ImageLoaderHelper.getInstance().displayImage(url, new ImageViewAware(wallpaperHolder.imageView),
                        imageOptions);
            }
            wallpaperHolder.imageView.setTag(url);

            ///////////////////////////////////////////////////////////////////////////
            /////////////////////// bind view for preview /////////////////////////////
            ///////////////////////////////////////////////////////////////////////////
            wallpaperHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CommonUtil.isFastDoubleClick()) {
                        return;
                    }
                    // Index of the wallpaper in the whole card: column plus row times three.
                    // Example: column 1 in row 2 gives 1 + 2 * 3 = 7.
                    int position = index + subActionType * 3;
                    // The full card list is fetched again so the detail page gets every wallpaper
                    // id of the card, not only this row's.
                    ArrayList<Object> objects = getCardResourceList(actionType);

                    CommonUtil.startWallpaperSubjectDetail(context, position,
                            CommonUtil.toIdListFromObjects(objects), cardPosition, wallpaper);

                    if (null == activity) {
                        return;
                    }

                    // The click report is sent after the detail page is started, and only while
                    // activity is non-null.
                    Map<String, Object> param = wallpaper.putResSetInfoAndResInfo2Map();
                    BigDataReporter.reportResClick(param);
                }
            });
        }
    }

    /**
     * Check whether a theme is in the favorite list.
     *
     * @param theme webTheme.
     * @return webTheme is favorite or not.
     */
    private boolean isFavoriteTheme(WebThemeModel theme) {
        // Returns false without reading the theme when no favorites are set.
        if (null == favoriteThemeIds || favoriteThemeIds.size() < 1) {
            return false;
        }
        int id = theme.getThemeVersion().getID();

        // The id is boxed to Integer, so contains compares by value.
        return favoriteThemeIds.contains(id);
    }

    /**
     * Check whether a font is in the favorite list.
     *
     * @param font webFont.
     * @return webFont is favorite or not.
     */
    private boolean isFavoriteFont(FontModel font) {
        if (null == favoriteFontIds || favoriteFontIds.size() < 1) {
            return false;
        }
        int id = font.getFontInfo().getFontId();

        return favoriteFontIds.contains(id);
    }

    /**
     * Check whether a theme is the selected one.
     *
     * @param theme current web theme.
     * @return current theme is selected or not.
     */
    private boolean isSelectedTheme(WebThemeModel theme) {
        // Compares the theme id with selectedThemeId, which stays -1 until setSelectedThemeId is
        // called.
        int themeId = theme.getThemeVersion().getID();
        return themeId == selectedThemeId;
    }

    /**
     * Check whether a wallpaper has been downloaded.
     *
     * @param wallpaper current web wallpaper.
     * @return current wallpaper is downloaded or not.
     */
    private boolean isDownloaded(Wallpaper wallpaper) {
        // With no downloaded list, or a wallpaper with an empty MD5, the result is false.
        if (null == downloadedMd5s || downloadedMd5s.size() < 1) {
            return false;
        }
        String md5 = wallpaper.getFileMd5();
        if (TextUtils.isEmpty(md5) || !downloadedMd5s.contains(md5)) {
            return false;
        }
        return true;
    }

    private void applyRowPadding(TitleHolder holder, int position) {
        int paddingTop = 0;

        // Top padding depends on the type of the previous item
        if (position > 0) {
            // Top padding depends on the row above. Example: a title after a wallpaper row gets
            // nt_25_dp, after a theme row nt_12_dp, after a banner or font row nt_22_dp, and after
            // another title or at position 0 it gets none.
            int preItemType = this.getItemViewType(position - 1);
            switch(preItemType) {
                case ItemType.TYPE_ITEM_LIST_GRID:
                    paddingTop = context.getResources().getDimensionPixelOffset(R.dimen.nt_12_dp);
                    break;
                case ItemType.TYPE_ITEM_SINGLE_ROW_BANNER:
                case ItemType.TYPE_ITEM_HALF_ROW_BANNER:
                    paddingTop = context.getResources().getDimensionPixelOffset(R.dimen.nt_22_dp);
                    break;
                case ItemType.TYPE_ITEM_LIST_GRID_FONT:
                    paddingTop = context.getResources().getDimensionPixelOffset(R.dimen.nt_22_dp);
                    break;
                case ItemType.TYPE_ITEM_WALLPAPER_LIST_GRID:
                    paddingTop = context.getResources().getDimensionPixelOffset(R.dimen.nt_25_dp);
                    break;
                default:
                    break;
            }
        }

        // Left and right padding from the layout are kept; the bottom is always nt_14_dp.
        holder.view.setPadding(holder.view.getPaddingLeft(), paddingTop, holder.view.getPaddingRight(),
                context.getResources().getDimensionPixelOffset(R.dimen.nt_14_dp));
    }

    /**
     * create wallpaper view for grid item view.
     *
     * @param gridRowHolder a holder to be added to
     * @return the row.
     */
    private View createWallpaperGridRow(GridRowHolder gridRowHolder) {
        // Each cell is nt_106_dp wide with an nt_5_dp end margin between cells; the height wraps
        // the content.
        final int itemMarginEnd = context.getResources().getDimensionPixelOffset(R.dimen.nt_5_dp);
        final int itemWidth = context.getResources().getDimensionPixelOffset(R.dimen.nt_106_dp);
        final int itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        ViewGroup parent =
                (ViewGroup) LayoutInflater.from(context).inflate(R.layout.list_grid_row, null);
        // Cells are added to the row and to wallpaperItems in the same column order, so cell j
        // shows contents entry j.
        for (int index = 0; index < THEME_COLUMN_COUNT; index++) {
            View view =
                    LayoutInflater.from(context).inflate(R.layout.wallpaper_list_grid_item, null);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            // The last cell gets no end margin, so the spacing sits only between cells.
            if (index != THEME_COLUMN_COUNT - 1) {
                params.setMarginEnd(itemMarginEnd);
            }
            view.setLayoutParams(params);

            WallpaperGridHolder item = new WallpaperGridHolder();
            item.layout = (RelativeLayout) view.findViewById(R.id.grid_item_layout);

            item.imageView = (ImageView) view.findViewById(R.id.grid_item_image);
            item.tagView = (ImageView) view.findViewById(R.id.grid_item_tag);
            view.setTag(item);

            parent.addView(view);

            gridRowHolder.wallpaperItems.add(item);
        }
        return parent;
    }

    /**
     * create view for grid item view.
     *
     * @return the item view.
     */
    private View createGridItemView() {

        // The layout is inflated with no parent; the row's LayoutParams are set by the caller.
        return LayoutInflater.from(context).inflate(R.layout.main_list_grid_item, null);
    }

    /**
     * create theme view for grid.
     *
     * @param gridRowHolder a holder to be added to
     * @return the row.
     */
    private View createThemeGridRow(GridRowHolder gridRowHolder) {
        final int itemMarginEnd = context.getResources().getDimensionPixelOffset(R.dimen.nt_5_dp);
        final int itemWidth = context.getResources().getDimensionPixelOffset(R.dimen.nt_106_dp);

        ViewGroup parent =
                (ViewGroup) LayoutInflater.from(context).inflate(R.layout.list_grid_row, null);
        // Builds three theme cells like the wallpaper row, keeping holders in column order so
        // themeItems index j matches contents index j.
        for (int index = 0; index < THEME_COLUMN_COUNT; index++) {
            View view = createGridItemView();

            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (index != THEME_COLUMN_COUNT - 1) {
                params.setMarginEnd(itemMarginEnd);
            }
            view.setLayoutParams(params);

            ThemeGridHolder item = new ThemeGridHolder();
            item.layout = (LinearLayout) view.findViewById(R.id.grid_item_layout);
            item.iconView = (ImageView) view.findViewById(R.id.grid_item_image);
            item.tagView = (ImageView) view.findViewById(R.id.grid_item_tag);
            item.updateTagView = (ImageView) view.findViewById(R.id.grid_item_updatetag);
            item.priceView = (TextView) view.findViewById(R.id.grid_item_price);
            item.originPriceView = (TextView) view.findViewById(R.id.grid_item_origin_price);
            item.titleView = (TextView) view.findViewById(R.id.grid_item_title);
            item.starsView = (NubiaStars) view.findViewById(R.id.grid_item_star);
            view.setTag(item);

            parent.addView(view);

            gridRowHolder.themeItems.add(item);
        }
        return parent;
    }

    /**
     * init image related options.
     */
    private void initImageOptions() {
        defaultDrawable = activity.getResources().getDrawable(R.drawable.bg_image_default);
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. Corners are rounded by the
        // common corner radius, and defaultDrawable is shown for empty urls, failures and while
        // loading.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(
                        context.getResources().getDimensionPixelOffset(
                                R.dimen.common_image_corner_radius)))
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(defaultDrawable)
                .showImageOnFail(defaultDrawable)
                .showImageOnLoading(defaultDrawable);
        imageOptions = builder.build();
    }

    /**
     * init image related options.
     */
    private void initFontImageOptions() {
        // Unlike the main options, these have no rounded corners and use the transparent color as
        // placeholder.
        transparentDrawable = new ColorDrawable(context.getResources().getColor(R.color.trans_bg));
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(transparentDrawable)
                .showImageOnFail(transparentDrawable)
                .showImageOnLoading(transparentDrawable);
        transparentImageOptions = builder.build();
    }

    /**
     * Holder for a title row: the whole view, used for padding, plus the title and "more" texts.
     */
    private static class TitleHolder {
        View view;
        TextView titleView;
        TextView moreView;
    }

    /**
     * Holder for a half-banner row: the left badger opens contents[0], the right one contents[1].
     */
    private static class HalfBannerHolder {
        ThemeImageBadger leftBadger;
        ThemeImageBadger rightBadger;
    }

    /**
     * All three holder kinds are created up front; only the one matching the row type is filled at
     * inflation.
     */
    private static class GridRowHolder {
        FontHolder fontHolder = new FontHolder();
        ArrayList<ThemeGridHolder> themeItems = new ArrayList<ThemeGridHolder>();
        ArrayList<WallpaperGridHolder> wallpaperItems = new ArrayList<WallpaperGridHolder>();
    }

    /**
     * Holder for one wallpaper cell: its layout, which is hidden on short rows, the downloaded tag
     * and the thumbnail.
     */
    private static class WallpaperGridHolder {
        RelativeLayout layout;
        ImageView tagView;
        ImageView imageView;
    }

    /**
     * view holder for main list theme grid item: icon: image. title: resource title. status: bought
     * or selected. Use views.
     */
    public static class ThemeGridHolder {
        LinearLayout layout;
        ImageView tagView;    // tag mark
        ImageView updateTagView;    // update mark
        ImageView iconView;    // icon
        TextView titleView;    // name
        TextView priceView;    // new price
        TextView originPriceView;    // old price
        NubiaStars starsView;    // rating stars
    }

    /**
     * view holder for a single row banner.
     */
    private static class BannerHolder {
        ThemeImageBadger badger;
    }

    /**
     * One list row. type is an ItemType value, position the card's index in cards, pageIndex the
     * row index within that card, and contents the resources shown in the row; title and showMore
     * are used by title rows, and subject links grid rows to their card.
     */
    public static class CardItem {
        int type;
        String title;
        boolean showMore;
        ArrayList<Object> contents;
        SubjectDetailModel subject;
        int position;
        int pageIndex;
    }
}
