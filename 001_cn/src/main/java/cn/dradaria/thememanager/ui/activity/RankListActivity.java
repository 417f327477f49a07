/*
 * Activity subclass that adds nothing to BaseFragmentActivity.
 */
package cn.dradaria.thememanager.ui.activity;

import cn.dradaria.thememanager.base.BaseFragmentActivity;

public class RankListActivity extends BaseFragmentActivity {
}
