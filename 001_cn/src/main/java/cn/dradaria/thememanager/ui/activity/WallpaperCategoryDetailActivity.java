/*
 * Hosts a WallpaperCategoryDetailFragment for one wallpaper category, taking the category id and
 * the page title from the launching intent. The fragment gets the id together with resSetBean,
 * which is not declared here and so comes from the base class. With a null intent no fragment is
 * added. The title falls back to the generic wallpaper-category string when the extra is empty or
 * missing.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import cn.dradaria.thememanager.base.BaseFragmentActivityBigData;
import cn.dradaria.thememanager.presenter.Presenter;
import cn.dradaria.thememanager.ui.fragment.WallpaperCategoryDetailFragment;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

/**
 * 壁纸分类
 */
public class WallpaperCategoryDetailActivity<T extends Presenter> extends BaseFragmentActivityBigData<Presenter> {
    @Override
    public String getPageName() {
        return "WallpaperCategoryDetail";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.more_wallpaper_activity);

        Intent intent = getIntent();
        String title = null;
        if (intent != null) {
            title = intent.getStringExtra("category_detail_title");
            // A missing id extra gives 0.
            int categoryId = intent.getIntExtra("category_detail_id", 0);
            ThemeLog.debug("WallpaperCategoryDetailActivity", "onCreate  categoryId: "+categoryId+", "+title);
            FragmentManager fm = WallpaperCategoryDetailActivity.this.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            WallpaperCategoryDetailFragment fragment = WallpaperCategoryDetailFragment.newInstance(categoryId, resSetBean);
            transaction.replace(R.id.activity_more_wallpaper_root, fragment);
            // commitAllowingStateLoss avoids an exception if the activity state was already saved.
            transaction.commitAllowingStateLoss();
        }
        setTitle(TextUtils.isEmpty(title) ? getResources().getString(R.string.wallpaper_category) : title);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
