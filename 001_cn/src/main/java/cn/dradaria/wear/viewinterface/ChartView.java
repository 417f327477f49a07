/*
 * Chart screen callbacks: three AppScanInfo ranking lists in one call, preview drawables, a double
 * score, and loading, empty and error states.
 */
package cn.dradaria.wear.viewinterface;

import android.graphics.drawable.Drawable;

import cn.dradaria.wear.model.AppScanInfo;

import java.util.ArrayList;
import java.util.List;

public interface ChartView {
    void showChartLoading();

    void hideChartLoading();

    /**
     * The three lists share one type, so only their order tells them apart.
     */
    void showRankings(List<AppScanInfo> upAppScanInfos, List<AppScanInfo> nbAppScanInfos, List<AppScanInfo> newAppScanInfos);

    void showPreviews(ArrayList<Drawable> previewList);

    void showScore(double score);

    void showChartEmpty();

    void showChartError();
}
