/*
 * Shows the user-center page: an account header, a set of links (coupons, favorites, purchases,
 * theme mix, settings, feedback) and one tile per local resource type showing its count and an
 * update dot. initViews builds the tiles once from onCreate, keeping their types in localTypes and
 * their views in localItemViews at matching indices. On every onResume, updateResourceCounts and
 * updateUpdatePoints write into those views by index, and loadAccountInfo asks the
 * AccountPresenter to refresh the header. The coupon, purchase and favorite links first need a
 * network connection and then a set user flag; without the flag they start a login through the
 * presenter instead.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.base.BaseActivity;
import cn.dradaria.thememanager.download.model.DownloadDbManager;
import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.data.SystemRingtoneCollection;
import cn.dradaria.thememanager.model.data.SystemWallpaperCollection;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.presenter.AccountPresenter;
import cn.dradaria.thememanager.ui.view.RoundImageView;
import cn.dradaria.thememanager.ui.viewinterface.ImageLoadView;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.NetworkUtils;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.SystemUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心主页
 */
public class UserCenterActivity extends BaseActivity<AccountPresenter> implements View.OnClickListener, ImageLoadView {
    /**
     * Set to this activity in onCreate before initViews runs. The tile click handlers, the network
     * checks and the download query all read it, so it must be assigned before any of them run.
     */
    private Context context;

    private RoundImageView headImage;
    private TextView accountNameView;

    private ImageView newVersionImage;

    private LinearLayout localItemContainer;
    /**
     * Tile views in display order. Index i shows the type at index i of localTypes, and the count
     * and update-dot code find tiles only by this position.
     */
    private List<View> localItemViews = new ArrayList<>();
    /**
     * Filled only by initLocalItems, in this order: THEME, then FONT if the protocol is agreed,
     * then WALLPAPER and RINGTONE, then AOD if the feature is on.
     */
    private List<ThemeDataTypes.ResourceType> localTypes = new ArrayList<>();

