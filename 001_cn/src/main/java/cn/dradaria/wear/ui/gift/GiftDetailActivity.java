/*
 * Shows one gift's details and its coupon, with a layout chosen by gift type: 1 uses the waiting
 * layout and app bar, 2 the exchange layout with a copyable code, and 3 the pickup layout.
 * onCreate reads the id and type from either a VIEW deep link or extras, builds the views for that
 * type, then creates a GiftDetailPresenter. Unless CtaActivity must return first, it then calls
 * the presenter's hideLoading. The presenter answers through the GiftCouponView callbacks:
 * showGift fills the page, while showCoupon and showCouponUsed rebuild it as the exchange or
 * pickup layout, repointing couponView, copyView and the gift button's presenter.
 */
package cn.dradaria.wear.ui.gift;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.GiftBean;
import cn.dradaria.wear.data.GiftCouponBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.CouponClipboard;
import cn.dradaria.wear.model.GiftCouponStatus;
import cn.dradaria.wear.presenter.GiftAppPresenter;
import cn.dradaria.wear.presenter.GiftDetailPresenter;
import cn.dradaria.wear.utils.CommonRouteActivityUtils;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.view.CtaActivity;
import cn.dradaria.wear.view.CtaDialog;
import cn.dradaria.wear.view.EmptyViewLayout;
import cn.dradaria.wear.view.GiftButton;
import cn.dradaria.wear.view.MiniAppBar;
import cn.dradaria.wear.view.ToastUtils;
import cn.dradaria.wear.viewinterface.GiftCouponView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 
 * 礼包详情页面
 */

public class GiftDetailActivity extends BaseFragmentActivity<GiftDetailPresenter> implements GiftCouponView {

    /**
     * Set from the intent for type 1 and by showCouponApp, where a null argument keeps the earlier
     * value. It is passed into every GiftAppPresenter built here.
     */
    private AppInfoBean appInfo;

    /**
     * Id of the loaded GiftBean, set in showGift. Until then it is 0, so a showCouponApp call made
     * from initView builds its hook and binds the app bar with "0".
     */
    private int giftBeanId;

    /**
     * Gift id, type, token and package name come from parseIntent and go to the presenter.
     * giftType also picks the layout in initView.
     */
    private int giftId;
    private int giftType;
    private String tokenId;
    private String packageName;

    private ImageView iconView;
    private TextView nameView;
    private TextView restNumberView;
    private TextView endTimeView;
    private EmptyViewLayout emptyView;
    private MiniAppBar appBar;

    // waiting gift
    private LinearLayout waitLayout;
    private TextView waitButton;
    private LinearLayout waitTextLayout;
    private TextView waitTextView;

    // exchange
    private LinearLayout exchangeLayout;

    // pickup gift
    private GiftAppPresenter giftAppPresenter;

    // common attributes
    private TextView couponView;
    private TextView copyView;
    private TextView clueView;
    private TextView usageView;
    private TextView instroView;
    private TextView contentView;
    private LinearLayout giftTimeLayout;
    private TextView timeView;
    private GiftButton giftButton;

