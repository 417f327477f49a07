/*
 * Single callback that shows actions for an AppDetailSource item.
 */
package cn.dradaria.wear.viewinterface;

import cn.dradaria.wear.adapter.AppDetailSource;

public interface ItemActionView {
    void showItemAction(AppDetailSource appDetail);
}