    //初始化view
    private void initViews() {
        // The header picture and the name both start a login when tapped. updateUserInfo replaces
        // what they show.
        headImage = (RoundImageView)findViewById(R.id.head);
        accountNameView = (TextView)findViewById(R.id.account_name);
        localItemContainer = (LinearLayout)findViewById(R.id.ll_local_item);

        headImage.setOnClickListener(this);
        accountNameView.setOnClickListener(this);

        TextView titleView = (TextView)findViewById(R.id.title);
        titleView.setText(getResources().getString(R.string.user_center_title));
        // Tapping the title acts like the back button; see onClick.
        titleView.setOnClickListener(this);
        ((ImageView)findViewById(R.id.back_btn)).setOnClickListener(this);

        TextView couponsView = (TextView)findViewById(R.id.user_coupons);
        couponsView.setOnClickListener(this);
        ((TextView)findViewById(R.id.user_favorite)).setOnClickListener(this);
        TextView purchaseView = (TextView)findViewById(R.id.user_purchase);
        purchaseView.setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_theme_mix)).setOnClickListener(this);
        ((RelativeLayout)findViewById(R.id.setting_layout)).setOnClickListener(this);
        ((TextView)findViewById(R.id.user_feedback)).setOnClickListener(this);

        newVersionImage = (ImageView)findViewById(R.id.new_version_imageview);
        newVersionImage.setVisibility(View.GONE);

        // When paid themes are not supported, the coupon and purchase entries and their divider
        // lines are set to GONE, so the remaining rows close up.
        if(!CommonUtil.isSupportPayTheme()){
            couponsView.setVisibility(View.GONE);
            findViewById(R.id.coupon_line).setVisibility(View.GONE);

            purchaseView.setVisibility(View.GONE);
            findViewById(R.id.purchase_line).setVisibility(View.GONE);
        }
        // Relies on localItemContainer having been found above.
        initLocalItems();
    }

    /**
     * Builds one tile per enabled resource type and appends it to both localItemContainer and
     * localItemViews. A second call would append a second set of types and tiles, so it is called
     * only from initViews.
     */
    private void initLocalItems() {
        localTypes.add(ThemeDataTypes.ResourceType.THEME);
        if (ThemeApplication.isAgreedProtocol()) {
            localTypes.add(ThemeDataTypes.ResourceType.FONT);
        }

        localTypes.add(ThemeDataTypes.ResourceType.WALLPAPER);
        localTypes.add(ThemeDataTypes.ResourceType.RINGTONE);
        if (SystemUtil.isAodFeatureOn()) {
            localTypes.add(ThemeDataTypes.ResourceType.AOD);
        }
        final int count = localTypes.size();

        for (int i = 0; i < count; i++) {
            View view = null;
            // More than three tiles switch to the vertical item layout. Theme, font, wallpaper and
            // ringtone make 4 tiles and go vertical; theme, wallpaper and ringtone alone make 3
            // and stay horizontal.
            if (count > 3) {
                view = LayoutInflater.from(this).inflate(R.layout.view_user_center_local_item_vertical, null);
            } else {
                view = LayoutInflater.from(this).inflate(R.layout.view_user_center_local_item_horizontal, null);
            }

            ImageView icon = (ImageView) view.findViewById(R.id.iv_icon);
            TextView title = (TextView) view.findViewById(R.id.tv_title);

            icon.setImageResource(R.drawable.nt_user_center_bg_theme);
            // THEME has no case of its own and takes the default branch, as would any type not
            // listed.
            switch (localTypes.get(i)) {
                case FONT:
                    title.setText(R.string.local_list_title_font);
                    break;
                case WALLPAPER:
                    title.setText(R.string.wallpaper);
                    break;
                case RINGTONE:
                    title.setText(R.string.title_ring);
                    break;
                case AOD:
                    title.setText(R.string.aod_title);
                    break;
                default:
                    title.setText(R.string.local_list_title_theme);
                    break;
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler does not read the tile's type: every tile opens MyThemeActivity
                    // with 0.
                    MyThemeActivity.launch(context, 0);
                }
            });
            localItemViews.add(view);
                // Each tile gets the same weight of 1, so the tiles share the container's space
                // evenly along its orientation.
                localItemContainer.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        }
    }

    /**
     * Returns the row count ThemeProvider reports for one resource kind: 0 theme, 1 ringtone, 2
     * font, 3 wallpaper, 4 AOD. A null cursor counts as 0. The content query is synchronous, so it
     * is called only from the worker thread in updateResourceCounts.
     */
    private int getResourceCount(int type) {
        String authority = "";
        Uri uri = Uri.parse(authority);
        switch (type) {
            case 0:
                authority = ThemeProvider.themeInfosUri;
                uri = Uri.parse(authority);
                break;
            case 1:
                authority = ThemeProvider.ringInfosUri;
                uri = Uri.parse(authority);
                break;
            case 2:
                authority = ThemeProvider.fontInfosUri;
                uri = Uri.parse(authority);
                break;
            case 3:
                authority = ThemeProvider.wallpaperInfosUri;
                uri = Uri.parse(authority);
                break;
            case 4:
                authority = ThemeProvider.aodListUri;
                uri = Uri.parse(authority);
                break;
            default:
                break;
        }
        // The null projection and selection fetch every row of the URI; only the number of rows is
        // used.
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        int result = 0;
        if (cursor != null) {
            result = cursor.getCount();
            // The cursor is closed right after counting so that a cursor is not left open on every
            // resume.
            cursor.close();
        }
        return result;
    }

    /**
     * Computes each tile's number in three hops. An asynchronous query on the download table
     * counts unfinished downloads per type. A new thread then adds the provider counts and the
     * system wallpapers and ringtones. Finally runOnUiThread writes the totals into the tiles.
     * Example: 2 theme downloads in progress plus 5 themes in the provider gives 7 on the theme
     * tile.
     */
    private void updateResourceCounts() {
        DownloadDbManager.getInstance(context.getApplicationContext())
                .queryAsync(
                        new String[] { "type" }, "status not in (7, 400, 401)", null,
                        new DownloadDbManager.CursorCallback() {
                            @Override
                            public void onQueryComplete(Cursor cursor) {
                                int aodInstalling = 0;
                                int fontInstalling = 0;
                                int themeInstalling = 0;
                                if (cursor != null) {
                                    // moveToFirst is called only when the cursor has at least one
                                    // row, so the do-while reads a valid row on its first pass.
                                    if (cursor.getCount() > 0) {
                                        cursor.moveToFirst();
                                        do {
                                            int type = cursor.getInt(cursor
                                                    .getColumnIndex("type"));
                                            // Only types 0, 2 and 4 are counted. They are added
                                            // below to getResourceCount(0), (2) and (4), so the
                                            // wallpaper and ringtone totals include no in-progress
                                            // downloads.
                                            if (type == 0) {
                                                themeInstalling++;
                                            } else if (type == 2) {
                                                fontInstalling++;
                                            } else if (type == 4) {
                                                aodInstalling++;
                                            }
                                        } while (cursor.moveToNext());
                                    }
                                    cursor.close();
                                }
                                // Copied into final locals so the anonymous Runnable can capture
                                // them.
                                final int themeBase = themeInstalling;
                                final int fontBase = fontInstalling;
                                final int aodBase = aodInstalling;
                                // The content queries and the system collection lookups run on
                                // this new thread, off the UI thread.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        final int themeCount = themeBase + getResourceCount(0);
                                        final int fontCount = fontBase + getResourceCount(2);
                                        // Wallpaper and ringtone totals add the system-provided
                                        // items to the provider rows.
                                        final int wallpaperCount = getResourceCount(3)
                                                + SystemWallpaperCollection.getSystemWallpaperCount(UserCenterActivity.this);
                                        final int ringtoneCount = getResourceCount(1)
                                                + SystemRingtoneCollection.getSystemRingtoneCount(UserCenterActivity.this);
                                        final int aodCount = aodBase + getResourceCount(4);
                                        //更新个人中心数量
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Built with the same conditions and in the same
                                                // order as localTypes, so index i lines up with tile
                                                // i as long as the protocol and AOD flags match what
                                                // they were in onCreate.
                                                List<Integer> counts = new ArrayList<Integer>();
                                                counts.add(themeCount);
                                                if (ThemeApplication.isAgreedProtocol()) {
                                                    counts.add(fontCount);
                                                }
                                                counts.add(wallpaperCount);
                                                counts.add(ringtoneCount);
                                                if (SystemUtil.isAodFeatureOn()) {
                                                    counts.add(aodCount);
                                                }
                                                for (int i = 0; i < counts.size(); i++) {
                                                    // Counts beyond the number of tiles are dropped.
                                                    // This happens, for example, if the AOD flag turned
                                                    // on after the tiles were built.
                                                    if (i < localItemViews.size()) {
                                                        TextView countTextView = (TextView) localItemViews
                                                                .get(i).findViewById(R.id.tv_resource_count);
                                                        countTextView.setText(String.valueOf(counts.get(i)));

                                                    }
                                                }
                                            }
                                        });
                                    }
                                }).start();
                            }
                        });
    }

    /**
     * 更新可更新提示圆点
     */
    private void updateUpdatePoints() {
        // The theme dot depends on isAllowUpdate, while the font dot depends on isNotifyEnabled. A
        // hidden dot is set INVISIBLE rather than GONE, which keeps its space in the tile.
        boolean updateAllowed = UpdateInfoCollection.getInstance().isAllowUpdate();
        boolean updateTheme = UpdateInfoCollection.getInstance().hasUpdateOfType(ThemeDataTypes.ResourceType.THEME.getType());
        boolean updateFont = UpdateInfoCollection.getInstance().hasUpdateOfType(ThemeDataTypes.ResourceType.FONT.getType());

        if (updateTheme && updateAllowed) {
            // Tile 0 is always THEME, because initLocalItems adds it first.
            localItemViews.get(0).findViewById(R.id.tv_update_point).setVisibility(View.VISIBLE);
        } else {
            localItemViews.get(0).findViewById(R.id.tv_update_point).setVisibility(View.INVISIBLE);
        }
        // Tile 1 is FONT only when the protocol is agreed; otherwise it is WALLPAPER and gets no
        // dot here.
        if (ThemeApplication.isAgreedProtocol()) {
            boolean notifyEnabled = UpdateInfoCollection.getInstance().isNotifyEnabled();
            if (localItemViews.size() > 1) {
                if (updateFont && notifyEnabled) {
                    localItemViews.get(1).findViewById(R.id.tv_update_point).setVisibility(View.VISIBLE);
                } else {
                    localItemViews.get(1).findViewById(R.id.tv_update_point).setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    //检查登录状态
    private void checkSystemAccountStatus() {
        // Called from onActivityResult after a login round trip.
        presenter.checkAccountStatus();
    }

    //加载用户信息
    private void loadAccountInfo() {
        presenter.refreshAccountInfo();
    }

    private void startLogin() {
        presenter.login(UserCenterActivity.this);
    }

    //去购买历史界面
    private void startPurchaseActivity() {
        // All three account-gated entries check the network first; when offline they show a toast
        // and do not navigate.
        if (!NetworkUtils.isNetworkConnected(context.getApplicationContext())) {
            ToastUtils.showToast(R.string.network_disable_update);
            return;
        }
        // With the user flag set the page opens directly. Otherwise a login starts with "0" and
        // "8"; the coupon and favorite entries pass "9" and "10" instead.
        if (AccountManager.getInstance().isUserFlagSet()) {
            Intent mIntent = new Intent();
            mIntent.setClass(UserCenterActivity.this, PurchaseHistoryActivity.class);
            startActivity(mIntent);
        } else {
            ThemeLog.verbose("UserCenterActivity", "startPurchaseActivity  toAccountLoginActivity");
            presenter.loginWithAccount(UserCenterActivity.this, "0", "8");
        }
    }

    private void startMyCouponsActivity() {
        if (!NetworkUtils.isNetworkConnected(context.getApplicationContext())) {
            ToastUtils.showToast(R.string.network_disable_update);
            return;
        }
        if (AccountManager.getInstance().isUserFlagSet()) {
            Intent mIntent = new Intent();
            mIntent.setClass(UserCenterActivity.this, MyCouponsActivity.class);
            startActivity(mIntent);
        } else {
            ThemeLog.verbose("UserCenterActivity", "startMyCouponsActivity  toAccountLoginActivity");
            presenter.loginWithAccount(UserCenterActivity.this, "0", "9");
        }
    }

    /**
     * Theme mix, settings and feedback open with no network or account check.
     */
    private void startThemeMixActivity() {
        Intent mIntent = new Intent();
        mIntent.setClass(UserCenterActivity.this, ThemeMixHomeActivity.class);
        startActivity(mIntent);
    }

    //去收藏界面
    private void startFavoriteActivity() {
        if (!NetworkUtils.isNetworkConnected(context.getApplicationContext())) {
            ToastUtils.showToast(R.string.network_disable_update);
            return;
        }
        if (AccountManager.getInstance().isUserFlagSet()) {
            Intent mIntent = new Intent();
            mIntent.setClass(UserCenterActivity.this, FavoriteActivity.class);
            startActivity(mIntent);
        } else {
            ThemeLog.verbose("UserCenterActivity", "startFavoriteActivity  toAccountLoginActivity");
            presenter.loginWithAccount(UserCenterActivity.this, "0", "10");
        }
    }

    private void startSettingActivity() {
        Intent mIntent = new Intent();
        mIntent.setClass(UserCenterActivity.this, SettingActivity.class);
        startActivity(mIntent);
    }

    private void startFeedbackActivity() {
        Intent intent = new Intent();
        intent.setClass(UserCenterActivity.this, HelpFeedbackActivity.class);
        // FLAG_ACTIVITY_NO_HISTORY keeps the feedback page off the back stack once the user leaves
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    @Override
    public String getPageName() {
        return UserCenterActivity.class.getSimpleName();
    }

    //更新用户信息
    private void updateUserInfo(String username, Bitmap headbitmap) {
        // A null or empty name shows the log-in prompt text, and a null bitmap falls back to the
        // default header drawable.
        if (!TextUtils.isEmpty(username)) {//更新显示名字
            accountNameView.setText(username);
        } else {
            accountNameView.setText(R.string.log_in_out);
        }
        if (headbitmap != null) {
            headImage.setImageBitmap(headbitmap);
        } else {
            headImage.setImageResource(R.drawable.ic_contact_header_default);
        }
    }

    @Override
    public void onLoginSuccess(String username, Bitmap headbitmap) {
        ThemeLog.debug("UserCenterActivity", "onLoginSuccess  name: "+username+", headBitmap: "+headbitmap);
        updateUserInfo(username, headbitmap);
    }

    @Override
    public void showLoginError() {
        // Passing two nulls resets the header to the logged-out prompt and the default picture.
        updateUserInfo(null, null);
    }

    //登录后会调用该方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ThemeLog.debug("UserCenterActivity", "onActivityResult requestCode="+requestCode + "; resultCode="+resultCode);
        // Only request code 10000 triggers a fresh account check; every result is still passed to
        // the superclass.
        if(requestCode == 10000){
            ThemeLog.infoAlways("UserCenterActivity", "onActivityResult checkSystemAccountStatus");
            checkSystemAccountStatus();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_btn: // 返回
            case R.id.title: // 标题
                onBackPressed();
                break;

            case R.id.head:
            case R.id.account_name:
                startLogin();
                // The head and the name both start a login, but only a tap on the head is recorded
                // as TapUserCenterHeader.
                if(v.getId() == R.id.head){
                    StatisticsHelper.onEvent(context.getApplicationContext(), "TapUserCenterHeader");
                }
                break;

            case R.id.user_coupons:
                startMyCouponsActivity();
                break;

            case R.id.user_purchase:
                // The purchase and feedback events pass the activity itself, while the header
                // event passes the application context.
                StatisticsHelper.onEvent(context, "boughtlist_click");
                startPurchaseActivity();
                break;

            case R.id.user_favorite:
                startFavoriteActivity();
                break;

            case R.id.tv_theme_mix:
                startThemeMixActivity();
                break;

            case R.id.user_feedback:
                StatisticsHelper.onEvent(context, "TapSettingFeedBack");
                startFeedbackActivity();
                break;

            case R.id.setting_layout:
                startSettingActivity();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_usercenter);

        // Must come before initViews, because the views and their click handlers use this field.
        context = this;

        initViews();
        // The presenter is created and registered after the views exist and before onResume, which
        // calls into it through loadAccountInfo.
        presenter = new AccountPresenter(this, context.getApplicationContext());
        presenter.register();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this page, so the header, the counts and the update dots reflect
        // changes made on other screens.
        loadAccountInfo();

        updateResourceCounts();
        updateUpdatePoints();
    }

}
