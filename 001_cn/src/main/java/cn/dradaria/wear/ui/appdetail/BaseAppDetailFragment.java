/*
 * Base for app detail fragments that holds the ad background flag and color, set either by a
 * caller through applyAdColorStyle or from the has_ad_bg fragment argument.
 */
package cn.dradaria.wear.ui.appdetail;

import android.os.Bundle;

import cn.dradaria.wear.base.BaseFragment;
import cn.dradaria.wear.presenter.LifecycleObserver;
import cn.dradaria.wear.utils.NeoStoreLog;

public class BaseAppDetailFragment<T extends LifecycleObserver> extends BaseFragment<T> {
    public boolean hasAdBackground;
    public String adColor;

    public void applyAdColorStyle(boolean hasAdBackground, String adColor) {
        this.hasAdBackground = hasAdBackground;
        this.adColor = adColor;
        NeoStoreLog.debugWithTag("BaseAppDetailFragment",
                this.getClass().getSimpleName()  + "colorStyle-setHasAdBgRefreshView:%s;set mAdColor:%s",
                this.hasAdBackground, adColor);
    }

    /**
     * Reads only the flag; with no arguments the field keeps its value, and a bundle lacking
     * has_ad_bg sets it to false.
     */
    public void loadAdBackgroundArgument() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.hasAdBackground = bundle.getBoolean("has_ad_bg", false);
        }
        NeoStoreLog.debugWithTag("BaseAppDetailFragment", "colorStyle-getHasAdBackgroundArguments:%s",
                this.hasAdBackground);
    }
}
