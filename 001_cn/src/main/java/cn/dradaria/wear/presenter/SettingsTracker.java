/*
 * Adds click reporting to four settings switches. Each override first applies the setting through
 * the base class, then reports a map with a fixed "where" label for that setting and a "switch"
 * value of 开 or 关 for the new state.
 */
package cn.dradaria.wear.presenter;

import java.util.HashMap;

import cn.dradaria.wear.BigDataReporter;

public class SettingsTracker extends SettingsPresenterBase {

    @Override
    public void setAutoUpdate(boolean autoUpdate) {
        super.setAutoUpdate(autoUpdate);
        // Example: turning auto-update on reports where=设置页_自动更新 and switch=开.
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("where", "设置页_自动更新");
        param.put("switch", autoUpdate ? "开" : "关");
        BigDataReporter.reportClick(param);
    }

    @Override
    public void setUpdateOnScreenOff(boolean autoInstall) {
        super.setUpdateOnScreenOff(autoInstall);
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("where", "设置页_仅熄屏时");
        param.put("switch", autoInstall ? "开" : "关");
        BigDataReporter.reportClick(param);
    }

    @Override
    public void setOverheatProtection(boolean isClean) {
        super.setOverheatProtection(isClean);
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("where", "设置页_设备过热保护");
        param.put("switch", isClean ? "开" : "关");
        BigDataReporter.reportClick(param);
    }

    @Override
    public void setSelfUpgrade(boolean isLock) {
        super.setSelfUpgrade(isLock);
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("where", "设置页_服务自升级");
        param.put("switch", isLock ? "开" : "关");
        BigDataReporter.reportClick(param);
    }

}
