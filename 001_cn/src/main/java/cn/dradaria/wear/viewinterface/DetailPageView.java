/*
 * Detail page callbacks: loading, an AppointStatus to show, and a title.
 */
package cn.dradaria.wear.viewinterface;

import cn.dradaria.wear.presenter.AppointStatus;

public interface DetailPageView {
    void showPageLoading();

    void showPageDetail(AppointStatus data);

    void showPageTitle(String title);
}
