/*
 * Banner area callbacks: event content from an AppDetailSource with an ad flag, extra status with
 * a Bundle, empty, visibility, loading, and an ad item.
 */
package cn.dradaria.wear.viewinterface;

import android.os.Bundle;

import cn.dradaria.wear.adapter.AppDetailSource;
import cn.dradaria.wear.data.AppAdItem;

import com.zendalia.data.content.raw.info.HjInfoListItem;

import java.util.ArrayList;

public interface BannerView {
    void showBannerEvent(AppDetailSource appDetailSource, boolean hasAd);

    void showBannerExtra(int status, Bundle info);

    void showBannerEmpty();

    void setBannerVisible(boolean visible);

    void setBannerLoading(boolean enabled);

    void showBannerAd(AppAdItem data);

    /**
     * Delivers the list, category and skin lists together with two strings in one call.
     */
    void showBannerLists(ArrayList<HjInfoListItem> list, ArrayList<HjInfoListItem> category,
                         ArrayList<HjInfoListItem> skin, String keyword0, String recommend);
}
