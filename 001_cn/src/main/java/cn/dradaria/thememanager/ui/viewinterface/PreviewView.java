package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.ui.adapter2.RingAdapter;

/**
 * Local ring list (MyRingPresenter): the rings' data source, redraws, and the count of rings just
 * deleted.
 */
public interface PreviewView extends BaseView {

    void setAdapter(RingAdapter adapter);

    void onRingsDeleted(int count);

    void refreshList();
}