    /**
     * The argument is treated as seconds since the epoch and multiplied by 1000 before formatting
     * as year-month-day in the default time zone; for example, 1000 becomes 1,000,000 ms.
     */
    private String formatDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date(millis * 1000L));
    }

    /**
     * Turns weekday numbers 1 to 7 into text, with each number indexing the weekday array at
     * number minus one. An empty array or one with more than seven entries throws, and showGift
     * does not catch it.
     */
    private String formatDayRange(int[] dayArray) {
        if (dayArray.length == 0 || dayArray.length > 7) {
            throw new IllegalArgumentException("day range illegal");
        }
        StringBuilder builder = new StringBuilder();
        // Seven entries give the single "every day" string without their values being read.
        if (dayArray.length == 7) {
            String everyDay = AppContext.getResources().getString(R.string.everyday);
            builder.append(everyDay);
            return builder.toString();
        } else if (dayArray.length == 1) {
            String week = AppContext.getResources().getStringArray(R.array.weekday)[dayArray[0] - 1];
            builder.append(week);
            return builder.toString();
        } else if (dayArray.length > 1) {
            // to range
            if (dayArray[dayArray.length - 1] - dayArray[0] == dayArray.length - 1) {
                String firstDay = AppContext.getResources().getStringArray(R.array.weekday)[dayArray[0] - 1];
                builder.append(firstDay);
                String to = AppContext.getResources().getString(R.string.to);
                builder.append(to);
                String lastDay = AppContext.getResources().getStringArray(R.array.weekday)[dayArray[dayArray.length - 1] - 1];
                builder.append(lastDay);

            } else {
                // Otherwise every day is listed with a separator after each; [1,3,5] ends with
                // three names and two separators once the trailing separator is removed.
                for (int i = 0; i < dayArray.length; i++) {
                    String day = AppContext.getResources().getStringArray(R.array.weekday)[dayArray[i] - 1];
                    builder.append(day);
                    builder.append("\ufe51");
                }
                builder.deleteCharAt(builder.lastIndexOf("\ufe51"));

            }
        }
        return builder.toString();
    }

    /**
     * copyView is null until an exchange or pickup layout is set up, so no click handler is
     * installed before then. Each call replaces the listener, so the copied code is always the
     * coupon passed most recently.
     */
    private void bindCopyClick(final GiftCouponBean coupon) {
        if (copyView != null) {
            copyView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CouponClipboard clipboard = new CouponClipboard();
                    clipboard.setCoupon(coupon);
                    clipboard.copyCouponCode();
                    ToastUtils.showToast(R.string.copy_suc, Toast.LENGTH_SHORT);
                }

            });
        }
    }

    /**
     * Reads gift data either from a VIEW intent's URI query or from plain extras, and only the
     * extras path reports an exposure event.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                try {
                    // A missing or non-numeric id or type throws and is caught below, leaving the
                    // fields not yet set at their defaults. In that case giftType 0 matches no
                    // layout in initView.
                    giftId = Integer.valueOf(uri.getQueryParameter("id"));
                    giftType = Integer.valueOf(uri.getQueryParameter("type"));
                    tokenId = uri.getQueryParameter("tokenId");
                    packageName = uri.getQueryParameter("packagename");
                    // the query holds the token, so it is left out of the log
                    NeoStoreLog.infoWithTag("GIFT_URL", uri.buildUpon().clearQuery().build().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // When the extras are absent, type defaults to 1 and id to 0.
            giftType = intent.getIntExtra("type", 1);
            giftId = intent.getIntExtra("id", 0);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("where", "礼包详情");
            map.put("resource", intent.getStringExtra("resource"));
            BigDataReporter.reportPositionExposure(map);
        }
    }

    /**
     * Runs after parseIntent because the presenter needs its values. If the CTA check is needed,
     * CtaActivity is started with request code 1001, and onActivityResult makes the hideLoading
     * call once it returns OK.
     */
    private void initPresenter() {
        presenter = new GiftDetailPresenter(this, giftId, giftType, tokenId, packageName);
        presenter.onAttach();
        if (!CtaDialog.isCtaRequired(AppContext.getApplication())) {
            presenter.hideLoading();
        } else {
            Intent intent = new Intent(this, CtaActivity.class);
            startActivityForResult(intent, 1001);
        }
    }

    /**
     * Requires clueView to be found already, as initView does before calling here. The wait layout
     * hides the clue and also binds the big gift button and the gift time row.
     */
    private void initWaitLayout() {
        waitLayout = (LinearLayout)findViewById(R.id.wait_layout);
        waitLayout.setVisibility(View.VISIBLE);
        waitButton = (TextView)waitLayout.findViewById(R.id.wait_button);
        waitTextLayout = (LinearLayout)findViewById(R.id.wait_text_layout);
        waitTextView = (TextView)waitLayout.findViewById(R.id.wait_text);
        giftButton = (GiftButton)findViewById(R.id.gift_button);
        giftButton.setBig(true);
        
        giftTimeLayout = (LinearLayout)findViewById(R.id.gift_time_layout);
        ((TextView)giftTimeLayout.findViewById(R.id.item_title)).setText(R.string.gift_time);
        timeView = (TextView)giftTimeLayout.findViewById(R.id.item_content);
        clueView.setVisibility(View.GONE);
    }

    /**
     * Hides the wait and time rows and points couponView and copyView at the exchange widgets.
     * showCoupon also calls this, so a type 1 page can switch to this layout at runtime, while
     * giftButton keeps its earlier binding.
     */
    private void initExchangeLayout() {
        if (waitLayout != null) {
            waitLayout.setVisibility(View.GONE);
        }
        giftTimeLayout = (LinearLayout)findViewById(R.id.gift_time_layout);
        giftTimeLayout.setVisibility(View.GONE);
        exchangeLayout = (LinearLayout)findViewById(R.id.exchange_layout);
        exchangeLayout.setVisibility(View.VISIBLE);
        couponView = (TextView)exchangeLayout.findViewById(R.id.exchange_coupon);
        copyView = (TextView)exchangeLayout.findViewById(R.id.exchange_copy);
    }

    /**
     * Like the exchange setup but for the pickup widgets. It also rebinds giftButton to the pickup
     * button and shows the pickup instruction in clueView; showCouponUsed switches to this layout
     * at runtime.
     */
    private void initPickupLayout() {
        if (waitLayout != null) {
            waitLayout.setVisibility(View.GONE);
        }
        giftTimeLayout = (LinearLayout)findViewById(R.id.gift_time_layout);
        giftTimeLayout.setVisibility(View.GONE);
        LinearLayout pickupLayout = (LinearLayout)findViewById(R.id.pickup_layout);
        pickupLayout.setVisibility(View.VISIBLE);
        couponView = (TextView)pickupLayout.findViewById(R.id.pickup_coupon);
        copyView = (TextView)pickupLayout.findViewById(R.id.pickup_copy);
        giftButton = (GiftButton)pickupLayout.findViewById(R.id.pickup_gift_bt);
        clueView.setText(R.string.pickup_instruction);
        clueView.setVisibility(View.VISIBLE);
    }

    private void initView() {

        emptyView = (EmptyViewLayout)findViewById(R.id.empty);
        // Retrying repeats the same presenter.hideLoading call that initPresenter makes.
        emptyView.setRetryListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                presenter.hideLoading();
            }
        });
        setTitleRes(R.string.gift_detail);
        appBar = (MiniAppBar)findViewById(R.id.mini_bar);
        // The app bar stays hidden until showCouponApp has an app to bind.
        appBar.setVisibility(View.GONE);
        // Found before the type-specific setup because initWaitLayout and initPickupLayout both
        // use clueView.
        clueView = (TextView)findViewById(R.id.gift_clue);

        if (giftType == 1) {
            initWaitLayout();
            // Only type 1 takes the app from the "app_info" extra, which GiftListActivity passes.
            // Other types get the app bar only if the presenter calls showCouponApp.
            showCouponApp((AppInfoBean)getIntent().getParcelableExtra("app_info"));
        } else if (giftType == 2) {
            initExchangeLayout();
        } else if (giftType == 3) {
            initPickupLayout();
        }

        iconView = (ImageView)findViewById(R.id.iv_gift_icon);
        nameView = (TextView)findViewById(R.id.tv_gift_name);
        restNumberView = (TextView)findViewById(R.id.tv_gift_rest_number);
        endTimeView = (TextView)findViewById(R.id.end_time);

        LinearLayout giftContentLayout = (LinearLayout)findViewById(R.id.gift_content_layout);
        ((TextView)giftContentLayout.findViewById(R.id.item_title)).setText(R.string.gift_content);
        contentView = (TextView)giftContentLayout.findViewById(R.id.item_content);
        LinearLayout instroLayout = (LinearLayout)findViewById(R.id.gift_instro_layout);
        ((TextView)instroLayout.findViewById(R.id.item_title)).setText(R.string.gift_instro);
        instroView = (TextView)instroLayout.findViewById(R.id.item_content);
        LinearLayout usageLayout = (LinearLayout)findViewById(R.id.gift_usage_layout);
        ((TextView)usageLayout.findViewById(R.id.item_title)).setText(R.string.gift_usage);
        usageView = (TextView)usageLayout.findViewById(R.id.item_content);
    }

    /**
     * showProgress, showMessage and showCouponEmpty set the empty view to states 0, 1 and 2, while
     * hideProgress hides the view instead.
     */
    @Override
    public void showProgress() {
        emptyView.setState(0);

    }

    @Override
    public void showCouponApp(AppInfoBean app) {
        // A null argument keeps the app stored earlier, so a later null call rebinds that app
        // rather than hiding the bar.
        if (app != null) {
            appInfo = app;
        }
        if (appInfo != null) {
            // Builds an AppItem with page properties such as pageType "GiftDetail" appended, then
            // copies the item's merged extra property back onto appInfo so that appBar.bind sees
            // it.
            AppItem item = new AppItem(appInfo);
            item.appendProperty(appInfo.getExtraProperty());
            item.appendProperty("pageType", "GiftDetail");
            item.appendProperty("gameIsDetail", 1);
            item.requestLayout();
            appInfo.setExtraProperty(item.getAppInfo().getExtraProperty());
            appBar.setVisibility(View.VISIBLE);
            hook = new Hook(ExhibitionType.GIFT_DETAIL.name(), "", giftBeanId + "");
            appBar.setHook(hook);
            appBar.bind(appInfo, giftBeanId, 0, false);

        } else {
            appBar.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the page from a loaded gift; a null gift leaves the page untouched.
     */
    @Override
    public void showGift(GiftBean gift) {
        if (gift == null) {
            return;
        }
        giftBeanId = gift.getId();
        // timeView is found only by initWaitLayout, so the day and time text appears only on type
        // 1 pages.
        if (gift.getDays() != null && timeView != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(formatDayRange(gift.getDays()));
            if (!TextUtils.isEmpty(gift.getTimeText())) {
                builder.append(gift.getTimeText());
            }
            timeView.setText(builder.toString());
        }
        if (!TextUtils.isEmpty(gift.getContent())) {
            contentView.setText(Html.fromHtml(gift.getContent()));
        }

        if (!TextUtils.isEmpty(gift.getInstruction())) {
            instroView.setText(Html.fromHtml(gift.getInstruction()));
        }

        if (!TextUtils.isEmpty(gift.getUsage())) {
            usageView.setText(Html.fromHtml(gift.getUsage()));
        }

        nameView.setText(gift.getName());

        // Falls back to 0 remaining when the gift has no coupon info.
        int restNumber = 0;
        if (gift.getCouponInfo() != null) {
            restNumber = gift.getCouponInfo().getRestNumber();
        }
        restNumberView.setText(CommonUtils.buildHighlightedText(this,
                getString(R.string.rest_number),
                String.valueOf(restNumber),
                R.style.TextStyle_14sp_red_alpha100));

        // 排除礼包过期时间为0 的情况
        String endTime = "";
        if (gift.getEndTime() >0) {
        	endTime = formatDate(gift.getEndTime());
        } else {
        	endTime = getString(R.string.no_end_time);
        }
        
        endTimeView
                .setText(AppContext.getResources().getString(R.string.end_time) + endTime);
        // The status int is used as an index into GiftCouponStatus.values(). With no coupon info,
        // or with status TO_BE_CONTINUE, the gift button is hidden and the wait text shows the
        // wait time, which is 0 without coupon info. Otherwise the wait widgets are hidden.
        if (giftType == 1) {
            if (gift.getCouponInfo() == null
                    || GiftCouponStatus.TO_BE_CONTINUE.equals(GiftCouponStatus.values()[gift.getCouponInfo().getStatus()])) {
                if (giftButton != null) {
                    giftButton.setVisibility(View.GONE);
                }
                int waitTime = 0;
                if (gift.getCouponInfo() != null) {
                    waitTime = gift.getCouponInfo().getWaitTime();
                }

                String waitTimeStr = String.format(AppContext.getResources().getString(R.string.wait_time),
                        CommonUtils.formatDurationText(waitTime));
                waitTextView.setText(waitTimeStr);

            } else {
                waitTextView.setVisibility(View.GONE);
                waitButton.setVisibility(View.GONE);
                waitTextLayout.setVisibility(View.GONE);

            }
            // The clue text is filled even though the clue is hidden just below, because
            // showCoupon may reveal it after switching to the exchange layout.
            if (gift.getEndTime() > 0) {
                String clueStr = String.format(getString(R.string.gift_clue), formatDate(gift.getEndTime()));
                clueView.setText(clueStr);
            }

            clueView.setVisibility(View.GONE);
            if (giftButton != null) {
                giftAppPresenter = new GiftAppPresenter(gift, appInfo, CommonRouteActivityUtils.createHook("礼包详情"));
                giftButton.setPresenter(giftAppPresenter);
            }

        } else {
            // couponView exists only after an exchange or pickup layout was set up, and both this
            // and bindCopyClick read gift.getCoupon().
            if (couponView != null) {
                couponView.setText(CommonUtils.buildHighlightedText(this,
                        getString(R.string.coupon_sn),
                        gift.getCoupon().getCode(),
                        R.style.TextStyle_14sp_red_alpha100));
            }
            bindCopyClick(gift.getCoupon());
            // Exchange pages have no gift button, so they show the end-date clue, or hide the clue
            // when there is no end time. Pickup pages get a GiftAppPresenter on their pickup
            // button.
            if (giftButton == null) {
                if (gift.getEndTime() > 0) {
                    String clueStr = String.format(getString(R.string.gift_clue), formatDate(gift.getEndTime()));
                    clueView.setText(clueStr);
                } else {
                	clueView.setVisibility(View.GONE);
                }
            } else {
                giftAppPresenter = new GiftAppPresenter(gift, appInfo, 1);
                giftButton.setPresenter(giftAppPresenter);
            }
        }
        ImageLoaderManager.getInstance().displayImage(gift.getIconUrl(), iconView,
                CommonUtils.createImageOptions(R.drawable.ns_default_icon_162px));

    }

    /**
     * Updates the remaining count from the coupon's info, which must be non-null, then switches to
     * the exchange layout and shows and binds the code.
     */
    @Override
    public void showCoupon(GiftCouponBean coupon) {
        restNumberView.setText(CommonUtils.buildHighlightedText(this, getString(R.string.rest_number),
                String.valueOf(coupon.getCouponInfo().getRestNumber()), R.style.TextStyle_14sp_red_alpha100));
        initExchangeLayout();
        if (couponView != null) {
            couponView.setText(CommonUtils.buildHighlightedText(this,
                    getString(R.string.coupon_sn),
                    coupon.getCode(),
                    R.style.TextStyle_14sp_red_alpha100));
        }
        bindCopyClick(coupon);
        // Reveals the clue only if its current text contains the gift_clue resource string.
        if (!TextUtils.isEmpty(clueView.getText())) {
            if (clueView.getText().toString().contains(getString(R.string.gift_clue))) {
                clueView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void showMessage(String message) {
        emptyView.setState(1);

    }

    @Override
    public void hideProgress() {
        emptyView.setVisibility(View.GONE);

    }

    /**
     * Switches to the pickup layout before touching giftButton, so the new presenter lands on the
     * pickup button. The old presenter's gift takes the coupon's info, the old presenter is
     * detached, and a fresh GiftAppPresenter is built for the same gift.
     */
    @Override
    public void showCouponUsed(GiftCouponBean coupon) {
        initPickupLayout();
        if (couponView != null) {
            couponView.setText(CommonUtils.buildHighlightedText(this,
                    getString(R.string.coupon_sn),
                    coupon.getCode(),
                    R.style.TextStyle_14sp_red_alpha100));
        }
        if (giftAppPresenter != null) {
            GiftBean gift = giftAppPresenter.getGift();
            if (gift != null)
                gift.setCouponInfo(coupon.getCouponInfo());

            giftAppPresenter.onDetach();
            GiftAppPresenter usedPresenter = new GiftAppPresenter(gift, appInfo, 1);
            giftButton.setPresenter(usedPresenter);
        }

        bindCopyClick(coupon);
    }

    @Override
    public void showCouponEmpty() {
        emptyView.setState(2);

    }

    /**
     * Handles only request 1001 from initPresenter. OK continues with hideLoading, cancel closes
     * the page, and other result codes change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (1001 == requestCode) {

            if (resultCode == Activity.RESULT_OK) {
                presenter.hideLoading();

            } else if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        }

    }

    /**
     * parseIntent runs first because initView branches on giftType and initPresenter needs the
     * parsed ids. Views exist before the presenter so that its callbacks find them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_detail);
        parseIntent();
        initView();
        initPresenter();
    }

}
