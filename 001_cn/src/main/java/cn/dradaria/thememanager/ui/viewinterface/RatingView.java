package cn.dradaria.thememanager.ui.viewinterface;

import java.util.List;

/**
 * Rating strings with a star value. Can be hidden or reset.
 */
public interface RatingView extends BaseView {

    void showRating(List<String> ratings, float star);

    void hideRating();

    void resetRating();
}
