/*
 * Beauty section callbacks: a BeautyBean shown with its AppInfoBean, plus visibility, loading,
 * empty and enabled states.
 */
package cn.dradaria.wear.viewinterface;

import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.BeautyBean;

public interface BeautyView {
    void showBeauty(BeautyBean beauty, AppInfoBean appInfo);

    void setBeautyVisible(boolean visible);

    void showBeautyLoading();

    void showBeautyEmpty();

    void hideBeautyLoading();

    void setBeautyEnabled(boolean result);
}
