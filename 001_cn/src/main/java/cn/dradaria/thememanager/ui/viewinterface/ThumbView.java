/*
 * Standalone loading, error-state and linked-keyword callbacks; because it does not extend
 * BaseView, it declares loading itself.
 */
package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.KeyWordBean;

import java.util.List;

public interface ThumbView {

    void showLoading();

    void showErrorState(int state);

    void showLinkWords(List<KeyWordBean> keywords);
}
