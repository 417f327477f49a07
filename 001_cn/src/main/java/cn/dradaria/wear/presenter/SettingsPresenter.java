/*
 * Adds click reporting to the settings page. Each override first lets SettingsPagePresenterBase
 * handle the action, then sends a fresh map to BigDataReporter.reportClick; the map's "where"
 * entry names the settings item, and toggles also send a "switch" entry.
 */
package cn.dradaria.wear.presenter;

import android.content.Context;

import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.viewinterface.PagerView;

import java.util.HashMap;
import java.util.Map;

public class SettingsPresenter extends SettingsPagePresenterBase {

    public SettingsPresenter(PagerView view) {
        super(view);

    }

    @Override
    public void openAbout(Context context) {
        // The superclass call runs before the report is built, so an exception thrown by the base
        // handling means no click is reported.
        super.openAbout(context);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("where", "设置页_应用说明");
        BigDataReporter.reportClick(map);
    }

    @Override
    public void onDataSaverChanged(boolean isDataSaver) {
        super.onDataSaverChanged(isDataSaver);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("where", "设置页_省流量模式");
        // "switch" records the new state passed in: 开 for true, 关 for false. Turning data saver on
        // therefore reports 开 and turning it off reports 关.
        map.put("switch", isDataSaver ? "开" : "关");
        BigDataReporter.reportClick(map);
    }

    @Override
    public void onAutoDeleteChanged(boolean isAutoDelete) {
        super.onAutoDeleteChanged(isAutoDelete);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("where", "设置页_安装包删除");
        map.put("switch", isAutoDelete ? "开" : "关");
        BigDataReporter.reportClick(map);
    }

    @Override
    public void onUpdateRemindChanged(boolean isAutoUpdate) {
        super.onUpdateRemindChanged(isAutoUpdate);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("where", "设置页_应用更新提醒");
        map.put("switch", isAutoUpdate ? "开" : "关");
        BigDataReporter.reportClick(map);
    }

    @Override
    public void onRecommendRemindChanged(boolean isRecommendRemind) {
        super.onRecommendRemindChanged(isRecommendRemind);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("where", "设置页_内容推荐提醒");
        map.put("switch", isRecommendRemind ? "开" : "关");
        BigDataReporter.reportClick(map);
    }

}
