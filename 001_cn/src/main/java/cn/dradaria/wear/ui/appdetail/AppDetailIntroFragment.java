/*
 * Builds and fills the introduction tab of an app detail screen: description, update notes,
 * screenshots, version facts, tags, gifts, campaigns and apps by the same developer. onCreateView
 * binds every view and then creates a CampaignDetailPresenter, which answers through the
 * DetailView callbacks (showDetailApp, showDetailGifts, showDetailCampaigns and the rest). Those
 * callbacks save their lists in fields, so applyTheme can later rebuild each section in the colors
 * picked by hasAdBackground. Campaigns sit in a looping ViewPager whose page list is padded with a
 * copy of the last campaign in front and of the first at the end; a Handler advances it every 4.5
 * seconds, and the lifecycle methods start and stop that timer.
 */
package cn.dradaria.wear.ui.appdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.TextViewCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.adapter.AppListSource;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.CampaignBean;
import cn.dradaria.wear.data.GiftBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.GiftCouponStatus;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.presenter.GiftAppPresenter;
import cn.dradaria.wear.h.detail.CampaignDetailPresenter;
import cn.dradaria.wear.ui.gift.GiftDetailActivity;
import cn.dradaria.wear.utils.CommonRouteActivityUtils;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ConnectionType;
import cn.dradaria.wear.utils.FragmentUtils;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.LayoutUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.view.EmptyViewLayout;
import cn.dradaria.wear.view.GiftButton;
import cn.dradaria.wear.view.LetterColorTextView;
import cn.dradaria.wear.view.LinewrapLayout;
import cn.dradaria.wear.view.MyGridView;
import cn.dradaria.wear.view.appdetailview.SubHorizontalScrollView;
import cn.dradaria.wear.viewadapter.HorizontalAppAdapter;
import cn.dradaria.wear.viewinterface.BannerView;
import cn.dradaria.wear.viewinterface.DetailView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppDetailIntroFragment extends BaseAppDetailFragment<CampaignDetailPresenter>
        implements View.OnClickListener, DetailView {
    /**
     * Delay in milliseconds between automatic campaign page turns; postDelayed in startAutoScroll
     * reads it in that unit.
     */
    private static final long AUTO_SCROLL_DURATION = 4500;
    private View introLayout;
    private View sameDeveloperLayout;
    private LetterColorTextView introText;
    private LetterColorTextView updateIntroText;
    private RelativeLayout updateIntroLayout, introToggleLayout;

    private ImageView summaryIcon;
    private View labelDivider;
    private RelativeLayout campaignLayout;
    private RelativeLayout firstScreenshotLayout;
    private View giftLayout;
    private LinearLayout labelLayout, screenshotLayout, giftListLayout, versionInfoLayout;
    private RadioGroup campaignIndicator;
    private SubHorizontalScrollView screenshotScroll;

    private ImageView updateArrowIcon;
    private EmptyViewLayout emptyView;
    private TextView introHintText, arrowText, updateIntroHintText;

    /**
     * True while the description is limited to three lines; onClick flips it each time the intro
     * layout is tapped, and it starts collapsed.
     */
    private boolean introCollapsed = true;
    private android.content.Context context;

    private GridView sameDeveloperGrid;
    private HorizontalAppAdapter sameDeveloperAdapter;
    private TextView summaryText;
    private TextView abstractText;
    private View summaryLayout;
    private TextView summaryHintText;
    private TextView versionNameText;
    private TextView pushTimeText;
    private TextView permissionText;
    private TextView permissionDetailText;
    private TextView sourceText;
    private TextView abstractHintText;
    // 同开发商应用数据
    private AppListSource sameDeveloperData;
    private TextView tabTitleText;
    private TextView reportText;

    private LinewrapLayout tagLayout;
    private TextView developerText;
    /**
     * Saved by showDetailCampaigns and read again by applyTheme, which rebuilds the pager from it.
     */
    private List<CampaignBean> campaigns;
    /**
     * Gift list and app saved by showDetailGifts; applyTheme redraws the gift rows only when both
     * are non-null.
     */
    private List<GiftBean> gifts;
    private AppInfoBean appInfo;
    /**
     * One indicator dot per real campaign, in campaign order, without the padding copies that
     * campaignViews holds.
     */
    private List<RadioButton> indicatorButtons;
    private CampaignPagerAdapter campaignAdapter;

    private ViewPager campaignPager;
    /**
     * Pager pages: for n > 1 campaigns it holds n + 2 views, the last campaign, then all n, then
     * the first; for a single campaign only that one view.
     */
    private List<View> campaignViews;
    /**
     * Pager index of the page the carousel should rest on; for n > 1 campaigns it stays in 1..n,
     * the real pages.
     */
    private int campaignPosition;
    /**
     * Set when the pager lands on a padding copy; the next idle scroll state clears it and jumps
     * without animation to campaignPosition.
     */
    private boolean wrapPending = false;
    private TextView giftTitleText, moreGiftText;
    private TextView moreRelateText;
    private TextView versionIdText;
    private View giftDivider, campaignDivider, giftSectionDivider, sameDeveloperDivider;

    /**
     * Tag labels saved by showDetailTags so applyTheme can redraw them.
     */
    private List<String> tags;

    private AutoScrollTask autoScrollTask = new AutoScrollTask();
    /**
     * Message 1, sent by AutoScrollTask, turns the campaign pager one page forward; other messages
     * are ignored.
     */
    private Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    advanceCampaignPage();
                    break;
                }
                default:
                    break;
            }
        }
    };
    private TextView relateRecommendText;

    /**
     * Creates the fragment with the given arguments; onCreateView later hands these same arguments
     * to CampaignDetailPresenter.
     */
    public static AppDetailIntroFragment newInstance(Bundle bundle){
        AppDetailIntroFragment fragment = new AppDetailIntroFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The adapter is created once, from the data given on the first call; later calls only reset
     * its highlight flag to hasAdBackground and ask it to redraw, without passing the new data in.
     */
    private void bindSameDeveloperApps(AppListSource data) {
        if (sameDeveloperAdapter == null) {
            sameDeveloperAdapter = new HorizontalAppAdapter(
                    context, data, new Hook(ExhibitionType.SAME_DEVELOPER.name()));
            sameDeveloperGrid.setAdapter(sameDeveloperAdapter);
        }
        sameDeveloperAdapter.setHighlight(hasAdBackground);
        sameDeveloperAdapter.notifyDataSetChanged();
    }

    /**
     * Looks up the gift section views; the more-gift link, divider, title and row list are
     * searched inside the gift layout, not the whole page.
     */
    private void bindGiftViews(View view) {
        giftSectionDivider = view.findViewById(R.id.line_layout_gift);
        giftLayout = view.findViewById(R.id.layout_gift);
        moreGiftText = (TextView) giftLayout.findViewById(R.id.tv_more_gift);
        giftDivider = giftLayout.findViewById(R.id.line);
        giftTitleText = (TextView) giftLayout.findViewById(R.id.tv_gift);
        giftListLayout = (LinearLayout) giftLayout.findViewById(R.id.gift_list);
    }

    /**
     * Besides the lookups, this creates the empty page and dot lists that showCampaigns clears and
     * refills, so it must run before any campaign data arrives.
     */
    private void bindCampaignViews(View view) {
        campaignLayout = (RelativeLayout) view.findViewById(R.id.layout_campaign);
        campaignDivider =  view.findViewById(R.id.line_layout_campaign);
        campaignPager = (ViewPager) view.findViewById(R.id.viewpager_campaigns);
        campaignIndicator = (RadioGroup) view.findViewById(R.id.page_btn_layout);
        campaignViews = new ArrayList<>();
        indicatorButtons = new ArrayList<>();
    }

    /**
     * Inflates one campaign page for the campaign at position and appends it to campaignViews; a
     * null list or an index past the end adds nothing. Because pages are appended, callers control
     * the padded order by the order of their calls.
     */
    private void addCampaignItem(final List<CampaignBean> mCampaignList,
                                 final int position) {
        if (mCampaignList == null) {
            return;
        }

        if (position >= mCampaignList.size()) {
            return;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.layout_campaign,
                null, false);
        final CampaignBean campaign = mCampaignList.get(position);
        // A tap hands this page's campaign to the presenter, so padding copies open the same
        // campaign as the page they copy.
        view.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        presenter.openCampaignDetail(context, campaign);
                    }
                });
        TextView title = (TextView) view.findViewById(R.id.item_title);
        TextView content = (TextView) view.findViewById(R.id.item_content);
        title.setText(campaign.getTitle());
        content.setText(campaign.getDescription());

        // Light text on an ad background, dark text otherwise; applyTheme rebuilds the pages when
        // this flag changes.
        if (hasAdBackground) {
            title.setTextColor(Color.WHITE);
            content.setTextColor(getResources().getColor(R.color.color_white_54));
        } else {
            title.setTextColor(getResources().getColor(R.color.color_293156));
            content.setTextColor(getResources().getColor(R.color.color_293156_56));
        }

        campaignViews.add(view);
    }

    /**
     * Rebuilds the gift rows from scratch, showing at most the first three gifts; for example five
     * gifts give three rows and one gift gives one row.
     */
    private void showGifts(final List<GiftBean> gifts, final AppInfoBean appInfo) {
        giftListLayout.removeAllViews();
        int size = gifts.size() > 3 ? 3 : gifts.size();
        for (int i = 0; i < size; i++) {
            final GiftBean gift = gifts.get(i);
            View view = LayoutInflater.from(context).inflate(
                    R.layout.item_app_detail_gift, null, false);
            TextView name = (TextView) ViewUtils.findViewCached(view,
                    R.id.tv_app_gift_name);
            TextView intro = (TextView) ViewUtils.findViewCached(view,
                    R.id.tv_app_gift_intro);
            ImageView giftIcon = (ImageView) ViewUtils.findViewCached(view, R.id.iv_gift_icon);
            View divider = ViewUtils.findViewCached(view, R.id.divider);
            GiftButton button = (GiftButton) ViewUtils.findViewCached(view,
                    R.id.app_gift_bt);
            // Each row's button gets its own presenter built from that gift and the app, tagged
            // with a fixed hook label.
            GiftAppPresenter giftAppPresenter = new GiftAppPresenter(gifts.get(i), appInfo,
                    CommonRouteActivityUtils.createHook("礼包列表"));
            button.setBtnBgColor4AppDetail(hasAdBackground);
            button.setPresenter(giftAppPresenter);
            if (hasAdBackground) {
                name.setTextColor(Color.WHITE);
                intro.setTextColor(getResources().getColor(R.color.color_white_54));
                giftIcon.setImageResource(R.drawable.ns_icon_gift_color);
                divider.setBackgroundColor(getResources().getColor(R.color.color_white_14));
            } else {
                name.setTextColor(getResources().getColor(R.color.color_293156));
                intro.setTextColor(getResources().getColor(R.color.color_293156_56));
                giftIcon.setImageResource(R.drawable.ns_icon_gift);
                divider.setBackgroundColor(getResources().getColor(R.color.color_black_10));
            }
            name.setText(gifts.get(i).getName());
            // An empty or null gift content leaves the intro line without text; non-empty content
            // is parsed as HTML.
            if (!TextUtils.isEmpty(gifts.get(i).getContent())) {
                intro.setText(Html.fromHtml(gifts.get(i).getContent()));
            }
            // The third row, the last one that can be shown, loses its bottom divider. A list of
            // one or two gifts keeps the divider on its last row.
            if (i == 2) {
                ViewUtils.findViewCached(view, R.id.divider)
                        .setVisibility(View.GONE);
            }
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, GiftDetailActivity.class);
                    // The detail screen receives the app plus a type and id chosen below from the
                    // gift's coupon state.
                    intent.putExtra("app_info", appInfo);
                    // The target defaults to type 1 with the gift id. It becomes type 3 with the
                    // first pick-up id when the status is ENABLE_PICK_UP. It becomes type 2 with
                    // the first exchanged id when the status is EXCHANGED. A null or empty id array
                    // keeps the default.
                    GiftCouponStatus status = GiftCouponStatus.TO_BE_CONTINUE;
                    int type = 1;
                    int id = gift.getId();
                    if (gift.getCouponInfo() != null) {
                        // The gift's status is used as an ordinal of GiftCouponStatus. A
                        // value outside the enum range throws ArrayIndexOutOfBoundsException.
                        status = GiftCouponStatus.values()[gift.getCouponInfo().getStatus()];
                        if (GiftCouponStatus.ENABLE_PICK_UP.equals(status)) {
                            int[] couponIds = gift.getPickupIds();
                            if (couponIds != null && couponIds.length > 0) {
                                type = 3;
                                id = couponIds[0];
                            }
                        } else if (GiftCouponStatus.EXCHANGED.equals(status)) {
                            int[] couponIds = gift.getExchangedIds();
                            if (couponIds != null && couponIds.length > 0) {
                                type = 2;
                                id = couponIds[0];
                            }
                        }
                    }
                    intent.putExtra("type", type);
                    intent.putExtra("id", id);
                    context.startActivity(intent);

                }
            });
            giftListLayout.addView(view);
        }
    }

    /**
     * Sets the description from HTML, then measures it once laid out, since the line count is only
     * known after layout.
     */
    private void setIntroText(String intro) {
        introText.setText(Html.fromHtml(intro));
        LayoutUtils.runOnLayout(introText, new Runnable() {
            @Override
            public void run() {
                // More than three lines offers expand-all; otherwise the label reads shrink.
                if (introText.getLineCount() > 3) {
                    introToggleLayout.setClickable(true);
                    arrowText.setText(getResources().getString(R.string.expand_all));
                } else {
                    arrowText.setText(getResources().getString(R.string.shrink));
                    introToggleLayout.setClickable(true);
                }
            }
        });
    }

    /**
     * Rebuilds one clickable chip per tag label; an empty list leaves the tag layout empty.
     */
    private void showTags(List<String> tagLabels) {
        tagLayout.removeAllViews();
        int size = tagLabels.size();
        for (int i = 0; i < size; i++) {
            TextView view = (TextView) LayoutInflater.from(getActivity()).inflate(
                    R.layout.item_app_tags, null);
            view.setText(tagLabels.get(i));
            // The index is copied into a final local so the click listener opens the apps for that
            // tag's position.
            final int index = i;
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    presenter.openLabelApps(getActivity(), index);
                }
            });
            if (hasAdBackground) {
                view.setTextColor(getResources().getColor(R.color.color_ffd200));
                view.setBackgroundResource(R.drawable.ns_bg_tags_gray2);
            } else {
                view.setTextColor(getResources().getColor(R.color.color_main));
                view.setBackgroundResource(R.drawable.ns_bg_tags_gray);
            }
            tagLayout.addView(view);
        }
    }

    /**
     * Null or empty update notes leave the update text and arrow as they were.
     */
    private void setUpdateIntro(String updateIntro) {
        if (TextUtils.isEmpty(updateIntro)) {
            return;
        }
        updateIntroText.setText(updateIntro);
        // After layout, notes longer than three lines get a visible arrow and a clickable layout;
        // shorter notes hide the arrow and make the layout not clickable, so the tap in onClick
        // cannot fire.
        LayoutUtils.runOnLayout(updateIntroText, new Runnable() {
            @Override
            public void run() {
                if (updateIntroText.getLineCount() > 3) {
                    updateIntroLayout.setClickable(true);
                    updateArrowIcon.setVisibility(View.VISIBLE);
                    updateArrowIcon.setImageResource(R.drawable.ns_arrow_more);
                } else {
                    updateArrowIcon.setVisibility(View.INVISIBLE);
                    updateIntroLayout.setClickable(false);
                }
            }
        });
    }

    /**
     * Rebuilds the campaign carousel: one dot per campaign, then the padded pages, a new adapter,
     * the page listener and the start page. A null list changes nothing.
     */
    private void showCampaigns(List<CampaignBean> campaigns) {
        if (campaigns == null) {
            return;
        }
        final int count = campaigns.size();
        indicatorButtons.clear();
        campaignViews.clear();
        campaignIndicator.removeAllViews();
        // Each dot is a RadioButton with no button drawable, a dot background, 20 by 20 size and a
        // right margin; the RadioGroup keeps only one checked.
        for (int i = 0; i < count; i++) {
            RadioButton radioButton = new RadioButton(getActivity());
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(20, 20);
            radioButton.setButtonDrawable(null);
            radioButton.setBackgroundResource(R.drawable.ns_nubia_dot_main_gray);
            params.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.focus_point_space),
                    0);
            indicatorButtons.add(radioButton);
            campaignIndicator.addView(radioButton, params);
        }
        // Dots are hidden for zero or one campaign, and the first dot is checked when there are
        // two or more.
        if (count < 2) {
            campaignIndicator.setVisibility(View.INVISIBLE);
        } else {
            campaignIndicator.setVisibility(View.VISIBLE);
            indicatorButtons.get(0).setChecked(true);
        }

        // For n > 1 the pages become last, 0..n-1, first; with three campaigns A, B, C that is C,
        // A, B, C, A, five pages.
        if (count > 1) {
            addCampaignItem(campaigns, count - 1);
        }

        for (int j = 0; j < count; j++) {
            addCampaignItem(campaigns, j);
        }

        if (count > 1) {
            addCampaignItem(campaigns, 0);
        }

        // A new adapter is set each time, so old pages are dropped and the padded list is shown
        // from the start.
        campaignAdapter = new CampaignPagerAdapter();
        campaignPager.setAdapter(campaignAdapter);
        campaignPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int position) {
                // When scrolling settles, a pending wrap jumps without animation from a padding
                // copy to its real page, and the auto-scroll timer is restarted.
                if (position == ViewPager.SCROLL_STATE_IDLE) {
                    if (wrapPending) {
                        wrapPending = false;
                        campaignPager.setCurrentItem(campaignPosition, false);
                    }

                    startAutoScroll();
                    return;
                }

                // Any drag or settle cancels the timer so it cannot turn the page during a user
                // swipe.
                if (ViewPager.SCROLL_STATE_DRAGGING == position
                        || ViewPager.SCROLL_STATE_SETTLING == position) {
                    stopAutoScroll();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int index) {
                if (campaignViews == null) {
                    return;
                }
                if (indicatorButtons == null) {
                    return;
                }

                // With three campaigns there are five pages: landing on page 4, the copy of A,
                // targets page 1; landing on page 0, the copy of C, targets page 3. Both set
                // wrapPending so the idle state does the jump. Middle pages become the resting
                // page and restart the timer.
                int count = campaignViews.size();
                if ((count - 1) == index) {
                    campaignPosition = 1;
                    wrapPending = true;
                } else if (index == 0) {
                    campaignPosition = (count - 2);
                    wrapPending = true;
                } else {
                    campaignPosition = index;
                    startAutoScroll();
                }
                // The dot index is resting page minus one, so pages 1, 2, 3 check dots 0, 1, 2. If
                // that index is not below the dot count, dot 0 is used.
                int start = 0;
                if ((campaignPosition - 1) < indicatorButtons.size()) {
                    start = campaignPosition - 1;
                }
                NeoStoreLog.debugWithTag(tag,
                        "onPageSelected, index:%d, guideIndex:%d, itemIndex:%d", index, start,
                        campaignPosition);
                indicatorButtons.get(start).setChecked(true);
            }
        });
        // The start page is the pager's current item, moved to 1 when it is 0 or greater than the
        // page count, so a fresh pager opens on the first real campaign rather than the leading
        // copy.
        int select = campaignPager.getCurrentItem();
        if (select > campaignAdapter.getCount()) {
            select = 1;
        }
        if (select == 0) {
            select = 1;
        }
        campaignPosition = select;
        campaignPager.setCurrentItem(select);
    }

    /**
     * Serves the shared campaignViews list as pages; views are reused, never inflated here.
     */
    class CampaignPagerAdapter extends PagerAdapter {

        /**
         * A view is only removed when its position falls inside the list; the modulo then leaves
         * the index unchanged.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (campaignViews != null && position < campaignViews.size()) {
                container.removeView(
                        campaignViews.get(position % campaignViews.size()));
            }
        }

        @Override
        public int getCount() {
            return campaignViews.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page whenever the adapter
            // reports a data change.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The modulo maps the position into the list; it divides by the list size, so it
            // relies on the pager asking only when the list has pages.
            int index = position % campaignViews.size();
            View campaignView = campaignViews.get(index);
            container.addView(campaignView);
            return campaignView;
        }
    }

    /**
     * Recolors the page for the current hasAdBackground value: the first branch uses white and
     * yellow over an ad background, the other the default colors. It ends by rebuilding gifts,
     * campaigns, tags and the same-developer grid from their saved data, because those rows pick
     * their colors when they are built.
     */
    private void applyTheme() {
        int colorHighLight, colorContent;
        if (hasAdBackground) {
            colorHighLight = getResources().getColor(R.color.color_ffd200);
            colorContent = getResources().getColor(R.color.color_white_54);
            emptyView.setFailedTextColor(Color.WHITE);
            campaignDivider.setBackgroundColor(getResources().getColor(R.color.color_black_20));
            screenshotLayout.setBackgroundColor(getResources().getColor(R.color.color_black_20));
            giftTitleText.setTextColor(Color.WHITE);
            updateIntroHintText.setTextColor(Color.WHITE);
            introHintText.setTextColor(Color.WHITE);
            summaryHintText.setTextColor(Color.WHITE);
            abstractHintText.setTextColor(Color.WHITE);
            versionIdText.setTextColor(Color.WHITE);
            tabTitleText.setTextColor(Color.WHITE);
            relateRecommendText.setTextColor(Color.WHITE);
            labelDivider.setBackgroundColor(Color.TRANSPARENT);
            sameDeveloperDivider.setBackgroundColor(Color.TRANSPARENT);
            giftSectionDivider.setBackgroundColor(Color.TRANSPARENT);
        } else {
            colorHighLight = getResources().getColor(R.color.app_detail_highlight_color);
            colorContent = getResources().getColor(R.color.color_white_56);
            emptyView.setFailedTextColor(getResources().getColor(R.color.window_background));
            campaignDivider.setBackgroundColor(getResources().getColor(R.color.window_background));
            screenshotLayout.setBackgroundColor(getResources().getColor(R.color.window_background));
            giftTitleText.setTextColor(getResources().getColor(R.color.color_white_100));
            updateIntroHintText.setTextColor(getResources().getColor(R.color.color_white_100));
            introHintText.setTextColor(getResources().getColor(R.color.color_white_100));
            summaryHintText.setTextColor(getResources().getColor(R.color.color_white_100));
            abstractHintText.setTextColor(getResources().getColor(R.color.color_white_100));
            versionIdText.setTextColor(getResources().getColor(R.color.color_white_100));
            tabTitleText.setTextColor(getResources().getColor(R.color.color_white_100));
            relateRecommendText.setTextColor(getResources().getColor(R.color.color_white_100));
            labelDivider.setBackgroundColor(getResources().getColor(R.color.window_background));
            sameDeveloperDivider.setBackgroundColor(getResources()
                    .getColor(R.color.window_background));
            giftSectionDivider.setBackgroundColor(getResources()
                    .getColor(R.color.window_background));
        }
        // These two colors apply in both modes; colorContent goes to body text and colorHighLight
        // to links such as report, permission detail and more.
        updateIntroText.setTextColor(colorContent);
        updateIntroText.setLetterColor(colorContent);
        introText.setLetterColor(colorContent);
        abstractText.setTextColor(colorContent);
        summaryText.setTextColor(colorContent);
        pushTimeText.setTextColor(colorContent);
        versionNameText.setTextColor(colorContent);
        permissionText.setTextColor(colorContent);
        sourceText.setTextColor(colorContent);
        relateRecommendText.setTextColor(colorContent);
        developerText.setTextColor(colorContent);
        reportText.setTextColor(colorHighLight);
        permissionDetailText.setTextColor(colorHighLight);
        if (!String.valueOf(summaryText.getText()).contains("color")) {
            summaryText.setTextColor(colorContent);
        }
        moreGiftText.setTextColor(colorHighLight);
        giftDivider.setBackgroundColor(getResources().getColor(R.color.color_white_14));
        if (gifts != null && appInfo != null) {
            showGifts(gifts, appInfo);
        }
        if (campaigns != null) {
            showCampaigns(campaigns);
        }
        if (tags != null) {
            showTags(tags);
        }
        moreRelateText.setTextColor(colorHighLight);
        if (sameDeveloperData != null) {
            bindSameDeveloperApps(sameDeveloperData);
        }
    }

    /**
     * Called when the timer's message arrives: moves the carousel one page forward with animation.
     * With two or fewer pages, meaning one campaign or none, nothing moves.
     */
    private void advanceCampaignPage() {
        if (campaignAdapter == null) {
            return;
        }

        int total = campaignAdapter.getCount();
        if (total <= 2 || campaignPager == null) {
            return;
        }

        // The next index is one past the current page within the page count; with five pages and
        // the pager on page 3, index is 4 and the pager animates to the copy of the first
        // campaign, after which onPageSelected arranges the jump back to page 1.
        int index = (campaignPager.getCurrentItem() % total) + 1;
        // If the next index equals the page count, the pager is sent to page 1 and marked for a
        // wrap.
        if (total == index) {
            campaignPosition = 1;
            wrapPending = true;
        } else {
            campaignPosition = index;
        }

        campaignPager.setCurrentItem(campaignPosition, true);
    }

    @Override
    public void showDetailLoading() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(0);
    }

    /**
     * The empty view may not exist yet when this is called before onCreateView, hence the null
     * check.
     */
    public void setTranslationY(int translationY) {
        if (emptyView != null) {
            emptyView.setTranslationY(translationY);
        }
    }

    @Override
    public void showDetailApp(final AppInfoBean appInfo, boolean showIntroUpdate) {
        NeoStoreLog.debug("setAppIntroData:" + hasAdBackground);
        applyTheme();
        // The report entry is hidden for an app without id or version (the report names the version).
        if (appInfo.getSoftId() == 0 || appInfo.getVersion() == null) {
            reportText.setVisibility(View.GONE);
        }
        introLayout.setVisibility(View.VISIBLE);
        versionInfoLayout.setVisibility(View.VISIBLE);
        // Update notes are shown only when the caller asks for them and the app has version data.
        if (showIntroUpdate && appInfo.getVersion() != null) {
            updateIntroLayout.setVisibility(View.VISIBLE);
            setUpdateIntro(appInfo.getVersion().getUpdateDescription());
        }
        setIntroText(appInfo.getDescription());
        // Screenshots come from the version; with no version or no screenshot array the horizontal
        // strip is hidden.
        String[] shots = appInfo.getVersion() == null ? null : appInfo.getVersion().getScreenShots();
        if (shots != null) {
            screenshotScroll.setVisibility(View.VISIBLE);
            int count = shots.length;
            for (int i = 0; i < count; i++) {
                final String url = shots[i];
                RelativeLayout view = (RelativeLayout) LayoutInflater.from(context)
                        .inflate(R.layout.item_app_screen_shot, null);
                // The first screenshot's layout is kept so setDetailFavorite can add the video
                // icon and click to it.
                if (i == 0) {
                    firstScreenshotLayout = view;
                }
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_screen);
                // Every screenshot starts as a 112 by 200 dp portrait frame with 16 pixel side
                // margins; ScreenshotLoadingListener widens it for landscape images.
                RelativeLayout.LayoutParams lp = 
                        new RelativeLayout.LayoutParams(
                                getResources().getDimensionPixelSize(R.dimen.ns_112_dp),
                                getResources().getDimensionPixelSize(R.dimen.ns_200_dp));
                lp.leftMargin = 16;
                lp.rightMargin = 16;
                imageView.setLayoutParams(lp);
                // Images load only when the traffic-saving setting is off or the device is on
                // Wi-Fi; otherwise the frames stay empty.
                if (!ModelDelegate.getInstance().isSaveTraffic()
                        || CommonUtils.getNetworkType(context) == ConnectionType.TYPE_WIFI) {
                    ImageLoaderManager.getInstance().loadImage(url,
                            new ScreenshotLoadingListener(this, imageView));
                }

                final int index = i;
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        presenter.openScreenShots(getActivity(), index);
                    }
                });
                screenshotLayout.addView(view);
            }
        } else {
            screenshotScroll.setVisibility(View.GONE);
        }
        // Version facts, permissions, source and the safety banner all need version data; without
        // it these views keep their layout defaults.
        if (appInfo.getVersion() != null) {
            pushTimeText
                    .setText(getString(R.string.app_push_time,
                            CommonUtils.formatDate(appInfo.getVersion().getPushTime())));
            versionNameText.setText(getString(R.string.app_version_name, appInfo.getVersion().getVersionName()));
            String permission = appInfo.getVersion().getPermissions();
            // An empty permission string hides both the permission line and its detail link.
            if (TextUtils.isEmpty(permission)) {
                permissionText.setVisibility(View.GONE);
                permissionDetailText.setVisibility(View.GONE);
            } else {
                permissionText.setText(getString(R.string.app_permission, permission));
            }
            String sourceString = appInfo.getVersion().getBrandShowName();
            if (TextUtils.isEmpty(sourceString)) {
                sourceText.setVisibility(View.GONE);

            } else {
                sourceText.setText(getString(R.string.app_source, sourceString));
            }
            // refresh safe status
            Bundle extras = new Bundle();
            extras.putInt("anti_state", appInfo.getVersion().getAntiyState());
            extras.putInt("jinshan_state", appInfo.getVersion().getJinshanState());
            extras.putInt("baidu_state", appInfo.getVersion().getBaiduSafeState());
            if (getActivity() != null && getActivity() instanceof BannerView) {
                BannerView treeView = (BannerView) getActivity();
                NeoStoreLog.debugWithTag(tag, "nofify refreshSafeStatus:" + extras.toString());
                treeView.showBannerExtra(appInfo.getVersion().getIsSafe(), extras);
            }
        }
        // summary
        if (TextUtils.isEmpty(appInfo.getOneWord())) {
            summaryLayout.setVisibility(View.GONE);
        } else {
            summaryLayout.setVisibility(View.VISIBLE);
            summaryText.setText(Html.fromHtml(appInfo.getOneWord()));
        }
        // The summary icon is loaded only when a URL is present, using the library's default image
        // options.
        if (TextUtils.isEmpty(appInfo.getOneWordImageUrl())) {
            summaryIcon.setVisibility(View.GONE);
        } else {
            summaryIcon.setVisibility(View.VISIBLE);
            ImageLoaderManager.getInstance().displayImage(appInfo.getOneWordImageUrl(),
                    summaryIcon, CommonUtils.getDefaultImageOptions((Context) getActivity()));
        }
        if (TextUtils.isEmpty(appInfo.getSummary())) {
            abstractText.setVisibility(View.GONE);
        } else {
            abstractText.setText(appInfo.getSummary());
        }
        // The loading overlay is hidden last, after all sections are filled.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showDetailMessage(String stringResId) {
        emptyView.setState(1);
    }

    @Override
    public void showDetailStatus(String name, int developerId) {
        if (!TextUtils.isEmpty(name)) {
            relateRecommendText.setText(getString(R.string.same_developer, name));
            developerText.setText(getString(R.string.app_developer_name, name));
        } else {
            developerText.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDetailCampaigns(List<CampaignBean> campaigns) {
        if (campaigns != null && isAdded()) {
            campaignLayout.setVisibility(View.VISIBLE);
            campaignDivider.setVisibility(View.VISIBLE);
            this.campaigns = campaigns;
            showCampaigns(campaigns);
        } else {
            campaignLayout.setVisibility(View.GONE);
            campaignDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDetailGifts(List<GiftBean> gifts, AppInfoBean appInfo) {
        // Both are kept so applyTheme can rebuild the rows in new colors.
        this.gifts = gifts;
        this.appInfo = appInfo;
        // Rows are built only while the fragment is attached, since building them reads resources
        // through the fragment.
        if (isAdded()) {
            showGifts(gifts, appInfo);
        }
    }

    @Override
    public void showDetailSameDeveloper(AppListSource apps) {
        // Kept so applyTheme can rebind the grid in new colors.
        sameDeveloperData = apps;
        if (isAdded()) {
            bindSameDeveloperApps(apps);
        }
    }

    @Override
    public void showDetailTags(List<String> tags) {
        // Kept so applyTheme can redraw them in new colors.
        this.tags = tags;
        if (isAdded()) {
            showTags(tags);
        }
    }

    @Override
    public void setDetailFavorite(boolean hasVideo) {
        if (firstScreenshotLayout != null && hasVideo) {
            ImageView videoIcon = (ImageView) firstScreenshotLayout.findViewById(R.id.iv_video);
            videoIcon.setVisibility(View.VISIBLE);
            firstScreenshotLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    presenter.playVideo(context);
                }
            });
        }
    }

    @Override
    public void applyAdColorStyle(boolean hasBackground, String color) {
        super.applyAdColorStyle(hasBackground, color);
        applyTheme();
    }

    @Override
    public void hideDetailLoading() {
        emptyView.setState(2);
    }

    @Override
    public void showDetailEmpty() {

    }

    @Override
    public void showDetailError() {
        moreRelateText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDetailRetry() {
        moreGiftText.setVisibility(View.VISIBLE);
        moreGiftText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                presenter.openGiftList(getActivity());
            }
        });
    }

    /**
     * Handles screenshot loads. The fragment is held only through a WeakReference, so a pending
     * load does not keep it reachable.
     */
    private static class ScreenshotLoadingListener implements ImageLoadingListener {

        private ImageView scrollView;
        WeakReference<AppDetailIntroFragment> fragmentRef;

        public ScreenshotLoadingListener(AppDetailIntroFragment fragment,
                                         ImageView scrollView) {
            this.scrollView = scrollView;
            this.fragmentRef = new WeakReference<AppDetailIntroFragment>(fragment);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
            // A collected fragment or a finished activity ends the callback before any resources
            // are read.
            AppDetailIntroFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            if (FragmentUtils.isActivityGone(fragment.getActivity())) {
                return;
            }
            // A bitmap wider than tall gets a 330 by 200 dp frame with the same 16 pixel margins;
            // portrait bitmaps keep the 112 by 200 dp frame.
            if (bmp.getWidth() > bmp.getHeight()) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        fragment.getResources().getDimensionPixelSize(R.dimen.ns_330_dp),
                        fragment.getResources().getDimensionPixelSize(R.dimen.ns_200_dp));
                lp.leftMargin = 16;
                lp.rightMargin = 16;
                scrollView.setLayoutParams(lp);
            }
            scrollView.setImageBitmap(bmp);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }
    }

    /**
     * Posted with a delay by startAutoScroll; it only sends message 1, so the page turn happens in
     * the handler's handleMessage.
     */
    private class AutoScrollTask implements Runnable {

        @Override
        public void run() {
            if (autoScrollHandler != null) {
                autoScrollHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Removing the pending task first means repeated calls restart the 4.5 second countdown
     * instead of queuing several page turns.
     */
    public void startAutoScroll() {
        if (autoScrollHandler != null) {
            autoScrollHandler.removeCallbacks(autoScrollTask);
            autoScrollHandler.postDelayed(autoScrollTask, AUTO_SCROLL_DURATION);
        }
    }

    /**
     * Clears both a queued message and a pending task, so no page turn fires after this returns.
     */
    public void stopAutoScroll() {
        if (autoScrollHandler != null) {
            autoScrollHandler.removeMessages(1);
            autoScrollHandler.removeCallbacks(autoScrollTask);
        }
    }

    /**
     * Handles the intro toggle, the update-notes expand, the permission detail link and the report
     * link; other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.intro_layout:
                // Collapsed means a three-line limit; expanding lifts the limit and flips the
                // label, and the next tap restores both.
                if (introCollapsed) {
                    introText.setMaxLines(Integer.MAX_VALUE);
                    arrowText.setText(getResources().getString(R.string.shrink));
                    introCollapsed = false;
                } else {
                    introText.setMaxLines(3);
                    arrowText.setText(getResources().getString(R.string.expand_all));
                    introCollapsed = true;
                }
                break;
            case R.id.update_intro_layout:
                // Update notes only expand: once the limit is lifted the arrow is gone, and later
                // taps change nothing because the limit is no longer three or fewer.
                if (TextViewCompat.getMaxLines(updateIntroText) <= 3) {
                    updateIntroText.setMaxLines(Integer.MAX_VALUE);
                    updateArrowIcon.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_app_permission_detail:
                presenter.openPermissionDetail(getActivity());
                break;
            case R.id.tv_report:
                presenter.openReport(getActivity());
                break;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The activity is kept as context for inflating and image loading before any view work
        // starts.
        context = getActivity();
        loadAdBackgroundArgument();
        View view = inflater.inflate(R.layout.fragment_app_detail_intro,
                container, false);
        emptyView = (EmptyViewLayout) view.findViewById(R.id.emptyView);
        emptyView.setLoadingBackground(Color.TRANSPARENT);
        screenshotLayout = (LinearLayout) view.findViewById(R.id.layout_screen_shot);
        screenshotScroll = (SubHorizontalScrollView) view.findViewById(R.id.sub_scroll);
        labelDivider = view.findViewById(R.id.line_layout_label);
        labelLayout = (LinearLayout) view.findViewById(R.id.layout_label);
        tagLayout = (LinewrapLayout) view.findViewById(R.id.layout_tags);
        // Tag chips are spaced 24 apart in both directions inside the wrapping layout.
        tagLayout.setHorizontalMargin(24);
        tagLayout.setVerticalMargin(24);
        // APP intro
        introLayout = view.findViewById(R.id.layout_intro);
        updateIntroLayout = (RelativeLayout) view.findViewById(R.id.update_intro_layout);
        introToggleLayout = (RelativeLayout) view.findViewById(R.id.intro_layout);
        versionInfoLayout = (LinearLayout) view.findViewById(R.id.layout_version_info);
        updateIntroLayout.setOnClickListener(this);
        introToggleLayout.setOnClickListener(this);
        introHintText = (TextView) view.findViewById(R.id.tv_app_intro_hint);
        updateArrowIcon = (ImageView) view.findViewById(R.id.ns_update_arrow);
        arrowText = (TextView) view.findViewById(R.id.ns_arrow);
        updateIntroText = (LetterColorTextView) view.findViewById(R.id.tv_update_intro_detail);
        updateIntroHintText = (TextView) view.findViewById(R.id.tv_app_update_intro_hint);
        introText = (LetterColorTextView) view.findViewById(R.id.tv_intro_detail);
        // same developer
        tabTitleText = (TextView) view.findViewById(R.id.tab_title);
        sameDeveloperLayout = view.findViewById(R.id.layout_same_developer);
        sameDeveloperDivider = view.findViewById(R.id.line_layout_same_developer);
        relateRecommendText = (TextView) sameDeveloperLayout.findViewById(R.id.tv_relate_recommend);
        moreRelateText = (TextView) sameDeveloperLayout.findViewById(R.id.tv_more_relate);
        sameDeveloperGrid = (MyGridView) sameDeveloperLayout.findViewById(R.id.app_list);
        // app props
        pushTimeText = (TextView) view.findViewById(R.id.tv_app_push_time);
        versionNameText = (TextView) view.findViewById(R.id.tv_app_version_name);
        permissionText = (TextView) view.findViewById(R.id.tv_app_permission);
        permissionDetailText = (TextView) view.findViewById(R.id.tv_app_permission_detail);
        permissionDetailText.setOnClickListener(this);

        versionIdText = (TextView) view.findViewById(R.id.version_id);
        reportText = (TextView) view.findViewById(R.id.tv_report);
        reportText.setOnClickListener(this);
        developerText = (TextView) view.findViewById(R.id.tv_developer_name);
        sourceText = (TextView) view.findViewById(R.id.tv_source);
        summaryLayout = view.findViewById(R.id.summary_layout);
        summaryHintText = (TextView) view.findViewById(R.id.tv_app_summary_hint);
        summaryText = (TextView) view.findViewById(R.id.tv_summary);
        summaryIcon = (ImageView) view.findViewById(R.id.iv_summary_icon);
        abstractHintText = (TextView) view.findViewById(R.id.tv_abstract_hint);
        abstractText = (TextView) view.findViewById(R.id.tv_abstract);
        // A tap on a grid item passes that item's AppInfoBean to the presenter.
        sameDeveloperGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                presenter.openSameDeveloperApps(getActivity(),
                        (AppInfoBean) parent.getItemAtPosition(position));
            }
        });
        moreRelateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                presenter.openSameDeveloper(getActivity());
            }
        });
        // All views, including the gift and campaign sections, are bound before the presenter
        // exists, because its show callbacks write into these fields.
        bindGiftViews(view);
        bindCampaignViews(view);
        presenter = new CampaignDetailPresenter(this, getArguments());
        presenter.onAttach();
        // The detail request is made at once, and the retry button of the empty view sends the
        // same request again.
        presenter.requestAppDetail();
        emptyView.setRetryListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                presenter.requestAppDetail();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the carousel timer so no page turn reaches a pager whose view is gone.
        stopAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The carousel does not turn while the fragment is paused; onResume starts it again.
        stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the timer on return; advanceCampaignPage does nothing until a campaign adapter
        // with more than two pages exists.
        startAutoScroll();
    }

}
