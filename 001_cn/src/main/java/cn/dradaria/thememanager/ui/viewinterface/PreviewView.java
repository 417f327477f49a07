package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.ui.adapter2.RingAdapter;

/**
 * Ring preview pager. showPage takes an adapter position.
 */
public interface PreviewView extends BaseView {

    void setRingAdapter(RingAdapter adapter);

    void showPage(int position);

    void refresh();
}
