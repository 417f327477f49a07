/*
 * Refreshable contract that starts a daily sign and reloads the sign task.
 */
package cn.dradaria.wear.ui.usercenter;

import cn.dradaria.wear.contract.RefreshView;

public interface DailySignAction extends RefreshView {

    void sign();

    void refreshSignTask();
}
