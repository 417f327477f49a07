/*
 * Concrete detail page; its initHook override only delegates, so the parent's default hook
 * applies.
 */
package cn.dradaria.wear.ui.everyday;

import cn.dradaria.wear.data.Hook;

/**
 * 每日优品详情页类
 */
public class EverydayBestBeautyDetailActivity extends NeoEverydayBestBeautyDetailActivity {

    @Override
    protected Hook initHook(final Hook hook) {
        return super.initHook(hook);
    }
}
