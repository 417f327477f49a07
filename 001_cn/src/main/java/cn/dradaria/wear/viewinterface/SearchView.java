/*
 * BaseView plus search callbacks: app results with a clear flag, empty, keywords and retry.
 */
package cn.dradaria.wear.viewinterface;

import cn.dradaria.wear.data.AppInfoBean;

import java.util.ArrayList;

public interface SearchView extends BaseView {

    void showSearchApps(ArrayList<AppInfoBean> apps, boolean clear);

    void showSearchEmpty();

    void showKeywords(ArrayList<String> keywords);

    void showRetry();

}
