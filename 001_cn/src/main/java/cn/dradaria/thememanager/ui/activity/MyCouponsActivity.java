/*
 * Shows the user's coupons as two CouponListFragment tabs in a ViewPager with a sliding tab strip.
 * onCreate stops early when protocol handling or the permission request takes over, before any
 * layout is set. Otherwise it builds the tabs, reports a push click when the launch came from a
 * push, and starts a login through AccountManager when the user flag is not set.
 */
package cn.dradaria.thememanager.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.ui.adapter.TabPageAdapter;
import cn.dradaria.thememanager.ui.fragment.CouponListFragment;
import cn.dradaria.thememanager.ui.view.PagerSlidingTabStrip;
import cn.dradaria.wear.R;

import java.util.ArrayList;
import java.util.List;

public class MyCouponsActivity extends BaseFragmentActivity {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private String pushTitle;
    private int pushFrom;
    private long pushMessageId;

    /**
     * Does nothing for a null type; otherwise it fills a ResSetInfoBean with category push, the
     * message id as the set id, the push title as the name and where code 19, then reports it as a
     * click.
     */
    private static void reportPushStat(long messageId, ThemeDataTypes.ResourceType type,
            String pushTitle) {

        if (type != null) {
            ResSetInfoBean bean = new ResSetInfoBean();
            bean.setResSetCategory("push");
            bean.setResSetId(String.valueOf(messageId));
            bean.setResSetName(pushTitle);
            bean.setResSetType(type.getType());
            bean.setResWhere("19");
            BigDataReporter
                    .reportResSetClick(BigDataReporter.buildResSetMap(null, bean));
        }

    }

    private void fetchCoupons() {
        // Asks AccountManager to log in with the fixed arguments "0" and "9"; what that triggers
        // is decided there.
        AccountManager.getInstance().login(this, "0", "9");
    }

    public void initViews() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_coupon);
        viewPager = (ViewPager) findViewById(R.id.vp_coupon);

        List<Fragment> fragments = new ArrayList<>();
        // Tab order follows the order of the coupons_type_list strings: the first tab gets list
        // type 2 and the second type 1.
        fragments.add(CouponListFragment.newInstance(2));
        fragments.add(CouponListFragment.newInstance(1));

        TabPageAdapter adapter = new TabPageAdapter(getSupportFragmentManager(),
                getResources()
                        .getStringArray(R.array.coupons_type_list), fragments);
        viewPager.setAdapter(adapter);
        // The pager must have its adapter before it is attached to the strip, which reads the page
        // titles from it.
        tabStrip.setViewPager(viewPager);

    }

    /**
     * Missing extras give from 0, message id 0 and a null title; only from == 1 reports, always
     * with type THEME.
     */
    public void readPushIntent() {

        pushFrom = getIntent().getIntExtra("coupon_intent_from",
                0);
        pushMessageId = getIntent().getLongExtra(
                "coupon_push_messageId", 0L);
        pushTitle = getIntent().getStringExtra(
                "coupon_push_title");
        if (pushFrom == 1) {
            reportPushStat(pushMessageId, ThemeDataTypes.ResourceType.THEME, pushTitle);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Handle protocol check begin
        if (CommonUtil.handleProtocol(this)) {
            return;
        }
        // Handle protocol check end

        if (CommonUtil.checkAndRequestPermissions(this)) {
            return;
        }

        // Reached only when neither check above returned, so initViews and the push report never
        // run without a layout.
        setContentView(R.layout.activity_my_coupons);

        initViews();
        readPushIntent();

        // Coupons are fetched through login only when the user flag is not already set.
        if (!AccountManager.getInstance().isUserFlagSet()) {
            fetchCoupons();
        }
    }
}
