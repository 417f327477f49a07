package cn.dradaria.wear.viewinterface;

import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.CampaignBean;

import java.util.List;

/**
 * App detail screen with status, messages, favorite flag, loading, app data and campaigns.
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

    void showDetailApp(AppInfoBean data, boolean callback);

    void showDetailCampaigns(List<CampaignBean> data);
}
