package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.KeyWordBean;

import java.util.List;

/**
 * Thumbnail strip built from keywords. selectThumb takes an id, not a position.
 */
public interface ThumbView {

    void selectThumb(int id);

    void showThumbs(List<KeyWordBean> keyword);

    void clearThumbs();
}
