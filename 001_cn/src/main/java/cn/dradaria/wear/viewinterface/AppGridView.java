/*
 * Grid of AppItem entries with progress and failure states.
 */
package cn.dradaria.wear.viewinterface;

import cn.dradaria.wear.model.AppItem;

import java.util.List;

public interface AppGridView {
    void showApps(List<AppItem> items);

    void showProgress();

    void showFailure();
}
