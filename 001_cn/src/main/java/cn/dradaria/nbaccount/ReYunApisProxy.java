/*
 * Adapts IEvent to AnalyticsSdk: init starts the analytics SDK once per proxy, after caching the
 * package name and the device id.
 */
package cn.dradaria.nbaccount;

import android.content.Context;
import android.text.TextUtils;

import cn.dradaria.accountsdk.http.HeaderConstants;

import com.dradaria.analytics.upload.AnalyticsSdk;

/**
 * 统计接口代理转换
 *
 */

class ReYunApisProxy implements IEvent {
    private boolean initialized = false;
    private String packageName = "";
    private String deviceId = "";

    public ReYunApisProxy() {
    }

    @Override
    public void init(Context context, String appId, String channel) {
        try {
            // initialized is set only after AnalyticsSdk init returns. If any step throws, the
            // exception is printed and the flag stays false, so the next init call retries the
            // whole sequence.
            if (!initialized) {
                if (TextUtils.isEmpty(packageName)) {
                    packageName = context.getApplicationContext()
                            .getPackageName();
                }
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = HeaderConstants.getDeviceId(context);
                }
                // channel is passed before appId here, the reverse of this method's own parameter
                // order.
                AnalyticsSdk.getInstance().init(context, channel, appId,
                        "nubia", "");
                initialized = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
