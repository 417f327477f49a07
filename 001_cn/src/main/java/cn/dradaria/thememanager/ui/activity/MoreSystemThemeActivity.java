/*
 * Hosts a plain MoreSystemThemeFragment in R.id.content with no arguments and supplies the
 * system_theme string through getTitleResId.
 */
package cn.dradaria.thememanager.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.presenter.Presenter;
import cn.dradaria.thememanager.ui.fragment.MoreSystemThemeFragment;
import cn.dradaria.wear.R;

public class MoreSystemThemeActivity extends BaseFragmentActivity<Presenter> {

    @Override
    protected int getTitleResId() {
        return R.string.system_theme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.more_system_theme_layout);
        FragmentTransaction transaction =
                this.getSupportFragmentManager().beginTransaction();
        MoreSystemThemeFragment fragment = new MoreSystemThemeFragment();
        transaction.replace(R.id.content, fragment);
        // Allows the commit after state saving; a fresh fragment is added on every onCreate,
        // including recreation.
        transaction.commitAllowingStateLoss();
    }
}
