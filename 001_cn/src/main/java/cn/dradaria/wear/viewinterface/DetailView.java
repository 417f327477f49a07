package cn.dradaria.wear.viewinterface;

import cn.dradaria.wear.adapter.AppListSource;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.CampaignBean;
import cn.dradaria.wear.data.GiftBean;

import java.util.List;

/**
 * App detail screen with status, messages, favorite flag, loading, app data, campaigns, gifts,
 * the developer's other apps and tags.
 */
public interface DetailView {
    void showDetailStatus(String appInfo, int status);

    void showDetailMessage(String message);

    void showDetailEmpty();

    void showDetailError();

    void showDetailRetry();

    void setDetailFavorite(boolean isFavorite);

    void showDetailLoading();

    void hideDetailLoading();

    void showDetailApp(AppInfoBean appInfo, boolean showIntroUpdate);

    void showDetailCampaigns(List<CampaignBean> data);

    /** The app's gifts (its gift list's first page) and the app they belong to. */
    void showDetailGifts(List<GiftBean> gifts, AppInfoBean app);

    /** The developer's other apps (at most four). */
    void showDetailSameDeveloper(AppListSource apps);

    /** The names of the app's tags. */
    void showDetailTags(List<String> tags);
}
