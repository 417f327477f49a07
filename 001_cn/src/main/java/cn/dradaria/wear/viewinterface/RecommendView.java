/*
 * Recommendation section: a loading state and a list of ApkInfo campaigns.
 */
package cn.dradaria.wear.viewinterface;

import cn.dradaria.wear.model.ApkInfo;

import java.util.List;

public interface RecommendView {

    void showRecommendLoading();

    void showRecommendCampaigns(List<ApkInfo> items);
}
