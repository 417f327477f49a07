/*
 * Shows the details of one local theme module, with a screenshot banner, an expandable description
 * and an apply button. `start` packs a `LocalTheme` and an int type into the intent, and
 * `onCreate` reads them back. `onCreate` then binds the views, maps the theme type to a
 * `ThemeSource` for the banner fragment, and builds a presenter that is registered and then
 * loaded. The overridden view methods switch between the loading, empty, detail and applying
 * states. A private broadcast receiver listens for the screenshot-index action that
 * `ThemeScreenShotActivity` sends, and moves the banner to the reported page. `onDestroy` releases
 * the presenter, the receiver and the dialog.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.presenter.ThemeMixModuleDetailPresenter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.ui.fragment.ScrollBannerFragment;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.view.ExpandTextView;
import cn.dradaria.thememanager.ui.view.ProgressDialogHelper;
import cn.dradaria.thememanager.ui.viewinterface.RatingView;
import cn.dradaria.wear.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Theme mix module detail activity.
 */
public class ThemeMixModuleDetailActivity extends BaseFragmentActivity<ThemeMixModuleDetailPresenter>
        implements View.OnClickListener, ExpandTextView.ExpandStateListener, RatingView {
    /**
     * The detail layout and `emptyView` take turns on screen: `showLoading` and `showEmpty` hide
     * the layout and show the empty view, and `hideLoading` reverses that.
     */
    private RelativeLayout detailLayout;
    private ScrollBannerFragment screenShotFragment;
    private ExpandTextView resourceInfo;
    private EmptyErrorView emptyView;
    private TextView moreArrow;
    private TextView shrinkLayout;
    private Button applyButton;
    /**
     * Deserialized from "key_local_theme". It must be present, because `onCreate` reads its theme
     * type and description directly.
     */
    private LocalTheme localTheme;
    /**
     * Read from "key_type" with a default of 0, and handed to the presenter unchanged.
     */
    private int type;
    private ProgressDialogHelper loadingDialog;
    private ScreenShotIndexReceiver screenShotReceiver;
    /**
     * Writes the extras under the same keys that `readIntentData` reads. The theme travels as a
     * `Serializable`.
     */
    public static void start(Context context, LocalTheme localTheme, int type){
        Intent intent = new Intent(context, ThemeMixModuleDetailActivity.class);
        intent.putExtra("key_local_theme", localTheme);
        intent.putExtra("key_type", type);
        context.startActivity(intent);
    }

    private void setupToolbar(String title) {
        setBackIcon(R.drawable.toolbar_ic_back_white);
        setTitleTextColor(getResources().getColor(R.color.color_white_100));
        setTitle(title);
    }

    /**
     * Registers this activity as the expand-state listener, so `onStateChanged` can show or hide
     * the arrow and shrink views. The text starts limited to 4 lines.
     */
    private void setupDescription(String description){
        resourceInfo.setMoreArrowInterface(this);
        resourceInfo.setTextColor(getResources().getColor(R.color.color_text_second_primary));
        resourceInfo.setTextSize(12);
        resourceInfo.setTextMaxLine(4);
        resourceInfo.setTextLineSpacingExtra(getResources().getDimension(R.dimen.nt_5_dp));
        resourceInfo.setText(description);
    }

    private void readIntentData() {
        localTheme = (LocalTheme) getIntent().getSerializableExtra("key_local_theme");
        type = getIntent().getIntExtra("key_type", 0);
    }

    @Override
    public void showPreviewImages(List<String> bannerUrls, float hue){
        screenShotFragment.setHue(hue);
        if (screenShotFragment != null) {
            screenShotFragment.setUrls((ArrayList<String>) bannerUrls);
        }
    }

    @Override
    public void onStateChanged(boolean shrinked, boolean toDown) {
        if (shrinked){
            moreArrow.setVisibility(View.VISIBLE);
        }else {
            moreArrow.setVisibility(View.INVISIBLE);
            if (!toDown){
                return;
            }
        }
        shrinkLayout.setVisibility(View.GONE);
    }

    /**
     * The dialog is built once on first use and reused after that. It is non-cancelable, so the
     * user cannot dismiss it while a theme is being applied.
     */
    @Override
    public void showApplying() {
        if (loadingDialog == null){
            loadingDialog = new ProgressDialogHelper(this);
            loadingDialog.setMessage(R.string.theme_configurating);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    @Override
    public void hideApplying() {
        // Leaves the dialog alone once the activity is finishing or destroyed; `onDestroy` does
        // the final dismiss.
        if (!isDestroyed() && !isFinishing() ){
            if (loadingDialog != null){
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void showLoading() {
        detailLayout.setVisibility(View.GONE);

        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(EmptyErrorView.LOADING);
    }

    @Override
    public void hideLoading() {
        detailLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showEmpty() {
        detailLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(3);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Apply goes to the presenter. The more arrow expands the description and the shrink view
        // collapses it.
        if (id == R.id.btn_apply){
            presenter.applyTheme();
        }else if (id == R.id.resource_info || id == R.id.more_arrow){
            resourceInfo.expand();
        }else if (id == R.id.shrink_lay){
            resourceInfo.collapse();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this returns true, `onCreate` stops before any view, receiver or presenter exists.
        // That is why every release in `onDestroy` is null-guarded.
        if (CommonUtil.handleProtocol(this)){
            return;
        }
        setContentView(R.layout.activity_theme_mix_module_detail);
        readIntentData();
        screenShotReceiver = new ScreenShotIndexReceiver();
        // This action string must match the one `ThemeScreenShotActivity` broadcasts when its
        // pager comes to rest.
        IntentFilter filter = new IntentFilter("cn.dradaria.intent.action.ScreenShot.CurrentIndex");
        registerReceiver(screenShotReceiver, filter);
        screenShotFragment = (ScrollBannerFragment) getSupportFragmentManager().findFragmentById(R.id.screen_shot_fragment);
        detailLayout = (RelativeLayout)findViewById(R.id.theme_detail_layout);
        resourceInfo = (ExpandTextView)findViewById(R.id.resource_info);
        emptyView = (EmptyErrorView)findViewById(R.id.empty_view);
        moreArrow = (TextView)findViewById(R.id.more_arrow);
        shrinkLayout = (TextView)findViewById(R.id.shrink_lay);
        applyButton = (Button)findViewById(R.id.btn_apply);
        moreArrow.setOnClickListener(this);
        shrinkLayout.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        // Theme type 1 maps to DEFAULT and 2 maps to PREDEFINED. Any other value, for example 0 or
        // 3, maps to DOWNLOAD.
        ThemeDataTypes.ThemeSource themeSource;
        if (localTheme.getThemeType() == 1){
            themeSource = ThemeDataTypes.ThemeSource.DEFAULT;
        }else if (localTheme.getThemeType() == 2){
            themeSource = ThemeDataTypes.ThemeSource.PREDEFINED;
        }else {
            themeSource = ThemeDataTypes.ThemeSource.DOWNLOAD;
        }
        screenShotFragment.setThemeType(themeSource);
        setupToolbar(localTheme.getDescriptionXML().getTitleCn());
        setupDescription(localTheme.getDescriptionXML().getDescription());
        // Built only after every view field is assigned, because this activity is passed in as the
        // view and its view methods dereference those fields. `register` runs before `load`.
        presenter = new ThemeMixModuleDetailPresenter(this, this, localTheme, type);
        presenter.register();
        presenter.load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null){
            // Pairs with register in onCreate.
            presenter.unregister();
        }
        if (screenShotReceiver != null){
            unregisterReceiver(screenShotReceiver);
        }
        if (loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    /**
     * Filters broadcasts by the sender's `ACTIVITY_HASH`, so with several detail screens open only
     * the matching instance reacts.
     */
    private class ScreenShotIndexReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                ThemeLog.infoAlways("ThemeMixModuleDetailAct", "ScreenShotIndexBroadcastReceiver intent is null");
                return;
            }
            String activityHash = intent.getStringExtra("ACTIVITY_HASH");
            // Broadcasts with a missing or empty hash are ignored.
            if (TextUtils.isEmpty(activityHash)) {
                return;
            }
            // The hash is compared with this activity's `toString()`, which is the value that must
            // be sent as `ACTIVITY_HASH`.
            if (!activityHash.equals(ThemeMixModuleDetailActivity.this.toString())) {
                return;
            }
            // A missing `INDEX` selects page 0.
            int index = intent.getIntExtra("INDEX", 0);
            if (screenShotFragment != null) {
                screenShotFragment.selectPage(index);
            }
        }
    }
}
