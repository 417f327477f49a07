package cn.dradaria.thememanager.ui.viewinterface;

import java.util.List;

/**
 * A theme-mix module's preview images, and the progress shown while it is applied.
 */
public interface RatingView extends BaseView {

    void showPreviewImages(List<String> urls, float hue);

    void showApplying();

    void hideApplying();
}
