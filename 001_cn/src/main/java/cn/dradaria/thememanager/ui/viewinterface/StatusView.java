/*
 * Shows alarm entries as a list, or a no-result state, besides loading.
 */
package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.business.alarm.AlarmBean;

import java.util.List;

public interface StatusView extends BaseView {

    void showData(List<AlarmBean> alarmList);

    void showNoResult();
}
