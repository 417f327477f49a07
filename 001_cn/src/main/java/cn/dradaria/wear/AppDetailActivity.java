/*
 * Opens the app detail screen with a hook tagged APP_DETAIL and, when started from a push message,
 * reports that click to BigDataReporter.
 */
package cn.dradaria.wear;

import android.os.Bundle;

import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.utils.stat.ExhibitionType;

import java.util.HashMap;
import java.util.Map;

public class AppDetailActivity extends NeoAppDetailActivity {

    @Override
    protected void initPresenter() {

        // A report is sent only when the extras hold "app_detail" with a non-null AppInfoBean and
        // message_open is true; a missing message_open counts as false.
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            if (bd.containsKey("app_detail")) {

                AppInfoBean appInfo = bd.getParcelable("app_detail");
                boolean isMessageOpen = bd.getBoolean("message_open", false);
                if (appInfo != null) {
                    if (isMessageOpen) {
                        Map<String, Object> map = new HashMap<>();           // 大数据推送统计
                        map.put("where", "推送消息");
                        map.put("softId", appInfo.getSoftId());
                        // The soft item id and action are added only when the bean carries a soft
                        // item; the click is reported either way.
                        if (appInfo.getSoftItem() != null) {
                            map.put("softItemId", appInfo.getSoftItem().getId());
                            BigDataReporter.putAction(map, appInfo.getSoftItem().getAction());
                        }
                        BigDataReporter.reportPositionClick(map);
                    }
                }
            }
        }//end of bundle
    }

    @Override
    protected Hook createHook() {
        return new Hook(ExhibitionType.APP_DETAIL.name());
    }


}
